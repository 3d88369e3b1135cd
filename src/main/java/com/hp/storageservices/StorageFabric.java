package com.hp.storageservices;

/**
 * SOAP bean exchanged with StorageServices clients (serialized by Axis's BeanSerializer).
 */
public class StorageFabric implements java.io.Serializable {

    private String uniqueName;

    public StorageFabric() {
    }

    public String getUniqueName() {
        return (uniqueName);
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
