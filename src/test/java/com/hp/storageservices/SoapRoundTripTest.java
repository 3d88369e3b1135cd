/*
 * Starts an embedded Tomcat before the tests, serving src/main/webapp under /mxsoap on a free
 * loopback port. The test reaches the service only through StorageServicesServiceLocator, whose
 * StorageServices proxy sends each call over HTTP. That takes every call through the servlet and
 * SOAP layers instead of calling the implementation directly. The single test creates a session,
 * lists fabrics, ends the session and expects the ended session to be refused. startServer sets
 * the static connector and proxy that the test and stopServer use.
 */
package com.hp.storageservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Embedded;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One round trip through the Locator, the stub, Axis and the service over HTTP: the webapp of
 * src/main/webapp (web.xml's AxisServlet, WEB-INF/server-config.wsdd) in an embedded Tomcat 6 (catalina is
 * already a dependency of the project).
 */
public class SoapRoundTripTest {

    /**
     * Kept so stopServer can stop listening on the port.
     */
    private static Connector connector;
    private static StorageServices services;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 makes the system pick a free port; the socket is closed at once so Tomcat
        // can bind the same number.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        // The work folder is named after the port so runs on different ports do not share it.
        // deleteOnExit removes a folder only if it is empty when the JVM exits.
        File work = new File(System.getProperty("java.io.tmpdir"), "soap-roundtrip-" + port);
        work.deleteOnExit();
        Embedded server = new Embedded();
        Engine engine = server.createEngine();
        engine.setDefaultHost("localhost");
        Host host = server.createHost("localhost", work.getPath());
        engine.addChild(host);
        // The docBase is resolved against the working directory, so the test must run from the
        // project root.
        Context context = server.createContext("/mxsoap", new File("src/main/webapp").getAbsolutePath());
        ((StandardContext) context).setWorkDir(work.getPath());
        // With the test's class loader as parent, classes the webapp does not hold itself are
        // loaded from the test class path.
        context.setParentClassLoader(SoapRoundTripTest.class.getClassLoader());
        host.addChild(context);
        server.addEngine(engine);
        // The false argument makes this a plain HTTP connector, matching the http URL built below.
        connector = server.createConnector("127.0.0.1", port, false);
        server.addConnector(connector);
        server.start();
        // The URL is the context path /mxsoap followed by services/StorageServices.
        services = new StorageServicesServiceLocator().getStorageServices(
                new URL("http://127.0.0.1:" + port + "/mxsoap/services/StorageServices"));
    }

    // Only the connector is stopped: Tomcat 6 cannot stop a context on Java 17; the JVM's end does.
    @AfterClass
    public static void stopServer() throws Exception {
        connector.stop();
    }

    @Test
    public void sessionAndFabricsOverSoap() throws Exception {
        String session = services.createSession("sim-logon-token-1");
        assertNotNull(session);
        StorageFabric[] fabrics = services.discoverFabrics(session);
        // The service must report exactly one fabric, with this fixed unique name.
        assertEquals(1, fabrics.length);
        assertEquals("100000051E000001", fabrics[0].getUniqueName());
        assertTrue(services.endSession(session));
        try {
            services.discoverFabrics(session);
            fail("ended session accepted");
        }
        catch (RemoteException e) {
            // The check only needs the 617 code somewhere in the message the client receives, not
            // at its start.
            assertTrue(e.getMessage(), e.getMessage().contains("617="));
        }
    }
}
