/*
 * Runs the main torch screen: a toggle button switches the camera LED torch, shake and proximity
 * sensor events flip that button, and menu buttons open other light modes and settings. onCreate
 * goes full screen, warns about missing hardware, wires views through init, then asks for the
 * camera permission; only when it is granted is the toggle listener attached and the battery
 * receiver registered, and a denial finishes the activity. Battery broadcasts are written into the
 * Battery observable, and its notifications reach update, which redraws the level and temperature.
 * The camera opens lazily in turnOnFlashLight and is released after a Handler delay on pause, stop
 * and back. Options come from the "Settings" preferences, and a banner and two interstitial ads
 * load at start.
 */
package valvovex.colorflashlight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import valvovex.colorflashlight.subfile.Alertdialog;
import valvovex.colorflashlight.subfile.Battery;
import valvovex.colorflashlight.subfile.BatteryImage;
import valvovex.colorflashlight.subfile.ShakeEventListener;

import com.adclient.android.sdk.view.AdClientInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class Flashlight extends AppCompatActivity implements View.OnClickListener, Observer,
        SurfaceHolder.Callback {

    protected String backButtonId = "";
    /**
     * Milliseconds used for every posted Handler delay here: the widget auto-on, the delayed
     * camera release and the torch restore in onResume; init sets it to 500 again.
     */
    private int delay = 500;
    /**
     * Callback of the latest checkPermission call; each call replaces it, and the result callbacks
     * report to whichever is stored.
     */
    IPermissionInterface instance;

    /**
     * Receives the outcome of checkPermission. It is stored in instance and called when the
     * permission is granted or when the user declines in the follow-up dialog.
     */
    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

    private ShakeEventListener shakeEventListener;
    private int sensordelay;
    private Battery battery;
    private BatteryImage batteryLevelImage;
    private TextView batteryTemperatureText;
    private TextView batteryLevelText;
    private SensorManager sensorManager;
    /**
     * After each accepted shake it holds the value just given to toggleButton.setChecked; starting
     * at false, the first shake checks the button and the next one unchecks it.
     */
    private Boolean isOff;
    private Boolean sensorProximityOnOff;
    private Boolean firstStart;
    private SharedPreferences settingsValues;
    private SharedPreferences.Editor editor;
    /**
     * Permission name, request code and dialog texts of the pending request, written by
     * checkPermission and read back by onRequestPermissionsResult, its dialogs and
     * onActivityResult.
     */
    private String permission;
    private int permissionCode;
    private String message;
    private String message2;
    private InterstitialAd mInterstitialAdMob;
    private AdClientInterstitial mInterstitialAdClient;
    private Alertdialog alertdialog;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera camera;
    private Camera.Parameters parameters;
    private AdView mAdView;
    private Boolean hasFlash;
    /**
     * Minimum milliseconds between accepted shakes, parsed from the string preference
     * "ShakePausaValue" (default "2000"); a non-numeric string makes Integer.parseInt throw.
     */
    private int shakepausa;

    ToggleButton toggleButton;
    Button flashlight;
    Button flashlight_screen_button;
    Button flashlight_settings_button;
    LinearLayout flashlist;
    LinearLayout screenlist;
    Button flashlight_sos_button;
    Button flashlight_strob_button;
    Button screenlight_strob_button;
    Button screenlight_sos_button;
    Button screenlight_police_button;
    Button screenlight_color_button;
    Button cameraview;

    /**
     * True means the list is hidden and the next tap on its button shows it; false means it is
     * open and the next tap closes it.
     */
    boolean flashlightlistshow = true;
    boolean screenlistshow = true;

    @Override
    public void onClick(View v) {
        // The flashlight and screen buttons each toggle their own list and hide the other one, so
        // at most one list is visible through these two buttons; the toggle button is hidden while
        // a list is open.
        switch (v.getId()) {
            case R.id.flashlight:
                screenlist.setVisibility(View.GONE);
                if (flashlightlistshow) {
                    toggleButton.setVisibility(View.INVISIBLE);
                    flashlist.setVisibility(View.VISIBLE);
                    flashlightlistshow = false;
                } else {
                    toggleButton.setVisibility(View.VISIBLE);
                    flashlist.setVisibility(View.GONE);
                    flashlightlistshow = true;
                }
                break;
            // The SOS and strobe entries make the toggle visible again and reset
            // flashlightlistshow before opening their activity.
            case R.id.flashlight_sos_button:
                toggleButton.setVisibility(View.VISIBLE);
                flashlightlistshow = true;
                startActivity(new Intent(this, SOSFlashlight.class));
                break;
            case R.id.flashlight_strob_button:
                toggleButton.setVisibility(View.VISIBLE);
                flashlightlistshow = true;
                startActivity(new Intent(this, StrobFlashlight.class));
                break;
            case R.id.flashlight_screen_button:
                flashlist.setVisibility(View.GONE);
                flashlightlistshow = true;
                if (screenlistshow) {
                    toggleButton.setVisibility(View.INVISIBLE);
                    screenlist.setVisibility(View.VISIBLE);
                    screenlistshow = false;
                } else {
                    toggleButton.setVisibility(View.VISIBLE);
                    screenlist.setVisibility(View.GONE);
                    screenlistshow = true;
                }
                break;
            case R.id.screenlight_strob_button:
                startActivity(new Intent(this, StrobScreenlight.class));
                break;
            case R.id.screenlight_sos_button:
                startActivity(new Intent(this, SOSScreenlight.class));
                break;
            case R.id.screenlight_police_button:
                startActivity(new Intent(this, PoliceScreenlight.class));
                break;
            case R.id.screenlight_color_button:
                startActivity(new Intent(this, Screenlight.class));
                break;
            case R.id.cameraview:
                startActivity(new Intent(this, CameraView.class));
                break;
            case R.id.flashlight_settings_button:
                startActivity(new Intent(this, FlashlightSettings.class));
                break;

            default:
                break;

        }

    }

    /**
     * Connects sensor events from ShakeEventListener to the toggle button, so each sensor path
     * goes through the same checked listener as a tap.
     */
    ShakeEventListener.OnShakeListener listener = new ShakeEventListener.OnShakeListener() {
        @Override
        public void onShake() {
            // Debounce: with shakepausa 2000 and a shake accepted at 10000 ms, a shake at 11500
            // (difference 1500) is ignored, while one at 12100 is accepted and becomes the new
            // mLastClickTime. Since mLastClickTime starts at 0, the first shake passes once
            // elapsedRealtime reaches shakepausa.
            if (SystemClock.elapsedRealtime() - mLastClickTime < shakepausa) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // The "Shake" preference is checked here as well as at registration, so a shake
            // delivered while the option is off changes nothing.
            if (settingsValues.getBoolean("Shake", true)) {
                if (isOff) {
                    isOff = false;
                    toggleButton.setChecked(false);
                } else {
                    isOff = true;
                    toggleButton.setChecked(true);
                }
            }
        }

        @Override
        public void ProximityON() {
            // Ignored while the activity is paused (isInPause stays true until the first onResume)
            // or when the "Proximity" preference is off.
            if (!isInPause && settingsValues.getBoolean("Proximity", true))
                toggleButton.setChecked(true);
        }

        @Override
        public void ProximityOFF() {
            // The same guard as ProximityON, but this unchecks the button, which turns the torch
            // off through the checked listener.
            if (!isInPause && settingsValues.getBoolean("Proximity", true))
                toggleButton.setChecked(false);
        }
    };

    /**
     * Reads ACTION_BATTERY_CHANGED extras into battery; a missing extra becomes 0. Android reports
     * temperature in tenths of a degree Celsius, which update splits into whole and decimal parts.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            battery.setBatteryLevel(intent.getIntExtra("level", 0));
            battery.setBatteryTemperature(intent.getIntExtra("temperature", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: alertdialog must exist before checkSensorsAndFlashlight can show it,
        // and init must run before checkPermission because permissionAllowed runs at once inside
        // checkPermission when the permission is already held, and it uses toggleButton and
        // battery.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flashlight);

        alertdialog = new Alertdialog(this);
        checkSensorsAndFlashlight();
        init();
        checkPermission(Manifest.permission.CAMERA, 122,
                getString(R.string.permission_camera_rationale),
                getString(R.string.permission_camera_save_settings), new IPermissionInterface() {
                    @Override
                    public void permissionAllowed() {
                        setClickListeners();
                        checkSensorsAndFlashlight();
                        widgetFlashlight();
                        registerReceiver(mBatInfoReceiver,
                                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    }

                    @Override
                    public void permissionDenied() {
                        finish();
                    }
                });

        // Ads load whatever the permission outcome, and one AdRequest is reused for the banner and
        // the AdMob interstitial.
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdListener(new AdClosedListener(this));
        mInterstitialAdMob.loadAd(adRequest);
        mInterstitialAdClient = new AdClientInterstitial(this);
        mInterstitialAdClient.setClientAdListener(new InterstitialClientAdListener(this));
        mInterstitialAdClient.load();
    }

    /**
     * Read by InterstitialClientAdListener.onLoadingAd to ask whether the interstitial has loaded.
     */
    AdClientInterstitial getAdClientInterstitialAd() {
        return mInterstitialAdClient;
    }

    /**
     * Shows the AdClient interstitial once it has loaded.
     */
    void displayInterstitialAdClientAds() {
        if (mInterstitialAdClient.isAdLoaded()) {
            mInterstitialAdClient.show();
        }
    }

    public void widgetFlashlight() {
        // A launching Intent with "isFlashOn" true checks the toggle after delay milliseconds; the
        // Runnable is posted to this thread's Handler, so it runs after onCreate returns, and the
        // checked listener then turns the torch on.
        if (getIntent().getBooleanExtra("isFlashOn", false) == true) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleButton.setChecked(true);
                }
            }, delay);
        }
    }

    public void checkSensorsAndFlashlight() {
        // Sets the hasFlash field that the toggle listener reads later. The message gets one line
        // per missing feature; for example, with no proximity sensor and no accelerometer it holds
        // two lines, and no dialog appears when all three features are present.
        hasFlash = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        Boolean hasProximity = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_PROXIMITY);
        Boolean hasAccelerometer = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        if (!hasAccelerometer || !hasProximity || !hasFlash) {
            String message = "";
            if (!hasFlash) {
                message += getString(R.string.no_LED_flash) + "\n";
            }
            if (!hasProximity) {
                message += getString(R.string.no_proximity) + "\n";
            }
            if (!hasAccelerometer) {
                message += getString(R.string.no_accelerometer) + "\n";
            }
            alertdialog.showAlertdialog(message);

        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Example: level 85 shows "85%", and a temperature of 287 shows "28,7°C" (287 / 10 = 28,
        // 287 % 10 = 7).
        batteryLevelText.setText(String.valueOf(battery.getBatteryLevel()) + "%");
        batteryTemperatureText.setText(String.valueOf(battery.getBatteryTemperature() / 10) + "," + String.valueOf(battery.getBatteryTemperature() % 10) + "°C");
        batteryLevelImage.setImageResource(battery.getBatteryLevelImageId());
    }

    private void init() {
        // Registers this activity as the observer of battery, which is how the receiver's writes
        // reach update.
        battery = new Battery(0, 0);
        battery.addObserver(this);
        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        editor = settingsValues.edit();

        // Every boolean option defaults to true when the preference is absent, so the screen stays
        // on unless the user has turned it off.
        if (settingsValues.getBoolean("KeepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        isOff = false;
        sensorProximityOnOff = true;
        firstStart = false;
        delay = 500;

        // Both values are stored as strings and parsed, so a stored non-numeric value throws here
        // during onCreate.
        shakepausa = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
        sensordelay = Integer.parseInt(settingsValues.getString("DelayValue", "2000"));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        batteryTemperatureText = findViewById(R.id.flashlight_battery_temperature);
        batteryLevelText = findViewById(R.id.flashlight_battery_level);
        batteryLevelImage = findViewById(R.id.flashlight_battery_level_image);
        toggleButton = findViewById(R.id.turn_on_off_flashlight_button);
        surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // The surface gets this activity as its callback; its holder is the preview display that
        // turnOnFlashLight passes to the camera.
        surfaceHolder.addCallback(this);

        flashlight_screen_button = findViewById(R.id.flashlight_screen_button);
        flashlight_screen_button.setOnClickListener(this);
        flashlight_settings_button = findViewById(R.id.flashlight_settings_button);
        flashlight_settings_button.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the space of the hidden text, so the layout does not
        // shift when the option changes.
        if (settingsValues.getBoolean("BatteryTemperature", true)) {
            batteryTemperatureText.setVisibility(View.VISIBLE);
        } else {
            batteryTemperatureText.setVisibility(View.INVISIBLE);
        }

        if (settingsValues.getBoolean("BatteryLevel", true)) {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryLevelImage.setVisibility(View.VISIBLE);
        } else {
            batteryLevelText.setVisibility(View.INVISIBLE);
            batteryLevelImage.setVisibility(View.INVISIBLE);
        }

        flashlight = findViewById(R.id.flashlight);
        flashlight.setOnClickListener(this);
        flashlist = findViewById(R.id.flashlist);
        flashlight_sos_button = findViewById(R.id.flashlight_sos_button);
        flashlight_sos_button.setOnClickListener(this);
        flashlight_strob_button = findViewById(R.id.flashlight_strob_button);
        flashlight_strob_button.setOnClickListener(this);

        screenlist = findViewById(R.id.screenlist);
        screenlight_strob_button = findViewById(R.id.screenlight_strob_button);
        screenlight_strob_button.setOnClickListener(this);

        screenlight_sos_button = findViewById(R.id.screenlight_sos_button);
        screenlight_sos_button.setOnClickListener(this);

        screenlight_police_button = findViewById(R.id.screenlight_police_button);
        screenlight_police_button.setOnClickListener(this);

        screenlight_color_button = findViewById(R.id.screenlight_color_button);
        screenlight_color_button.setOnClickListener(this);

        cameraview = findViewById(R.id.cameraview);
        cameraview.setOnClickListener(this);
    }


    /**
     * Acts only on the first result and only for the request code stored by checkPermission.
     * Choosing the negative button in either denial dialog reports the denial to the hook and to
     * instance.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Nothing happens when grantResults is empty or when requestCode differs from the stored
        // permissionCode.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == permissionCode) {
                    onRequestedPermission(permission, permissionCode);
                    if (instance != null) {
                        instance.permissionAllowed();
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == permissionCode) {
                    // A rationale can still be shown, so the permission is not yet blocked: the
                    // dialog offers a new request, whose answer comes back into this method.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ActivityCompat.requestPermissions(Flashlight.this,
                                                new String[]{permission}, permissionCode);
                                    }
                                });

                        builder.setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDeniedPermission(permission, permissionCode);
                                        if (instance != null) {
                                            instance.permissionDenied();
                                        }
                                    }
                                });

                        builder.show();
                    } else {
                        // No rationale after a denial means further requests would not show a
                        // prompt, so the dialog sends the user to the app's system settings page
                        // instead.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(message2);
                        builder.setPositiveButton(getString(R.string.goToSettings),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // It is started for a result with permissionCode so that
                                        // onActivityResult can recognise the return and check the
                                        // permission again.
                                        startActivityForResult(new Intent
                                                        (Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                Uri.fromParts("package", getPackageName(), null)),
                                                permissionCode);
                                    }
                                });

                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDeniedPermission(permission, permissionCode);
                                        if (instance != null) {
                                            instance.permissionDenied();
                                        }
                                    }
                                });

                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Runs on return from the settings screen. Success goes to the onRequestedPermission hook and
     * to instance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome comes from querying the permission again, not from resultCode; if it is
        // still not granted, neither callback runs.
        if (requestCode == permissionCode) {
            if (ContextCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission, permissionCode);
                if (instance != null) {
                    instance.permissionAllowed();
                }
            }
        }
    }

    /**
     * Empty hooks that a subclass can override; they run before the stored callback on grant and
     * on a denial confirmed in a dialog.
     */
    protected void onRequestedPermission(String permission, int permissionCode) {

    }

    protected void onDeniedPermission(String permission, int permissionCode) {

    }

    public void turnOffFlashLight() {
        // It writes the parameters only when the current mode is torch, and any exception is
        // swallowed, for example when the camera has already been released. The camera stays open;
        // releasing it is left to destroyCamera.
        try {
            if (camera != null) {
                parameters = camera.getParameters();
                if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceView.getHolder().removeCallback(this);

        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    public void sensorOFF() {
        // One listener serves both sensors, and unregistering it by listener alone stops both the
        // accelerometer and the proximity events.
        sensorManager.unregisterListener(shakeEventListener);
        sensorProximityOnOff = false;
    }

    public void proximitySensorON() {
        // The proximity sensor is sampled at the normal rate and the accelerometer at the faster
        // UI rate, both feeding the same shakeEventListener.
        sensorManager.registerListener(shakeEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorProximityOnOff = true;
    }

    public void shakeSensorON() {
        sensorManager.registerListener(shakeEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void turnOnFlashLight() {
        // The camera opens only on the first call (camera null), attaches its preview to
        // surfaceHolder and starts the preview; later calls reuse it and only set torch mode.
        // Exceptions are swallowed, so a failed Camera.open leaves the torch off while the toggle
        // stays checked.
        try {
            if (deviceHasFlashlight()) {
                if (camera == null) {
                    camera = Camera.open();
                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("FlashlightActivity", e.toString());
                        Log.i("FlashlightActivity", e.getMessage());
                    }
                    camera.startPreview();
                }
                parameters = camera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Setting camera to null makes the next turnOnFlashLight open a fresh camera instead of using
     * the released one.
     */
    public void destroyCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        destroyCameraDelay();
    }

    private void destroyCameraDelay() {
        // Release is postponed by delay milliseconds on the main-thread Handler; onStop, onPause
        // and onBackPressed all use it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyCamera();
            }
        }, delay);
    }

    public Boolean deviceHasFlashlight() {
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        } else {
            return false;
        }
    }

    public void checkPermission(String permission, int permissionCode, String message,
                                String message2, IPermissionInterface permissionInterface) {
        // Stores the request so the asynchronous result paths can match the request code and
        // report to the same callback.
        this.instance = permissionInterface;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = message2;
        // An empty message is replaced by the camera-specific string, so callers may pass "" to
        // get the default texts.
        if (this.message.equals("")) {
            this.message = getString(R.string.permission_camera_rationale);
        }
        if (this.message2.equals("")) {
            this.message2 = getString(R.string.permission_camera_save_settings);
        }
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, the answer arrives later in
            // onRequestPermissionsResult; when it is held, the hook and permissionAllowed run
            // synchronously before this method returns.
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, permissionCode);
        } else {
            onRequestedPermission(permission, permissionCode);
            if (instance != null) {
                instance.permissionAllowed();
            }
        }
    }

    private void setClickListeners() {
        // Attached only after the permission is granted, so until then checking the toggle does
        // nothing to the camera.
        toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isOn) {
                if (isOn) {
                    turnOnFlashLight();
                } else {
                    // Switching on relies on the check in turnOnFlashLight itself, while switching
                    // off is skipped when checkSensorsAndFlashlight found no flash.
                    if (hasFlash) {
                        turnOffFlashLight();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The torch is switched off at once, but the camera is released only after delay
        // milliseconds.
        super.onBackPressed();
        turnOffFlashLight();
        destroyCameraDelay();
    }

    /**
     * Time of the last accepted shake, in elapsedRealtime milliseconds, read by the shake
     * debounce.
     */
    private long mLastClickTime = 0;
    private long mLastClickTime2 = 0;
    /**
     * True until the first onResume and again after every onPause; while true, proximity events
     * are ignored.
     */
    public boolean isInPause = true;

    @Override
    protected void onResume() {
        super.onResume();
        isInPause = false;
        // Paired with the unregisterReceiver in onPause.
        registerReceiver(mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // Battery visibility is applied again here because the preferences are read fresh on every
        // resume, so changes made while away show on return.
        if (settingsValues.getBoolean("BatteryLevel", true)) {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryLevelImage.setVisibility(View.VISIBLE);

        } else {
            batteryLevelImage.setVisibility(View.INVISIBLE);
            batteryLevelText.setVisibility(View.INVISIBLE);
        }
        if (settingsValues.getBoolean("BatteryTemperature", true)) {
            batteryTemperatureText.setVisibility(View.VISIBLE);
        } else {
            batteryTemperatureText.setVisibility(View.INVISIBLE);
        }
        // The camera was released on pause, so a checked toggle releases any camera at once and
        // turns the torch back on after delay milliseconds.
        if (toggleButton.isChecked()) {
            destroyCamera();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOnFlashLight();
                }
            }, delay);
        }

        // A new listener is made on every resume with the current "ShakeSpeed" (default 30), and
        // the field is replaced, so the onPause that follows unregisters this instance.
        shakeEventListener = new ShakeEventListener();
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));
        shakeEventListener.setOnShakeListener(listener);

        if (settingsValues.getBoolean("Shake", true)) {
            shakeSensorON();
        } else {
            sensorOFF();
        }
        // The proximity sensor is registered only when its option is on; when it is off, the
        // earlier sensorOFF or the last onPause has already removed it.
        if (settingsValues.getBoolean("Proximity", true)) {
            proximitySensorON();
        }

        // Read again so a pause value changed while the activity was away applies to the next
        // shake.
        shakepausa = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the pause before the teardown so proximity events that arrive meanwhile are
        // ignored.
        isInPause = true;
        destroyCameraDelay();
        // Must match the registerReceiver in onResume, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mBatInfoReceiver);
        sensorOFF();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
