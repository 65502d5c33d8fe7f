package valvovex.colorflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's part, which Robolectric's host leaves to the test: hardware features, sensors,
 * the permission a user grants, and a look at the camera's flash mode.
 */
final class Phone {
    static final float PROXIMITY_RANGE = 5f;

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reports(String... features) {
        for (String feature : features) {
            shadowOf(app().getPackageManager()).setSystemFeature(feature, true);
        }
    }

    /** A phone with a flash, a proximity sensor and an accelerometer, camera allowed. */
    static void complete() {
        reports(PackageManager.FEATURE_CAMERA_FLASH, PackageManager.FEATURE_SENSOR_PROXIMITY,
                PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(PROXIMITY_RANGE);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The host shares one set of camera parameters, made by the first open. Made here, it
        // cannot be made twice by the test and a screen's thread at once.
        Camera.open();
    }

    static String flashMode() {
        return Camera.open().getParameters().getFlashMode();
    }
}
