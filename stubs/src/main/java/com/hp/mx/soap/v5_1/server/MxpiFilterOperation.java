// Stand-in for HP SIM's filter operation (com.hp.mx.soap.v5_1.server.MxpiFilterOperation): an attribute name
// and value; each subclass says how a node's attribute must compare with them.
package com.hp.mx.soap.v5_1.server;

public abstract class MxpiFilterOperation {

    String name;
    String value;

    public void setName(String name) { this.name = name; }
    public void setValue(String value) { this.value = value; }

    abstract boolean accepts(MxpiAttribute attribute);
}
