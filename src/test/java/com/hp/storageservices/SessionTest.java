/*
 * Tests session handling in StorageServicesSoapBindingImpl by calling its methods directly and
 * then inspecting its static sessionHash table through reflection. One test creates a session from
 * a SIM logon token and checks its end time and idle limit against StorageConfig. It then ends the
 * session and expects an unknown token to be refused. The other test ages two sessions by hand and
 * runs StorageSessionChecker once, which should remove those two and keep a fresh one. The table
 * is static and shared, so each test ends the sessions it leaves behind.
 */
package com.hp.storageservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.mx.utilities.DebugSubsystem;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.junit.Test;

/** Job 1: createSession with a SIM logon token, endSession, and the checker that ends old sessions. */
public class SessionTest {

    private final StorageServicesSoapBindingImpl impl = new StorageServicesSoapBindingImpl();

    /**
     * Passing null to get works only because sessionHash is static; if the field is renamed, every
     * test here fails with NoSuchFieldException.
     */
    private static Hashtable sessions() throws Exception {
        Field f = StorageServicesSoapBindingImpl.class.getDeclaredField("sessionHash");
        f.setAccessible(true);
        return (Hashtable) f.get(null);
    }

    @Test
    public void sessionForSimTokenOnlyAndEndSession() throws Exception {
        String id = impl.createSession("sim-logon-token-1");
        assertNotNull(id);
        assertTrue(sessions().containsKey(id));
        StorageSession ss = (StorageSession) sessions().get(id);
        // The end time must be the creation time plus the configured timeout, which StorageConfig
        // gives as a string. For example, a session created at 1000 with a timeout of "500" must
        // end at 1500.
        assertEquals(ss.getCreationTime() + Long.parseLong(StorageConfig.getSessionTimeout()), ss.getEndTime());
        assertEquals(Long.parseLong(StorageConfig.getIdleTime()), ss.getIdleTime());

        assertTrue(impl.endSession(id));
        assertFalse(sessions().containsKey(id));

        try {
            impl.createSession("no-such-token");
            fail("session for a token SIM never issued");
        } catch (RemoteException e) {
            // The outer error and its cause are matched only by their numeric code prefix, so the
            // text after "=" can change without breaking the test.
            assertTrue(e.getMessage(), e.getMessage().startsWith("601="));
            assertTrue(e.getCause().getMessage().startsWith("617="));
        }
    }

    @Test
    public void checkerEndsIdleAndOverdueSessions() throws Exception {
        String idle = impl.createSession("sim-logon-token-2");
        // The same token is used three times, so one logon token must be able to back several
        // sessions at once.
        String overdue = impl.createSession("sim-logon-token-2");
        String fresh = impl.createSession("sim-logon-token-2");
        StorageSession s = (StorageSession) sessions().get(idle);
        // The session is back-dated by its idle limit plus one second, so it is over the limit
        // however long the test takes to get here.
        s.setTimeLastTouched(System.currentTimeMillis() - s.getIdleTime() - 1000);
        ((StorageSession) sessions().get(overdue)).setEndTime(-1000);   // ended a second after it began

        // run() is called directly on the test thread, so the assertions only run after the check
        // has finished.
        new StorageSessionChecker(sessions(), new DebugSubsystem(SessionTest.class)).run();

        assertFalse(sessions().containsKey(idle));
        assertFalse(sessions().containsKey(overdue));
        assertTrue(sessions().containsKey(fresh));
        // The surviving session is removed so it does not stay in the shared static table for
        // other tests.
        impl.endSession(fresh);
    }
}
