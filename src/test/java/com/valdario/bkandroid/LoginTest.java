package com.valdario.bkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.valdario.bkandroid.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

    @Test
    public void rightPasswordOpensMainWithTheSessionStored() {
        MainActivity main = loginAs("gurubk@bk.test");
        waitFor("home counts", () -> shows(main.getWindow().getDecorView(), "4 Kejadian Sekolah"));
        assertTrue(shows(main.getWindow().getDecorView(), "Selamat Datang Siti Rahayu"));
    }
}
