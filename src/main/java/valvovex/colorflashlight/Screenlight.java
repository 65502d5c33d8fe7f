/*
 * Full-screen colour light. init paints the layout with the first entry of colorarray and labels
 * the stop button. A single click listener, this activity, serves both views and tells them apart
 * by view id. Tapping the background advances position round the array and repaints, while the
 * stop button finishes the activity.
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
 * Colour light: the whole screen lights in one colour of colorarray; each tap on it steps to the
 * next one, and the stop button closes it.
 */
public class Screenlight extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout screenlight;
    private Button stopScreenlight;
    private int[] colorarray = new int[]{Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Index into colorarray of the colour now shown; the modulo in onClick keeps it between 0 and
     * length - 1.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenlight);
        init();
        setClickListeners();
    }

    public void init() {
        position = 0;
        screenlight = findViewById(R.id.activity_screenlight);
        screenlight.setBackgroundColor(colorarray[position]);
        stopScreenlight = findViewById(R.id.turn_off_screenlight);
        stopScreenlight.setText(getResources().getString(R.string.screenlight_stop_button));
    }

    private void setClickListeners() {
        screenlight.setOnClickListener(this);
        stopScreenlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id other than these two cases matches nothing and is ignored.
        switch (v.getId()) {
            case R.id.activity_screenlight:
                // Wraps round: with five colours, position 4 steps to (4 + 1) % 5 = 0, which is
                // white again.
                position = (position + 1) % colorarray.length;
                screenlight.setBackgroundColor(colorarray[position]);
                break;
            case R.id.turn_off_screenlight:
                finish();
                break;
        }
    }

    public boolean isNavigationBarAvailable() {
        return (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
                !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are set on each gain of focus, not once in onCreate, so the bars are hidden
        // again whenever the window comes back in front.
        if (hasFocus && isNavigationBarAvailable()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
