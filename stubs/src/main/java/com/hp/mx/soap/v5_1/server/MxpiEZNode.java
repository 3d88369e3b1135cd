// Stand-in for HP SIM's SOAP node bean (com.hp.mx.soap.v5_1.server.MxpiEZNode): a node of SIM's node list
// with its attributes in the order of the SIM data file (see MxpiMain); an attribute name may repeat.
package com.hp.mx.soap.v5_1.server;

import java.util.Vector;

public class MxpiEZNode {

    private String guid;
    private String name;
    Vector attributes = new Vector();           // of MxpiAttribute

    MxpiEZNode(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    public MxpiAttribute[] getAttributes() {
        return (MxpiAttribute[]) attributes.toArray(new MxpiAttribute[attributes.size()]);
    }

    public String getGuid() { return guid; }
    public String getName() { return name; }
}
