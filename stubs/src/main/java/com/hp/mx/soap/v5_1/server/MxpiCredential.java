
package com.hp.mx.soap.v5_1.server;
public class MxpiCredential {
    public String getUsername() { return null; }
    public String getPassword() { return null; }
}
