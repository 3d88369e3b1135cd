/*
 * Holds one storage port's description as eight bean properties; each setter stores its argument
 * unchanged and each getter returns it, with no checks, so strings never set stay null and the
 * numbers and flag stay 0 or false. The no-argument constructor lets a serializer create the
 * object empty and then fill it through the setters.
 */
package com.hp.storageservices;

/**
 * SOAP bean exchanged with StorageServices clients (serialized by Axis's BeanSerializer).
 */
public class StoragePort implements java.io.Serializable {

    private String portWWN;
    private String unfriendlyPortWWN;
    /**
     * Because the getter uses the get prefix, bean introspection names this property
     * isPartiallyPopulated with the "is" kept; no is-style getter exists for it.
     */
    private boolean isPartiallyPopulated;
    private String portNumber;
    private String portType;
    private long portSpeed;
    private long maxSpeed;
    private int state;

    public StoragePort() {
    }

    public String getPortWWN() {
        return (portWWN);
    }

    public void setPortWWN(String portWWN) {
        this.portWWN = portWWN;
    }

    public String getUnfriendlyPortWWN() {
        return (unfriendlyPortWWN);
    }

    public void setUnfriendlyPortWWN(String unfriendlyPortWWN) {
        this.unfriendlyPortWWN = unfriendlyPortWWN;
    }

    public boolean getIsPartiallyPopulated() {
        return (isPartiallyPopulated);
    }

    public void setIsPartiallyPopulated(boolean isPartiallyPopulated) {
        this.isPartiallyPopulated = isPartiallyPopulated;
    }

    public String getPortNumber() {
        return (portNumber);
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public String getPortType() {
        return (portType);
    }

    public void setPortType(String portType) {
        this.portType = portType;
    }

    public long getPortSpeed() {
        return (portSpeed);
    }

    public void setPortSpeed(long portSpeed) {
        this.portSpeed = portSpeed;
    }

    public long getMaxSpeed() {
        return (maxSpeed);
    }

    public void setMaxSpeed(long maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getState() {
        return (state);
    }

    public void setState(int state) {
        this.state = state;
    }
}
