
package com.hp.mx.soap.v5_1.server;
public class MxpiAttribute {
    public String getName() { return null; }
    public String getValue() { return null; }
}
