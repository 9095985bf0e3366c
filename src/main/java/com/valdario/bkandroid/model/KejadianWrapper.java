package com.valdario.bkandroid.model;

import java.util.List;

/**
 * Response body for the kejadian list and its search.
 */
public class KejadianWrapper {

    private List<Kejadian> kejadian;

    public List<Kejadian> getKejadian() {
        return kejadian;
    }

}
