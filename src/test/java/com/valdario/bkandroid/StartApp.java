/*
 * Starts the BK API server, points the app's URL properties at it and launches LoginActivity under
 * Robolectric. It then prints every visible text on screen and saves a screenshot to
 * target/start.png.
 */
package com.valdario.bkandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdario.bkandroid.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.BkApiServer;

/**
 * The start command (see README): starts the stand-in BK API server, launches the manifest's
 * launcher activity under Robolectric, prints the texts it shows and writes target/start.png.
 * Its name keeps it out of surefire's normal run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BkApiServer server = BkApiServer.start(0);
        // The properties are set before the activity is built, so anything reading them during
        // setup already sees this server's addresses.
        System.setProperty("bk.api.url", server.apiUrl());
        System.setProperty("bk.fcm.url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\":");
        printTexts(root);
        // NATIVE graphics mode makes drawing into this bitmap render real pixels; the bitmap takes
        // the decor view's size after setup has laid it out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty TextView prints its hint in brackets, or "[null]" when it has no hint.
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]";
            System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
