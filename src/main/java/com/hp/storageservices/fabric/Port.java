package com.hp.storageservices.fabric;

/**
 * Facade for SMT representations of the most common fabric
 * port attributes.  A Port Object may only be partially populated.
 * Don't use ports that report true to isPartiallyPopulated().
 * If you use one you should not expect correct results from it,
 * and it may cause errors in fabric operations. 
 */
public interface Port {
	
	 
	 /*
	  * Port states enumeration.
	  */
	 public static final int STATE_UNKNOWN = 0;
	 public static final int STATE_OTHER	= 1;
	 public static final int STATE_ENABLED = 2;
	 public static final int STATE_DISABLED	= 3;
	 public static final int STATE_SHUTTING_DOWN = 4;
	 public static final int STATE_NOT_APPLICABLE = 5;
	 public static final int STATE_ENABLED_BUT_OFFLINE = 6;
	 public static final int STATE_IN_TEST = 7;
	 public static final int STATE_DEFERRED = 8;
	 public static final int STATE_QUIESCE = 9;
	 public static final int STATE_STARTING = 10;

	  // This value only applies to nl port types
	  public final static String PORT_TYPE_NL = "11";
	 
     public final static String LINK_NOT_ESTABLISHED = "0";  
      //(Bps or bauds)
     public final static String PORT_SPEED_1GBs = "1062500000";
     public final static String PORT_SPEED_2GBs = "2125000000";
     public final static String PORT_SPEED_4GBs = "4250000000";
     public final static String PORT_SPEED_10GBs_1CHANNEL = "10518750000";
     public final static String PORT_SPEED_10GBs_4CHANNEL = "12750000000";
     
     // If neighbor is null/down - can't be sure about what could be on the other side
     public final static String PORT_TYPE_UNKNOWN = "0";
  
    // -- Following are values declared for "Port Types" from EFCSwitchXP MO
    public final static String  PORT_TYPE_Other = "1";
    // -- Node/Fabric Ports 
    public final static String  PORT_TYPE_N = "10";
    public final static String  PORT_TYPE_FNL = "12";
    public final static String  PORT_TYPE_Nx  =  "13";
    // -- Fabric Ports --
    public final static String  PORT_TYPE_E =  "14";
    public final static String  PORT_TYPE_F =  "15";
    public final static String  PORT_TYPE_FL =  "16";
    public final static String  PORT_TYPE_B	 =  "17";
    public final static String  PORT_TYPE_G	 =  "18";
     
     /**
      * Returns a flag indicating whether this port is fully
      * populated with its subclass's details beans or
      * whether it is a "dummy" port serving as a place
      * holder until further repository queries return
      * rich data.
      * 
      * @return true if this port is only a place holder
      */
     public boolean isPartiallyPopulated();
     
     /**
      * Returns port number from CIM as a String.  Not
      * available if isPartiallyPopulated() returns
      * true.
      * 
      * @return port number
      */
     public String getPortNumber();
     
     /**
      * Returns the port type as specified in "Port Types" from EFCSwitchXP MO.
      * Types are represented as strings in CIM.  Not available if
      * isPartiallyPopulated() returns true.
      *
      * @return a fibre channel port type
      */
     public String getPortType();
     
     /**
      * Returns the current port speed in bits per second.  
      * 
      * @return port speed
      */
     public long getPortSpeed();
     
     /**
      * Returns the maximum supported port speed in bits per second.
      * @return maximum port speed
      */
      public long getMaxSpeed();
     

     /**
      * Returns a standard enumeration value indicating the state
      * of this port.
      * 
      * @return integer state constant from interface enumeration
      */
     public int getState();

     /**
      * Returns array of neighbors, if any, which this port is connected to.
      * 
      * @return neighboring ports
      */
     public Port[] getNeighbors();
     
     /**
      * Predict what port type this neighbour is based on own port type.
      * Returns a port type as PORT_TYPE_x or PORT_TYPE_UNKNOWN.
      * 
      * @return portType predicted neighbour port type as defined in "Port Types" from EFCSwitchXP MO
      */
     public String predictNeighborPortType();
    
	   /**
     * Returns the world wide port number of this port.
     * 
     * @return fabric wwpn
     */
    public String getPortWWN();
    
    /**
     * Returns the world wide port number of this port with or without
     * colons as a separator.
     * 
     * @return fabric wwpn
     */
    public String getPortWWN(boolean delimited);

    
    /**
     * Returns true if incoming Port "other" represents the 
     * same WWN as myself.
     * 
     * Note:
     * Do NOT use equals() for object pathname examination.
     *  
     * @param other Port to compare with
     * @return the port mirror indicator
     */
    public boolean isMirror(Port other);
}
