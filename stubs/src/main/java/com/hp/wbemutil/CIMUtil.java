// Stand-in for HP's CIM utility class (com.hp.wbemutil.CIMUtil), written from its callers: connecting a
// CIMClient to a CIM server, listing its registered profiles, and reading a property's value.
package com.hp.wbemutil;

import java.util.Collections;
import java.util.List;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

public class CIMUtil {

    /** a client on nameSpace of the CIM server at host:port; CIMException when it cannot be reached */
    public static CIMOMHandle connect(String host, String port, String nameSpace, String user, String password, boolean ssl) throws CIMException {
        return new CIMClient(new CIMNameSpace((ssl ? "https://" : "http://") + host + ":" + port, nameSpace), user, password, 2);
    }

    /** the paths of the server's CIM_RegisteredProfile instances, in the handle's namespace */
    public static List getRegisteredProfiles(CIMOMHandle handle) throws CIMException {
        return Collections.list(handle.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredProfile")));
    }

    /** the Java value of the instance's property, or null when it is missing or NULL */
    public static Object getValue(CIMInstance instance, String propertyName) {
        CIMProperty p = instance.getProperty(propertyName);
        return p == null || p.getValue() == null ? null : p.getValue().getValue();
    }
}
