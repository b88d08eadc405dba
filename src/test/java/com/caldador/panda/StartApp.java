/*
 * Launches whatever activity the manifest marks as the launcher and waits until its waiting
 * message is no longer visible. It then prints the text of every shown TextView and draws the
 * whole window into a PNG. It runs in Robolectric's native graphics mode so that drawing produces
 * real pixels.
 */
package com.caldador.panda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command (see README): prints the launcher screen's texts, saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The ad SDK is allowed to finish starting first, so that the launcher screen's ad load
        // gets an answer.
        VidTalkMainActivityTest.waitForAdSdkStart();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        VidTalkMainActivityTest.idleWhileShown(activity.findViewById(R.id.txtWaitingMessage));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws, and the target directory
        // must already exist or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
        // Only shown TextViews are printed, and buttons and edit fields count too because they
        // extend TextView. Every other ViewGroup is searched depth-first, in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("On screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
