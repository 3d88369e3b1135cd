// Stand-in for HP SIM's "equals" filter operation (com.hp.mx.soap.v5_1.server.MxpiFilterOperationEquals):
// accepts an attribute whose name and value equal the operation's.
package com.hp.mx.soap.v5_1.server;

public class MxpiFilterOperationEquals extends MxpiFilterOperation {

    public MxpiFilterOperationEquals() {}

    boolean accepts(MxpiAttribute attribute) {
        return attribute.getName().equals(name) && attribute.getValue().equals(value);
    }
}
