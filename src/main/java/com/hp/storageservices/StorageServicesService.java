/*
 * Declares the JAX-RPC service through which clients get StorageServices proxies, either at the
 * default address or at a given URL.
 */
package com.hp.storageservices;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface StorageServicesService extends Service {
    public String getStorageServicesAddress();

    public StorageServices getStorageServices() throws ServiceException;

    public StorageServices getStorageServices(URL portAddress) throws ServiceException;
}
