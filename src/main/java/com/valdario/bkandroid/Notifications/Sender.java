package com.valdario.bkandroid.Notifications;

/**
 * Body of one push: the notification data and the device token it goes to.
 */
public class Sender {

    public Data data;
    public String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
