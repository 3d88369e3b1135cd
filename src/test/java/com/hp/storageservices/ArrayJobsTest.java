/*
 * Tests the storage service implementation directly, without SOAP, against the arrays found by
 * discoverArrays. Each test opens a session with a logon token before it runs and ends it
 * afterwards. The helpers look up an array by durable name and call either discover overload. The
 * tests check discover options by number, volume create and delete, bind, isBound and unbind, and
 * error-code prefixes. Tests that create a volume delete it in a finally block, so later tests see
 * the original sizes and volume lists.
 */
package com.hp.storageservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 2-8 on the SMI-S 1.0 arrays of endpoint "array 1.0" (EVA-10 becomes EVA102, MSA-10 MSA102), through the
 * service with a session from a SIM logon token. Values come from cimom/127.0.0.10_5988.mof.
 */
public class ArrayJobsTest {

    /**
     * Volume identifiers are the array's durable name followed by a 16-digit suffix; EV1, for
     * example, is EVA + "0000000000000001".
     */
    private static final String EVA = "50001FE150001A10";
    private static final String MSA = "500805F300001A20";
    private static final String EV1 = EVA + "0000000000000001", EV2 = EVA + "0000000000000002", EV3 = EVA + "0000000000000003";
    private static final String MV1 = MSA + "0000000000000001";

    private final StorageServicesSoapBindingImpl impl = new StorageServicesSoapBindingImpl();
    private String session;
    private StorageArray[] arrays;

    @Before
    public void discoverArrays() throws Exception {
        session = impl.createSession("sim-logon-token-1");
        arrays = impl.discoverArrays(session);
    }

    @After
    public void endSession() {
        // This runs even after a failed test, so sessions do not pile up in the shared service.
        impl.endSession(session);
    }

    /**
     * Searches linearly by durable name. A missing array fails the test with an AssertionError
     * rather than a NullPointerException further on.
     */
    private StorageArray array(String durableName) {
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i].getDurableName().equals(durableName)) {
                return arrays[i];
            }
        }
        throw new AssertionError(durableName + " not discovered");
    }

    private String[] discover(String array, int option) throws RemoteException {
        return impl.discover(session, array(array), option);
    }

    private String[] discover(String array, String target, int option) throws RemoteException {
        return impl.discover(session, array(array), target, option);
    }

    /**
     * Sorts in place and returns the same array, for results whose order the assertions do not
     * fix.
     */
    private static String[] sorted(String[] values) {
        Arrays.sort(values);
        return values;
    }

    @Test
    public void discoverArraysGivesTheSimStorageNodesThatServeAnArrayProfile() {
        // SIM's four storage nodes in SIM's order, typed by their Model (1 EVA/HSV, 2 MSA); the switches are not arrays
        String[] storageNodes = {EVA, MSA, "50001FE150001B10", "500805F300001B20"};
        // Exactly four arrays are expected, in this order, each with its position as its array
        // index.
        assertEquals(storageNodes.length, arrays.length);
        for (int i = 0; i < arrays.length; i++) {
            assertEquals(storageNodes[i], arrays[i].getDurableName());
            assertEquals(i, arrays[i].getArrayIndex());
            // i % 2 + 1 gives models 1, 2, 1, 2 for indexes 0 to 3.
            assertEquals(i % 2 + 1, arrays[i].getModel());
        }
    }

    @Test
    public void spaceAndPoolOptions() throws Exception {
        // the primordial pool counts for nothing
        assertArrayEquals(new String[] {"174080"}, discover(EVA, 1));
        // 1398784 = 1572864 − 174080, where 174080 = 102400 + 51200 + 20480 is the sum of the
        // three volume sizes that option 8 lists.
        assertArrayEquals(new String[] {"1398784"}, discover(EVA, 2));
        assertArrayEquals(new String[] {"1572864"}, discover(EVA, 3));
        assertArrayEquals(new String[] {"EVA10:DG1", "EVA10:DG2"}, discover(EVA, 14));
        assertArrayEquals(new String[] {"Default Disk Group,EVA10:DG1", "Backup Disk Group,EVA10:DG2"}, discover(EVA, 15));
        // The pool name is accepted in lower case. 153600 = 102400 + 51200, the sizes of the two
        // volumes that option 8 places in EVA10:DG1.
        assertArrayEquals(new String[] {"153600"}, discover(EVA, "eva10:dg1", 21));
        // 894976 = 1048576 − 153600.
        assertArrayEquals(new String[] {"894976"}, discover(EVA, "EVA10:DG1", 22));
        assertArrayEquals(new String[] {"1048576"}, discover(EVA, "EVA10:DG1", 23));
        assertArrayEquals(new String[] {EV1, EV2}, discover(EVA, "EVA10:DG1", 24));
        List attributes = Arrays.asList(discover(EVA, "EVA10:DG1", 25));
        assertTrue(attributes.toString(), attributes.contains("ElementName:Default Disk Group"));
        // 938450354176 = 894976 × 1048576, the option 22 figure scaled by 2^20.
        assertTrue(attributes.toString(), attributes.contains("RemainingManagedSpace:938450354176"));
    }

    @Test
    public void firmwareConfigMakeModelAndSerialOptions() throws Exception {
        assertArrayEquals(new String[] {"6110"}, discover(EVA, 4));
        List config = Arrays.asList(discover(EVA, 5));
        assertTrue(config.toString(), config.contains("Name:" + EVA) && config.contains("Dedicated:3,15"));
        // The client-selectable flag is expected as the last row of the option 5 list.
        assertEquals("Client Selectable Device Numbers: true", config.get(config.size() - 1));
        assertArrayEquals(new String[] {"Hewlett-Packard"}, discover(EVA, 6));
        assertArrayEquals(new String[] {"HSV210 EVA8000"}, discover(EVA, 7));
        assertArrayEquals(new String[] {"AAA0612345"}, discover(EVA, 16));
        // the MSA has firmware per controller only, and no serial number on its package
        assertArrayEquals(new String[] {"7.00", "7.00"}, discover(MSA, 4));
        assertArrayEquals(new String[] {"HP"}, discover(MSA, 6));
        assertArrayEquals(new String[] {"MSA1500 cs"}, discover(MSA, 7));
        assertArrayEquals(new String[] {"P56350GX3QN0AB"}, discover(MSA, 16));
    }

    @Test
    public void volumeAndPortOptions() throws Exception {
        // The order of the rows is asserted as returned, with no sorting.
        assertArrayEquals(new String[] {
            "eva10-data," + EV1 + ",N/A,N/A,102400,Raid5,EVA10:DG1,path_A_failover",
            "eva10-logs," + EV2 + ",N/A,N/A,51200,Raid1,EVA10:DG1,no_preference",
            "eva10-scratch," + EV3 + ",N/A,N/A,20480,Raid0,EVA10:DG2,path_B_failover"}, discover(EVA, 8));
        assertArrayEquals(new String[] {EV1, EV2, EV3}, discover(EVA, 9));
        assertArrayEquals(new String[] {EV1, EV3}, discover(EVA, 10));
        assertArrayEquals(new String[] {"EVA10:DG1," + EV1, "EVA10:DG1," + EV2, "EVA10:DG2," + EV3}, discover(EVA, 13));
        // The volume id is accepted in lower case; option 19 returns just that volume's row in the
        // same form as option 8.
        assertArrayEquals(new String[] {"eva10-logs," + EV2 + ",N/A,N/A,51200,Raid1,EVA10:DG1,no_preference"},
            discover(EVA, EV2.toLowerCase(), 19));
        // front-end ports only
        assertArrayEquals(new String[] {"A-FP1", "A-FP2", "B-FP1", "B-FP2"}, sorted(discover(EVA, 11)));
        // Sorted because the port order is not fixed; each row pairs a port name with its
        // colon-separated WWN.
        assertArrayEquals(new String[] {"A-FP1,50:00:1F:E1:50:00:1A:18", "A-FP2,50:00:1F:E1:50:00:1A:19",
            "B-FP1,50:00:1F:E1:50:00:1A:1C", "B-FP2,50:00:1F:E1:50:00:1A:1D"}, sorted(discover(EVA, 12)));
    }

    @Test
    public void mappingAndViewOptions() throws Exception {
        String p1 = "50:08:05:F3:00:00:1A:28", p2 = "50:08:05:F3:00:00:1A:29", host = "21:00:00:E0:8B:0A:0B:0C";
        assertArrayEquals(new String[] {p1 + ",0F,2," + MV1 + "," + host + ",mailhost,LINUX",
            p2 + ",0F,2," + MV1 + "," + host + ",mailhost,LINUX"}, sorted(discover(MSA, MV1, 17)));
        assertArrayEquals(new String[] {p1 + ",0F,2," + MV1, p2 + ",0F,2," + MV1}, sorted(discover(MSA, MV1, 18)));
        // An option 18 row, passed as the target of option 20, gives back the WWNs of the hosts it
        // is mapped to.
        assertArrayEquals(new String[] {host}, discover(MSA, p1 + ",0F,2," + MV1, 20));
        String home = "msa20-home," + MSA + "0000000000000002,10240,Raid1,";
        String mail = "msa20-mail," + MV1 + ",40960,RaidADG,";
        // The unmapped volume msa20-home still gets one row per port, with "null" in the four host
        // fields.
        assertArrayEquals(new String[] {home + p1 + ",null,null,null,null", home + p2 + ",null,null,null,null",
            mail + p1 + ",2,mailhost," + host + ",LINUX", mail + p2 + ",2,mailhost," + host + ",LINUX"},
            sorted(discover(MSA, 26)));
        // the MSA's view carries HostSystem: its host WWN is read from there
        assertArrayEquals(new String[] {"mailhost," + host}, discover(MSA, null, 27));
        // The WWN is accepted without colons and in lower case, and it matches the view of host
        // "mailhost".
        assertArrayEquals(new String[] {"mailhost"}, discover(MSA, "210000e08b0a0b0c", 27));
    }

    @Test
    public void createStorageVolumeThenDeleteIt() throws Exception {
        // The returned value is the new volume's identifier, used as its name in every later call.
        String name = impl.createStorageVolume(session, array(EVA), new String[] {"array10-new"}, "EVA10:DG2", 1024, "vRaid5");
        try {
            assertTrue(Arrays.asList(discover(EVA, 9)).contains(name));
            // The RAID level asked for as vRaid5 is listed as Raid5, and the last field is N/A.
            assertArrayEquals(new String[] {"array10-new," + name + ",N/A,N/A,1024,Raid5,EVA10:DG2,N/A"}, discover(EVA, name, 19));
            assertArrayEquals(new String[] {"502784"}, discover(EVA, "EVA10:DG2", 22));
        } finally {
            // Deleting inside finally, and asserting it succeeded, keeps the pool unchanged for
            // the other tests even when an assertion above fails.
            assertTrue(impl.deleteStorageVolume(session, array(EVA), name));
        }
        assertFalse(Arrays.asList(discover(EVA, 9)).contains(name));
        assertArrayEquals(new String[] {"503808"}, discover(EVA, "EVA10:DG2", 22));
    }

    @Test
    public void volumeOfMoreThanTwoBillionBlocks() throws Exception {
        // 1.5 TiB: 3221225472 blocks of 512 bytes
        String name = impl.createStorageVolume(session, array(MSA), new String[] {"array10-big"}, "MSA20:ARRAY-A", 1572864, "Raid1");
        try {
            // 3221225472 blocks is more than Integer.MAX_VALUE (2147483647), so this size only
            // fits in a long.
            assertArrayEquals(new String[] {"array10-big," + name + ",N/A,N/A,1572864,Raid1,MSA20:ARRAY-A,N/A"}, discover(MSA, name, 19));
            assertTrue(Arrays.asList(discover(MSA, 26)).contains("array10-big," + name + ",1572864,Raid1,50:08:05:F3:00:00:1A:28,null,null,null,null"));
        } finally {
            assertTrue(impl.deleteStorageVolume(session, array(MSA), name));
        }
    }

    @Test
    public void bindIsBoundAndUnbindOnEva102() throws Exception {
        String hostWWN = "10:00:00:00:C9:0A:10:01", port = "50:00:1F:E1:50:00:1A:18";
        String name = impl.createStorageVolume(session, array(EVA), new String[] {"array10-bind"}, "EVA10:DG2", 2048, "vRaid1");
        try {
            // Host mode 14, LUN 5 and minimum LUN id 0; the call answers with the LUN that was
            // used.
            assertEquals(5, impl.bindStorageVolume(session, array(EVA), name, port, hostWWN, "array10host", 14, 5, 0));
            assertEquals(5, impl.isBound(session, array(EVA), name, port, hostWWN));
            // a bound volume is in use: the array refuses to delete it, and the service says so
            assertFalse(impl.deleteStorageVolume(session, array(EVA), name));
            assertTrue(Arrays.asList(discover(EVA, 9)).contains(name));
            // Option 27 with the host WWN as target gives the host id given at bind time.
            assertArrayEquals(new String[] {"array10host"}, discover(EVA, hostWWN, 27));
            assertArrayEquals(new String[] {port + ",0F,5," + name + "," + hostWWN + ",array10host,LINUX"},
                Arrays.copyOf(sorted(discover(EVA, name, 17)), 1));
            assertTrue(impl.unbindStorageVolume(session, array(EVA), name, port, hostWWN));
            // On this array, isBound answers -1 once the mapping is gone.
            assertEquals(-1, impl.isBound(session, array(EVA), name, port, hostWWN));
            // After the unbind, the view made for array10host no longer appears; only the dbhost1
            // view is left.
            assertArrayEquals(new String[] {"dbhost1,10:00:00:00:C9:A1:B2:C3"}, discover(EVA, null, 27));
        } finally {
            // Cleanup ignores the results, since the unbind or delete may already have succeeded
            // in the try block.
            impl.unbindStorageVolume(session, array(EVA), name, port, hostWWN);
            impl.deleteStorageVolume(session, array(EVA), name);
        }
    }

    @Test
    public void badOptionUnknownPoolAndUnsupportedRaidLevel() throws Exception {
        // The prefixes line up with the switch cases by index, and each follows the
        // "<code>=<text>" message form.
        String[] codes = {"610=", "610=", "16=", "17="};
        for (int i = 0; i < codes.length; i++) {
            try {
                switch (i) {
                    case 0: discover(EVA, 17); break;
                    case 1: discover(EVA, EV1, 5); break;
                    case 2: impl.createStorageVolume(session, array(EVA), new String[] {"array10-x"}, "EVA10:DG9", 1024, "vRaid5"); break;
                    default: impl.createStorageVolume(session, array(EVA), new String[] {"array10-x"}, "EVA10:DG1", 1024, "RaidADG");
                }
                // fail throws an AssertionError, which the RemoteException catch does not take, so
                // a call that answers instead of failing ends the test.
                fail("case " + i + " answered");
            } catch (RemoteException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(codes[i]));
            }
        }
    }
}
