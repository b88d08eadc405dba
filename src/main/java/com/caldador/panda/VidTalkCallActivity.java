/*
 * Runs the call screen, which has a front camera preview when one exists, a strip of emoji images
 * loaded from assets, and an end-call button that finishes the activity. The camera is opened in
 * onResume and released in onPause. The preview surface arrives through the SurfaceHolder
 * callbacks, which keep surfaceHolder set only while the surface exists. Both onResume and
 * surfaceCreated call startPreview, and whichever runs second finds both the camera and the
 * surface in place.
 */
package com.caldador.panda;

import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.caldador.panda.utils.Constant;

import java.io.IOException;

/** The call screen: camera preview, emojis, end call. */
public class VidTalkCallActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    SurfaceView surfaceCamera;
    ImageView imgEmojiLarge;
    LinearLayout linEmojis;
    Button btnEndCall;
    Camera camera;
    SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vid_talk_call_activity);
        surfaceCamera = findViewById(R.id.surfaceCamera);
        imgEmojiLarge = findViewById(R.id.imgEmojiLarge);
        linEmojis = findViewById(R.id.linEmojis);
        btnEndCall = findViewById(R.id.btnEndCall);
        surfaceCamera.getHolder().addCallback(this);
        // 56 dp converted to pixels, for example 56 × 2.0 = 112 px at density 2.0, and each emoji
        // view gets that size on both sides.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        // Each name is a file under assets/emojis, and an empty list leaves the strip empty.
        for (String name : Constant.EMOJI_LIST) {
            try {
                // An asset that cannot be opened throws IOException, which skips only that emoji
                // while the rest still load.
                final Drawable emoji = Drawable.createFromStream(getAssets().open("emojis/" + name), name);
                ImageView imgEmoji = new ImageView(this);
                imgEmoji.setImageDrawable(emoji);
                imgEmoji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own final Drawable, so a tap shows that emoji
                        // large, and the strip and the large view share the same Drawable object.
                        imgEmojiLarge.setImageDrawable(emoji);
                        imgEmojiLarge.setVisibility(View.VISIBLE);
                    }
                });
                linEmojis.addView(imgEmoji, new LinearLayout.LayoutParams(size, size));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        btnEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts at camera 0 and keeps the last front-facing index found, so cameras [back, front]
        // give 1, and with no front camera id 0 is opened.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // No camera, or another app holds it: the call goes on without video.
            e.printStackTrace();
            return;
        }
        // After a pause that left the surface in place, surfaceCreated is not called again.
        if (surfaceHolder != null) {
            startPreview(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps. camera is set to null so that
        // startPreview and a second onPause skip it, and onResume opens a new one.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // The display must be set before startPreview so that frames are drawn to the surface.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops onResume from pointing a newly opened camera at a surface that
        // no longer exists, while the camera itself is released in onPause.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
