/*
 * Declares the contract for a storage controller queried through a CIM client handle: processing
 * controllers, testing an object path's membership, naming a path and enumerating paths, each
 * possibly throwing StorageException.
 */
package com.hp.storageservices.array;

import com.hp.storageservices.StorageException;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

public interface StorageController {


    public boolean processControllers(CIMOMHandle cimClient) throws StorageException;

    public boolean inController(CIMOMHandle cimClient, CIMObjectPath cop) throws StorageException;

    public String getName(CIMOMHandle cimClient, CIMObjectPath cop) throws StorageException;

    /**
     * Returns a raw Enumeration, so callers must cast each element themselves.
     */
    public Enumeration getPaths(CIMOMHandle cimClient) throws StorageException;
}
