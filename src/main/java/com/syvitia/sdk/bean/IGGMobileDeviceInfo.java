/*
 * Carries a device's d_regid, which updateRegisterDevice reads to find the device to move.
 */
package com.syvitia.sdk.bean;

/**
 * A registered device.
 */
public class IGGMobileDeviceInfo {

    private String d_regid;

    public String getD_regid() {
        return d_regid;
    }

    public void setD_regid(String d_regid) {
        this.d_regid = d_regid;
    }
}
