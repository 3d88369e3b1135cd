/*
 * Tests the service's fabric calls directly against one fabric, which the @Before method finds by
 * its unique name under a fresh session. Read tests walk fabrics, switches, ports, ISL neighbors,
 * zones and zone members. Zoning tests create, change and delete zones, and each one rebuilds
 * whatever it removed. One test opens a second CIM client that holds the zone service's session,
 * then checks that every zoning call is refused and leaves both that session and the zones alone.
 */
package com.hp.storageservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.hp.wbemutil.CIMUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.client.CIMOMHandle;

/**
 * Jobs 9-15: the fabric of the stand-in CIMOM's "fabric" endpoint (SIM's switch1 and switch2), read and zoned
 * through the service. Every test leaves the fabric's zones as it found them.
 */
public class FabricJobsTest {

    /**
     * P11 and P12 are switch1's ports and P21 is switch2's; P11 and P21 are the two ends of the
     * ISL.
     */
    private static final String FABRIC = "100000051E000001";
    private static final String H1 = "21:00:00:E0:8B:00:00:01", S1 = "50:06:0E:80:00:00:00:01";
    private static final String P11 = "20:00:00:05:1E:00:01:01", P12 = "20:00:00:05:1E:00:01:02", P21 = "20:00:00:05:1E:00:02:01";

    private final StorageServicesSoapBindingImpl impl = new StorageServicesSoapBindingImpl();
    private String session;
    private StorageFabric fabric;

    @Before
    public void discover() throws Exception {
        session = impl.createSession("sim-logon-token-2");
        // discoverFabric returns a bean naming the fabric, which all later calls receive.
        fabric = impl.discoverFabric(session, FABRIC);
    }

    @After
    public void end() {
        impl.endSession(session);
    }

    /**
     * Null-safe: getZones can answer null when the fabric has no zones, and that becomes an empty
     * list.
     */
    private static List names(StorageZone[] zones) {
        List names = new ArrayList();
        for (int i = 0; zones != null && i < zones.length; i++) {
            names.add(zones[i].getZoneName());
        }
        return names;
    }

    private static List wwns(StoragePort[] ports) {
        List wwns = new ArrayList();
        for (int i = 0; ports != null && i < ports.length; i++) {
            wwns.add(ports[i].getPortWWN());
        }
        return wwns;
    }

    /** the zone's members as a fresh discovery of the fabric finds them */
    private List members(StorageZone zone) throws Exception {
        // The bean this call returns is discarded; only the rediscovery matters, and the field
        // fabric is still the one passed on.
        impl.discoverFabric(session, FABRIC);
        return wwns(impl.getZoneMembers(session, fabric, zone));
    }

    /** asks the zone service for the session state requested (none: 0), as another client does; gives its SessionState */
    private static String sessionControl(CIMOMHandle client, CIMObjectPath service, int requested) throws Exception {
        // A requested state of 0 skips SessionControl, so the helper then only reads the current
        // SessionState.
        if (requested != 0) {
            Vector in = new Vector();
            // The requested state is sent as a CIM uint16 value.
            in.add(new CIMProperty("RequestedSessionState", new CIMValue(new UnsignedInt16(requested))));
            client.invokeMethod(service, "SessionControl", in, new Vector());
        }
        // The instance is read again after the method, so the returned string shows the state the
        // service now reports.
        return client.getInstance(service, false, false, false, null).getProperty("SessionState").getValue().getValue().toString();
    }

    @Test
    public void discoverFabricsAndOneFabricUnknownFabric() throws Exception {
        StorageFabric[] all = impl.discoverFabrics(session);
        assertEquals(1, all.length);
        assertEquals(FABRIC, all[0].getUniqueName());
        assertEquals(FABRIC, fabric.getUniqueName());

        // An unknown fabric name gives null from discoverFabric, but getSwitches with a bean
        // naming that fabric throws instead.
        assertNull(impl.discoverFabric(session, "100000051E0000FF"));
        StorageFabric unknown = new StorageFabric();
        unknown.setUniqueName("100000051E0000FF");
        try {
            impl.getSwitches(session, unknown);
            fail("switches of an unknown fabric");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("300="));
        }
    }

    @Test
    public void switchesPortsAndNeighborsAcrossTheIsl() throws Exception {
        StorageSwitch[] switches = impl.getSwitches(session, fabric);
        assertEquals(2, switches.length);
        assertEquals("10:00:00:05:1E:00:00:01", switches[0].getNodeWWN());
        assertEquals("switch1", switches[0].getSwitchName());
        assertEquals("Brocade", switches[0].getManufacturer());
        assertEquals("Brocade 4100", switches[0].getModel());
        assertEquals(2, switches[0].getOperationalStatus());
        assertEquals("10:00:00:05:1E:00:00:02", switches[1].getNodeWWN());

        StoragePort[] ports = impl.getPorts(session, fabric, switches[0]);
        assertEquals(Arrays.asList(P11, P12), wwns(ports));
        assertEquals("0", ports[0].getPortNumber());
        assertEquals("14", ports[0].getPortType());
        // 4250000000 is greater than Integer.MAX_VALUE, so the port speed is compared as a long.
        assertEquals(4250000000L, ports[0].getPortSpeed());
        assertEquals(2, ports[0].getState());

        // each end of the ISL has the other end, fully filled, as its neighbor
        StoragePort[] n = impl.getNeighborPorts(session, fabric, switches[0], ports[0]);
        assertEquals(Arrays.asList(P21), wwns(n));
        assertFalse(n[0].getIsPartiallyPopulated());
        assertEquals("14", n[0].getPortType());
        // Checks the other direction of the ISL, from switch2's first port back to P11.
        n = impl.getNeighborPorts(session, fabric, switches[1], impl.getPorts(session, fabric, switches[1])[0]);
        assertEquals(Arrays.asList(P11), wwns(n));
        assertFalse(n[0].getIsPartiallyPopulated());
    }

    @Test
    public void zonesAndTheirMembers() throws Exception {
        StorageZone[] zones = impl.getZones(session, fabric, true);
        assertEquals(Arrays.asList("zoneA", "zoneB"), names(zones));
        StoragePort[] members = impl.getZoneMembers(session, fabric, zones[0]);
        assertEquals(Arrays.asList(H1, S1), wwns(members));
        // Zone members come back partially populated, whereas the neighbor ports above are fully
        // filled.
        assertTrue(members[0].getIsPartiallyPopulated());
    }

    @Test
    public void createZoneAddAndRemoveMembersDeleteZone() throws Exception {
        try {
            // The name with a space is refused with code 325 before any zone exists, so there is
            // nothing to clean up.
            impl.createZone(session, fabric, "fabric jobs", new String[] {H1}, null);
            fail("zone name with a space");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("325="));
        }
        // The lower-case host WWN comes back as H1 in upper case, and the members keep the order
        // in which they were given.
        StorageZone zone = impl.createZone(session, fabric, "fabricJobs", new String[] {"21:00:00:e0:8b:00:00:01", P12}, null);
        assertEquals("fabricJobs", zone.getZoneName());
        assertEquals(Arrays.asList(H1, P12), members(zone));

        impl.addZoneMembers(session, fabric, zone, new String[] {"50060E80000000FF"}, null);
        // A WWN given without colons is listed in colon-separated upper-case form.
        assertEquals(Arrays.asList(H1, P12, "50:06:0E:80:00:00:00:FF"), members(zone));

        // H1 is in zoneA too: only this zone loses it; a WWN that is no member, last, still ends the zoning session
        impl.removeZoneMembers(session, fabric, zone, new String[] {H1, "50060E80000000EE"});
        assertEquals(Arrays.asList(P12, "50:06:0E:80:00:00:00:FF"), members(zone));
        StorageZone zoneA = impl.getZones(session, fabric, false)[0];
        // zoneA, first in getZones(false), still holds both H1 and S1.
        assertEquals(Arrays.asList(H1, S1), wwns(impl.getZoneMembers(session, fabric, zoneA)));

        impl.deleteZone(session, fabric, zone);
        impl.discoverFabric(session, FABRIC);
        // Deleting the new zone leaves only the two original zones.
        assertEquals(Arrays.asList("zoneA", "zoneB"), names(impl.getZones(session, fabric, false)));
    }

    @Test
    public void deletingTheLastZoneDropsTheZoneSetAndCreateZoneMakesANewOne() throws Exception {
        StorageZone[] zones = impl.getZones(session, fabric, false);
        List members[] = new List[zones.length];
        for (int i = 0; i < zones.length; i++) {
            members[i] = wwns(impl.getZoneMembers(session, fabric, zones[i]));
            // Each zone's members are saved before it is deleted, so the loop below can rebuild
            // it.
            impl.deleteZone(session, fabric, zones[i]);
        }
        impl.discoverFabric(session, FABRIC);
        // With every zone deleted, getZones answers null rather than an empty array.
        assertNull(impl.getZones(session, fabric, false));

        // the first zone makes a new zone set (the configured default name); the zones come back as they were
        for (int i = 0; i < zones.length; i++) {
            // Member types are passed as null, as in the other tests, and the saved WWNs are used
            // as the members.
            impl.createZone(session, fabric, zones[i].getZoneName(), (String[]) members[i].toArray(new String[0]), null);
        }
        impl.discoverFabric(session, FABRIC);
        assertEquals(names(zones), names(impl.getZones(session, fabric, false)));
        for (int i = 0; i < zones.length; i++) {
            assertEquals(members[i], wwns(impl.getZoneMembers(session, fabric, zones[i])));
        }
    }

    @Test
    public void zoningRefusedWhileAnotherClientHoldsTheSessionLeavesItsSessionAndTheZones() throws Exception {
        // A second, independent CIM client on the switch namespace, which holds the zone service
        // session apart from the service under test.
        CIMOMHandle other = CIMUtil.connect("127.0.0.20", "5988", "root/switch", "admin", "password", false);
        CIMObjectPath service = (CIMObjectPath) other.enumerateInstanceNames(new CIMObjectPath("CIM_ZoneService")).nextElement();
        StorageZone[] zones = impl.getZones(session, fabric, false);
        // zoneB's members are saved so that zoneB can be recreated at the end, restoring the
        // fabric.
        List membersB = wwns(impl.getZoneMembers(session, fabric, zones[1]));
        impl.deleteZone(session, fabric, zones[1]); // zoneA is the last zone: deleting it deactivates the active zone set
        // The other client asks for session state 2, and the service must then report "2".
        assertEquals("2", sessionControl(other, service, 2));
        try {
            for (int op = 0; op < 4; op++) {
                try {
                    if (op == 0) impl.createZone(session, fabric, "held", new String[] {H1}, null);
                    if (op == 1) impl.addZoneMembers(session, fabric, zones[0], new String[] {P12}, null);
                    if (op == 2) impl.removeZoneMembers(session, fabric, zones[0], new String[] {H1});
                    if (op == 3) impl.deleteZone(session, fabric, zones[0]);
                    fail("zoning in another client's session, operation " + op);
                } catch (RemoteException e) {
                    // Each of the four zoning calls must fail with code 318 while the other
                    // client's session stands.
                    assertTrue(e.getMessage(), e.getMessage().startsWith("318="));
                }
                // Read-only check (requested 0): the refused call must not have changed the other
                // client's session.
                assertEquals("the other client's session, operation " + op, "2", sessionControl(other, service, 0));
            }
        } finally {
            // Requesting state 3 runs in finally, so the other client's session is changed back
            // even if an assertion in the loop fails.
            sessionControl(other, service, 3);
        }
        // Once the other session is let go, zoneA still has its original members and is the only
        // active zone.
        assertEquals(Arrays.asList(H1, S1), members(zones[0]));
        assertEquals(Arrays.asList("zoneA"), names(impl.getZones(session, fabric, true)));
        // Recreating zoneB from the saved members puts the fabric back as the test found it.
        impl.createZone(session, fabric, "zoneB", (String[]) membersB.toArray(new String[0]), null);
    }
}
