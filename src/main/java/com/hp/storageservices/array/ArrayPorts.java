package com.hp.storageservices.array;

import com.hp.storageservices.StorageException;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

/**
 * Implementations map between array ports and WWNs. They list FC ports per controller or per
 * protocol controller and list all controller ports, with WWNs when includeWWN is true. findFCPort
 * locates a port by WWN, and matchFCPort reports whether a protocol controller owns a WWN.
 * clearCache drops cached port data for this array.
 */
public interface ArrayPorts {


    /**
     * Retrieve the FC Ports from the array
     * @param cimClient client connection handle
     * @param controller path to a storage controller of the array
     */
    public String[] getFCPorts( CIMOMHandle cimClient, CIMObjectPath controller ) throws StorageException;


    /**
     * Retrieve the Protocol Controller Ports from the array
     * @param cimClient client connection handle
     * @param coPC path to the protocol controller
     */
    public String[] getPCPorts( CIMOMHandle cimClient, CIMObjectPath coPC ) throws StorageException;


    /**
     * Retrieve the Ports of the storage controllers
     * @param cimClient The client connection handle
     * @param eController Enumeration of storage controller paths
     * @param includeWWN Return each port's WWN with its name if true
     */
    public String[] getPorts( CIMOMHandle cimClient, Enumeration eController, boolean includeWWN ) throws StorageException ;


    /** Find an FCPort on the array using the WWN
     * @param cimClient Connection handle
     * @param eController Enumeration of storage controller paths
     * @param portName The WWN name being searched for
     * @return CIMObjectPath of the FC port 
     */
    public CIMObjectPath findFCPort( CIMOMHandle cimClient, Enumeration eController, String portName ) throws StorageException;


    /** 
     * Utility routine to match a WWN to a Port's WWN
     * @param cimClient Connection handle
     * @param coPC A protocol controller on the array whose ports are matched to the wwn
     * @param portID The target wwn
     */
     public boolean matchFCPort( CIMOMHandle cimClient, CIMObjectPath coPC, String portID ) throws StorageException;

    /**
     * Clear the cache for this Array
     */
    public void clearCache();

    
    
}
