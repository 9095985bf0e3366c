/*
 * Holds a logout answer's success text and message, read-only through getters.
 */
package com.valdario.bkandroid.model;

public class Logout {

    private String success;
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
