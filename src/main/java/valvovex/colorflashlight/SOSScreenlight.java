/*
 * Flashes the whole screen black and white in an SOS rhythm as soon as the activity is created. A
 * background thread walks sosarray: for each step it posts a colour update to the UI thread,
 * sleeps for that step's duration, then flips isOn. The pass runs once; after its last step the
 * thread clears isRunning and the screen keeps its last colour. The stop button finishes the
 * activity, and onDestroy clears isRunning so a thread that is still sleeping ends at its next
 * check.
 */
package valvovex.colorflashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adclient.android.sdk.view.AdClientInterstitial;

public class SOSScreenlight extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout sosscreenlight;
    private Button stopSOSScreenlight;
    // Durations in ms for each alternating black/white step of the SOS pattern
    private int[] sosarray = new int[]{900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300, 900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300, 900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300, 900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300};
    /**
     * Loop flag, cleared by the worker thread when the pass ends and by onDestroy. Nothing
     * restarts the loop once it is false.
     */
    private Boolean isRunning;
    /**
     * ScreenColorRunnable paints black when this is true. Step 0 starts true, so even steps are
     * black and odd steps are white.
     */
    private Boolean isOn;
    /**
     * Index of the current step in sosarray. It is reset to 0 when the pass ends.
     */
    private int position;
    private SharedPreferences settingsValues;
    private AdClientInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sosscreenlight);
        settingsValues = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        init();
        setClickListeners();
        interstitial = new AdClientInterstitial(this);
        interstitial.setClientAdListener(new SOSScreenlightAdListener(this));
        interstitial.load();
        // The pattern starts here, and onResume and onPause do not touch it, so it keeps running
        // while the activity is in the background.
        runSOS();
    }

    AdClientInterstitial getAdClientInterstitialAd() {
        return interstitial;
    }

    public void init() {
        isRunning = false;
        isOn = true;
        position = 0;
        sosscreenlight = findViewById(R.id.activity_sosscreenlight);
        stopSOSScreenlight = findViewById(R.id.turn_off_sos_screenlight);
        stopSOSScreenlight.setText(getResources().getString(R.string.screenlight_stop_button));
    }

    private void setClickListeners() {
        stopSOSScreenlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_sos_screenlight:
                finish();
                break;
        }
    }

    private void runSOS() {
        isRunning = true;
        isOn = true;
        new Thread(new SosScreenRunnable()).start();
    }

    private void updateColor() {
        runOnUiThread(new ScreenColorRunnable());
    }

    class SosScreenRunnable implements Runnable {
        @Override
        public void run() {
            while (isRunning) {
                // runOnUiThread posts from this background thread, so the update runs shortly
                // afterwards. The sleep that follows, at least 300 ms, normally lets it read this
                // step's isOn before the flip.
                updateColor();
                try {
                    Thread.sleep(sosarray[position]);
                } catch (InterruptedException e) {
                    // An interrupt ends the pass, but this step's flip and index update still run
                    // first.
                    isRunning = false;
                }
                isOn = !isOn;
                // Advances up to the last index. Reaching it ends the pass and resets position,
                // and nothing starts another pass.
                if (position < sosarray.length - 1) {
                    position = position + 1;
                } else {
                    isRunning = false;
                    position = 0;
                }
            }
        }
    }

    class ScreenColorRunnable implements Runnable {
        @Override
        public void run() {
            if (isOn) {
                sosscreenlight.setBackgroundColor(Color.BLACK);
            } else {
                sosscreenlight.setBackgroundColor(Color.WHITE);
            }
        }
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
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets a sleeping worker thread end when it wakes. The thread is not
        // interrupted.
        isRunning = false;
    }
}
