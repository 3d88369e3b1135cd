/*
 * Declares a remote interface for managing storage: discovering arrays, fabrics, switches and
 * ports, creating, deleting, binding and unbinding volumes, and listing, creating and editing
 * zones. All methods except createSession take a session string as their first argument.
 * createSession returns such a string for a logon token, and endSession takes one back.
 */
package com.hp.storageservices;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Because the interface extends Remote, each method must declare RemoteException, so every call
 * can fail with a remote or transport error that callers have to handle.
 */
public interface StorageServices extends Remote {
    public String[] discover(String session, StorageArray array, int discoveryType) throws RemoteException;
    /**
     * This overload differs from the one above only by the extra target string.
     */
    public String[] discover(String session, StorageArray array, String target, int discoveryType) throws RemoteException;
    public int isBound(String session, StorageArray array, String volume, String arrayPort, String hostWWN) throws RemoteException;
    public boolean endSession(String session) throws RemoteException;
    public StoragePort[] getPorts(String session, StorageFabric fabric, StorageSwitch storageSwitch) throws RemoteException;
    public String createSession(String logonToken) throws RemoteException;
    public int bindStorageVolume(String session, StorageArray array, String volume, String arrayPort, String hostWWN, String hostId, int hostMode, int lun, int minLunId) throws RemoteException;
    /**
     * Takes an array of volume names but returns a single String.
     */
    public String createStorageVolume(String session, StorageArray array, String[] volumeNames, String storagePool, long size, String raidLevel) throws RemoteException;
    public boolean deleteStorageVolume(String session, StorageArray array, String volume) throws RemoteException;
    public StorageArray[] discoverArrays(String session) throws RemoteException;
    public boolean unbindStorageVolume(String session, StorageArray array, String volume, String arrayPort, String hostWWN) throws RemoteException;
    public StorageFabric[] discoverFabrics(String session) throws RemoteException;
    public StorageFabric discoverFabric(String session, String fabricName) throws RemoteException;
    public StorageSwitch[] getSwitches(String session, StorageFabric fabric) throws RemoteException;
    public StorageZone[] getZones(String session, StorageFabric fabric, boolean active) throws RemoteException;
    public StoragePort[] getZoneMembers(String session, StorageFabric fabric, StorageZone zone) throws RemoteException;
    public StoragePort[] getNeighborPorts(String session, StorageFabric fabric, StorageSwitch storageSwitch, StoragePort port) throws RemoteException;
    public StorageZone createZone(String session, StorageFabric fabric, String zoneName, String[] members, String[] memberTypes) throws RemoteException;
    /**
     * Adding members takes a parallel array of member types, while removing them takes only the
     * member strings.
     */
    public void addZoneMembers(String session, StorageFabric fabric, StorageZone zone, String[] members, String[] memberTypes) throws RemoteException;
    public void deleteZone(String session, StorageFabric fabric, StorageZone zone) throws RemoteException;
    public void removeZoneMembers(String session, StorageFabric fabric, StorageZone zone, String[] members) throws RemoteException;
}
