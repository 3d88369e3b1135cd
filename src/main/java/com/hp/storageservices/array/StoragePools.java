/*
 * Declares the pool operations an array object offers: resolving a pool name to its CIM path,
 * reading a pool's space, attributes and volumes, and listing pools. Every method takes the
 * CIMOMHandle to query and reports failures as StorageException.
 */
package com.hp.storageservices.array;

import com.hp.storageservices.StorageException;

import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

interface StoragePools {

    public CIMObjectPath findStoragePool(CIMOMHandle cimClient, String sPoolName)
        throws StorageException;

    public String[] getPoolSpace(CIMOMHandle cimClient, String poolName, int type, boolean doFind)
        throws StorageException;

    public String[] getPoolAttributes(CIMOMHandle cimClient, String poolName)
        throws StorageException;

    public String[] getPoolLDisks(CIMOMHandle cimClient, String poolName) throws StorageException;

    public String[] getStoragePools(CIMOMHandle cimClient, boolean friendlyName)
        throws StorageException;

}
