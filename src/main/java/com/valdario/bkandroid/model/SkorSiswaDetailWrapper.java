package com.valdario.bkandroid.model;

/**
 * Response body for one student's score detail.
 */
public class SkorSiswaDetailWrapper {

    private SkorSiswaDetailModel skorSiswaDetailModel;

    public SkorSiswaDetailModel getSkorSiswaDetailModel() {
        return skorSiswaDetailModel;
    }

}
