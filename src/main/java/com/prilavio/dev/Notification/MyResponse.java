package com.prilavio.dev.Notification;

/**
 * The push service's answer: success is the number of messages sent.
 */
public class MyResponse {
    /**
     * Gson fills this from the JSON key of the same name; it stays 0 when the key is absent.
     */
    public int success;
}
