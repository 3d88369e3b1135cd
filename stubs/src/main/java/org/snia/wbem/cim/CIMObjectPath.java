// Stand-in for the SNIA CIM client API (org.snia.wbem.cim.CIMObjectPath): namespace, class name and keys.
// toString() gives namespace:Class.Key="value",... with the keys in name order, and parse() reads it back;
// a quoted value that is itself such a path is read back as a reference. Equality: class and keys.
package org.snia.wbem.cim;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Pattern;

public class CIMObjectPath {

    private static final Pattern PATH = Pattern.compile("^([^\":=]+:)?[A-Za-z_]\\w*\\.\\w+=.*", Pattern.DOTALL);

    private String objectName;
    private String nameSpace;
    private Vector keys = new Vector();

    public CIMObjectPath() {
    }

    public CIMObjectPath(String className) {
        this.objectName = className;
    }

    public CIMObjectPath(String className, String nameSpace) {
        this.objectName = className;
        this.nameSpace = nameSpace;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public Vector getKeys() {
        return keys;
    }

    public void setKeys(Vector keys) {
        this.keys = keys == null ? new Vector() : keys;
    }

    public void addKey(String name, CIMValue value) {
        keys.addElement(new CIMProperty(name, value));
    }

    /** the value of the key of that name (any case), or null */
    public Object getKeyValue(String name) {
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty p = (CIMProperty) keys.elementAt(i);
            if (p.getName().equalsIgnoreCase(name)) {
                return p.getValue() == null ? null : p.getValue().getValue();
            }
        }
        return null;
    }

    private Vector sortedKeys() {
        Vector sorted = new Vector(keys);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return ((CIMProperty) a).getName().compareToIgnoreCase(((CIMProperty) b).getName());
            }
        });
        return sorted;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (nameSpace != null) {
            sb.append(nameSpace).append(':');
        }
        sb.append(objectName);
        Vector sorted = sortedKeys();
        for (int i = 0; i < sorted.size(); i++) {
            CIMProperty p = (CIMProperty) sorted.elementAt(i);
            Object v = p.getValue() == null ? null : p.getValue().getValue();
            sb.append(i == 0 ? '.' : ',').append(p.getName()).append('=');
            if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                sb.append('"').append(String.valueOf(v).replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"")).append('"');
            }
        }
        return sb.toString();
    }

    public String toXml() throws java.net.MalformedURLException {
        StringBuffer sb = new StringBuffer("<INSTANCENAME CLASSNAME=\"" + objectName + "\">");
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty p = (CIMProperty) keys.elementAt(i);
            sb.append("<KEYBINDING NAME=\"" + p.getName() + "\"><KEYVALUE>" + p.getValue() + "</KEYVALUE></KEYBINDING>");
        }
        return sb.append("</INSTANCENAME>").toString();
    }

    /** reads a path in the form toString() writes into this object */
    public void parse(String s) {
        int dot = -1;
        int colon = -1;
        for (int i = 0; i < s.length() && dot < 0; i++) {
            if (s.charAt(i) == ':') {
                colon = i;
            } else if (s.charAt(i) == '.') {
                dot = i;
            }
        }
        nameSpace = colon < 0 ? null : s.substring(0, colon);
        objectName = s.substring(colon + 1, dot < 0 ? s.length() : dot);
        keys = new Vector();
        int i = dot + 1;
        while (dot >= 0 && i < s.length()) {
            int eq = s.indexOf('=', i);
            String name = s.substring(i, eq);
            i = eq + 1;
            Object value;
            if (s.charAt(i) == '"') {
                StringBuffer sb = new StringBuffer();
                for (i++; s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\') {
                        i++;
                    }
                    sb.append(s.charAt(i));
                }
                i++;
                String str = sb.toString();
                if (PATH.matcher(str).matches()) {
                    CIMObjectPath ref = new CIMObjectPath();
                    ref.parse(str);
                    value = ref;
                } else {
                    value = str;
                }
            } else {
                int end = s.indexOf(',', i);
                value = s.substring(i, end < 0 ? s.length() : end);
                i = end < 0 ? s.length() : end;
            }
            addKey(name, new CIMValue(value));
            i++;
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof CIMObjectPath)) {
            return false;
        }
        CIMObjectPath other = (CIMObjectPath) o;
        if (objectName == null ? other.objectName != null : !objectName.equalsIgnoreCase(other.objectName)) {
            return false;
        }
        if (keys.size() != other.keys.size()) {
            return false;
        }
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty p = (CIMProperty) keys.elementAt(i);
            Object mine = p.getValue() == null ? null : p.getValue().getValue();
            Object theirs = other.getKeyValue(p.getName());
            if (mine instanceof CIMObjectPath || theirs instanceof CIMObjectPath) {
                if (mine == null || !mine.equals(theirs)) {
                    return false;
                }
            } else if (!String.valueOf(mine).equals(String.valueOf(theirs))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = objectName == null ? 0 : objectName.toLowerCase().hashCode();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty p = (CIMProperty) keys.elementAt(i);
            Object v = p.getValue() == null ? null : p.getValue().getValue();
            h += p.getName().toLowerCase().hashCode() ^ (v instanceof CIMObjectPath ? v.hashCode() : String.valueOf(v).hashCode());
        }
        return h;
    }
}
