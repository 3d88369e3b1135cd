// Stand-in for HP SIM's SOAP entry point (com.hp.mx.soap.v5_1.server.MxpiMain): SIM's node list, management
// routes and management agents, and the logon tokens SIM has issued, all read once per JVM from the class-path
// resource sim/sim-data.txt (stubs/src/main/resources/sim/; its format is described at its top).
package com.hp.mx.soap.v5_1.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class MxpiMain {

    static final String DATA_FILE = "sim/sim-data.txt";

    static Vector nodes = new Vector();         // of MxpiEZNode, in file order
    static Hashtable routes = new Hashtable();  // node GUID -> Vector of MxpiManagementRoute
    static Hashtable agents = new Hashtable();  // agent GUID -> MxpiManagementAgent
    static Vector tokens = new Vector();        // of String

    static {
        try {
            load();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read SIM data " + DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    public MxpiMain() {}

    private static void load() throws Exception {
        InputStream in = MxpiMain.class.getClassLoader().getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException("not on the class path");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
        Vector owner = null;                    // attribute list the Name=value lines go to
        String line;
        int n = 0;
        try {
            while ((line = reader.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] w = line.split("\\s+");
                if (w[0].equals("token") && w.length == 2) {
                    tokens.add(w[1]);
                    owner = null;
                } else if (w[0].equals("node") && w.length >= 3) {
                    MxpiEZNode node = new MxpiEZNode(w[1], line.split("\\s+", 3)[2]);
                    nodes.add(node);
                    owner = node.attributes;
                } else if (w[0].equals("route") && w.length == 2) {
                    MxpiManagementRoute route = new MxpiManagementRoute();
                    if (!routes.containsKey(w[1])) {
                        routes.put(w[1], new Vector());
                    }
                    ((Vector) routes.get(w[1])).add(route);
                    owner = route.attributes;
                } else if (w[0].equals("agent") && w.length == 4) {
                    MxpiManagementAgent agent = new MxpiManagementAgent(new MxpiCredential(w[2], w[3]));
                    agents.put(w[1], agent);
                    owner = agent.attributes;
                } else if (line.indexOf('=') > 0 && owner != null) {
                    int eq = line.indexOf('=');
                    owner.add(new MxpiAttribute(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
                } else {
                    throw new IllegalStateException("line " + n + ": " + line);
                }
            }
        } finally {
            reader.close();
        }
    }

    private static void checkToken(String logonToken) {
        if (MxpiLogonSessionStore.getStore().getLogonSession(logonToken) == null) {
            throw new SecurityException("invalid logon token");
        }
    }

    public MxpiManagementRoute[] getManagementRoutesForNode(String logonToken, String nodeGuid) {
        checkToken(logonToken);
        Vector v = (Vector) routes.get(nodeGuid);
        return v == null ? new MxpiManagementRoute[0] : (MxpiManagementRoute[]) v.toArray(new MxpiManagementRoute[v.size()]);
    }

    /** Returns null for an agent GUID SIM does not know. */
    public MxpiManagementAgent getManagementAgent(String logonToken, String agentGuid) {
        checkToken(logonToken);
        return agentGuid == null ? null : (MxpiManagementAgent) agents.get(agentGuid);
    }

    /** The nodes that match any of the filters, in the order of the data file. */
    public MxpiEZNode[] getFilteredNodeList(String logonToken, MxpiFilter[] filters) {
        checkToken(logonToken);
        Vector v = new Vector();
        for (int i = 0; i < nodes.size(); i++) {
            MxpiEZNode node = (MxpiEZNode) nodes.get(i);
            for (int f = 0; filters != null && f < filters.length; f++) {
                if (filters[f].matches(node)) {
                    v.add(node);
                    break;
                }
            }
        }
        return (MxpiEZNode[]) v.toArray(new MxpiEZNode[v.size()]);
    }
}
