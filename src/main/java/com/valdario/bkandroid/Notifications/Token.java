package com.valdario.bkandroid.Notifications;

/**
 * A device token, stored in Firebase under "Tokens/{user id}".
 */
public class Token {

    private String token;

    public Token(String token) {
        this.token = token;
    }

    public Token() {
    }

    public String getToken() {
        return token;
    }
}
