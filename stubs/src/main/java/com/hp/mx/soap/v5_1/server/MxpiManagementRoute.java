
package com.hp.mx.soap.v5_1.server;
public class MxpiManagementRoute {
    public MxpiAttribute[] getAttributes() { return null; }
}
