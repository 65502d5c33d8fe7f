/*
 * Full-screen live camera preview. Registering as the surface's callback ties the camera's
 * lifetime to the surface: surfaceCreated opens the camera and starts the preview on that surface,
 * and surfaceDestroyed stops and releases it through destroyCamera. Whenever the window gains
 * focus on a device without a hardware back or home key, the system bars are hidden in sticky
 * immersive mode.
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
import android.view.View;

/**
 * The camera's preview, full-screen. The camera is opened when the preview surface is created,
 * as the screen comes in front, and released when the surface goes away as the screen leaves.
 */
public class CameraView extends AppCompatActivity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    /**
     * Null whenever no camera is held; set by surfaceCreated and cleared by destroyCamera, so the
     * next surface creation opens the camera afresh.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_view);
        init();
    }

    public void init() {
        surfaceView = findViewById(R.id.camera_surface_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any failure from opening through starting the preview is only logged; if the open itself
        // succeeded, the field still holds the camera, so destroyCamera can release it later.
        try {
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
     * The null check lets this run with no camera held, for example after a failed open.
     */
    public void destroyCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * True when either the back or the home key is missing as a hardware key, which is taken as
     * the sign that an on-screen navigation bar is present.
     */
    public boolean isNavigationBarAvailable() {
        return (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
                !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isNavigationBarAvailable()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
