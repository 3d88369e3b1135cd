
package com.hp.mx.soap.v5_1.server;
public class MxpiManagementAgent {
    public MxpiAttribute[] getAttributes() { return null; }
    public MxpiCredential getCredential() { return null; }
}
