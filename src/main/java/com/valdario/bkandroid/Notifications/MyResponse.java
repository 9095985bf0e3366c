package com.valdario.bkandroid.Notifications;

/**
 * Response of the push endpoint; success is 1 when the notification was accepted.
 */
public class MyResponse {

    public int success;
}
