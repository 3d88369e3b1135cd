/*
 * Declares the volume operations of an array: recording and removing a volume name with its path,
 * resolving a volume name to a path (with a boolean wwn flag), listing volumes and their details,
 * and reading a volume's RAID level and LUN WWN. Only the resolving, listing and detail methods
 * declare StorageException.
 */
package com.hp.storageservices.array;

import com.hp.storageservices.StorageException;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

public interface StorageVolumes {

    public void addVolume(String volumeName, CIMObjectPath cop);

    public void deleteVolume(String volumeName);

    public String[] getAllLDiskInfo(CIMOMHandle cimClient, boolean storPoolOnly)
        throws StorageException;

    public CIMObjectPath getStorageVolume(CIMOMHandle cimClient, 
                                          String volumeName, 
                                          boolean wwn)
        throws StorageException;

    public String[] getLDisks(CIMOMHandle cimClient, 
                              boolean freeOnly)
        throws StorageException;

    public String[] getLDiskInfo(CIMOMHandle cimClient, 
                                 String volumeName)
        throws StorageException;

    public String findRaidLevel(CIMOMHandle cimClient, CIMObjectPath coVol);

    public String getLunWWN(CIMOMHandle cimClient, CIMObjectPath coVol);

    public Enumeration getEnumVolumes(CIMOMHandle cimClient) throws StorageException;
}
