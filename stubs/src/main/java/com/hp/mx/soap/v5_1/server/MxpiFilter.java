
package com.hp.mx.soap.v5_1.server;
public class MxpiFilter {
    public MxpiFilter() {}
    public void setOperations(MxpiFilterOperation[] operations) {}
}
