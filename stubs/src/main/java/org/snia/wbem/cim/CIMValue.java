// Stand-in for the SNIA CIM client API (org.snia.wbem.cim.CIMValue): a typed value. Arrays are Vectors;
// the type is inferred from the Java value when none is given. toString() is the plain value.
package org.snia.wbem.cim;

import java.util.Vector;

public class CIMValue {

    private final Object value;
    private final CIMDataType type;

    public CIMValue(Object value) {
        this(value, infer(value));
    }

    public CIMValue(Object value, CIMDataType type) {
        this.value = value;
        this.type = type;
    }

    private static CIMDataType infer(Object v) {
        if (v instanceof Vector) {
            Vector vec = (Vector) v;
            CIMDataType t = vec.isEmpty() ? null : infer(vec.elementAt(0));
            return new CIMDataType(t == null ? CIMDataType.STRING_ARRAY : t.getType() + 20);
        }
        if (v instanceof Object[]) {
            return new CIMDataType(CIMDataType.STRING_ARRAY);
        }
        int t = v instanceof String ? CIMDataType.STRING
            : v instanceof UnsignedInt16 ? CIMDataType.UINT16
            : v instanceof Boolean ? CIMDataType.BOOLEAN
            : v instanceof CIMObjectPath ? CIMDataType.REFERENCE
            : v instanceof Long ? CIMDataType.UINT64
            : v instanceof Integer ? CIMDataType.UINT32
            : CIMDataType.INVALID;
        return t == CIMDataType.INVALID ? null : new CIMDataType(t);
    }

    public Object getValue() {
        return value;
    }

    public CIMDataType getType() {
        return type;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
