/*
 * Shows a police light on two screen halves while a siren sound plays. onCreate starts the siren
 * and loads an interstitial ad. onResume starts a chain of BlinkRunnable posts on a main-thread
 * Handler, one every 125 ms, and onPause removes it. Each tick runs ColorUpdateRunnable, which
 * either paints blue and red across the halves or blanks one half to black, and then flips isOn,
 * so painting ticks and blanking ticks alternate. policeCounter advances only on painting ticks
 * and decides the colour order and which half is blanked. The siren stops on the stop button or
 * the back key and is released in onDestroy.
 */
package valvovex.colorflashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adclient.android.sdk.view.AdClientInterstitial;

public class PoliceScreenlight extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout firstscreen;
    private RelativeLayout secondscreen;
    private Button turnOff;
    private Boolean isRunning;
    private Boolean isOn;
    /**
     * Counts painting ticks from 0 to 32. At 0–15 the first half is painted blue and at 16–31 it
     * is painted red. Each block of eight alternates which half gets blanked.
     */
    private int policeCounter;
    private SharedPreferences settingsValues;
    private AdClientInterstitial interstitial;
    Handler mHandler;
    Runnable mRunnable;
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_screenlight);
        settingsValues = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // MediaPlayer.create returns a prepared player, so start can follow at once. The same
        // player is stopped by the button or the back key and released only in onDestroy.
        mp = MediaPlayer.create(this, R.raw.policesiren);
        mp.start();
        init();
        setClickListeners();
        interstitial = new AdClientInterstitial(this);
        interstitial.setClientAdListener(new PoliceScreenlightAdListener(this));
        interstitial.load();
    }

    /**
     * Lets PoliceScreenlightAdListener ask about the interstitial's load state.
     */
    AdClientInterstitial getAdClientInterstitialAd() {
        return interstitial;
    }

    public void init() {
        isRunning = false;
        isOn = false;
        policeCounter = 0;
        firstscreen = findViewById(R.id.firstscreen);
        secondscreen = findViewById(R.id.secondscreen);
        turnOff = findViewById(R.id.turn_off_police_screenlight);
        turnOff.setText(getResources().getString(R.string.screenlight_stop_button));
    }

    private void setClickListeners() {
        turnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_police_screenlight:
                mp.stop();
                finish();
                break;
        }
    }

    private void runPolice() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mRunnable == null) {
            mRunnable = new BlinkRunnable();
        }

        // Removing any pending post first keeps a second onResume from starting a second 125 ms
        // chain.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 125);
    }

    private void stopPolice() {
        // The check covers the case where runPolice has never run. Once the post is removed the
        // chain ends, because only BlinkRunnable reposts itself.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void updateColor() {
        // The Handler runs on the main thread, so runOnUiThread runs the update at once. The
        // update therefore sees isOn before BlinkRunnable flips it.
        runOnUiThread(new ColorUpdateRunnable());
    }

    // Alternates the two halves between blue/red, blanking one half to black on every "off" tick
    class ColorUpdateRunnable implements Runnable {
        @Override
        public void run() {
            if (isOn) {
                if (policeCounter == 0) {
                    firstscreen.setBackgroundColor(Color.BLUE);
                    secondscreen.setBackgroundColor(Color.RED);
                    policeCounter = policeCounter + 1;
                } else if (policeCounter < 8) {
                    firstscreen.setBackgroundColor(Color.BLUE);
                    secondscreen.setBackgroundColor(Color.RED);
                    policeCounter = policeCounter + 1;
                } else if (policeCounter < 16) {
                    firstscreen.setBackgroundColor(Color.BLUE);
                    secondscreen.setBackgroundColor(Color.RED);
                    policeCounter = policeCounter + 1;
                } else if (policeCounter < 24) {
                    firstscreen.setBackgroundColor(Color.RED);
                    secondscreen.setBackgroundColor(Color.BLUE);
                    policeCounter = policeCounter + 1;
                } else if (policeCounter < 32) {
                    firstscreen.setBackgroundColor(Color.RED);
                    secondscreen.setBackgroundColor(Color.BLUE);
                    policeCounter = policeCounter + 1;
                } else if (policeCounter == 32) {
                    policeCounter = 0;
                }
            } else {
                // A blank tick reads the counter as already advanced by the painting tick before
                // it. For example, after the paint at 7 the counter is 8, so the second half goes
                // black. A blanked half stays black until the next painting tick repaints both.
                if (policeCounter < 8) {
                    firstscreen.setBackgroundColor(Color.BLACK);
                } else if (policeCounter < 16) {
                    secondscreen.setBackgroundColor(Color.BLACK);
                } else if (policeCounter < 24) {
                    firstscreen.setBackgroundColor(Color.BLACK);
                } else if (policeCounter < 32) {
                    secondscreen.setBackgroundColor(Color.BLACK);
                }
            }
        }
    }

    class BlinkRunnable implements Runnable {
        @Override
        public void run() {
            if (firstscreen != null) {
                updateColor();
            }
            // isOn starts false, so the sequence opens with a blank tick (first half black) before
            // the first paint at counter 0.
            isOn = !isOn;
            mHandler.postDelayed(mRunnable, 125);
        }
    }

    /**
     * True when the device lacks a hardware back key or a hardware home key.
     */
    public boolean isNavigationBarAvailable() {
        return (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
                !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain, so the halves fill the whole screen again after another
        // window has taken focus.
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
        // Stopping here silences the siren at once; the player is released later in onDestroy.
        mp.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        runPolice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing halts the blinking but not the siren. policeCounter and isOn keep their values,
        // so onResume continues the pattern where it stopped.
        stopPolice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
    }
}
