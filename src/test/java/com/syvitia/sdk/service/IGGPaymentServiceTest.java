/*
 * Checks IGGPaymentService against StubServer: ordering one unit of an item for user u-1, loading
 * the google and gem catalogue, and both calls with the server stopped.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.error.IGGError;

import org.json.JSONArray;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class IGGPaymentServiceTest extends ServiceTestBase {

    private final IGGPaymentService service = new IGGPaymentService();

    /**
     * Amount 1 and user u-1 pass the server's checks, so only the item id decides whether a serial
     * comes back.
     */
    private Object[] order(int itemId) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        service.getOrdersSerialNumber("u-1", itemId, 1, "google", "s1",
                (error, serial) -> result.set(new Object[] {error, serial}));
        return await(result);
    }

    private Object[] loadItems() throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        service.loadItems("google", "gem", (error, items) -> result.set(new Object[] {error, items}));
        return await(result);
    }

    @Test
    public void getOrdersSerialNumberGivesASerial() throws Exception {
        Object[] result = order(101);
        assertFalse(((IGGError) result[0]).isOccurred());
        assertNotNull(result[1]);
    }

    @Test
    public void loadItemsGivesTheItemsOfOneChannelAndType() throws Exception {
        Object[] result = loadItems();
        assertFalse(((IGGError) result[0]).isOccurred());
        // Items arrive as the raw JSON array string, parsed here; index 1 is the second matching
        // line of the server's data file.
        JSONArray items = new JSONArray((String) result[1]);
        assertEquals(2, items.length());
        assertEquals("550 Gems", items.getJSONObject(1).getString("name"));
    }

    @Test
    public void anItemNotInTheCatalogueGetsNoSerial() throws Exception {
        Object[] result = order(999);
        // An unknown item is not a request error: the server answers code 1, which must give no
        // error but a null serial.
        assertFalse(((IGGError) result[0]).isOccurred());
        assertNull(result[1]);
    }

    @Test
    public void aStoppedServerGivesAnErrorAndNull() throws Exception {
        server.stop();
        // Both requests run and are awaited in turn while the array is built, before the loop
        // checks them.
        for (Object[] result : new Object[][] {order(101), loadItems()}) {
            assertTrue(((IGGError) result[0]).isOccurred());
            assertNull(result[1]);
        }
    }
}
