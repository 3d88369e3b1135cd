// Stand-in for HP SIM's logon session store (com.hp.mx.soap.v5_1.server.MxpiLogonSessionStore): holds a
// session for each logon token the SIM data file lists ("token" lines, see MxpiMain).
package com.hp.mx.soap.v5_1.server;

import java.util.Hashtable;

public class MxpiLogonSessionStore {

    private static MxpiLogonSessionStore store = new MxpiLogonSessionStore();

    Hashtable sessions = new Hashtable();       // logon token -> MxpiLogonSession

    private MxpiLogonSessionStore() {
        for (int i = 0; i < MxpiMain.tokens.size(); i++) {
            sessions.put(MxpiMain.tokens.get(i), new MxpiLogonSession());
        }
    }

    public static MxpiLogonSessionStore getStore() { return store; }

    /** Returns null for a token SIM has not issued. */
    public MxpiLogonSession getLogonSession(String logonToken) {
        return logonToken == null ? null : (MxpiLogonSession) sessions.get(logonToken);
    }
}
