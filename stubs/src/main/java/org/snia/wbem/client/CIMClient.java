
package org.snia.wbem.client;
import java.util.Enumeration;
import java.util.Vector;
import org.snia.wbem.cim.*;
public class CIMClient implements CIMOMHandle {
    public CIMClient(CIMNameSpace ns, String user, String password, int protocol) throws CIMException {} // protocol 2 = CIM-XML
    public CIMNameSpace getNameSpace() { return null; }
    public Enumeration associatorNames(CIMObjectPath p, String a, String r, String ro, String rr) throws CIMException { return null; }
    public Enumeration associators(CIMObjectPath p, String a, String r, String ro, String rr, boolean q, boolean c, String[] l) throws CIMException { return null; }
    public Enumeration referenceNames(CIMObjectPath p, String r, String ro) throws CIMException { return null; }
    public Enumeration references(CIMObjectPath p, String r, String ro, boolean q, boolean c, String[] l) throws CIMException { return null; }
    public Enumeration enumerateInstanceNames(CIMObjectPath p) throws CIMException { return null; }
    public Enumeration enumerateInstances(CIMObjectPath p, boolean d, boolean lo, boolean q, boolean c, String[] l) throws CIMException { return null; }
    public Enumeration enumerateClassNames(CIMObjectPath p, boolean d) throws CIMException { return null; }
    public CIMInstance getInstance(CIMObjectPath p, boolean lo, boolean q, boolean c, String[] l) throws CIMException { return null; }
    public CIMValue invokeMethod(CIMObjectPath p, String m, Vector in, Vector out) throws CIMException { return null; }
    public void setProperty(CIMObjectPath p, String n, CIMValue v) throws CIMException {}
    public void deleteInstance(CIMObjectPath p) throws CIMException {}
    public void close() throws CIMException {}
}
