package com.valdario.bkandroid.model;

/**
 * Response body naming the user who receives the chat notification.
 */
public class ReceiverIdWrapper {

    private Integer idreceiver;

    public Integer getIdreceiver() {
        return idreceiver;
    }

}
