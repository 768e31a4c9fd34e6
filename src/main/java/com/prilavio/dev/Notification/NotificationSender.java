package com.prilavio.dev.Notification;

/**
 * The body of the push service's send call: {"data": {...}, "to": token}.
 */
public class NotificationSender {
    /**
     * Gson writes the field names as JSON keys, so renaming a field changes the request body.
     */
    public Data data;
    public String to;

    public NotificationSender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
