/*
 * Checks the RecordStore layer backed by an Android activity: ids numbered from 1, partial adds,
 * replacement, persistence across close and reopen, store listing, and the exceptions for missing
 * stores and records.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.nordanex.J2meTestRunner;
import com.nordanex.ShanZhaiActivity;
import com.nordanex.achieve.AndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordStoreTest {
    @Before
    public void setUp() {
        // Each test gives a fresh AndroidSystem an activity that is created but not taken through
        // setup.
        new AndroidSystem().setActivity(Robolectric.buildActivity(ShanZhaiActivity.class).get());
    }

    @Test
    public void recordsGetIdsFromOneAndSurviveReopening() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("rpg_0", true);
        assertEquals(1, rs.addRecord(new byte[] {1, 2}, 0, 2));
        // Offset 1 and length 2 store only {3, 4}, as the read after reopening shows.
        assertEquals(2, rs.addRecord(new byte[] {9, 3, 4}, 1, 2));
        rs.setRecord(1, new byte[] {7}, 0, 1);
        rs.closeRecordStore();

        rs = RecordStore.openRecordStore("rpg_0", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(new byte[] {7}, rs.getRecord(1));
        assertArrayEquals(new byte[] {3, 4}, rs.getRecord(2));
        // After reopening, the next id continues at 3, and an empty record is accepted.
        assertEquals(3, rs.addRecord(new byte[0], 0, 0));
        assertArrayEquals(new String[] {"rpg_0"}, RecordStore.listRecordStores());
    }

    @Test
    public void missingStoresAndRecordsAreErrors() throws Exception {
        // With no store created yet, listing returns null rather than an empty array.
        assertNull(RecordStore.listRecordStores());
        try {
            RecordStore.openRecordStore("sms", false);
            fail("opened a missing store");
        } catch (RecordStoreNotFoundException expected) {
        }
        RecordStore rs = RecordStore.openRecordStore("sms", true);
        // Opening an existing store again with create set does not throw.
        RecordStore.openRecordStore("sms", true);
        try {
            // Record 1 was never added to this store.
            rs.getRecord(1);
            fail("read a missing record");
        } catch (RecordStoreException expected) {
        }
        RecordStore.deleteRecordStore("sms");
        try {
            RecordStore.openRecordStore("sms", false);
            fail("opened a deleted store");
        } catch (RecordStoreNotFoundException expected) {
        }
        try {
            RecordStore.deleteRecordStore("sms");
            fail("deleted a missing store");
        } catch (RecordStoreNotFoundException expected) {
        }
    }
}
