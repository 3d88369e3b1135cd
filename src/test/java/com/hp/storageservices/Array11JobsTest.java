package com.hp.storageservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 6-8 and options 18 and 26 on an SMI-S 1.1 array of endpoint "array 1.1" (MSA-11 becomes SMIS11, whose provider
 * keeps device numbers in hexadecimal), through the service with a session from a SIM logon token. Values come
 * from cimom/127.0.0.11_5988.mof.
 */
public class Array11JobsTest {

    /**
     * Durable name of the SMIS11 array; its volumes are this name followed by a 16-digit index.
     */
    private static final String MSA = "500805F300001B20";
    private static final String MV1 = MSA + "0000000000000001", MV2 = MSA + "0000000000000002", MV3 = MSA + "0000000000000003";
    /** dbhost1's four HBAs end in 1 to 4; its view lists them in that order */
    private static final String DB = "21:00:00:E0:8B:1B:2C:4";
    /**
     * Option 27 answers one row per view: its name, then its WWNs.
     */
    private static final String[] VIEWS = {"210000E08B1B2C3D,21:00:00:E0:8B:1B:2C:3D",
        "dbhost1," + DB + "1," + DB + "2," + DB + "3," + DB + "4"};

    private final StorageServicesSoapBindingImpl impl = new StorageServicesSoapBindingImpl();
    private String session;
    private StorageArray msa;

    @Before
    public void discoverArrays() throws Exception {
        session = impl.createSession("sim-logon-token-1");
        StorageArray[] arrays = impl.discoverArrays(session);
        // msa stays null when no discovered array has this durable name.
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i].getDurableName().equals(MSA)) {
                msa = arrays[i];
            }
        }
    }

    @After
    public void endSession() {
        impl.endSession(session);
    }

    @Test
    public void bindIsBoundAndUnbindWithLunTwelveOnSmis11() throws Exception {
        String hostWWN = "10:00:00:00:C9:0B:11:02";
        try {
            assertEquals(12, impl.bindStorageVolume(session, msa, MV2, null, hostWWN, "array11host", 15, 12, 0));
            assertEquals(12, impl.isBound(session, msa, MV2, null, hostWWN));
            assertTrue(impl.unbindStorageVolume(session, msa, MV2, null, hostWWN));
            // After an unbind this array answers 0, where ArrayJobsTest expects -1 from the EVA.
            assertEquals(0, impl.isBound(session, msa, MV2, null, hostWWN));
            // the emptied view is gone
            assertArrayEquals(VIEWS, impl.discover(session, msa, null, 27));
        } finally {
            // This unbinds again so a failed assertion does not leave the mapping for the other
            // tests. After a successful run, its result is ignored.
            impl.unbindStorageVolume(session, msa, MV2, null, hostWWN);
        }
    }

    @Test
    public void lunPathsOfAVolumeMappedAtHexB() throws Exception {
        String[] paths = impl.discover(session, msa, MV1, 18);
        Arrays.sort(paths);
        // The provider's hexadecimal B is reported as decimal 11. The order of the paths is not
        // fixed, hence the sort.
        assertArrayEquals(new String[] {"50:08:05:F3:00:00:1B:28,0F,11," + MV1, "50:08:05:F3:00:00:1B:29,0F,11," + MV1}, paths);
    }

    @Test
    public void lunListingShowsAVolumeOfTwoToTheThirtyOneBlocks() throws Exception {
        List rows = Arrays.asList(impl.discover(session, msa, 26));
        // The third column is in MiB: 2^31 blocks of 512 bytes are 2^40 bytes, which is 1048576
        // MiB.
        assertTrue(rows.toString(), rows.contains("msa21-archive," + MV3 + ",1048576,Raid5,50:08:05:F3:00:00:1B:28,0,dbhost1," + DB + "1,LINUX"));
    }

    @Test
    public void bindOfAVolumeTheHostSeesAtLunZeroAnswersZero() throws Exception {
        // the provider answers that the volume is already bound
        assertEquals(0, impl.bindStorageVolume(session, msa, MV3, null, DB + "1", "dbhost1", 14, -1, 0));
    }

    @Test
    public void hbaListedInTheMiddleOfAViewJoinsThatView() throws Exception {
        // found by the view's host name, then by the WWN alone; no second view is made
        String[][] hbas = {{DB + "2", "dbhost1"}, {DB + "3", "dbhost1.example.com"}};
        // One HBA is found by the view's host name and the other, whose host name differs, by its
        // WWN alone; both must leave VIEWS unchanged.
        for (int i = 0; i < hbas.length; i++) {
            try {
                assertEquals(7, impl.bindStorageVolume(session, msa, MV2, null, hbas[i][0], hbas[i][1], 14, 7, 0));
                assertArrayEquals(VIEWS, impl.discover(session, msa, null, 27));
            } finally {
                impl.unbindStorageVolume(session, msa, MV2, null, hbas[i][0]);
            }
        }
    }
}
