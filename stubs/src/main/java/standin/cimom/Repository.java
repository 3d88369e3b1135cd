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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;

public class Repository {

    private static final Hashtable ENDPOINTS = new Hashtable();
    private static final Provider[] PROVIDERS = { new ArrayMethods(), new ArrayPathMethods(), new FabricMethods() };
    private static final String[] TYPES = { "uint16", "uint32", "uint64", "string", "boolean", "ref" };
    private static final int[] CODES = { CIMDataType.UINT16, CIMDataType.UINT32, CIMDataType.UINT64,
        CIMDataType.STRING, CIMDataType.BOOLEAN, CIMDataType.REFERENCE };

    private final Hashtable superclasses = new Hashtable();
    private final Vector objects = new Vector();

    /** the repository of an endpoint; CIMException when there is no data for it */
    public static synchronized Repository endpoint(String host, String port) throws CIMException {
        String name = host + "_" + port;
        Repository repo = (Repository) ENDPOINTS.get(name);
        if (repo == null) {
            if (Repository.class.getResource("/cimom/" + name + ".mof") == null) {
                throw new CIMException("CIM_ERR_FAILED: no CIM server at " + host + ":" + port);
            }
            repo = new Repository();
            try {
                repo.load("/cimom/classes.mof");
                repo.load("/cimom/" + name + ".mof");
            } catch (IOException e) {
                throw new CIMException("CIM_ERR_FAILED: " + e);
            }
            ENDPOINTS.put(name, repo);
        }
        return repo;
    }

    private void load(String resource) throws IOException {
        InputStream stream = Repository.class.getResourceAsStream(resource);
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        Hashtable labels = new Hashtable();
        Vector refs = new Vector();   // {instance, property, label}
        CIMInstance current = null;
        int lineNo = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lineNo++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            if (w[0].equals("class")) {
                superclasses.put(w[1].toLowerCase(), w.length > 3 ? w[3] : "");
            } else if (w[0].equals("instance")) {
                current = new CIMInstance(w[1]);
                labels.put(w[2], current);
                objects.addElement(current);
            } else if (w[0].equals("end")) {
                current = null;
            } else {
                boolean key = w[0].equals("key");
                String[] p = line.split("\\s+", key ? 4 : 3);
                int i = key ? 1 : 0;
                if (current == null || p.length < i + 2) {
                    throw new IOException(resource + ":" + lineNo + ": cannot read " + line);
                }
                String type = p[i + 1];
                String text = p.length > i + 2 ? p[i + 2] : "";
                boolean array = type.endsWith("[]");
                int code = code(array ? type.substring(0, type.length() - 2) : type);
                Object value;
                if (code == CIMDataType.REFERENCE) {
                    value = null;
                    refs.addElement(new Object[] { current, p[i], text });
                } else if (array) {
                    Vector v = new Vector();
                    String[] items = text.length() == 0 ? new String[0] : text.split("\\|");
                    for (int j = 0; j < items.length; j++) {
                        v.addElement(scalar(code, items[j].trim()));
                    }
                    value = v;
                } else {
                    value = scalar(code, text);
                }
                CIMProperty prop = new CIMProperty(p[i], new CIMValue(value, new CIMDataType(array ? code + 20 : code)));
                prop.setType(new CIMDataType(array ? code + 20 : code));
                prop.setKey(key);
                current.getProperties().addElement(prop);
            }
        }
        in.close();
        // references are resolved once their targets' own references are
        while (!refs.isEmpty()) {
            int before = refs.size();
            for (int j = refs.size() - 1; j >= 0; j--) {
                Object[] r = (Object[]) refs.elementAt(j);
                CIMInstance target = (CIMInstance) labels.get(r[2]);
                if (target == null) {
                    throw new IOException(resource + ": unknown label " + r[2]);
                }
                if (!pending(refs, target)) {
                    ((CIMInstance) r[0]).getProperty((String) r[1]).setValue(
                        new CIMValue(pathOf(target), new CIMDataType(CIMDataType.REFERENCE)));
                    refs.removeElementAt(j);
                }
            }
            if (refs.size() == before) {
                throw new IOException(resource + ": circular references");
            }
        }
    }

    private static boolean pending(Vector refs, CIMInstance instance) {
        for (int j = 0; j < refs.size(); j++) {
            if (((Object[]) refs.elementAt(j))[0] == instance) {
                return true;
            }
        }
        return false;
    }

    private static int code(String type) throws IOException {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return CODES[i];
            }
        }
        throw new IOException("unknown type " + type);
    }

    private static Object scalar(int code, String text) {
        switch (code) {
            case CIMDataType.UINT16: return new UnsignedInt16(text);
            case CIMDataType.UINT32:
            case CIMDataType.UINT64: return new Long(text);
            case CIMDataType.BOOLEAN: return Boolean.valueOf(text);
            default: return text;
        }
    }

    /** true when className is ancestor or one of its subclasses (names in any case); a null ancestor is any class */
    public boolean isA(String className, String ancestor) {
        for (String c = className; c != null && c.length() > 0; c = (String) superclasses.get(c.toLowerCase())) {
            if (ancestor == null || c.equalsIgnoreCase(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** the classes directly under className, or all below it when deep */
    public List subclasses(String className, boolean deep) {
        Vector names = new Vector();
        for (java.util.Iterator i = superclasses.keySet().iterator(); i.hasNext();) {
            String c = (String) i.next();
            if (!c.equalsIgnoreCase(className)
                && (deep ? isA(c, className) : className.equalsIgnoreCase((String) superclasses.get(c)))) {
                names.addElement(c);
            }
        }
        return names;
    }

    /** the live instances of the class and its subclasses */
    public List instances(String className) {
        Vector found = new Vector();
        for (int i = 0; i < objects.size(); i++) {
            CIMInstance inst = (CIMInstance) objects.elementAt(i);
            if (isA(inst.getClassName(), className)) {
                found.addElement(inst);
            }
        }
        return found;
    }

    /** the live instance the path names (its class or a superclass, and its keys), or null */
    public CIMInstance find(CIMObjectPath path) {
        for (int i = 0; i < objects.size(); i++) {
            CIMInstance inst = (CIMInstance) objects.elementAt(i);
            if (isA(inst.getClassName(), path.getObjectName())) {
                CIMObjectPath p = pathOf(inst);
                CIMObjectPath q = new CIMObjectPath(inst.getClassName());
                q.setKeys(path.getKeys());
                if (p.equals(q)) {
                    return inst;
                }
            }
        }
        return null;
    }

    /** the path (class and keys, no namespace) of a live instance */
    public CIMObjectPath pathOf(CIMInstance instance) {
        CIMObjectPath path = new CIMObjectPath(instance.getClassName());
        Vector keys = instance.getKeyValuePairs();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty k = (CIMProperty) keys.elementAt(i);
            path.addKey(k.getName(), k.getValue());
        }
        return path;
    }

    /** adds an instance (its key properties flagged) and returns its path */
    public CIMObjectPath create(CIMInstance instance) {
        objects.addElement(instance);
        return pathOf(instance);
    }

    /** removes the instance and every association instance that references it */
    public void delete(CIMObjectPath path) throws CIMException {
        CIMInstance inst = find(path);
        if (inst == null) {
            throw new CIMException("CIM_ERR_NOT_FOUND: " + path);
        }
        objects.remove(inst);
        CIMObjectPath gone = pathOf(inst);
        for (int i = objects.size() - 1; i >= 0; i--) {
            Vector props = ((CIMInstance) objects.elementAt(i)).getProperties();
            for (int j = 0; j < props.size(); j++) {
                CIMValue v = ((CIMProperty) props.elementAt(j)).getValue();
                if (v != null && gone.equals(v.getValue())) {
                    objects.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /** creates an association instance of assocClass whose two keys are the references role1=p1, role2=p2 */
    public CIMObjectPath associate(String assocClass, String role1, CIMObjectPath p1, String role2, CIMObjectPath p2) {
        CIMInstance assoc = new CIMInstance(assocClass);
        String[] roles = { role1, role2 };
        CIMObjectPath[] paths = { p1, p2 };
        for (int i = 0; i < 2; i++) {
            CIMInstance target = find(paths[i]);
            CIMProperty p = new CIMProperty(roles[i], new CIMValue(target == null ? paths[i] : pathOf(target)));
            p.setKey(true);
            assoc.getProperties().addElement(p);
        }
        return create(assoc);
    }

    /** the live association instances of assocClass (or a subclass; null: any) that reference path, in role if not null */
    public List references(CIMObjectPath path, String assocClass, String role) {
        Vector found = new Vector();
        CIMInstance target = find(path);
        if (target != null) {
            CIMObjectPath p = pathOf(target);
            for (int i = 0; i < objects.size(); i++) {
                CIMInstance assoc = (CIMInstance) objects.elementAt(i);
                if (isA(assoc.getClassName(), assocClass) && role(assoc, p, role) != null) {
                    found.addElement(assoc);
                }
            }
        }
        return found;
    }

    /** the property of the association that refers to p, in role if not null, or null */
    private static CIMProperty role(CIMInstance assoc, CIMObjectPath p, String role) {
        Vector props = assoc.getProperties();
        for (int j = 0; j < props.size(); j++) {
            CIMProperty prop = (CIMProperty) props.elementAt(j);
            if ((role == null || prop.getName().equalsIgnoreCase(role)) && prop.getValue() != null
                && p.equals(prop.getValue().getValue())) {
                return prop;
            }
        }
        return null;
    }

    /** the paths of the objects associated with path through assocClass, filtered as CIM's associatorNames does */
    public List associatorPaths(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole) {
        Vector found = new Vector();
        List assocs = references(path, assocClass, role);
        if (assocs.isEmpty()) {
            return found;
        }
        CIMObjectPath p = pathOf(find(path));
        for (int i = 0; i < assocs.size(); i++) {
            CIMInstance assoc = (CIMInstance) assocs.get(i);
            CIMProperty from = role(assoc, p, role);
            Vector props = assoc.getProperties();
            for (int j = 0; j < props.size(); j++) {
                CIMProperty prop = (CIMProperty) props.elementAt(j);
                Object v = prop.getValue() == null ? null : prop.getValue().getValue();
                if (prop != from && v instanceof CIMObjectPath
                    && (resultRole == null || prop.getName().equalsIgnoreCase(resultRole))) {
                    CIMInstance far = find((CIMObjectPath) v);
                    if (far != null && isA(far.getClassName(), resultClass) && !found.contains(pathOf(far))) {
                        found.addElement(pathOf(far));
                    }
                }
            }
        }
        return found;
    }

    /** runs an extrinsic method on the object at target through the providers; returns the decimal return code */
    public String invoke(CIMObjectPath target, String method, java.util.Map in, Vector out) throws CIMException {
        for (int i = 0; i < PROVIDERS.length; i++) {
            String result = PROVIDERS[i].invoke(this, target, method, in, out);
            if (result != null) {
                return result;
            }
        }
        throw new CIMException("CIM_ERR_METHOD_NOT_AVAILABLE: " + method);
    }

    /** the vendor's subclass of cimClass, named with the prefix of the service's class, when it is declared */
    public String vendorClass(CIMObjectPath service, String cimClass) {
        String prefix = service.getObjectName().substring(0, service.getObjectName().indexOf('_') + 1);
        String vendor = prefix + cimClass.substring(4);
        return isA(vendor, cimClass) ? vendor : cimClass;
    }

    /** the Java value of the instance's property; null when there is no instance, no property or no value */
    public static Object value(CIMInstance inst, String name) {
        CIMProperty p = inst == null ? null : inst.getProperty(name);
        return p == null || p.getValue() == null ? null : p.getValue().getValue();
    }

    /** sets the instance's property to a value of the given type, and returns the property */
    public static CIMProperty set(CIMInstance inst, String name, Object value, int type) {
        inst.setProperty(name, new CIMValue(value, new CIMDataType(type)));
        CIMProperty p = inst.getProperty(name);
        p.setType(new CIMDataType(type));
        return p;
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
