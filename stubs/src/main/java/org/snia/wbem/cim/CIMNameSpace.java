// Stand-in for the SNIA CIM client API (org.snia.wbem.cim.CIMNameSpace): a CIMOM address and a namespace.
package org.snia.wbem.cim;

public class CIMNameSpace {

    private final String hostUrl;
    private final String nameSpace;

    public CIMNameSpace(String hostUrl, String nameSpace) {
        this.hostUrl = hostUrl;
        this.nameSpace = nameSpace;
    }

    public String getHostURL() {
        return hostUrl;
    }

    public String getNameSpace() {
        return nameSpace;
    }
}
