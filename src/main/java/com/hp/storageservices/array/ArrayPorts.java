package com.hp.storageservices.array;

import com.hp.storageservices.StorageException;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

public interface ArrayPorts {


    /**
     * Retrieve the FC Ports from the array
     * @param cimClient client connection handle
     * @param arrayPath path to the array
     */
    public String[] getFCPorts( CIMOMHandle cimClient, CIMObjectPath arrayPath ) throws StorageException;


    /**
     * Retrieve the Protocol Controller Ports from the array
     * @param cimClient client connection handle
     * @param arrayPath path to the array
     */
    public String[] getPCPorts( CIMOMHandle cimClient, CIMObjectPath arrayPath ) throws StorageException;


    /**
     * Retrieve the Ports from the CIM_Port paths
     * @param cimClient The client connection handle
     * @param eCont Enumeration of CIM_Ports
     * @param qualified Return UBIs if true or IDs
     */
    public String[] getPorts( CIMOMHandle cimClient, Enumeration eCont, boolean qualified ) throws StorageException ;


    /** Find an FCPort on the array using the WWN
     * @param cimClient Connection handle
     * @param ports Enumation of DataAccessPoints
     * @param wwn The WWN name being searched for
     * @return CIMObjectPath of the DataAccessPoint 
     */
    public CIMObjectPath findFCPort( CIMOMHandle cimClient, Enumeration ports, String wwn ) throws StorageException;


    /** 
     * Utility routine to match a WWN to a Port's WWN
     * @param cimClient Connection handle
     * @param portPath A DataAccessPoint on the array to match to the wwn
     * @param wwn The target wwn
     */
     public boolean matchFCPort( CIMOMHandle cimClient, CIMObjectPath portPath, String wwn ) throws StorageException;

    /**
     * Clear the cache for this Array
     */
    public void clearCache();

    
    
}
