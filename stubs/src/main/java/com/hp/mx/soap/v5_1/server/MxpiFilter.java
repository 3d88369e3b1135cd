// Stand-in for HP SIM's node filter (com.hp.mx.soap.v5_1.server.MxpiFilter): a node matches a filter when it
// satisfies every one of the filter's operations.
package com.hp.mx.soap.v5_1.server;

public class MxpiFilter {

    private MxpiFilterOperation[] operations = new MxpiFilterOperation[0];

    public MxpiFilter() {}

    public void setOperations(MxpiFilterOperation[] operations) {
        this.operations = operations;
    }

    boolean matches(MxpiEZNode node) {
        MxpiAttribute[] attributes = node.getAttributes();
        for (int i = 0; i < operations.length; i++) {
            boolean found = false;
            for (int j = 0; j < attributes.length && !found; j++) {
                found = operations[i].accepts(attributes[j]);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
