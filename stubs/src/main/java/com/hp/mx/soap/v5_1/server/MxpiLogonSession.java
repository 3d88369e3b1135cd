
package com.hp.mx.soap.v5_1.server;
public class MxpiLogonSession {
    public void setSSLMutualAuthenticationRequired(boolean required) {}
    public void extendExpirationTime() {}
}
