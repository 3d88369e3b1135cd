
package com.hp.mx.soap.v5_1.server;
public class MxpiEZNode {
    public MxpiAttribute[] getAttributes() { return null; }
    public String getGuid() { return null; }
    public String getName() { return null; }
}
