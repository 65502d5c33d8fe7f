/*
 * Drives the main Flashlight screen through Robolectric on a simulated device. Tests cover its
 * torch, runtime camera permission, hardware alert, battery display, shake and proximity handling,
 * settings and submenus. Phone sets up the simulated hardware and reports the torch's flash mode.
 * The helpers below start the screen, write the shared Settings preferences, inject sensor
 * readings and advance main-looper time. Each test builds its own screens, and pause and resume
 * act on the last one built.
 */
package valvovex.colorflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    /**
     * Holds the most recently started screen so tests can pause and resume it.
     */
    private ActivityController<Flashlight> controller;

    private Flashlight start(Intent intent) {
        // setup runs create, start and resume, so listeners and receivers are in place when the
        // test begins.
        controller = Robolectric.buildActivity(Flashlight.class, intent).setup();
        return controller.get();
    }

    private Flashlight start() {
        return start(new Intent(Phone.app(), Flashlight.class));
    }

    private static ToggleButton toggle(Flashlight flashlight) {
        return flashlight.findViewById(R.id.turn_on_off_flashlight_button);
    }

    private static void settings(String key, boolean value) {
        // commit writes synchronously, so the next start reads the value; the name matches the one
        // FlashlightSettings stores into.
        Phone.app().getSharedPreferences("Settings", 0).edit().putBoolean(key, value).commit();
    }

    private static void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        // Reaches only listeners registered for the default sensor of that type; with none
        // registered the reading is lost.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void toggleSwitchesTheTorch() {
        Phone.complete();
        Flashlight flashlight = start();
        // Two clicks with everything present: the first sets TORCH, the second sets OFF.
        toggle(flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
        toggle(flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());
    }

    /**
     * Takes the app's pending permission request and answers it as the user would.
     */
    private static void answer(Flashlight flashlight, int result) {
        // Expects exactly one pending CAMERA request under code 122 and fails otherwise.
        ShadowActivity.IntentForResult request = shadowOf(flashlight).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(122, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.CAMERA, names[0]);
        // The permission is granted only for a positive answer; the result is then delivered as
        // the system dialog would deliver it.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(Phone.app()).grantPermissions(names);
        }
        shadowOf(flashlight).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle(0) runs anything the button's handler posted.
        idle(0);
    }

    private static AlertDialog refuse(Flashlight flashlight) {
        answer(flashlight, PackageManager.PERMISSION_DENIED);
        // Returns the dialog the screen showed in reply to the refusal.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void grantedCameraPermissionBringsTheScreenAlive() {
        Phone.reports(PackageManager.FEATURE_CAMERA_FLASH);
        Flashlight flashlight = start();
        // Before the request is answered, a click must not light the torch; the second click
        // returns the toggle to its starting state, so the click after the grant switches it on.
        toggle(flashlight).performClick();
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
        toggle(flashlight).performClick();

        answer(flashlight, PackageManager.PERMISSION_GRANTED);
        toggle(flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
    }

    @Test
    public void refusedPermissionWithRationaleAsksAgainOrCloses() {
        shadowOf(Phone.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Flashlight flashlight = start();
        // With a rationale due, the refusal shows the rationale message.
        AlertDialog dialog = refuse(flashlight);
        assertEquals(flashlight.getString(R.string.permission_camera_rationale),
                shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Positive keeps the screen open; the next refuse only passes because that click issued a
        // new permission request.
        assertFalse(flashlight.isFinishing());

        // Negative on the repeated refusal closes the screen.
        click(refuse(flashlight), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(flashlight.isFinishing());
    }

    @Test
    public void refusedPermissionForGoodOffersTheAppSettingsOrCloses() {
        Phone.reports(PackageManager.FEATURE_CAMERA_FLASH);
        Flashlight flashlight = start();
        // Without a rationale, the refusal offers the app settings instead.
        AlertDialog dialog = refuse(flashlight);
        assertEquals(flashlight.getString(R.string.permission_camera_save_settings),
                shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(flashlight).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", flashlight.getPackageName(), null), settings.intent.getData());
        assertEquals(122, settings.requestCode);
        assertFalse(flashlight.isFinishing());

        // A second screen checks that negative closes it.
        Flashlight closed = start();
        click(refuse(closed), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(closed.isFinishing());

        shadowOf(Phone.app()).grantPermissions(Manifest.permission.CAMERA);
        // Returning from settings with RESULT_CANCELED still lets the torch work once the
        // permission is granted, so the result code is not what decides it.
        shadowOf(flashlight).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        toggle(flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
    }

    @Test
    public void missingHardwareIsNamedInOneMessage() {
        // With no hardware reported, the message lists the three missing parts in this order, each
        // line ending in a newline.
        Flashlight flashlight = start();
        assertEquals(flashlight.getString(R.string.no_LED_flash) + "\n"
                        + flashlight.getString(R.string.no_proximity) + "\n"
                        + flashlight.getString(R.string.no_accelerometer) + "\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Cleared so getLatestAlertDialog returns the dialog of the next start only.
        ShadowAlertDialog.reset();
        Phone.reports(PackageManager.FEATURE_SENSOR_PROXIMITY, PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        start();
        // With only the flash missing, just its line remains.
        assertEquals(flashlight.getString(R.string.no_LED_flash) + "\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void batteryBroadcastShowsLevelTemperatureAndBand() {
        Phone.complete();
        Flashlight flashlight = start();
        // Temperature 287 tenths shows as 28,7°C; level 57 falls in the 51–80 band, hence
        // battery_level_high.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 57).putExtra("temperature", 287));
        idle(0);
        assertEquals("57%", ((TextView) flashlight.findViewById(R.id.flashlight_battery_level)).getText().toString());
        assertEquals("28,7°C", ((TextView) flashlight.findViewById(R.id.flashlight_battery_temperature)).getText().toString());
        ImageView image = flashlight.findViewById(R.id.flashlight_battery_level_image);
        assertEquals(R.drawable.battery_level_high, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Level 20 is at the low band's upper bound (≤ 20); the broadcast carries no temperature.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        idle(0);
        assertEquals(R.drawable.battery_level_low, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shakeSwitchesTheTorchOutsideThePause() {
        Phone.complete();
        Flashlight flashlight = start();
        // Looper time is advanced before sensing, as after each accepted shake.
        idle(2000);
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // Change from the last reading is |20−0| + |10−0| + 0 = 30.
        sense(Sensor.TYPE_ACCELEROMETER, 20, 10, 9.8f);
        assertFalse("a change of 30 is not above the shake speed", toggle(flashlight).isChecked());
        // 20 to −20 gives a change of 40, above the shake speed, so the torch goes on; the shake
        // speed therefore lies between 30 and 40.
        sense(Sensor.TYPE_ACCELEROMETER, -20, 10, 9.8f);
        assertTrue(toggle(flashlight).isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
        // Another change of 40 is ignored within the pause that follows a shake.
        sense(Sensor.TYPE_ACCELEROMETER, 20, 10, 9.8f);
        assertTrue("inside the pause", toggle(flashlight).isChecked());
        idle(2000);
        // After 2000 ms the same change of 40 switches the torch off.
        sense(Sensor.TYPE_ACCELEROMETER, -20, 10, 9.8f);
        assertFalse(toggle(flashlight).isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());
    }


    @Test
    public void proximitySwitchesTheTorchWhileInFront() {
        Phone.complete();
        Flashlight flashlight = start();
        // 0 is nearer than the maximum range, so the torch goes on.
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
        // A reading equal to PROXIMITY_RANGE is not below the maximum, so the torch goes off.
        sense(Sensor.TYPE_PROXIMITY, Phone.PROXIMITY_RANGE);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());

        controller.pause();
        // Once paused, the screen ignores proximity readings.
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertFalse(toggle(flashlight).isChecked());
    }

    @Test
    public void shakeAndProximityAreIgnoredWhenSwitchedOffInSettings() {
        Phone.complete();
        settings("Shake", false);
        settings("Proximity", false);
        Flashlight flashlight = start();
        idle(2000);
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // A change of 40 would count as a shake, but with both settings off neither reading
        // switches anything.
        sense(Sensor.TYPE_ACCELEROMETER, 40, 10, 9.8f);
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertFalse(toggle(flashlight).isChecked());
    }

    @Test
    public void isFlashOnExtraLightsTheTorchAfterStart() {
        Phone.complete();
        Flashlight flashlight = start(new Intent(Phone.app(), Flashlight.class).putExtra("isFlashOn", true));
        // The extra does not check the toggle at start; the torch is on only after 500 ms of
        // looper time.
        assertFalse(toggle(flashlight).isChecked());
        idle(500);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
    }

    @Test
    public void submenusOpenCloseAndStartTheirScreens() {
        Phone.complete();
        Flashlight flashlight = start();
        View flashlist = flashlight.findViewById(R.id.flashlist);
        View screenlist = flashlight.findViewById(R.id.screenlist);
        flashlight.findViewById(R.id.flashlight).performClick();
        assertEquals(View.VISIBLE, flashlist.getVisibility());
        // While the flash list is open, the main toggle is hidden but keeps its space (INVISIBLE).
        assertEquals(View.INVISIBLE, toggle(flashlight).getVisibility());
        flashlight.findViewById(R.id.flashlight).performClick();
        assertEquals(View.GONE, flashlist.getVisibility());
        assertEquals(View.VISIBLE, toggle(flashlight).getVisibility());

        flashlight.findViewById(R.id.flashlight).performClick();
        // The screen button inside the flash list swaps it for the screen list.
        flashlight.findViewById(R.id.flashlight_screen_button).performClick();
        assertEquals(View.GONE, flashlist.getVisibility());
        assertEquals(View.VISIBLE, screenlist.getVisibility());
        flashlight.findViewById(R.id.flashlight_screen_button).performClick();
        assertEquals(View.GONE, screenlist.getVisibility());
        assertEquals(View.VISIBLE, toggle(flashlight).getVisibility());

        // Both arrays are parallel: the button at index i must start the screen at index i.
        int[] buttons = {R.id.flashlight_sos_button, R.id.flashlight_strob_button,
                R.id.screenlight_strob_button, R.id.screenlight_sos_button,
                R.id.screenlight_police_button, R.id.screenlight_color_button, R.id.cameraview};
        Class<?>[] screens = {SOSFlashlight.class, StrobFlashlight.class, StrobScreenlight.class,
                SOSScreenlight.class, PoliceScreenlight.class, Screenlight.class, CameraView.class};
        for (int i = 0; i < buttons.length; i++) {
            // performClick runs listeners on hidden views too, so the lists need not be open;
            // getNextStartedActivity takes each started screen off the queue in turn.
            flashlight.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(flashlight).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void keepScreenOnFollowsItsSetting() {
        int flags = start().getWindow().getAttributes().flags;
        // Keep-screen-on is the default when no setting is stored.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        settings("KeepScreenOn", false);
        // The setting is read when the screen starts, so a fresh start sees the change.
        flags = start().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void settingChangedInSettingsScreenShowsOnReturn() {
        Phone.complete();
        Flashlight flashlight = start();
        flashlight.findViewById(R.id.flashlight_settings_button).performClick();
        Intent intent = shadowOf(flashlight).getNextStartedActivity();
        assertEquals(FlashlightSettings.class.getName(), intent.getComponent().getClassName());
        // Paused as the main screen would be when the settings screen comes in front.
        controller.pause();
        FlashlightSettings settings = Robolectric.buildActivity(FlashlightSettings.class, intent).setup().get();
        // Item 4 is expected to toggle BatteryLevel from its default of true.
        settings.getListView().performItemClick(null, 4, 4);
        assertFalse(Phone.app().getSharedPreferences("Settings", 0).getBoolean("BatteryLevel", true));
        settings.finish();

        controller.resume();
        // On resume, only the level text and image hide; the temperature stays visible.
        assertEquals(View.INVISIBLE, flashlight.findViewById(R.id.flashlight_battery_level).getVisibility());
        assertEquals(View.INVISIBLE, flashlight.findViewById(R.id.flashlight_battery_level_image).getVisibility());
        assertEquals(View.VISIBLE, flashlight.findViewById(R.id.flashlight_battery_temperature).getVisibility());
    }
}
