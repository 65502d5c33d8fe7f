/*
 * Screen strobe tied to the foreground. onResume sets isRunning and starts a background thread
 * whose loop posts a ScreenColorRunnable to the UI thread, sleeps step ms and flips isOn. The UI
 * runnable paints the layout black when isOn is true and white otherwise. onPause clears
 * isRunning, so the loop ends at its next check, and each resume starts a fresh thread. The stop
 * button finishes the activity.
 */
package valvovex.colorflashlight;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Screen strobe: the layout alternates black and white every step ms while the screen is in
 * front, until the stop button closes it.
 */
public class StrobScreenlight extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout strobscreenlight;
    private Button stopStrobScreenlight;
    /**
     * Volatile because the loop thread reads it while the UI thread sets and clears it.
     */
    private volatile Boolean isRunning;
    /**
     * Phase of the strobe read by the UI runnable; starting at true makes the first frame black.
     */
    private Boolean isOn;
    /**
     * Time in ms between colour changes; at 100, one black-and-white cycle takes about 200 ms.
     */
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strobscreenlight);
        init();
        setClickListeners();
    }

    public void init() {
        isRunning = false;
        isOn = true;
        step = 100;
        strobscreenlight = findViewById(R.id.activity_strobscreenlight);
        stopStrobScreenlight = findViewById(R.id.turn_off_strob_screenlight);
        stopStrobScreenlight.setText(getResources().getString(R.string.screenlight_stop_button));
    }

    private void setClickListeners() {
        stopStrobScreenlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_strob_screenlight:
                finish();
                break;
        }
    }

    private void runStrob() {
        isRunning = true;
        new Thread(new StrobScreenRunnable()).start();
    }

    class StrobScreenRunnable implements Runnable {
        @Override
        public void run() {
            while (isRunning) {
                // Views may be changed only on the UI thread, so the colour change is posted there
                // instead of being made here.
                runOnUiThread(new ScreenColorRunnable());
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    isRunning = false;
                }
                // Flipped after the sleep, so the next post paints the other colour: true gives
                // black, then false gives white, and so on.
                isOn = !isOn;
            }
        }
    }

    class ScreenColorRunnable implements Runnable {
        @Override
        public void run() {
            if (isOn) {
                strobscreenlight.setBackgroundColor(Color.BLACK);
            } else {
                strobscreenlight.setBackgroundColor(Color.WHITE);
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
    protected void onResume() {
        super.onResume();
        runStrob();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop thread sees this at its next check, after its current sleep ends, and exits
        // without posting again.
        isRunning = false;
    }
}
