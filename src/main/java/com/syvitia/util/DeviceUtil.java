/*
 * Static reads of the device's locale, time zone and hardware identifiers, each taken from the
 * Context or platform singletons on every call, with no caching.
 */
package com.syvitia.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads of the device's settings and identifiers.
 */
public class DeviceUtil {

    /** The default time zone's current offset from UTC, in hours. */
    public static float getTimeZoneOffset() {
        // getOffset at the current instant includes daylight saving; dividing the milliseconds by
        // 3600000 gives hours, so UTC+5:30 yields 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    public static String getCountryCode(Context context) {
        return locale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    private static Locale locale(Context context) {
        // Country and language both come from the first locale of the current configuration.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getIMEI(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String getBluetoothMACAddress(Context context) {
        return BluetoothAdapter.getDefaultAdapter().getAddress();
    }
}
