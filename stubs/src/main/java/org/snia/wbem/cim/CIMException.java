// Stand-in for the SNIA CIM client API (org.snia.wbem.cim.CIMException): the error of every CIM operation.
package org.snia.wbem.cim;

public class CIMException extends Exception {

    public CIMException(String message) {
        super(message);
    }
}
