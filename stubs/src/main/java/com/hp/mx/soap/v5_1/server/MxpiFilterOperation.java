
package com.hp.mx.soap.v5_1.server;
public abstract class MxpiFilterOperation {                           // abstract or concrete; only used as element type
    public void setName(String name) {}
    public void setValue(String value) {}
}
