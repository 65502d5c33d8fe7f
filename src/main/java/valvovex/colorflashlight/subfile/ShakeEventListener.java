package valvovex.colorflashlight.subfile;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Registered for the accelerometer and the proximity sensor. An accelerometer reading whose
 * change from the last one (the sum over the three axes, in m/s²) exceeds the shake speed is a
 * shake; a proximity reading nearer than the sensor's maximum range is ProximityON, else
 * ProximityOFF.
 */
public class ShakeEventListener implements SensorEventListener {
    private int shakeSpeed;
    private OnShakeListener onShakeListener;
    private float[] lastValues;

    public interface OnShakeListener {
        void onShake();

        void ProximityON();

        void ProximityOFF();
    }

    public void setShakeSpeed(int shakeSpeed) {
        this.shakeSpeed = shakeSpeed;
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (event.values[0] < event.sensor.getMaximumRange()) {
                onShakeListener.ProximityON();
            } else {
                onShakeListener.ProximityOFF();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values.clone();
            if (lastValues != null) {
                float change = Math.abs(values[0] - lastValues[0])
                        + Math.abs(values[1] - lastValues[1])
                        + Math.abs(values[2] - lastValues[2]);
                if (change > shakeSpeed) {
                    onShakeListener.onShake();
                }
            }
            lastValues = values;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
