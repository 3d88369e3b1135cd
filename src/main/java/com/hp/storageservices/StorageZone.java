package com.hp.storageservices;

/**
 * SOAP bean exchanged with StorageServices clients (serialized by Axis's BeanSerializer).
 */
public class StorageZone implements java.io.Serializable {

    private String zoneName;

    public StorageZone() {
    }

    public String getZoneName() {
        return (zoneName);
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
