// Stand-in for HP SIM's management agent (com.hp.mx.soap.v5_1.server.MxpiManagementAgent): a CIMOM with
// attributes IPAddress, Protocol, PortNumber, InteropNameSpace and its credential ("agent" lines of the SIM
// data file, see MxpiMain).
package com.hp.mx.soap.v5_1.server;

import java.util.Vector;

public class MxpiManagementAgent {

    Vector attributes = new Vector();           // of MxpiAttribute
    private MxpiCredential credential;

    MxpiManagementAgent(MxpiCredential credential) {
        this.credential = credential;
    }

    public MxpiAttribute[] getAttributes() {
        return (MxpiAttribute[]) attributes.toArray(new MxpiAttribute[attributes.size()]);
    }

    public MxpiCredential getCredential() { return credential; }
}
