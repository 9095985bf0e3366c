package com.valdario.bkandroid.model;

import java.util.List;

/**
 * Response body for the kejadian siswa list and its search.
 */
public class KejadianSiswaWrapper {

    private List<KejadianSiswa> kejadianSiswa;

    public List<KejadianSiswa> getKejadianSiswa() {
        return kejadianSiswa;
    }

}
