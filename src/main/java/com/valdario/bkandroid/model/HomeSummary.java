/*
 * Holds the home summary answer: a success value and a message as text, plus three counts. It has
 * plain getters and setters and no logic.
 */
package com.valdario.bkandroid.model;

public class HomeSummary {

    /**
     * success is text, not a boolean, so callers compare it as a String.
     */
    private String success;
    /**
     * The counts are boxed Integers and can be null, so callers must check them before unboxing.
     */
    private Integer kejadian_count;
    private Integer kejadian_siswa_count;
    private Integer orang_tua_interaksi_count;
    private String message;


    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public Integer getKejadian_count() {
        return kejadian_count;
    }

    public void setKejadian_count(Integer kejadian_count) {
        this.kejadian_count = kejadian_count;
    }

    public Integer getKejadian_siswa_count() {
        return kejadian_siswa_count;
    }

    public void setKejadian_siswa_count(Integer kejadian_siswa_count) {
        this.kejadian_siswa_count = kejadian_siswa_count;
    }

    public Integer getOrang_tua_interaksi_count() {
        return orang_tua_interaksi_count;
    }

    public void setOrang_tua_interaksi_count(Integer orang_tua_interaksi_count) {
        this.orang_tua_interaksi_count = orang_tua_interaksi_count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
