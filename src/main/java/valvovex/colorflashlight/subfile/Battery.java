package valvovex.colorflashlight.subfile;

import java.util.Observable;

import valvovex.colorflashlight.R;

/**
 * Battery level (percent) and temperature (tenths of a degree). Each setter notifies the
 * observers.
 */
public class Battery extends Observable {
    private int batteryLevel;
    private int batteryTemperature;

    public Battery(int batteryLevel, int batteryTemperature) {
        this.batteryLevel = batteryLevel;
        this.batteryTemperature = batteryTemperature;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        setChanged();
        notifyObservers();
    }

    public int getBatteryTemperature() {
        return batteryTemperature;
    }

    public void setBatteryTemperature(int batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
        setChanged();
        notifyObservers();
    }

    /**
     * The image for the level's band: up to 20%, up to 50%, up to 80%, above.
     */
    public int getBatteryLevelImageId() {
        if (batteryLevel <= 20) {
            return R.drawable.battery_level_low;
        } else if (batteryLevel <= 50) {
            return R.drawable.battery_level_half;
        } else if (batteryLevel <= 80) {
            return R.drawable.battery_level_high;
        }
        return R.drawable.battery_level_full;
    }
}
