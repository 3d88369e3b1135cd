// Stand-in for HP SIM's SOAP attribute bean (com.hp.mx.soap.v5_1.server.MxpiAttribute): one name=value
// attribute of a node, management route or management agent, as read from the SIM data file (see MxpiMain).
package com.hp.mx.soap.v5_1.server;

public class MxpiAttribute {

    private String name;
    private String value;

    MxpiAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
