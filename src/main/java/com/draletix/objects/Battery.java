package com.draletix.objects;

/**
 * Last battery report of a toy. A negative percent means not reported yet.
 */
public class Battery {
    private int percent;
    private boolean charging;

    public Battery(int percent, boolean charging) {
        this.percent = percent;
        this.charging = charging;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }
}
