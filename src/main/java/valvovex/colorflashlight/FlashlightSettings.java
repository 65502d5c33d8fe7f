package valvovex.colorflashlight;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It stores its values in the "Settings" preferences that the main screen reads.
 */
public class FlashlightSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("Settings");
        addPreferencesFromResource(R.xml.settings);
    }
}
