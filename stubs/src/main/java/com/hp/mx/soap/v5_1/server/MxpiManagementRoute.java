// Stand-in for HP SIM's management route (com.hp.mx.soap.v5_1.server.MxpiManagementRoute): how SIM reaches a
// node, with attributes Namespace and ManagementAgentGUID ("route" lines of the SIM data file, see MxpiMain).
package com.hp.mx.soap.v5_1.server;

import java.util.Vector;

public class MxpiManagementRoute {

    Vector attributes = new Vector();           // of MxpiAttribute

    public MxpiAttribute[] getAttributes() {
        return (MxpiAttribute[]) attributes.toArray(new MxpiAttribute[attributes.size()]);
    }
}
