// Stand-in for the SNIA CIM client API (org.snia.wbem.cim.CIMInstance): a class name and a live Vector of
// properties, some of them keys. Property look-up ignores case. Equality is identity.
package org.snia.wbem.cim;

import java.util.Vector;

public class CIMInstance {

    private String className;
    private Vector properties = new Vector();

    public CIMInstance() {
    }

    public CIMInstance(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public Vector getProperties() {
        return properties;
    }

    public CIMProperty getProperty(String name) {
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** sets the value of the property of that name, adding the property if it is not there */
    public void setProperty(String name, CIMValue value) {
        CIMProperty p = getProperty(name);
        if (p == null) {
            properties.addElement(new CIMProperty(name, value));
        } else {
            p.setValue(value);
        }
    }

    public Vector getKeyValuePairs() {
        Vector keys = new Vector();
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p.isKey()) {
                keys.addElement(p);
            }
        }
        return keys;
    }

    /** marks the given properties as the keys, adding them */
    public void setKeys(Vector keys) {
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty k = (CIMProperty) keys.elementAt(i);
            CIMProperty p = getProperty(k.getName());
            if (p != null) {
                properties.remove(p);
            }
            CIMProperty copy = (CIMProperty) k.clone();
            copy.setKey(true);
            properties.addElement(copy);
        }
    }

    public String toString() {
        return "instance of " + className + " " + properties;
    }
}
