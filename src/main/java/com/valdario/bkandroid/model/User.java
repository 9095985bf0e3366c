package com.valdario.bkandroid.model;

/**
 * A user of the app. After login it carries the token; in a score detail only the name is read.
 */
public class User {

    private Integer id;
    private String username;
    private String name;
    private String email;
    private String level;
    private String nomor_telepon;
    private String alamat;
    private Integer isguruwali;
    private String token;

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getLevel() {
        return level;
    }

    public String getNomor_telepon() {
        return nomor_telepon;
    }

    public String getAlamat() {
        return alamat;
    }

    public Integer getIsguruwali() {
        return isguruwali;
    }

    public String getToken() {
        return token;
    }

}
