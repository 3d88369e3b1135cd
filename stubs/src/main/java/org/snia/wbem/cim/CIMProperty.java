// Stand-in for the SNIA CIM client API (org.snia.wbem.cim.CIMProperty): a named, typed value, possibly a key.
package org.snia.wbem.cim;

public class CIMProperty implements Cloneable {

    private final String name;
    private CIMValue value;
    private CIMDataType type;
    private boolean key;

    public CIMProperty(String name) {
        this.name = name;
    }

    public CIMProperty(String name, CIMValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public CIMValue getValue() {
        return value;
    }

    public void setValue(CIMValue value) {
        this.value = value;
    }

    /** the type set on the property, else the value's */
    public CIMDataType getType() {
        return type != null || value == null ? type : value.getType();
    }

    public void setType(CIMDataType type) {
        this.type = type;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return name + "=" + value;
    }
}
