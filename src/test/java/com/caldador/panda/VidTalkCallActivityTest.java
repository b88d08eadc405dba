/*
 * Drives the call screen through its lifecycle with Robolectric's fake cameras, a back camera at
 * id 0 and a front one at id 1. It checks that the front camera opens and previews once the
 * surface exists. It also checks that the strip holds four emojis and a tap enlarges the chosen
 * one. Finally it checks that pause releases the camera, that resume previews with a new one, and
 * that end call finishes the activity.
 */
package com.caldador.panda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class VidTalkCallActivityTest {
    @Test
    public void callScreenShowsFrontPreviewAndEmojisAndEndsTheCall() {
        for (int facing = 0; facing < 2; facing++) { // 0 back, 1 front
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        VidTalkMainActivityTest.launch(); // lists the emojis; its tap opens this screen
        ActivityController<VidTalkCallActivity> controller = Robolectric.buildActivity(VidTalkCallActivity.class).setup();
        VidTalkCallActivity call = controller.get();
        SurfaceView surface = call.findViewById(R.id.surfaceCamera);
        // Firing each registered callback's surfaceCreated makes the activity store the holder and
        // start the preview on the camera opened in onResume.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(surface.getHolder()));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        Camera camera = call.camera;
        assertTrue(shadowOf(camera).isPreviewing());

        LinearLayout strip = call.findViewById(R.id.linEmojis);
        assertEquals(4, strip.getChildCount());
        strip.getChildAt(2).performClick();
        assertSame(((ImageView) strip.getChildAt(2)).getDrawable(), ((ImageView) call.findViewById(R.id.imgEmojiLarge)).getDrawable());
        assertTrue(call.findViewById(R.id.imgEmojiLarge).isShown());

        controller.pause();
        assertTrue("released on pause", shadowOf(camera).isReleased());
        controller.resume();
        // call.camera is read again because onResume opened a new Camera, while the old one stays
        // released.
        assertTrue("previewing again on resume", shadowOf(call.camera).isPreviewing());
        call.findViewById(R.id.btnEndCall).performClick();
        assertTrue(call.isFinishing());
    }
}
