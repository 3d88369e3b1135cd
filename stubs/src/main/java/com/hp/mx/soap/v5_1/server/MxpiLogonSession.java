// Stand-in for HP SIM's logon session (com.hp.mx.soap.v5_1.server.MxpiLogonSession): the session behind one
// logon token of the SIM data file. SIM's own expiry rules are not modelled.
package com.hp.mx.soap.v5_1.server;

public class MxpiLogonSession {

    private boolean sslMutualAuthenticationRequired = true;
    private long expirationExtendedAt = System.currentTimeMillis();   // when its life was last extended

    public void setSSLMutualAuthenticationRequired(boolean required) {
        sslMutualAuthenticationRequired = required;
    }

    public void extendExpirationTime() {
        expirationExtendedAt = System.currentTimeMillis();
    }
}
