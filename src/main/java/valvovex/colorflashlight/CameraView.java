/*
 * Shows a live camera preview across the whole screen. onCreate inflates the layout, and init
 * registers the activity as the surface holder's callback. From then on the surface lifecycle
 * drives the camera, and the camera field is the only state those callbacks share. Focus changes
 * separately set the window's system UI flags when no hardware navigation keys are found.
 */
package valvovex.colorflashlight;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera's preview, full-screen. The camera is opened when the preview surface is created,
 * as the screen comes in front, and released when the surface goes away as the screen leaves.
 */
public class CameraView extends AppCompatActivity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    /**
     * Null until surfaceCreated opens a camera and null again after destroyCamera, so null means
     * there is nothing to stop or release.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_view);
        init();
    }

    public void init() {
        surfaceView = (SurfaceView) findViewById(R.id.camera_surface_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If open or setPreviewDisplay throws, the exception is only logged and no preview
            // shows; when open succeeded but a later step failed, the field is still set and
            // destroyCamera later releases it.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.i("CameraView", e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyCamera();
    }

    /**
     * Preview is stopped before release, and the field is cleared so a repeated call, or a call
     * after a failed open, does nothing.
     */
    public void destroyCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isNavigationBarAvailable() {
        // True when the device lacks a hardware back key or a hardware home key.
        return (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
                !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the flags are applied again each time the window comes back
        // in front.
        if (hasFocus && isNavigationBarAvailable()) {
            getWindow().getDecorView().setSystemUiVisibility(0x00001000 | 0x00000004 | 0x00000200 | 0x00000100 | 0x00000400 | 0x00000002);
        }
    }
}
