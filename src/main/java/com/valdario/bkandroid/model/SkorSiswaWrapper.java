package com.valdario.bkandroid.model;

import java.util.List;

/**
 * Response body for the score list and its search.
 */
public class SkorSiswaWrapper {

    private List<SkorSiswa> skorSiswa;

    public List<SkorSiswa> getSkorSiswa() {
        return skorSiswa;
    }

}
