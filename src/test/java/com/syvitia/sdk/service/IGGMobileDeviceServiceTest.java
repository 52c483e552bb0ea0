/*
 * Checks IGGMobileDeviceService against StubServer: each test makes a call, waits through await
 * for its listener, then checks the reply and what the server recorded. Devices and users are
 * keyed as game id, a bar and the d_regid or iggid, so with game id 1001 from ServiceTestBase a
 * device reg-1 sits at 1001|reg-1.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class IGGMobileDeviceServiceTest extends ServiceTestBase {

    private final IGGMobileDeviceService service = new IGGMobileDeviceService();

    /**
     * Registers with nickname 5001 and ad id ad-1, the values registerDevicePostsTheDevice looks
     * for.
     */
    private IGGError register(String regid) throws InterruptedException {
        AtomicReference<IGGError> result = new AtomicReference<>();
        service.registerDevice(regid, "5001", "ad-1", result::set);
        return await(result);
    }

    @Test
    public void registerDevicePostsTheDevice() throws Exception {
        assertFalse(register("reg-1").isOccurred());
        Map<String, String> device = server.devices.get("1001|reg-1");
        assertEquals("3", device.get("d_type"));
        assertEquals("5001", device.get("nickname"));
        assertEquals("ad-1", device.get("d_adid"));
        // Robolectric's default locale gives US, and the test requires the language upper-cased as
        // EN, not Locale's lower-case en.
        assertEquals("US", device.get("d_country"));
        assertEquals("EN", device.get("d_language"));
        assertEquals(Build.MODEL, device.get("d_model"));
    }

    @Test
    public void unregisterDeviceForgetsIt() throws Exception {
        // Seeded directly in the server's map, so unregistering needs no earlier register call.
        server.devices.put("1001|reg-1", new HashMap<>());
        AtomicReference<IGGError> result = new AtomicReference<>();
        service.unregisterDevice("reg-1", result::set);
        assertFalse(await(result).isOccurred());
        assertTrue(server.devices.isEmpty());
    }

    @Test
    public void updateRegisterDeviceMovesItToTheNewRegid() throws Exception {
        // The server re-keys a moved device from the fields in its own map, so g_id and d_regid
        // must be present; the HashMap copy lets the server put into it.
        server.devices.put("1001|reg-1", new HashMap<>(Map.of("g_id", "1001", "d_regid", "reg-1")));
        IGGMobileDeviceInfo device = new IGGMobileDeviceInfo();
        device.setD_regid("reg-1");
        AtomicReference<IGGError> result = new AtomicReference<>();
        service.updateRegisterDevice(device, "reg-2", "0", result::set);
        assertFalse(await(result).isOccurred());
        assertEquals("US", server.devices.get("1001|reg-2").get("d_country"));
        assertNull(server.devices.get("1001|reg-1"));
    }

    @Test
    public void updateUserPostsTheSessionsUser() throws Exception {
        // The static session is not cleared afterwards, so it stays set for tests run after this
        // one.
        IGGAccountSession.currentSession = new IGGAccountSession("5001");
        AtomicReference<IGGError> result = new AtomicReference<>();
        service.updateUser("7,8", result::set);
        assertFalse(await(result).isOccurred());
        Map<String, String> user = server.users.get("1001|5001");
        assertEquals("7,8", user.get("mt_ids"));
        // The user record's nickname is required to be the game id, 1001, not the iggid.
        assertEquals("1001", user.get("nickname"));
    }

    private Object[] mark(String messageId) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        service.markMessage(messageId, IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ,
                (error, isSuccess) -> result.set(new Object[] {error, isSuccess}));
        return await(result);
    }

    @Test
    public void markMessageIsTrueOnlyWhenTheServerSaysSuccess() throws Exception {
        assertEquals(true, mark("q-1")[1]);
        // The stored q_status 4 is what MESSAGE_STATE_OFFLINE_READ is sent as; the server reports
        // success for 2, 4 or 5 and refuses an empty qid, hence false below.
        assertEquals("4", server.messageStates.get("q-1"));
        assertEquals(false, mark("")[1]);
    }

    private Object[] loadTypes() throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        service.loadMessageTypes((error, types) -> result.set(new Object[] {error, types}));
        return await(result);
    }

    @Test
    public void loadMessageTypesGivesTheGamesTypes() throws Exception {
        Object[] result = loadTypes();
        assertFalse(((IGGError) result[0]).isOccurred());
        assertArrayEquals(new String[] {"system", "activity", "gift"}, (String[]) result[1]);
    }

    @Test
    public void loadMessageTypesIsABusinessErrorForAGameWithNoTypes() throws Exception {
        // The server answers a game with no types with success and an empty array, which must come
        // back as an error with null types; setUpSdk resets the game id for the next test.
        IGGSDK.sharedInstance().setGameId("2002");
        Object[] result = loadTypes();
        assertTrue(((IGGError) result[0]).isOccurred());
        assertNull(result[1]);
    }

    @Test
    public void aStoppedServerGivesAnError() throws Exception {
        // With the server stopped each call fails to connect, yet must still report: an error, and
        // false rather than null from markMessage.
        server.stop();
        assertTrue(register("reg-1").isOccurred());
        assertTrue(((IGGError) loadTypes()[0]).isOccurred());
        assertEquals(false, mark("q-1")[1]);
    }
}
