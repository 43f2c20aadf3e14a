/*
 * Abstract holder for one toy's last known state: network identity, firmware version, Wi-Fi name,
 * brightness, firmware and content update status codes, the first-setup flag, a profile and a
 * battery status. Each field is exposed through plain accessors, and none of them validate their
 * input.
 */
package com.draletix.objects;

import com.draletix.backend.api.response.Profile;

public abstract class Toy {

    /**
     * Status codes 0 to 3. setUpdateStatus stores any int it is given without checking it against
     * these codes.
     */
    public static final int UPDATE_IN_PROGRESS = 2;
    public static final int NO_UPDATE          = 0;
    public static final int UPDATE_AVAILABLE   = 1;
    public static final int UPDATE_FAILED      = 3;

    protected String      mac;
    protected String      version;
    protected String      wifi;
    protected int         brightness;
    protected int         firmwareUpdateStatus;
    protected int         contentUpdateStatus;
    protected boolean     firstSetup;
    protected Profile     profile;
    /**
     * Only a getter is declared for this field. Because it is protected, it is written by
     * subclasses or by code in the same package.
     */
    protected Battery     batteryStatus;

    public Battery getBatteryStatus() {
        return batteryStatus;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * Both codes are set together, so changing one of them means passing the current value of the
     * other, read through its getter.
     */
    public void setUpdateStatus(int firmwareUpdateStatus, int contentUpdateStatus) {
        this.firmwareUpdateStatus = firmwareUpdateStatus;
        this.contentUpdateStatus = contentUpdateStatus;
    }

    public int getFirmwareUpdateStatus() {
        return firmwareUpdateStatus;
    }

    public int getContentUpdateStatus() {
        return contentUpdateStatus;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public boolean isFirstSetup() {
        return firstSetup;
    }

    public void setFirstSetup(boolean firstSetup) {
        this.firstSetup = firstSetup;
    }
}
