/*
 * Drives every service call once, in sequence, against a separately started server, printing the
 * listener's line for each; it sets up the SDK like ServiceTestBase plus a logged-in session, but
 * starts no server itself.
 */
package com.syvitia.sdk.service;

import static com.syvitia.sdk.service.ServiceTestBase.await;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Uses the SDK as a game would, under Robolectric, against the server given by -Dsdk.server.
 * Not part of the tests: it prints each job's result and asserts nothing (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        IGGSDK.sharedInstance().setGameId("1001");
        // Without -Dsdk.server both base URLs are null, and building any URL fails in join.
        IGGURLHelper.setDeviceServerURL(System.getProperty("sdk.server"));
        IGGURLHelper.setPaymentServerURL(System.getProperty("sdk.server"));
        IGGAccountSession.currentSession = new IGGAccountSession("5001");
        IGGMobileDeviceService devices = new IGGMobileDeviceService();
        IGGPaymentService payments = new IGGPaymentService();
        // The order matters: reg-1 is registered, moved to reg-2 by updateRegisterDevice, and
        // reg-2 is unregistered last, leaving no device behind on the server.
        print(line -> devices.registerDevice("reg-1", "5001", "ad-1", error -> line.set("registerDevice: " + error)));
        IGGMobileDeviceInfo device = new IGGMobileDeviceInfo();
        device.setD_regid("reg-1");
        print(line -> devices.updateRegisterDevice(device, "reg-2", "0",
                error -> line.set("updateRegisterDevice: " + error)));
        print(line -> devices.updateUser("1,2", error -> line.set("updateUser: " + error)));
        print(line -> devices.loadMessageTypes(
                (error, types) -> line.set("loadMessageTypes: " + error + " " + Arrays.toString(types))));
        print(line -> devices.markMessage("q-1", IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL,
                (error, isSuccess) -> line.set("markMessage: " + isSuccess)));
        print(line -> payments.loadItems("google", "gem",
                (error, items) -> line.set("loadItems: " + error + " " + items)));
        // Item 101 is the one IGGPaymentServiceTest orders successfully.
        print(line -> payments.getOrdersSerialNumber("5001", 101, 1, "google", "s1",
                (error, serial) -> line.set("getOrdersSerialNumber: " + error + " " + serial)));
        print(line -> devices.unregisterDevice("reg-2", error -> line.set("unregisterDevice: " + error)));
    }

    /** Starts one job, whose listener sets the line, and prints the line once it is set. */
    private static void print(Consumer<AtomicReference<String>> job) throws InterruptedException {
        // await gives null if no listener set the line within ten seconds, so a stalled job prints
        // null and the next job still starts.
        AtomicReference<String> line = new AtomicReference<>();
        job.accept(line);
        System.out.println(await(line));
    }
}
