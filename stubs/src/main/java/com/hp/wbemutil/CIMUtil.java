
package com.hp.wbemutil;
import org.snia.wbem.cim.*;
import org.snia.wbem.client.CIMOMHandle;
public class CIMUtil {
    public static CIMOMHandle connect(String host, String port, String nameSpace, String user, String password, boolean ssl) throws CIMException { return null; }
    public static java.util.List getRegisteredProfiles(CIMOMHandle handle) throws CIMException { return null; } // List of CIMObjectPath
    public static Object getValue(CIMInstance instance, String propertyName) { return null; }                   // no checked exception
}
