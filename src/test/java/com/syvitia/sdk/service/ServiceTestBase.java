/*
 * Gives every service test its own StubServer on a free loopback port and points the SDK's game id
 * and both base URLs at it before each test, stopping it after.
 */
package com.syvitia.sdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServer;

/**
 * Sets up the SDK as a game does, against the stand-in server of stubs/ started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    protected final StubServer server = new StubServer();

    @Before
    public void setUpSdk() throws Exception {
        // Port 0 lets the server take any free port, which start returns.
        String address = "http://127.0.0.1:" + server.start(0);
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        IGGSDK.sharedInstance().setGameId("1001");
        IGGURLHelper.setDeviceServerURL(address);
        IGGURLHelper.setPaymentServerURL(address);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until a listener has set the result, for ten seconds at most. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // 1000 rounds of 10 ms bound the wait at about ten seconds; idling runs the listener
        // callbacks IGGService posted to the main looper, and null comes back on timeout.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
