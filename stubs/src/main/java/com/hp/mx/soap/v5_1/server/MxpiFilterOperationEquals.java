
package com.hp.mx.soap.v5_1.server;
public class MxpiFilterOperationEquals extends MxpiFilterOperation {
    public MxpiFilterOperationEquals() {}
}
