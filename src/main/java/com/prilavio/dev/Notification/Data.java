/*
 * Carries a notification's title and message as the public fields that form the payload's data
 * object.
 */
package com.prilavio.dev.Notification;

public class Data {
    public String title;
    public String message;

    public Data(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
