/*
 * Torch strobe driven by a toggle. Checking the toggle on a device that reports a camera flash
 * sets isRunning and starts a StrobLoopRunnable thread. That thread calls strobStep every step ms,
 * and each call flips the torch on or off. Unchecking the toggle, onPause (which unchecks it) or
 * the surface going away calls stopStrob, which clears isRunning, turns the torch off and releases
 * the camera. stopStrob and strobStep are both synchronized on the activity, so a step never runs
 * in the middle of a stop.
 */
package valvovex.colorflashlight;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.io.IOException;

/**
 * Camera-torch strobe. While the toggle is checked a background thread switches the torch on and
 * off every step ms; unchecking it or leaving the screen stops it, turns the torch off and
 * releases the camera.
 */
public class StrobFlashlight extends AppCompatActivity implements SurfaceHolder.Callback {
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    ToggleButton stroblight;
    /**
     * Says which way the next strobStep switches the torch; true means on. It is reset to true at
     * each start, so every run begins with the torch lit.
     */
    private Boolean isOn;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Volatile because the loop thread reads it while the UI thread sets and clears it.
     */
    private volatile Boolean isRunning;
    /**
     * Half-period in ms. At 100 the torch stays on for about 100 ms and off for about 100 ms, a
     * cycle of roughly 200 ms plus the time spent setting parameters.
     */
    private int step;
    /**
     * Holds the thread that owns the current run. A loop whose own thread is no longer this one
     * exits, so after a restart only the newest loop keeps stepping.
     */
    private volatile Thread strobThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strobflashlight);
        init();
        setClickListeners();
    }

    private void init() {
        isRunning = false;
        isOn = true;
        step = 100;
        surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        stroblight = findViewById(R.id.stroblight);
    }

    private void setClickListeners() {
        stroblight.setOnCheckedChangeListener(new StrobToggleListener());
    }

    public Boolean deviceHasFlashlight() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopStrob();
    }

    /**
     * Opens the camera and starts its preview on the holder only when no camera is held; every
     * later on-step just sets torch mode again. Any exception is swallowed, so a failed step
     * leaves the torch as it was and the loop carries on.
     */
    public void turnOnFlashLight() {
        try {
            if (camera == null) {
                camera = Camera.open();
                try {
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException ioe) {
                    Log.i("StrobFlashlight", ioe.toString());
                }
                camera.startPreview();
            }
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the flash mode and keeps the camera open for the next on-step; releasing it is
     * left to stopStrob.
     */
    public void turnOffFlashLight() {
        try {
            if (camera != null) {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ends the loop and, once it has stopped, turns the torch off and releases the camera.
     */
    private synchronized void stopStrob() {
        isRunning = false;
        turnOffFlashLight();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private synchronized void strobStep() {
        // Tested inside the lock, so a step that was waiting behind stopStrob finds the flag
        // cleared and returns instead of reopening the camera that was just released.
        if (!isRunning) {
            return;
        }
        if (isOn) {
            turnOnFlashLight();
        } else {
            turnOffFlashLight();
        }
        isOn = !isOn;
    }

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

    @Override
    protected void onPause() {
        // Unchecking fires StrobToggleListener, which runs stopStrob before the pause completes;
        // if the toggle is already unchecked, no change fires.
        stroblight.setChecked(false);
        super.onPause();
    }

    class StrobLoopRunnable implements Runnable {
        @Override
        public void run() {
            while (isRunning && strobThread == Thread.currentThread()) {
                strobStep();
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop by clearing the flag that the loop tests.
                    isRunning = false;
                }
            }
        }
    }

    class StrobToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                stopStrob();
            } else if (deviceHasFlashlight()) {
                isRunning = true;
                isOn = true;
                strobThread = new Thread(new StrobLoopRunnable());
                strobThread.start();
            }
        }
    }
}
