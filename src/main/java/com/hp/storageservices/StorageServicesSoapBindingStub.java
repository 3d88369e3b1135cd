package com.hp.storageservices;

// placeholder: replaced by the Axis client stub (issue 7)
public class StorageServicesSoapBindingStub extends org.apache.axis.client.Stub implements StorageServices {
    public StorageServicesSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
    }
    public String[] discover(String session, StorageArray array, int discoveryType) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public String[] discover(String session, StorageArray array, String target, int discoveryType) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public int isBound(String session, StorageArray array, String volume, String initiatorPort, String targetPort) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public boolean endSession(String session) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StoragePort[] getPorts(String session, StorageFabric fabric, StorageSwitch storageSwitch) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public String createSession(String credentials) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public int bindStorageVolume(String session, StorageArray array, String volume, String hostId, String initiatorPort, String targetPort, int lun, int hostMode, int flags) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public String createStorageVolume(String session, StorageArray array, String[] pools, String volumeName, long size, String raidLevel) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public boolean deleteStorageVolume(String session, StorageArray array, String volume) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StorageArray[] discoverArrays(String session) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public boolean unbindStorageVolume(String session, StorageArray array, String volume, String initiatorPort, String targetPort) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StorageFabric[] discoverFabrics(String session) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StorageFabric discoverFabric(String session, String fabricName) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StorageSwitch[] getSwitches(String session, StorageFabric fabric) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StorageZone[] getZones(String session, StorageFabric fabric, boolean active) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StoragePort[] getZoneMembers(String session, StorageFabric fabric, StorageZone zone) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StoragePort[] getNeighborPorts(String session, StorageFabric fabric, StorageSwitch storageSwitch, StoragePort port) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public StorageZone createZone(String session, StorageFabric fabric, String zoneName, String[] members, String[] memberTypes) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public void addZoneMembers(String session, StorageFabric fabric, StorageZone zone, String[] members, String[] memberTypes) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public void deleteZone(String session, StorageFabric fabric, StorageZone zone) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
    public void removeZoneMembers(String session, StorageFabric fabric, StorageZone zone, String[] members) throws java.rmi.RemoteException { throw new UnsupportedOperationException(); }
}
