// The stand-in CIMOM (replaces the devices' SMI-S CIM servers, which are not rebuilt): the CIM objects of
// one endpoint (host:port), read once per JVM from the data file cimom/<host>_<port>.mof on the class path
// (after cimom/classes.mof, the class hierarchy every endpoint shares), and changed by the calls made on it.
// Namespaces do not partition the data. Data file format, one item a line, '#' starts a comment:
//   class <Name> : <Superclass>      declares a class (a class that is not declared is a root class)
//   instance <Class> <label>         begins an instance; <label> names it for ref values in this file
//     [key] <Property> <type> <value>  type: string uint16 uint32 uint64 boolean ref, or an array
//                                      (string[] uint16[]) whose elements are separated by '|';
//                                      the value is the rest of the line; a ref value is a label
//   end                              ends the instance
package standin.cimom;

import java.util.List;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

public class Repository {

    /** the repository of an endpoint; CIMException when there is no data for it */
    public static synchronized Repository endpoint(String host, String port) throws CIMException {
        throw new CIMException("not yet");
    }

    /** true when className is ancestor or one of its subclasses (names in any case) */
    public boolean isA(String className, String ancestor) {
        return className.equalsIgnoreCase(ancestor);
    }

    /** the live instances of the class and its subclasses */
    public List instances(String className) {
        return new Vector();
    }

    /** the live instance the path names (its class or a superclass, and its keys), or null */
    public CIMInstance find(CIMObjectPath path) {
        return null;
    }

    /** the path (class and keys, no namespace) of a live instance */
    public CIMObjectPath pathOf(CIMInstance instance) {
        return null;
    }

    /** adds an instance (its key properties flagged) and returns its path */
    public CIMObjectPath create(CIMInstance instance) {
        return null;
    }

    /** removes the instance and every association instance that references it */
    public void delete(CIMObjectPath path) throws CIMException {
    }

    /** creates an association instance of assocClass whose two keys are the references role1=p1, role2=p2 */
    public CIMObjectPath associate(String assocClass, String role1, CIMObjectPath p1, String role2, CIMObjectPath p2) {
        return null;
    }

    /** the live association instances of assocClass (or a subclass; null: any) that reference path, in role if not null */
    public List references(CIMObjectPath path, String assocClass, String role) {
        return new Vector();
    }

    /** the paths of the objects associated with path through assocClass, filtered as CIM's associatorNames does */
    public List associatorPaths(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole) {
        return new Vector();
    }

    /** appends an out-parameter to out (which may be null) */
    public static void out(Vector out, String name, Object value, int type) {
        if (out != null) {
            CIMProperty p = new CIMProperty(name, new CIMValue(value, new CIMDataType(type)));
            p.setType(new CIMDataType(type));
            out.addElement(p);
        }
    }
}
