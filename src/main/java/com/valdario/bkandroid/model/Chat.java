/*
 * Holds one chat entry as five values kept exactly as given: an Integer user id and four text
 * fields for name, level, comment and comment date. The date stays a plain String, so any parsing
 * or ordering by date is left to whoever reads it.
 */
package com.valdario.bkandroid.model;

public class Chat {

    private Integer id_user;
    private String nama_user;
    private String level_user;
    private String komentar_user;
    private String tanggal_komentar_user;

    /**
     * Stores each argument without checks, so null values are kept as they are.
     */
    public Chat(Integer id_user, String nama_user, String level_user, String komentar_user, String tanggal_komentar_user) {
        this.id_user = id_user;
        this.nama_user = nama_user;
        this.level_user = level_user;
        this.komentar_user = komentar_user;
        this.tanggal_komentar_user = tanggal_komentar_user;
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public Chat() {

    }

    public Integer getId_user() {
        return id_user;
    }

    public void setId_user(Integer id_user) {
        this.id_user = id_user;
    }

    public String getNama_user() {
        return nama_user;
    }

    public void setNama_user(String nama_user) {
        this.nama_user = nama_user;
    }

    public String getLevel_user() {
        return level_user;
    }

    public void setLevel_user(String level_user) {
        this.level_user = level_user;
    }

    public String getKomentar_user() {
        return komentar_user;
    }

    public void setKomentar_user(String komentar_user) {
        this.komentar_user = komentar_user;
    }

    public String getTanggal_komentar_user() {
        return tanggal_komentar_user;
    }

    public void setTanggal_komentar_user(String tanggal_komentar_user) {
        this.tanggal_komentar_user = tanggal_komentar_user;
    }
}
