/*
 * Holds one storage array's description as four bean properties, each a private field that its
 * getter returns and its setter overwrites unchanged, with no checks; a field never set stays null
 * or 0.
 */
package com.hp.storageservices;

/**
 * SOAP bean exchanged with StorageServices clients (serialized by Axis's BeanSerializer).
 */
public class StorageArray implements java.io.Serializable {

    private String durableName;
    private int arrayIndex;
    /**
     * Java bean introspection keeps a name whose first two letters are capitals, so getGUID and
     * setGUID give the property GUID, not gUID.
     */
    private String GUID;
    private int model;

    public StorageArray() {
    }

    public String getDurableName() {
        return (durableName);
    }

    public void setDurableName(String durableName) {
        this.durableName = durableName;
    }

    public int getArrayIndex() {
        return (arrayIndex);
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public String getGUID() {
        return (GUID);
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public int getModel() {
        return (model);
    }

    public void setModel(int model) {
        this.model = model;
    }
}
