/*
 * Flashes the camera torch in an SOS pattern while a toggle is checked. Checking it on a device
 * with a flash waits 500 ms on the main thread. It then starts a loop thread that lights or
 * darkens the torch for each step of sosarray, opening the camera on the first lit step.
 * Unchecking the toggle, backing out, pausing or stopping clears isRunning, which ends the loop at
 * its next check, and releases the camera 500 ms later on the main thread. The three camera
 * methods synchronize on the activity, so the loop thread and the main thread do not interleave
 * inside them.
 */
package valvovex.colorflashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.adclient.android.sdk.view.AdClientInterstitial;

import java.io.IOException;

public class SOSFlashlight extends AppCompatActivity implements SurfaceHolder.Callback {
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    ToggleButton soslight;
    /**
     * Whether the current step lights the torch. The loop flips it after every step.
     */
    private Boolean isOn;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Loop condition for the SOS thread. Every stop path clears it, and only startThread sets it.
     */
    private Boolean isRunning;
    private Handler sosHandler;
    /**
     * Milliseconds to wait both before a pass starts and before the camera is released.
     */
    private int delay;
    // Durations in ms for each alternating on/off step of the SOS pattern
    private int[] sosarray = new int[]{300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300};
    /**
     * Indexes sosarray: 54 steps, even ones lit and odd ones dark, since each pass sets isOn from
     * the parity of its first step. One pass sleeps 28,800 ms. It is reset only when a pass
     * completes, so a pass stopped early resumes from the same step.
     */
    private int soscounter;
    private AdClientInterstitial interstitial;
    // The loop thread of the current pass; an older one that wakes after a restart ends.
    private volatile Thread sosThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sosflashlight);
        bindview();
        interstitial = new AdClientInterstitial(this);
        interstitial.setClientAdListener(new SOSFlashlightAdListener(this));
        interstitial.load();
    }

    AdClientInterstitial getAdClientInterstitialAd() {
        return interstitial;
    }

    /**
     * Returns true when the active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the starting state and registers the surface callback and the toggle listener. Called
     * once, from onCreate.
     */
    private void bindview() {
        isRunning = false;
        isOn = true;
        soscounter = 0;
        delay = 500;
        surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        soslight = findViewById(R.id.soslight);
        soslight.setOnCheckedChangeListener(new SosToggleListener());
    }

    public void runningSOS() {
        // Clearing the flag first lets a loop thread from an earlier pass stop at its next check.
        // The new thread starts 500 ms later from this main-thread Handler.
        isRunning = false;
        sosHandler = new Handler();
        sosHandler.postDelayed(new StartSosRunnable(), delay);
    }

    private void startThread() {
        isRunning = true;
        // Even steps are lit, so a pass resumed on an odd step starts dark.
        isOn = soscounter % 2 == 0;
        // The thread is stored before it starts. An older thread that wakes afterwards then sees
        // it is no longer current and returns without advancing soscounter.
        sosThread = new Thread(new SosLoopRunnable());
        sosThread.start();
    }

    /**
     * Checks the package manager's camera-flash feature. The toggle starts a pass only when this
     * is true, and turnOnFlashLight checks it again.
     */
    public Boolean deviceHasFlashlight() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            return true;
        else
            return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview and releases an open camera when the preview surface goes away.
        surfaceView.getHolder().removeCallback(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    public void turnOnOffLight() {
        // Called by the loop thread once per step, with that step's isOn value.
        if (isOn)
            turnOnFlashLight();
        else
            turnOffFlashLight();
    }

    public synchronized void destroyCamera() {
        // Nulling the field makes the next lit step open the camera again.
        if (camera != null){
            camera.release();
            camera = null;
        }
    }

    public synchronized void turnOnFlashLight() {
        if (deviceHasFlashlight()) {
            if (camera == null) {
                // Opened on the first lit step and kept open for the rest of the pass. While
                // another app holds the camera the step stays dark.
                try {
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    return;
                }
                try {
                    // A failure to attach the preview surface is only logged. The preview still
                    // starts and the torch is still tried.
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    Log.i("FlashlightActivity", ioe.toString());
                    Log.i("FlashlightActivity", ioe.getMessage());
                }
                camera.startPreview();
            }
            // Torch mode is set on every lit step, because turnOffFlashLight switches it off
            // between steps. Any failure here leaves the step dark.
            try {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            } catch (Exception e) {
            }
        }
    }

    public void destroyCameraDelay() {
        // The release is deferred by delay ms on the main thread. A loop thread that wakes after
        // that finds camera null, so its final turnOffFlashLight does nothing.
        new Handler().postDelayed(new DestroyCameraRunnable(), delay);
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
    public void onStop() {
        isRunning = false;
        destroyCameraDelay();
        super.onStop();
    }

    public synchronized void turnOffFlashLight() {
        try {
            if (camera != null) {
                parameters = camera.getParameters();
                // Only a torch that is currently on gets switched off, so an already dark flash
                // gets no new parameters. Any exception is ignored.
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Switches the torch off at once and defers only the camera release.
        isRunning = false;
        turnOffFlashLight();
        destroyCameraDelay();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pass is never resumed here; only checking the toggle starts one.
        isRunning = false;
    }

    @Override
    protected void onPause() {
        isRunning = false;
        destroyCameraDelay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class DestroyCameraRunnable implements Runnable {
        @Override
        public void run() {
            destroyCamera();
        }
    }

    class SosLoopRunnable implements Runnable {
        @Override
        public void run() {
            // The main thread writes isRunning and this thread reads it. A stop takes effect only
            // after the current sleep ends, up to 900 ms later.
            while (isRunning) {
                turnOnOffLight();
                try {
                    Thread.sleep(sosarray[soscounter]);
                    // A thread replaced by a newer pass returns here without touching soscounter,
                    // isOn or the torch.
                    if (sosThread != Thread.currentThread())
                        return;
                    soscounter = soscounter + 1;
                    if (soscounter == sosarray.length) {
                        isRunning = false;
                        soscounter = 0;
                    }
                } catch (Exception e) {
                    Log.e("TAG", "exception: " + e.getMessage());
                    Log.e("TAG", "exception: " + e.toString());
                }
                isOn = !isOn;
            }
            // Leaves the torch dark when the pass ends or is stopped. The camera stays open until
            // destroyCamera or the surface teardown releases it.
            if (!isRunning)
                turnOffFlashLight();
        }
    }

    class SosToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking stops the loop at its next check, darkens the torch now and releases the
            // camera after delay ms.
            if (!isChecked) {
                isRunning = false;
                turnOffFlashLight();
                destroyCameraDelay();
            } else {
                // Without a flash, checking the toggle does nothing.
                if (deviceHasFlashlight()) {
                    runningSOS();
                }
            }
        }
    }

    class StartSosRunnable implements Runnable {
        @Override
        public void run() {
            startThread();
        }
    }

}
