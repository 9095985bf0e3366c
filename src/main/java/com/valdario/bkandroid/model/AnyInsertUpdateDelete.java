package com.valdario.bkandroid.model;

/**
 * Response body of every insert, update and delete, and of the password change.
 */
public class AnyInsertUpdateDelete {

    private String success;

    public String getSuccess() {
        return success;
    }

}
