// Stand-in for the SNIA CIM client (org.snia.wbem.client.CIMClient). The devices' CIM servers are not rebuilt:
// the client works on the in-process stand-in CIMOM (standin.cimom.Repository) of the endpoint its namespace's
// host URL names; no socket is opened. Results are fresh copies of the live objects, carrying their keys,
// with the request's namespace (the path's, else the client's) stamped on every path and reference.
package org.snia.wbem.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

import standin.cimom.Repository;

public class CIMClient implements CIMOMHandle {

    private final CIMNameSpace nameSpace;
    private final Repository repo;

    /** protocol 2 is CIM-XML; the host URL is http[s]://host:port */
    public CIMClient(CIMNameSpace ns, String user, String password, int protocol) throws CIMException {
        this.nameSpace = ns;
        String url = ns.getHostURL();
        String hostPort = url.substring(url.indexOf("://") + 3);
        int colon = hostPort.lastIndexOf(':');
        repo = Repository.endpoint(hostPort.substring(0, colon), hostPort.substring(colon + 1));
    }

    public CIMNameSpace getNameSpace() {
        return nameSpace;
    }

    private String ns(CIMObjectPath path) {
        return path.getNameSpace() != null ? path.getNameSpace() : nameSpace.getNameSpace();
    }

    private static Object stamp(Object value, String ns) {
        if (value instanceof CIMObjectPath) {
            CIMObjectPath p = (CIMObjectPath) value;
            CIMObjectPath copy = new CIMObjectPath(p.getObjectName(), ns);
            Vector keys = p.getKeys();
            for (int i = 0; i < keys.size(); i++) {
                CIMProperty k = (CIMProperty) keys.elementAt(i);
                copy.addKey(k.getName(), k.getValue() == null ? null : new CIMValue(stamp(k.getValue().getValue(), ns), k.getValue().getType()));
            }
            return copy;
        }
        if (value instanceof Vector) {
            Vector copy = new Vector();
            for (int i = 0; i < ((Vector) value).size(); i++) {
                copy.addElement(stamp(((Vector) value).elementAt(i), ns));
            }
            return copy;
        }
        return value;
    }

    private Object copy(CIMInstance live, String ns) {
        CIMInstance copy = new CIMInstance(live.getClassName());
        Vector props = live.getProperties();
        for (int i = 0; i < props.size(); i++) {
            CIMProperty p = (CIMProperty) props.elementAt(i);
            CIMValue v = p.getValue();
            CIMProperty c = new CIMProperty(p.getName(), v == null ? null : new CIMValue(stamp(v.getValue(), ns), v.getType()));
            c.setType(p.getType());
            c.setKey(p.isKey());
            copy.getProperties().addElement(c);
        }
        return copy;
    }

    private Enumeration paths(List paths, String ns) {
        Vector result = new Vector();
        for (int i = 0; i < paths.size(); i++) {
            Object p = paths.get(i);
            result.addElement(stamp(p instanceof CIMInstance ? repo.pathOf((CIMInstance) p) : p, ns));
        }
        return result.elements();
    }

    private Enumeration instances(List objects, String ns) {
        Vector result = new Vector();
        for (int i = 0; i < objects.size(); i++) {
            Object o = objects.get(i);
            result.addElement(copy(o instanceof CIMInstance ? (CIMInstance) o : repo.find((CIMObjectPath) o), ns));
        }
        return result.elements();
    }

    private CIMInstance live(CIMObjectPath path) throws CIMException {
        CIMInstance inst = repo.find(path);
        if (inst == null) {
            throw new CIMException("CIM_ERR_NOT_FOUND: " + path);
        }
        return inst;
    }

    public Enumeration associatorNames(CIMObjectPath p, String assocClass, String resultClass, String role, String resultRole) throws CIMException {
        synchronized (repo) {
            return paths(repo.associatorPaths(p, assocClass, resultClass, role, resultRole), ns(p));
        }
    }

    public Enumeration associators(CIMObjectPath p, String assocClass, String resultClass, String role, String resultRole,
                                   boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        // includeQualifiers, includeClassOrigin and propertyList are ignored here and in the other
        // instance calls below, so every property comes back; a real CIM server returns only the
        // listed properties when a list is given.
        synchronized (repo) {
            return instances(repo.associatorPaths(p, assocClass, resultClass, role, resultRole), ns(p));
        }
    }

    public Enumeration referenceNames(CIMObjectPath p, String resultClass, String role) throws CIMException {
        synchronized (repo) {
            return paths(repo.references(p, resultClass, role), ns(p));
        }
    }

    public Enumeration references(CIMObjectPath p, String resultClass, String role,
                                  boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        synchronized (repo) {
            return instances(repo.references(p, resultClass, role), ns(p));
        }
    }

    public Enumeration enumerateInstanceNames(CIMObjectPath p) throws CIMException {
        synchronized (repo) {
            return paths(repo.instances(p.getObjectName()), ns(p));
        }
    }

    public Enumeration enumerateInstances(CIMObjectPath p, boolean deep, boolean localOnly,
                                          boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        // deep and localOnly are ignored, so subclass instances always come back with all their
        // properties.
        synchronized (repo) {
            return instances(repo.instances(p.getObjectName()), ns(p));
        }
    }

    public Enumeration enumerateClassNames(CIMObjectPath p, boolean deep) throws CIMException {
        synchronized (repo) {
            Vector result = new Vector();
            List names = repo.subclasses(p.getObjectName(), deep);
            for (int i = 0; i < names.size(); i++) {
                result.addElement(new CIMObjectPath((String) names.get(i), ns(p)));
            }
            return result.elements();
        }
    }

    public CIMInstance getInstance(CIMObjectPath p, boolean localOnly, boolean includeQualifiers,
                                   boolean includeClassOrigin, String[] propertyList) throws CIMException {
        synchronized (repo) {
            return (CIMInstance) copy(live(p), ns(p));
        }
    }

    /** runs an extrinsic method through the providers; the return value is the decimal return code */
    public CIMValue invokeMethod(CIMObjectPath p, String methodName, Vector inParams, Vector outParams) throws CIMException {
        synchronized (repo) {
            CIMObjectPath target = repo.pathOf(live(p));
            Hashtable in = new Hashtable();
            for (int i = 0; inParams != null && i < inParams.size(); i++) {
                CIMProperty prop = (CIMProperty) inParams.elementAt(i);
                Object v = prop.getValue() == null ? null : prop.getValue().getValue();
                if (v != null) {
                    in.put(prop.getName().toLowerCase(), v);
                }
            }
            int before = outParams == null ? 0 : outParams.size();
            String result = repo.invoke(target, methodName, in, outParams);
            for (int j = before; outParams != null && j < outParams.size(); j++) {
                CIMProperty o = (CIMProperty) outParams.elementAt(j);
                o.setValue(new CIMValue(stamp(o.getValue().getValue(), ns(p)), o.getValue().getType()));
            }
            return new CIMValue(result);
        }
    }

    public void setProperty(CIMObjectPath p, String propertyName, CIMValue value) throws CIMException {
        synchronized (repo) {
            live(p).setProperty(propertyName, value);
        }
    }

    public void deleteInstance(CIMObjectPath p) throws CIMException {
        synchronized (repo) {
            repo.delete(p);
        }
    }

    /**
     * Empty here; the real client closes its connection to the CIM server.
     */
    public void close() throws CIMException {
    }
}
