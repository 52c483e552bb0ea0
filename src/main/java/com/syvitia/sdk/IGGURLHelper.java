/*
 * Keeps the device and payment server base URLs in static fields and joins service paths onto
 * them; the setters must run first, as join calls replaceAll on the base.
 */
package com.syvitia.sdk;

/**
 * Builds the services' URLs from the two server addresses that the game gives.
 */
public class IGGURLHelper {

    private static String deviceServerURL;
    private static String paymentServerURL;

    public static void setDeviceServerURL(String url) {
        deviceServerURL = url;
    }

    public static void setPaymentServerURL(String url) {
        paymentServerURL = url;
    }

    public static String getDeviceRegisterAPI(String path) {
        return join(deviceServerURL, path);
    }

    public static String getProductOrderNumberAPI() {
        return join(paymentServerURL, "api/get_order_sn.php");
    }

    public static String getProductAPI() {
        return join(paymentServerURL, "api/get_items.php");
    }

    private static String join(String base, String path) {
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
