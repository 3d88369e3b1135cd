/*
 * Holds one switch's description as eight bean properties, seven strings and one int; each setter
 * stores its argument unchanged and each getter returns it, with no validation, so unset strings
 * stay null and the status stays 0. The no-argument constructor lets a serializer build the object
 * empty and then fill it through the setters.
 */
package com.hp.storageservices;

/**
 * SOAP bean exchanged with StorageServices clients (serialized by Axis's BeanSerializer).
 */
public class StorageSwitch implements java.io.Serializable {

    private String nodeWWN;
    private String switchName;
    private String domainId;
    /**
     * Its first two letters are capitals, so bean introspection names the property IP from getIP
     * and setIP, not iP.
     */
    private String IP;
    private String manufacturer;
    private String model;
    private String version;
    private int operationalStatus;

    public StorageSwitch() {
    }

    public String getNodeWWN() {
        return (nodeWWN);
    }

    public void setNodeWWN(String nodeWWN) {
        this.nodeWWN = nodeWWN;
    }

    public String getSwitchName() {
        return (switchName);
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public String getDomainId() {
        return (domainId);
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getIP() {
        return (IP);
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getManufacturer() {
        return (manufacturer);
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return (model);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return (version);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getOperationalStatus() {
        return (operationalStatus);
    }

    public void setOperationalStatus(int operationalStatus) {
        this.operationalStatus = operationalStatus;
    }
}
