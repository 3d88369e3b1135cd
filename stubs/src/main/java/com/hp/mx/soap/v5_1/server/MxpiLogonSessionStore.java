
package com.hp.mx.soap.v5_1.server;
public class MxpiLogonSessionStore {
    public static MxpiLogonSessionStore getStore() { return null; }
    public MxpiLogonSession getLogonSession(String logonToken) { return null; }
}
