package com.valdario.bkandroid.model;

/**
 * Response body of a successful login: the user with the token.
 */
public class LoginWrapper {

    private User login;

    public User getLogin() {
        return login;
    }

}
