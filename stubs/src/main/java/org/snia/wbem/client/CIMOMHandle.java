// Stand-in for the SNIA CIM client API (org.snia.wbem.client.CIMOMHandle): the operations on a CIM server.
package org.snia.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;

public interface CIMOMHandle {
    Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole) throws CIMException;
    Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole,
                            boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
    Enumeration referenceNames(CIMObjectPath path, String resultClass, String role) throws CIMException;
    Enumeration references(CIMObjectPath path, String resultClass, String role,
                           boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
    Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException;
    Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
                                   boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
    Enumeration enumerateClassNames(CIMObjectPath path, boolean deep) throws CIMException;
    CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
                            boolean includeClassOrigin, String[] propertyList) throws CIMException;
    CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams) throws CIMException;
    void setProperty(CIMObjectPath path, String propertyName, CIMValue value) throws CIMException;
    void deleteInstance(CIMObjectPath path) throws CIMException;
    void close() throws CIMException;
}
