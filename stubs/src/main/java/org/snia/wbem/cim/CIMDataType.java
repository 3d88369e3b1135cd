// Stand-in for the SNIA CIM client API (org.snia.wbem.cim.CIMDataType): a CIM type code.
// Array codes are the simple code + 20, the reference code is 41.
package org.snia.wbem.cim;

public class CIMDataType {

    public static final int INVALID = 0, UINT8 = 1, SINT8 = 2, UINT16 = 3, SINT16 = 4, UINT32 = 5, SINT32 = 6,
        UINT64 = 7, SINT64 = 8, STRING = 9, BOOLEAN = 10, REAL32 = 11, REAL64 = 12, DATETIME = 13, CHAR16 = 14,
        UINT16_ARRAY = 23, STRING_ARRAY = 29, REFERENCE = 41;

    private static final String[] NAMES = { "invalid", "uint8", "sint8", "uint16", "sint16", "uint32", "sint32",
        "uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16" };

    private final int type;

    public CIMDataType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isArrayType() {
        return type > 20 && type < 20 + NAMES.length;
    }

    public static int findSimpleType(int type) {
        return type > 20 && type < 20 + NAMES.length ? type - 20 : INVALID;
    }

    public static CIMDataType getPredefinedType(int type) {
        return new CIMDataType(type);
    }

    public String toString() {
        if (type == REFERENCE) {
            return "reference";
        }
        return isArrayType() ? NAMES[type - 20] + "[]" : type < NAMES.length ? NAMES[type] : "invalid";
    }
}
