package com.hp.storageservices.fabric;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageConfig;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

/**
 * This is the implementation of Fabric interface
 */
public class FabricImpl implements Fabric {

		private static DebugSubsystem logger = FabricServices.getLogger();
		
        private static SSUtil ssutil = new SSUtil();
        
        /**
         * Session states and return codes used with the zone service methods
         */
        public static final String ENDED = "3";
        public static final String TERMINATE = "4";
        public static final String NOTAPPLICABLE = "4";
        public static final String STARTED = "2";
        public static final String NOCHANGE = "5";
        public static final String ALREADY_EXISTS = "8";
        private static final String NO_TRANSACTION = "32770";
        private static final String CANNOT_COMMIT_EMPTY_OBJECTS = "32773";
        private static final String FABRIC_TOO_BUSY = "32776";
        public static final String SUCCESS = "0";
        public static final UnsignedInt16 SWITCH = new UnsignedInt16(5);
        /**
         * Static, so setMaxLockTries and setTimeBetweenTries change the retry policy for every
         * FabricImpl, both for opening a session and for activating a zone set.
         */
        private static int MAXLOCKTRIES = 10;
        private static long PAUSEBETWEENTRIES = 30000;  //milliseconds

		private String name = null; //this comes from the name property in the CIM instance of the fabric
		private String fname = null; 	//this comes from the ElementName property in the CIM instance of the fabric
		Port m_ports[] = null;
		Switch m_switches[] = null;
		ZoneSetImpl  zoneSets[] = null;
		ZoneService  zoneServices[] = null;
		private CIMObjectPath path = null;
		
		FabricImpl(CIMObjectPath copFabric) {
			this.path = copFabric;
		}
		
		//private no argument constructor so this class cannot be instantiated without an object path
		@SuppressWarnings("unused")
		private FabricImpl() {

		}


		
		public int getMaxLockTries() {
			return MAXLOCKTRIES;
		}

		public void setMaxLockTries(int maxLockTries) {
			MAXLOCKTRIES = maxLockTries;
		}

		public long getTimeBetweenTries() {
			return PAUSEBETWEENTRIES;
		}

		public void setTimeBetweenTries(long timeBetweenTries) {
			PAUSEBETWEENTRIES = timeBetweenTries;
		}

		/**
		 * Populates the fabric with details.
		 * @param ciFabric CIMInstance of the fabric
		 */
		public void populateDetails(CIMInstance ciFabric)
		 {
		 	// Must run before getUniqueName is used, since getNewZoneSetZoneService compares
		 	// switch names to it.
		 	name = getCIMPropertyString(ciFabric, "name");
		 	fname = getCIMPropertyString(ciFabric, "ElementName");
		 	
		 }//end populateDetails
	
		/**
		 * The fabric's unique name comes from the name property in the CIM instance of the fabric
		 * @return String The unique name of the fabric
		 */
		public String getUniqueName() {
			return name;
		}

		/**
		 * This method returns this fabric's CIMObjectPath.
		 * @return CIMObjectPath The CIMObjectPath of this fabric
		 */
		public CIMObjectPath getPath()	{
			return this.path;
		}
		
		public ZoneSet[] getZoneSets() {
			return zoneSets;
		}

		/**
		 * Gets all member ports associated with this fabric
		 * @return array of ports
		 */
		public Port[] getPorts() {
			return m_ports;
		}

		/**
		 * Gets all switches associated with this fabric.
		 * @return array of switches.
		 */
		public Switch[] getSwitches() {
			return m_switches;
		}

		/**
		 * Sets the switches collection to this fabric.
		 * @param sw Switch[].
		 */
		public void setSwitches(Switch[] sw) {
			m_switches = sw;
		}

		/**
		 * Gets the list of zones in this fabric
		 * @return array of zones, can be null in case of no zone got created for the fabric.
		 */
		public Zone[] getZones() {
	  		if (zoneSets == null || !(zoneSets.length >= 1))
	  			return null;
	  		
			// The inactive mirror is preferred because that is the zone set edited by createZone
			// and deleteZone. The zone array of the chosen zone set is returned as is, not copied.
			ZoneSetImpl zoneSet = findMirrorInactiveZoneSet();
			//if there is no mirror inactive zoneset, fall back to the active zoneset
			if ( zoneSet == null ) {
				zoneSet = findActiveZoneSet ();
				if ( zoneSet == null )
					return null;
			}
				
			return zoneSet.zones;
		}

	  	/**
	  	 * Creates a zone in the fabric with the given WWN's
	  	 * @param zoneName the name of the new zone.
	  	 * @param wwpns The array of String that specifies the port WWN.
	  	 * @return Zone The newly created zone.
	  	 * @throws StorageException
	  	 */
	  	public Zone createZone(String zoneName, String[] wwpns) throws StorageException {
            // wwpns and each entry must be non-null; this overload dereferences them before the
            // null checks of the Port[] overload.
            Port[] ports = new Port[wwpns.length];
            Port p = null;
            String wwn = null;
            for (int i = 0; i < wwpns.length; i++) {
                wwn = wwpns[i];
                // CreateZoneMembershipSettingData rejects IDs containing ':'. Colons are stripped
                // and the WWN is uppercased before lookup, so the registry lookup and the member
                // ID use the same form, e.g. "aa:bb" becomes "AABB".
                wwn = makeSimple(wwn); //make sure that the comparison to port wwn succeeds
                p = PortImpl.getPortByWWN(wwn);
                // A WWN not found in the port registry is still zoned, through a PortDumbImpl
                // holding only the WWN.
                if ( p == null ) //did not found it in the registry, create a dumb port here
                	p = new PortDumbImpl(wwn);
                ports[i] = p;
            }
            return createZone(zoneName, ports);
	  	}

	  	/**
	  	 * Creates a zone in the fabric with the given Port instances
	  	 * @param zoneName the name of the new zone
	  	 * @param ports the array of Port
	  	 * @return Zone the newly created zone.
	  	 * @throws IllegalArgumentException
	  	 * @throws StorageException
	  	 */
	  	public Zone createZone(String zoneName, Port[] ports) throws IllegalArgumentException, StorageException {
	    	if (zoneName == null)
	    		throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"FabricImpl::createZone:name"}));
	    	if (ports == null)
	    		throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"FabricImpl::createZone:ports"}));
	    	// Zone names containing a space are rejected before any session is opened.
	    	if ( zoneName.indexOf(' ') != -1 )
				throw new IllegalArgumentException(StorageExitCodes.ILLEGAL_WWN + "=" + ssutil.getMessage (StorageExitCodes.ILLEGAL_WWN, new String[] {"FabricImpl::createZone:name " + zoneName}) );

	    	
	  		boolean rtn = false;
	  		boolean sessionStarted = false;
	  		ZoneImpl newZone = null;
	  		CIMOMHandle cimomHandle = null;
	  		
	  		ZoneSetImpl derivedZoneSet = null;
	  		ZoneService zoneService = null;
	  		boolean isNewZoneSet = false;
				
	  		//start with new ZoneSet only if we don't have any exisiting derived ZoneSet
	  		if ( zoneSets == null || !(zoneSets.length >= 1 ) ) {
	  			zoneService = getNewZoneSetZoneService();
	  			isNewZoneSet = true;
	  		}
	  		else {
	  			derivedZoneSet = findMirrorInactiveZoneSet();
	  			if (derivedZoneSet == null ) {
	  				logger.error("in FabricImpl::createZone, mirrorInactiveZoneSet is null, cannot find zone set to work on.  Need to activate a zone set on one of the switches in fabric {0} before any active management can be performed", new Object[] {name});
					throw new StorageException(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET) );	  				
	  			}
	  			zoneService = derivedZoneSet.getZoneService();
	  		}
	  		CIMObjectPath copZoneService = zoneService.getCopZoneService();
	  		CIMOMConnection cimomConnection = zoneService.getCimomConnection();
	  		CIMObjectPath zoneSetCOP = null;
	  		CIMObjectPath zoneCOP = null;
	  		try {
	  		cimomHandle = cimomConnection.getConnection();
	  		// The session must be open before any zone set or zone is created, because the changes
	  		// are staged inside it. startZoningSession either returns true or throws, so
	  		// sessionStarted stays false when no session was opened and the finally block then
	  		// leaves the session alone.
	  		sessionStarted = startZoningSession ( cimomHandle, copZoneService );

	  		// With no cached zone sets, a new zone set is created under the default name.
	  		// Otherwise the inactive mirror of the active zone set is edited, and an
	  		// ALREADY_EXISTS reply from CreateZoneSet still yields a usable path.
	  		if (isNewZoneSet) {
	  			zoneSetCOP = createZoneSet(cimomHandle, copZoneService, zoneName);
	  		}
	  		else {
	  			zoneSetCOP = derivedZoneSet.getPath();
	  		}
	        if (zoneSetCOP == null) {
                logger.error("in FabricImpl::createZone, could not create zone set, object path was null");
                throw new StorageException(StorageExitCodes.FAILED_TO_CREATE_ZONE_SET + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET, new String[] {" CIMObjectPath was null"}) );
            }
	     	
            // Order matters. The zone is created, then its members are added, then it is placed in
            // the zone set, and only then is the zone set activated. Activating earlier would push
            // a zone that is empty or not yet in the set.
            zoneCOP = createZone((CIMClient) cimomHandle, copZoneService, zoneName, "Default", "SCSI");
            //create a zone in the fabric, returns the object path to the created zone
            if (zoneCOP == null) {
                logger.error("in FabricImpl::createZone, could not create zone, object path was null");
                throw new StorageException(StorageExitCodes.FAILED_TO_CREATE_ZONE + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE, new String[] {" CIMObjectPath was null"}) );
            }
            //create the object instance for the zone
            newZone = new ZoneImpl(this, cimomConnection, zoneCOP);

            CIMInstance ciZone = cimomHandle.getInstance(zoneCOP, false, false, false, null);
            newZone.populateDetails(ciZone);

            //add each port as a member of the new zone
            Port port = null;
            for (int i = 0; i < ports.length; i++ ) {
            	port = ports[i];
            	this.createAndAddZoneMember(cimomHandle, copZoneService, "PermanentAddress", port.getPortWWN(false), zoneCOP);
            	newZone.addMemberToInternalZoneArray(port);
			}
            //add the zone to the zoneSet and activate the zoneSet
            addZoneToZoneSet(cimomHandle, copZoneService, zoneSetCOP, zoneCOP);
            // Local caches are updated only after activation succeeds, so a failure at any earlier
            // step leaves zoneSets and the zone arrays untouched.
            activateZoneSet(cimomHandle, copZoneService, zoneSetCOP);
            //add the zoneSet to the array of known zoneSets
            if (isNewZoneSet)
            addZoneSet(cimomHandle, zoneService);
            
            //add the zone to the array of known zones in the zoneSet
            addZone(newZone);
            
            rtn = true;
        } catch (CIMException ce) {
            rtn = false;
            logger.exception(ce);
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE, new String[] {" got CIMException in createZone: " + ce.getMessage()}) );
        } catch (StorageException se) {
            rtn = false;
            throw se;
        } catch (Exception e1) {
            rtn = false;
            logger.exception(e1);
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE, new String[] {" got Exception in createZone: " + e1.getMessage()}) );
        }
        finally {
            try {
                // Only a session this call opened is closed. Success commits the changes with
                // ENDED; any failure asks for TERMINATE so the staged edits are dropped. The
                // nested finally disconnects even when endZoningSession throws. An exception
                // thrown from endZoningSession here replaces the one already propagating.
                if (sessionStarted) { //only end the session this call started, never another client's
                    if (rtn) {
                    	endZoningSession(cimomHandle, copZoneService, ENDED);
                    }
                    else {
                    	endZoningSession(cimomHandle, copZoneService, TERMINATE);
                    }

                }
            }
            finally {
            	cimomConnection.disconnect();
            }
        }
        return newZone;
    }

	  	/**
	  	 * Deletes the given zone from the fabric
	  	 * @param zone The Zone instance to be deleted from the fabric
	  	 * @throws StorageException
	  	 */
    public void deleteZone(Zone zone) throws StorageException {

        // The zone must be a ZoneImpl; any other Zone implementation fails this cast with
        // ClassCastException.
        ZoneImpl zi = (ZoneImpl) zone;
        logger.finest("in FabricImpl::deleteZone, CIMObjectPath for zone is {0}", new Object[] {zi.getPath().toString() });
        CIMOMHandle cimomHandle;
        boolean zoningSessionActive = true;
        boolean sessionStarted = false;
        //if the fabric has active zoneSet, pick it inactive partner
        ZoneSetImpl derivedZoneSet = findMirrorInactiveZoneSet ();
    	if (derivedZoneSet == null ) {
    		logger.error("in FabricImpl::deleteZone, mirrorInactiveZoneSet is null, cannot find zone set to work on.  Need to activate a zone set on one of the switches in fabric {0} before any active management can be performed", new Object[] {name});
			throw new StorageException(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET) );	    			
    	}
        
  		ZoneService zoneService = derivedZoneSet.getZoneService();
  		CIMObjectPath copZoneService = zoneService.getCopZoneService();
  		derivedZoneSet.getPath();

  		CIMOMConnection cimomConnection = zoneService.getCimomConnection();
  		cimomHandle = cimomConnection.getConnection();
        boolean deleteZoneSet = false;
        //if there is only one zone in the current derived zoneset, delete the zone set as well.
        if (derivedZoneSet.zones != null )
        if ( derivedZoneSet.zones.length < 2 	) {
			deleteZoneSet = true;
			logger.finest("in FabricImpl::deleteZone, number of zones in zone set {0} is {1}", new Object[] { derivedZoneSet.getName(), Integer.toString (derivedZoneSet.zones.length) } );
        }
        
        try {
        	sessionStarted = startZoningSession ( cimomHandle, copZoneService );
        // The zone being deleted is the last one in its zone set, so the zone set is deleted too.
        // The active zone set is deactivated first, and it is not reactivated afterwards.
        if (deleteZoneSet) { //we'll need to temporarily disable the active zoneset to delete the current zoneset
    		ZoneSetImpl activeZoneSet = findActiveZoneSet (); 
    		if (activeZoneSet  != null  ) {
    	        logger.finest("in FabricImpl::deleteZone, inactivating zone set {0}", new Object[] { activeZoneSet.getPath().toString() });
    			activateZoneSet (cimomHandle, copZoneService, activeZoneSet.getPath(), false);
    		}
    		else
    	        logger.error("in FabricImpl::deleteZone, could not get active zone set to deactivate it!");

        }
        
        	try {        			      			

        		CIMObjectPath zoneSetCOP = derivedZoneSet.getPath();
        		if (deleteZoneSet) {
               		cimomHandle.deleteInstance(zi.getPath());
               		cimomHandle.deleteInstance (zoneSetCOP);
               		logger.finest("in FabricImpl::deleteZone, deleted zoneSet {0} and zone {1}", new Object[] {zoneSetCOP, zi.getPath()});
               	}
               	else {
               			// The zone is removed from the inactive mirror, and reactivating the
               			// mirror pushes the change to the fabric.
               			logger.finest("in FabricImpl::deleteZone, deleting zone {0}", new Object[] { zi.getPath().toString() });
               			cimomHandle.deleteInstance(zi.getPath());
               			
               			//re-activate the mirror zoneSet
               			activateZoneSet(cimomHandle, copZoneService, zoneSetCOP);

               	}
        	}
           	catch (CIMException ce) {
               	zoningSessionActive = false;
               	logger.exception(ce);
               	throw new StorageException(StorageExitCodes.FAILED_TO_DELETE_ZONE + "=" + ssutil.getMessage(StorageExitCodes.FAILED_TO_DELETE_ZONE, new String[] {" got CIMException in deleteZone " + zi.getName() + ": " + ce.getMessage()}) );
           	}

        }
        
        catch (StorageException se) {
            zoningSessionActive = false;
        	throw se;
        }
        catch (Exception e1) {
            zoningSessionActive = false;
            logger.error("in FabricImpl::deleteZone(deleteInstance), got Exception");
        	logger.exception (e1);
        	throw new StorageException(StorageExitCodes.FAILED_TO_DELETE_ZONE + "=" + ssutil.getMessage(StorageExitCodes.FAILED_TO_DELETE_ZONE, new String[] {" got Exception deleting zone " +  zi.getName() + ": " + e1.getMessage()}) );
        }
        finally {
            // The cached zone and zone set arrays change only after endZoningSession with ENDED
            // returns, so the local view follows a committed change. If the commit throws, or the
            // session was never started, the caches keep the deleted zone.
            try {
                if (sessionStarted) { //only end the session this call started, never another client's
                    if (zoningSessionActive) {
                    	endZoningSession(cimomHandle, copZoneService, ENDED);
                    	//remove  the zone from the associated zoneSets
                        if (deleteZoneSet) {  //remove  the zoneSet from the associated zoneSets
                           	removeZoneSet(derivedZoneSet);
                        }
                        else
                        	removeZone(zi);
                    }
                    else {
                    	endZoningSession(cimomHandle, copZoneService, TERMINATE);
                    }

                }
            }
            finally {
            	cimomConnection.disconnect();
            }
        }
    }
		
	/**
	 * Returns the first switch-hosted zone service whose system key "name" equals this fabric's
	 * unique name. If none matches, the last service examined is returned rather than null.
	 * zoneServices must be non-null.
	 */
	private ZoneService getNewZoneSetZoneService () {
		ZoneService zoneService = null;
		
		//iterate through all the zoneservice's to find the first on a switch  that matches 
		//the fabric's wwn
		for (int i = 0; i < zoneServices.length; i++) {
			zoneService = zoneServices[i];
        	String type = zoneService.getZoneServiceSystemType();              			
            if (type.equals(ZoneService.SWITCH)) {
            	CIMObjectPath switchCop = zoneService.getCopZoneServiceSystem();
	        	String switchWWN = getCIMPropertyString(switchCop, "name");
	        	if ( getUniqueName().equals ( switchWWN )) {
	                logger.finest("in FabricImpl::getNewZoneSetZoneService, found zoneService for switchWWN that matches fabricWWN");
            		return zoneService;
	        	}
            }
		}
		return zoneService;
    }
		
	/**
	 * Creates a zone set with the configured default name
	 * @param cimomHandle The CIM handle
	 * @param path The CIM object path to the zone service.
	 * @param zoneName the name of the zone that will be added to the ZoneSet
	 * @return CIMObjectPath the CIM object path to ZoneSet.
	 * @throws StorageException
	 */
	private CIMObjectPath createZoneSet(CIMOMHandle cimomHandle, CIMObjectPath path, String zoneName)
    throws StorageException {
		String zoneSetName = StorageConfig.getDefaultZoneSetName ();
		if (zoneSetName == null) {
            logger.error("in FabricImpl::createZoneSet, could not get zoneSetName from property file!");
            throw new StorageException(StorageExitCodes.FAILED_TO_CREATE_ZONE_SET + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET, new String[] {" could not get zoneSetName"}) );
        }
        String argsName[] = {"ZoneSetName"};
        CIMValue argsData[] = { new CIMValue(zoneSetName) };
        Vector arguments = constructArguments(argsName, argsData);
        Vector out_params = new Vector();
        CIMValue rtnVal = null;
        try {
            rtnVal = cimomHandle.invokeMethod(path, "CreateZoneSet", arguments, out_params);
        } 
        catch (CIMException ce) {
            logger.exception(ce);
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET, new String[] {" got CIMException in createZoneSet creating " + zoneSetName + ": " + ce.getMessage()}) );
        }
        if ((rtnVal == null) || (rtnVal.getValue() == null)) {
            logger.error("in FabricImpl::createZoneSet, return value of CreateZoneSet was null when creating zone {0}", new Object[] { zoneSetName });
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET, new String[] {" Return value of CreateZoneSet was null when creating zone " + zoneSetName}) );
        }
		String retVal = rtnVal.getValue().toString();
		// ALREADY_EXISTS counts as success. When creation fails and the configured zone set name
		// equals the zone name, ignoring case, a separate exit code points at the name clash.
		if (! (retVal.equals(SUCCESS)|| retVal.equals(ALREADY_EXISTS) ) ) {
            if (zoneSetName.equalsIgnoreCase(zoneName) ) {
                logger.error("in FabricImpl::createZoneSet, return value of CreateZoneSet was {0}: {1} when creating zoneset {2}; zoneset name cannot be the same as zone name!", new Object[] { retVal, getZoneReturnCodeString(retVal), zoneSetName });
                throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET_SAME_NAME + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET_SAME_NAME, new String[] {" return value of CreateZoneSet for " + zoneSetName + " was " + retVal + ":" + getZoneReturnCodeString(retVal)}) );
            }
            else {
                logger.error("in FabricImpl::createZoneSet, return value of CreateZoneSet was {0}: {1} when creating zoneset {2}", new Object[] { retVal, getZoneReturnCodeString(retVal), zoneSetName });
                throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET, new String[] {" return value of CreateZoneSet for " + zoneSetName + " was " + retVal + ":" + getZoneReturnCodeString(retVal)}));
	        }
        }
		if (retVal.equals(ALREADY_EXISTS))
        		logger.fine("in FabricImpl::createZoneSet, zoneset {0} already exists", new Object[] {zoneSetName} );
		
		// The first output parameter carries the object path of the zone set, even when it already
		// existed.
		CIMValue obj = ((CIMProperty)out_params.get(0)).getValue();
        if (obj == null) {
            logger.error("in FabricImpl::createZoneSet, return value of CreateZoneSet was {0}: {1} when creating zoneset {2}, however no zoneset was returned", new Object[] { retVal, getZoneReturnCodeString(retVal), zoneSetName });
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET, new String[] {" return value of CreateZoneSet was " + retVal + " when creating zoneset " + zoneSetName + " however no zoneset was returned."}) );
        }
        CIMObjectPath zoneSet = (CIMObjectPath)obj.getValue();
        logger.finest("in FabricImpl::createZoneSet, created zone set {0}", new Object[] { zoneSet.toString() });
        return zoneSet;
    }

	private CIMObjectPath createZone(CIMClient cimomHandle, CIMObjectPath path, String zoneName, String zoneType, String zoneSubType) throws StorageException {
        String argsName[] = {"ZoneName", "ZoneType", "ZoneSubType"};
        CIMValue argsData[] = {
                new CIMValue(zoneName),
                new CIMValue(getZoneType(zoneType)),
                new CIMValue(getZoneSubType(zoneSubType))
            };
        Vector arguments = constructArguments(argsName, argsData);
        Vector out_params = new Vector();
        CIMValue retVal = null;
        try {
            retVal = cimomHandle.invokeMethod(path, "CreateZone", arguments, out_params);
        } catch (CIMException ce) {
            logger.exception(ce);
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE, new String[] {" got CIMException in createZone " + zoneName + ": " + ce.getMessage()}) );
        }
        if ((retVal == null) || (retVal.getValue() == null)) {
            logger.error("in createZone, return value of CreateZone was null when creating zone {0}", new Object[] { zoneName });
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE, new String[] {" Return value of CreateZone was null when creating zone " + zoneName}) );
        }
        String s = retVal.getValue().toString();
        // ALREADY_EXISTS is accepted, so an existing zone of the same name is reused and its path
        // is read from the first output parameter.
        if(!s.equals(SUCCESS)){
            if (!s.equals(ALREADY_EXISTS)) {
                logger.error("in createZone, return value of CreateZone was {0}: {1} when creating zone {2}", new Object[] { s, getZoneReturnCodeString(s), zoneName });
                throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE, new String[] {" return value of CreateZone was " + s + " when creating zone " + zoneName}));
            }
            else
                logger.fine("in createZone, zone {0} already exists", new Object[] {zoneName} );
        }
        CIMValue obj = ((CIMProperty)out_params.get(0)).getValue();
        if (obj == null) {
            logger.error("in createZone, return value of CreateZone was {0}: {1} when creating zone {2}, however no zone was returned", new Object[] { s, getZoneReturnCodeString(s), zoneName });
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE, new String[] {" return value of CreateZone was " + s + " when creating zone " + zoneName + " however no zone was returned."}) );
        }
        CIMObjectPath zone = (CIMObjectPath)obj.getValue();
        logger.finest( "in FabricImpl::createZone, created zone {0}", new Object[] { zone.toString() } );
        return zone;
    }

	/**
	 * Adds the given zone to the given ZoneSet
	 * @param cimomHandle
	 * @param zoneSetCOP The object path to ZoneSet
	 * @param zoneCOP The object path to Zone
	 * @throws StorageException
	 */
	private void addZoneToZoneSet(CIMOMHandle cimomHandle, CIMObjectPath zoneService, CIMObjectPath zoneSetCOP, CIMObjectPath zoneCOP)
    throws StorageException {

		logger.finest("in FabricImpl::addZoneToZoneSet, adding zone {0} to zone set {1}", new Object[] { zoneCOP.toString(), zoneSetCOP.toString()});
		logger.finest("in FabricImpl::addZoneToZoneSet, using zoneservice {0} ", new Object[] { zoneService });

		String argsName[] = {"ZoneSet", "Zone"};
		CIMValue argsData[] = {new CIMValue(zoneSetCOP),new CIMValue(zoneCOP)};
		Vector vecArgValues = constructArguments(argsName, argsData);

		try {
			CIMValue cvRtn = cimomHandle.invokeMethod(zoneService, "AddZone", vecArgValues, null);
			if (cvRtn == null || cvRtn.getValue() == null) {
				logger.error("in addZoneToZoneSet, return value of AddZone method is null");
				throw new StorageException(StorageExitCodes.FAILED_TO_ADD_ZONE_TO_ZONE_SET + "=" +
						ssutil.getMessage(StorageExitCodes.FAILED_TO_ADD_ZONE_TO_ZONE_SET, new String[] { " return value of AddZone method is null" }));
			}
			String strRtn = cvRtn.getValue().toString();
			// ALREADY_EXISTS is accepted, so adding a zone already in the zone set is not an
			// error.
			if (!strRtn.equals(SUCCESS)) {  //if it is already in zoneset, it is ok.
				if (strRtn.equals(ALREADY_EXISTS))
					logger.fine("in addZoneToZoneSet, zone {0} already exists", new Object[] {zoneCOP.toString()} );
				else {
					logger.error("in FabricImpl::addZoneToZoneSet, return value of AddZone method is {0} {1}", new Object[] { strRtn, getZoneReturnCodeString(strRtn) });
					throw new StorageException(StorageExitCodes.FAILED_TO_ADD_ZONE_TO_ZONE_SET + "=" +
							ssutil.getMessage(StorageExitCodes.FAILED_TO_ADD_ZONE_TO_ZONE_SET, new String[] { " return value of AddZone method is " + strRtn + " " + getZoneReturnCodeString(strRtn) }));
				}
			}
		} catch (CIMException ce) {
			logger.exception(ce);
			throw new StorageException(StorageExitCodes.FAILED_TO_ADD_ZONE_TO_ZONE_SET + "=" +
					ssutil.getMessage(StorageExitCodes.FAILED_TO_ADD_ZONE_TO_ZONE_SET, new String[] { " got CIMException while adding zone " +
							zoneCOP.toString() + " to zone set: " + ce.getMessage() }));
		}
	}

	/**
	 * Creates a member of the current zone, and add to the indicated zone port info.
	 * @param cimomHandle
	 * @param zoneService The zone service to invoke the method
	 * @param connectivityMemberType The type of connectivity member.
	 * @param connectivityMemberID The Member ID sent by client
	 * @param zoneCOP Object path of the zone in CIM
	 * @return CIMObjectPath the zone membership path
	 * @throws StorageException
	 */
	CIMObjectPath createAndAddZoneMember(CIMOMHandle cimomHandle, CIMObjectPath zoneService, String connectivityMemberType, String connectivityMemberID, CIMObjectPath zoneCOP)
    throws StorageException {
    	
		if (connectivityMemberID == null) {
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
					ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] { "FabricImpl::createAndAddZoneMember:connectivityMemberID" }));
		}
		// Colon-separated WWNs are refused; callers must pass the form produced by makeSimple.
		if (connectivityMemberID.indexOf(":") != -1) {								
			throw new IllegalArgumentException(StorageExitCodes.ILLEGAL_WWN + "=" +
					ssutil.getMessage(StorageExitCodes.ILLEGAL_WWN, new String[] { "FabricImpl::createAndAddZoneMember:connectivityMemberID may not contain :" }));
		}	    

		String argsName[] = {"ConnectivityMemberType", "ConnectivityMemberID", "SystemSpecificCollection"};
		CIMValue argsData[] = {
				new CIMValue(getConnectivityMemberType(connectivityMemberType), new CIMDataType(CIMDataType.UINT16)),
				new CIMValue(connectivityMemberID, new CIMDataType(CIMDataType.STRING)),
				new CIMValue(zoneCOP)
		};
		Vector arguments = constructArguments(argsName, argsData);
		Vector out_params = new Vector();

		CIMValue retVal = null;
		try {
    		retVal = cimomHandle.invokeMethod(zoneService, "CreateZoneMembershipSettingData", arguments, out_params);
        }
    	catch (CIMException ce) {
    		logger.error("in createAndAddZoneMember, got exception while trying to add member {0}", new Object[] { connectivityMemberID });
    		logger.exception(ce);
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_MEMBER + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_MEMBER, new String[] {" got CIMException while creating zone member " + connectivityMemberID + " : " + ce.getMessage()}) );
    	}
    	if ((retVal == null) || (retVal.getValue() == null)) {
    		logger.error("Return value of CreateZoneMembershipSettingData() is null");
    		logger.error("connectivityMemberType=" + connectivityMemberType + ", connectivityMemberID=" + connectivityMemberID + ", zoneCOP=" + zoneCOP);
            throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_MEMBER + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_MEMBER, new String[] {" return value of CreateZoneMembershipSettingData for member " + connectivityMemberID + " was null"}) );
    	}
    	
    	String s = retVal.getValue().toString();
    	// ALREADY_EXISTS is accepted for a member already in the zone.
    	if(!s.equals(SUCCESS)){
    		if (!s.equals(ALREADY_EXISTS)) {
    			logger.error("Return value of CreateZoneMembershipSettingData() is {0}: {1}", new Object[] { s, getZoneReturnCodeString(s) });
    			logger.error("connectivityMemberType=" + connectivityMemberType + ", connectivityMemberID=" + connectivityMemberID + ", zoneCOP=" + zoneCOP);
    			throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_MEMBER + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_MEMBER, new String[] {" return value of CreateZoneMembershipSettingData for member " + connectivityMemberID + " was " + s + ":" + getZoneReturnCodeString(s)}) );
    		}
    		else
    			logger.fine("in createAndAddZoneMember, member {0} already exists in this zone", new Object[] {connectivityMemberID} );
    	}
    	/* if outArguments has 0 length, the member may already have been added. */
    	if ( out_params.size() == 0 ){
            logger.fine("in FabricImpl::createAndAddZoneMember, the output ZoneMember from CreateZoneMembershipSettingData() was empty, possibly has already beed added");    		
            return null;
    	}
    	
    	CIMValue obj = ((CIMProperty)out_params.get(0)).getValue();
    	if (obj == null || obj.getValue() == null ){
            logger.fine("in FabricImpl::createAndAddZoneMember, the output ZoneMember from CreateZoneMembershipSettingData() is null, possibly has already been added");    		
    		return null;
    	}

    	//the object path of ZoneMembershipSettingData is returned here
    	CIMObjectPath zoneMember = (CIMObjectPath)obj.getValue();
        logger.finest("in FabricImpl::createAndAddZoneMember, added zone member {0} to zone {1}", new Object[] { zoneMember.toString(), zoneCOP.toString() });
    	return zoneMember;
    }

    boolean startZoningSession(CIMOMHandle cimomHandle, CIMObjectPath path)
    throws StorageException {

    	if ( cimomHandle == null ) {
    		logger.error("in FabricImpl::startZoningSession, CIMOMHandle for zone service is null!");
    		throw new StorageException(StorageExitCodes.FAILED_TO_START_ZONING_SESSION + "=" +
    				ssutil.getMessage(StorageExitCodes.FAILED_TO_START_ZONING_SESSION, new String[] { " CIMOMHandle for zone service is null" }));
    	}
    	if ( path == null ) {
    		logger.error("in FabricImpl::startZoningSession, CIMObjectPath for zone service is null!");
    		throw new StorageException(StorageExitCodes.FAILED_TO_START_ZONING_SESSION + "=" +
    				ssutil.getMessage(StorageExitCodes.FAILED_TO_START_ZONING_SESSION, new String[] { " CIMObjectPath for zone service is null" }));
    	}

    	String sessionState = null;
    	try {
    		CIMInstance ciZoneService = cimomHandle.getInstance(path, false, false, false, null);
    		CIMValue cv;
    		Object value;
    		cv = ciZoneService.getProperty("SessionState").getValue();
    		value = cv.getValue();
    		sessionState = value.toString();


    		//if the session state is "NotApplicable", this implementation does not support session control.,
    		//just return true so that the next method can be called.
    		if ( sessionState.equalsIgnoreCase(NOTAPPLICABLE)) {
    			logger.fine("in startZoningSession, SessionState for zone service is NOTAPPLICABLE, this CIMOM doesn't support session control");
    			return true;
    		} //end  sessionState



    		// A session can be opened only when SessionState is ENDED and RequestedSessionState is
    		// NOCHANGE. Any other value means another client holds or has requested the zone
    		// service, and this call fails instead of waiting.
    		if ( !sessionState.equalsIgnoreCase(ENDED)) {  //check the session state of the zone service
    			logger.error("in startZoningSession, SessionState for zone service is {0}, service is in use by another client.", new Object[] { sessionState });
    			throw new StorageException(StorageExitCodes.FABRIC_SESSION_IN_USE + "=" +
    					ssutil.getMessage(StorageExitCodes.FABRIC_SESSION_IN_USE, new String[] { " SessionState for zone service is " + sessionState +
    							" service is in use by another client" }));
    		}//end !sessionState


    		CIMValue cvRss = ciZoneService.getProperty("RequestedSessionState").getValue();
    		value = cvRss.getValue();
    		String requestedSessionState = value.toString();

    		if ( !requestedSessionState.equalsIgnoreCase(NOCHANGE)) { //check the requested session state of the zone service
    			logger.error("in startZoningSession, RequestedSessionState for zone service is not NOCHANGE, another client has already requesetd a session.");
    			throw new StorageException(StorageExitCodes.FABRIC_SESSION_IN_USE + "=" +
    					ssutil.getMessage(StorageExitCodes.FABRIC_SESSION_IN_USE, new String[] { " RequestedSessionState for zone service is " + requestedSessionState +
    							" ,another client has " + "already requesetd a session" }));
    		}//end NOCHANGE

    		CIMValue[] argsData = { new CIMValue(new UnsignedInt16(STARTED))};
    		String[] argsName = {"RequestedSessionState"};
    		Vector inArguments = constructArguments(argsName, argsData);
    		Vector   outArguments = new Vector();

    		// The return value of SessionControl is not checked. Whether the session started is
    		// judged only by polling SessionState below.
    		cimomHandle.invokeMethod(path, "SessionControl", inArguments, outArguments);
    		sessionState = "";
    		// Polls SessionState after asking for STARTED. The first pass does not sleep. With the
    		// defaults of 10 tries and 30000 ms, that is at most 10 reads and 9 pauses, about 270
    		// seconds, before giving up.
    		int tries = MAXLOCKTRIES;
    		do {
    			if ( tries < MAXLOCKTRIES ) {
    				try {
    					Thread.sleep (PAUSEBETWEENTRIES);
    				} catch ( InterruptedException e ) {logger.exception(e); Thread.currentThread().interrupt();}
    			}
    			ciZoneService = cimomHandle.getInstance(path, false, false, false, null);
    			CIMProperty cpss = ciZoneService.getProperty("SessionState");
    			CIMValue cvss = cpss.getValue();
    			Object oss = cvss.getValue();
    			sessionState = oss.toString();
    			tries --;
    		}while ( !sessionState.equals(STARTED) && tries != 0 );



    	} catch (CIMException ce) {
    		logger.error("in FabricImpl::startZoningSession, got CIMException");
        logger.exception(ce);

        throw new StorageException(StorageExitCodes.FAILED_TO_START_ZONING_SESSION + "=" +
        		ssutil.getMessage(StorageExitCodes.FAILED_TO_START_ZONING_SESSION, new String[] { " got CIMException: ", ce.getMessage() }));
    	}
    	// The poll ran out of tries without seeing STARTED. The message reports the current
    	// MAXLOCKTRIES and PAUSEBETWEENTRIES, which may have changed since the poll began.
    	if (!sessionState.equals(STARTED)) {
    		logger.error("in startZoningSession, unable to acquire lock on ZoneService, tried {0} times and waited for {1} msecs between tries", new Object[] {Integer.toString(MAXLOCKTRIES), Long.toString(PAUSEBETWEENTRIES)  });
    		throw new StorageException(StorageExitCodes.FAILED_TO_START_ZONING_SESSION + "=" +
    				ssutil.getMessage(StorageExitCodes.FAILED_TO_START_ZONING_SESSION,
    						new String[] { " unable to acquire lock on ZoneService, tried " + MAXLOCKTRIES + " times and waited for " + PAUSEBETWEENTRIES + " msecs between tries" }));	    		
    	}

    	return true;
    }

	String endZoningSession(CIMOMHandle cimomHandle, CIMObjectPath path, String endSessionType)
    throws StorageException {
		
		if (path == null) {
			logger.error("in FabricImpl::endZoningSession, ZoneService CIMObjectPath is null!");
			throw new StorageException(StorageExitCodes.FAILED_TO_END_ZONING_SESSION + "=" +
					ssutil.getMessage(StorageExitCodes.FAILED_TO_END_ZONING_SESSION, new String[] { " CIMObjectPath for zone service is null" }));
		}
		
		CIMInstance ciZoneService = null;
		Object value = null;
		try {
			ciZoneService = cimomHandle.getInstance(path, false, false, false, null);
		} catch (CIMException ce) {
			logger.error("in FabricImpl::endZoningSession, got CIMException getting zoneService");
			logger.exception(ce);
			throw new StorageException(StorageExitCodes.FAILED_TO_END_ZONING_SESSION + "=" +
					ssutil.getMessage(StorageExitCodes.FAILED_TO_END_ZONING_SESSION, new String[] { " got CIMException getting zone service: " + ce.getMessage() }));
		}
		CIMValue cv = ciZoneService.getProperty("SessionState").getValue();
		value = cv.getValue();
		String sessionState = value.toString();


		if ( sessionState.equalsIgnoreCase (NOTAPPLICABLE)) {
			return NOTAPPLICABLE;
		}	

		// endSessionType must be a decimal string that fits UnsignedInt16, such as ENDED or
		// TERMINATE.
		CIMValue[] argsData = { new CIMValue(new UnsignedInt16(endSessionType))};
		String[] argsName = {"RequestedSessionState"};
		Vector<CIMProperty> inArguments = constructArguments(argsName, argsData);
		Vector outArguments = new Vector();
		CIMValue retVal = null;

		try {
			retVal = cimomHandle.invokeMethod(path, "SessionControl", inArguments, outArguments);
		} catch (CIMException ce) {
			logger.error("in endZoningSession, got CIMException calling SessionControl to end or terminate session ({0})", new Object[] {endSessionType});
			logger.exception(ce);
			throw new StorageException(StorageExitCodes.FAILED_TO_END_ZONING_SESSION + "=" +
					ssutil.getMessage(StorageExitCodes.FAILED_TO_END_ZONING_SESSION, new String[] { " got CIMException calling SessionControl to end or terminate session: " + ce.getMessage() }));
		}
		String retCode = retVal.getValue().toString();

		if ( retCode.equals(FABRIC_TOO_BUSY)) {
			logger.error("in endZoningSession, return code of {0}: {1}", new Object[] { retCode, getZoneReturnCodeString(retCode) });
		}

		// NO_TRANSACTION is accepted as well as SUCCESS, so ending a session that staged nothing
		// is not an error. FABRIC_TOO_BUSY is logged above and then still thrown here.
		if (!retCode.equals(SUCCESS) && !retCode.equals(NO_TRANSACTION)) {
			logger.error("in endZoningSession, failed to commit zone changes, return code of {0}: {1}", new Object[] { retCode, getZoneReturnCodeString(retCode)});
			throw new StorageException(StorageExitCodes.FAILED_TO_END_ZONING_SESSION + "=" +
					ssutil.getMessage(StorageExitCodes.FAILED_TO_END_ZONING_SESSION, new String[] { " return code is " + retCode + " " + getZoneReturnCodeString(retCode) }));

		}	
		return retCode;
	}

	void activateZoneSet(CIMOMHandle cimomHandle, CIMObjectPath zoneService, CIMObjectPath zoneSetCOP)
	throws StorageException {
		activateZoneSet ( cimomHandle, zoneService, zoneSetCOP, true );  //we are activating here
	}

		
    void activateZoneSet(CIMOMHandle cimomHandle, CIMObjectPath zoneService, CIMObjectPath zoneSetCOP, boolean activate)
    throws StorageException {
    	String argsName[] = {"ZoneSet", "Activate"};
    	CIMValue argsData[] = {new CIMValue(zoneSetCOP),new CIMValue(new Boolean(activate),new CIMDataType(CIMDataType.BOOLEAN))};
    	Vector arguments = constructArguments(argsName, argsData);
    	CIMValue retValue = null;
    	String strValue = null;
		int tries = MAXLOCKTRIES;
		// Retries only while the fabric answers FABRIC_TOO_BUSY. Tries are counted only for
		// non-null replies. A busy reply on the last try falls through to the failure branch and
		// throws FAILED_TO_ACTIVATE_ZONE_SET. A CIMException or a null reply throws at once
		// without retrying.
		do {
			if (tries < MAXLOCKTRIES) {
				try {
					Thread.sleep(PAUSEBETWEENTRIES);
				} catch (InterruptedException e) {
					logger.exception(e);
					Thread.currentThread().interrupt(); //keep the interrupt: the remaining tries do not wait
				}
			}
			try {
				
				retValue = cimomHandle.invokeMethod(zoneService, "ActivateZoneSet", arguments, null);
			} catch (CIMException ce) {
				logger.error("in FabricImpl::activateZoneSet, got exception calling ActivateZoneSet");
				logger.exception(ce);
				throw new StorageException(StorageExitCodes.FAILED_TO_ACTIVATE_ZONE_SET + "=" + ssutil.getMessage(StorageExitCodes.FAILED_TO_ACTIVATE_ZONE_SET, new String[] {" got CIMException for zone set " + zoneSetCOP.toString() + ": " + ce.getMessage()}));
			}
			if (retValue != null && retValue.getValue() != null) {
				strValue = retValue.getValue().toString();
				tries --; //decrement tries
				logger.finest("in activateZoneSet, retString is {0} {1}", new Object[] { strValue, getZoneReturnCodeString(strValue) });
				if ( strValue.equals(FABRIC_TOO_BUSY) && tries != 0 ) {
					continue;
				}
				else if (!strValue.equals(SUCCESS)) {
					if (strValue.equals(CANNOT_COMMIT_EMPTY_OBJECTS)) {
						logger.error("in activateZoneSet, return code of ActivateZoneSet is {0} {1}", new Object[] { strValue, getZoneReturnCodeString(strValue)});
						throw new StorageException(StorageExitCodes.CANNOT_COMMIT_EMPTY_OBJECTS + "=" +
								ssutil.getMessage(StorageExitCodes.CANNOT_COMMIT_EMPTY_OBJECTS, new String[] {
										" failed to activate zone set + " + zoneSetCOP.toString() +
										", return code of " + strValue + " " + getZoneReturnCodeString(strValue) }));
					}
					//covers here for failure other than active zone set is busy, failure always throws exception here
					logger.error("in activateZoneSet, return code of ActivateZoneSet is {0} {1}", new Object[] { strValue, getZoneReturnCodeString(strValue)});
					throw new StorageException(StorageExitCodes.FAILED_TO_ACTIVATE_ZONE_SET + "=" +
							ssutil.getMessage(StorageExitCodes.FAILED_TO_ACTIVATE_ZONE_SET, new String[] {
									" failed to activate zone set + " + zoneSetCOP.toString() +
									", return code of " + strValue + " " + getZoneReturnCodeString(strValue) }));
				}
				break;
			}
			else {
				logger.error("in FabricImpl::activateZoneSet, return value of ActivateZoneSet is null");
				throw new StorageException(StorageExitCodes.FAILED_TO_ACTIVATE_ZONE_SET + "=" +
						ssutil.getMessage(StorageExitCodes.FAILED_TO_ACTIVATE_ZONE_SET,
								new String[] { " return code from ActivateZoneSet call is null for zone set " + zoneSetCOP.toString() }));
			}
		}while ( !strValue.equals(SUCCESS) && tries != 0 );   //only loop here if we did not get success on activation.
	}

	/**
	 * Find a zone set on the fabric which is candidate to be updated in the fabric levelby searching for 
	 * change in active status  and when found then set the value for the private member 
	 * @param none
	 * @return the found mirror inactive zone set or null (not found)
	 */
	ZoneSetImpl findMirrorInactiveZoneSet() {
		ZoneSetImpl mirrorInactiveZoneSet = null;
		ZoneSetImpl activeZoneSet = findActiveZoneSet (); 
		//get alternate zone set, if there is active zone set
		if ( activeZoneSet != null ) {
	        logger.finest("in FabricImpl::findMirrorInactiveZoneSet, activeZoneSet is {0}", new Object[] {activeZoneSet.toString()});
			mirrorInactiveZoneSet = activeZoneSet.getMirrorInactiveZoneSet();
			if (mirrorInactiveZoneSet == null) {
				// get associated mirror inactive zone set from switch list
				if ( activeZoneSet.getZoneService() == null ) {
					for ( int i = 0; i < zoneSets.length; i++ ) {
						ZoneSetImpl zset = zoneSets[i];
						if( !zset.isActive() && activeZoneSet.isMirror (zset)) {
							mirrorInactiveZoneSet = zset;
							activeZoneSet.setMirrorInactiveZoneSet(mirrorInactiveZoneSet);
				        	logger.finest("in FabricImpl::findMirrorInactiveZoneSet, found and set mirrorInactiveZoneSet from switch");
				        	logger.finest("mirrorInactiveZoneSet is {0}", new Object[] { mirrorInactiveZoneSet.toString() });
				        	logger.finest("mirrorInactiveZoneSet ZoneService is {0}", new Object[] { mirrorInactiveZoneSet.getZoneService().toString() });
							break;
						}
					}
				}
				else {
					//get associated inactive zone set from Fabric
					ZoneSetImpl mirrorInactiveZoneSetFromFabric = findModifiableActiveZoneSet(activeZoneSet);
					if (mirrorInactiveZoneSetFromFabric != null) {
						mirrorInactiveZoneSet = mirrorInactiveZoneSetFromFabric;
						activeZoneSet.setMirrorInactiveZoneSet(mirrorInactiveZoneSet);
			        	logger.finest("in FabricImpl::findMirrorInactiveZoneSet, found and set mirrorInactiveZoneSet from fabric");
			        	logger.finest("in FabricImpl::findMirrorInactiveZoneSet, mirrorInactiveZoneSet is {0}", new Object[] { mirrorInactiveZoneSet.toString() });
					}
					else {
			        	logger.error("in FabricImpl::findMirrorInactiveZoneSet, could not get mirrorInactiveZoneSet that is be associated with fabric!");
					}
				}
			}
		}
	    if ( mirrorInactiveZoneSet != null ) {
        	logger.finest("in FabricImpl::findMirrorInactiveZoneSet, zone set is {0}", new Object[] { mirrorInactiveZoneSet});
	    }
	    else {
        	logger.finest("in FabricImpl::findMirrorInactiveZoneSet, zone set is null");
	    }
		return mirrorInactiveZoneSet;
	}
	
	/**
	 * Find a zone set on the fabric which is active
	 * @param none
	 * @return the found active zone set or null (not found)
	 */
	ZoneSetImpl findActiveZoneSet() {
		ZoneSet zoneSet = null, foundZoneSet = null;
		ZoneSet[] zoneSets = getZoneSets();

		for ( int i = 0; zoneSets != null && i < zoneSets.length;i ++ ) {
			zoneSet = zoneSets[i];
			if ( zoneSet.isActive() ) {
				foundZoneSet = zoneSet;
				break;			
			}
		}
		return (ZoneSetImpl)foundZoneSet;
	}

	/**
	 * Find the mirror zone set to the given active zone set on the fabric
	 * @param zoneSet The active zone set
	 * @return the mirror zone set or null (not found)
	 */
	ZoneSetImpl findModifiableActiveZoneSet(ZoneSet zoneSet) {
		ZoneSet memberSet, foundZoneSet = null;
		//look for an inactive zone set with the same name as the active zone set
		
		if ( zoneSet != null ) {
			String name = zoneSet.getName();
			ZoneSet[] zoneSets = getZoneSets();
			for ( int i = 0; i < zoneSets.length; i++ ) {
				memberSet = zoneSets[i];
				if ( !memberSet.isActive() && memberSet.getName().equals(name) ) {
					foundZoneSet = memberSet;
					break;
				}
			}    			
		}
		if( foundZoneSet == null )
			return null;
		else
			return (ZoneSetImpl) foundZoneSet;
	}

	/**
	 * Add the new zone to the known list of zones in the zone set.
	 * @param newZone The new zone.
	 * @return none
	 */
	private void addZone(ZoneImpl newZone){
		// The same ZoneImpl instance goes into both the active set and its inactive mirror, so the
		// two cached views stay in step.
		ZoneSetImpl as = findActiveZoneSet();   //get active zone set
		ZoneSetImpl pas = findMirrorInactiveZoneSet(); //get the "export" zone set
		if ( as != null )
			as.addZone(newZone);
		if ( pas != null ) //put the zone in here too
			pas.addZone(newZone);
	}

	/**
	 * Remove the given zone from the known list of zones on active and mirror inactive zone sets
	 * @param zone The given zone instance
	 * @return none
	 */
	private void removeZone(ZoneImpl zone){
		ZoneSetImpl as = findActiveZoneSet();   //get active zone set
		ZoneSetImpl pas = findMirrorInactiveZoneSet(); //get the "export" zone set
		if ( as != null )
			as.removeZone(zone); 
		if ( pas != null ) //remove the zone from here too
			pas.removeZone(zone);
	}

	/**
	 * Re-reads the zone sets hosted by the fabric and, for a switch zone service, those hosted by
	 * that switch, and appends them to zoneSets. Only Active and ElementName are fetched.
	 */
	private ZoneSetImpl addZoneSet(CIMOMHandle cimomHandle, ZoneService zoneService)
    throws StorageException, IllegalArgumentException {

		if (cimomHandle == null)
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
					ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] { "FabricImpl::addZoneSet:ch" }));
	    if (zoneService == null)
	    		throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
	    				ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] { "FabricImpl::addZoneSet:zoneService" }));


	    ArrayList<ZoneSetImpl> tmpZoneSets = new ArrayList<ZoneSetImpl>();
	    ZoneSetImpl znSet = null;
	    ZoneSetImpl pForAddingZone = null;  //the mirror inactive zone set
	    boolean withZoneService = false;
	    if (zoneService.getZoneServiceSystemType().equals(ZoneService.SWITCH))
	    	withZoneService = true;
	    try {
	    	//first get the ZoneSets hosted by the fabric
			String[] names =  {"Active", "ElementName"};
			Enumeration<CIMObjectPath> e = cimomHandle.associatorNames ( path, "CIM_HostedCollection", "CIM_ZoneSet", null, null ) ;										
			while ( e != null && e.hasMoreElements()) {
		        CIMObjectPath copZoneSet = e.nextElement();
		        CIMInstance ciZoneSet = cimomHandle.getInstance(copZoneSet, true, false, false, names);

		        logger.finest("in FabricImpl::addZoneSet, new zone set is {0}", new Object[] {copZoneSet.toString() });

	        	znSet = new ZoneSetImpl(copZoneSet);
	        	// With a switch zone service, fabric-hosted sets get no zone service, while the
	        	// switch-hosted sets below get this one and the last of them is returned. With a
	        	// fabric zone service, the last inactive set found is returned.
	        	if ( withZoneService ) {
	        		znSet.populateDetails(ciZoneSet, null);
	                logger.finest("in FabricImpl::addZoneSet, populateDetails for zoneServiceOnSwitch");
				}
	        	else {
	        		znSet.populateDetails(ciZoneSet, zoneService);
		        	if ( !znSet.isActive() ) {  //the mirror inactive zone set is used
		        		pForAddingZone = znSet;
		                logger.finest("in FabricImpl::addZoneSet, populateDetails for zoneServiceOnFabric");
					}
		        }
				tmpZoneSets.add(znSet);
			}
    		if ( withZoneService ) {
	    		CIMObjectPath copSwitch = zoneService.getCopZoneServiceSystem();
				e = cimomHandle.associatorNames ( copSwitch, "CIM_HostedCollection", "CIM_ZoneSet", null, null );
	    			
				while ( e != null && e.hasMoreElements()) {
					CIMObjectPath copZoneSet = e.nextElement();
					logger.finest("in FabricImpl::addZoneSet, new zone set is {0}", new Object[] {copZoneSet.toString() });
					CIMInstance ciZoneSet = cimomHandle.getInstance(copZoneSet, true, false, false, names);
		        	znSet = new ZoneSetImpl(copZoneSet);
		        	znSet.populateDetails(ciZoneSet, zoneService);
					tmpZoneSets.add(znSet);
		        	pForAddingZone = znSet;
	                logger.finest("in FabricImpl::addZoneSet, mirrorInactiveZoneSet is {0}", new Object[] {pForAddingZone.toString()});
				}					
			}    				
	    }

		catch (CIMException ce) {
            logger.error("in FabricImpl::addZoneSet, got CIMException");
			logger.exception(ce);
			throw new StorageException (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET + "=" + ssutil.getMessage (StorageExitCodes.FAILED_TO_CREATE_ZONE_SET, new String[] {" got CIMException in addZoneSet: " + ce.getMessage()}) );
		}
		
		ArrayList<ZoneSetImpl> tmpZoneSetArray = new ArrayList<ZoneSetImpl> ();
		if ( zoneSets != null )
			tmpZoneSetArray.addAll(Arrays.asList(zoneSets));
		tmpZoneSetArray.addAll(tmpZoneSets);
		ZoneSetImpl[] newZoneSets = new ZoneSetImpl[tmpZoneSetArray.size()];
	    zoneSets = tmpZoneSetArray.toArray(newZoneSets);
	    if ( pForAddingZone != null )
        	logger.finest("leaving FabricImpl::addZoneSet, mirrorInactiveZoneSet is {0}", new Object[] {pForAddingZone.toString()});
	    else
        	logger.finest("leaving FabricImpl::addZoneSet, mirrorInactiveZoneSet is null");
	    return pForAddingZone;
	}
	
	/**
	 * Drops both the given zone set and the active zone set from the cache, matching by equals. An
	 * empty result becomes null, which getZones and createZone read as "no zone sets". zoneSets
	 * must be non-null.
	 */
	private void removeZoneSet(ZoneSetImpl zoneSet){
		ArrayList<ZoneSetImpl> tmpZoneSetArray = new ArrayList<ZoneSetImpl> (Arrays.asList(zoneSets));
		tmpZoneSetArray.remove(zoneSet);
		tmpZoneSetArray.remove(findActiveZoneSet()); //get active zone set
		if ( tmpZoneSetArray.isEmpty() )
			zoneSets = null;
		else {
			ZoneSetImpl[] newZoneSets = new ZoneSetImpl[tmpZoneSetArray.size()];
			zoneSets = tmpZoneSetArray.toArray(newZoneSets);
		}
		
	}	

	/**
	 * Pairs names and values by index into CIMProperty method arguments. The assert runs only with
	 * assertions enabled; a length mismatch otherwise fails with an array index error or drops
	 * trailing values.
	 */
	private static Vector constructArguments(String[] names, CIMValue[] values) {
    	assert names.length == values.length;

    	Vector rtn = new Vector(names.length);
    	for (int i = 0; i < names.length; i++) {
    		String name = names[i];
    		CIMValue value = values[i];

    		//every value passed to a method call must carry a type
    		if (value.getType() == null) {
    			throw new IllegalArgumentException(StorageExitCodes.ILLEGAL_ARGUMENT_NO_TYPE + "=" + ssutil.getMessage(StorageExitCodes.ILLEGAL_ARGUMENT_NO_TYPE));
    		}

    		rtn.add(new CIMProperty(name, value));
    	}

    	return rtn;
	}

	/**
	 * Case-insensitive. Any unknown name maps to 0, so a misspelt type is sent rather than
	 * rejected.
	 */
	public UnsignedInt16 getZoneType(String value) {
        UnsignedInt16 type = null;
        if (value.equalsIgnoreCase("Other"))
            type = new UnsignedInt16(1);
        else if (value.equalsIgnoreCase("Default"))
            type = new UnsignedInt16(2);
        else if (value.equalsIgnoreCase("Protocol"))
            type = new UnsignedInt16(3);
        else if (value.equalsIgnoreCase("DMTF Reserved"))
            type = new UnsignedInt16(4);
        else if (value.equalsIgnoreCase("Vendor Reserved"))
            type = new UnsignedInt16(0x8000);
        else
            type = new UnsignedInt16(0);
        return type;
    }

    /**
     * Case-insensitive. Unknown names map to 0. Reserved names here use spaces.
     */
    public UnsignedInt16 getZoneSubType(String value) {
        UnsignedInt16 type = null;
        if (value.equalsIgnoreCase("Other"))
            type = new UnsignedInt16(1);
        else if (value.equalsIgnoreCase("SCSI"))
            type = new UnsignedInt16(2);
        else if (value.equalsIgnoreCase("VI"))
            type = new UnsignedInt16(3);
        else if (value.equalsIgnoreCase("IP"))
            type = new UnsignedInt16(4);
        else if (value.equalsIgnoreCase("DMTF Reserved"))
            type = new UnsignedInt16(5);
        else if (value.equalsIgnoreCase("Vendor Reserved"))
            type = new UnsignedInt16(0x8000);
        else
            type = new UnsignedInt16(0);
        return type;
    }

    /**
     * Case-insensitive. Unknown names map to 0. Reserved names here use underscores, unlike
     * getZoneType and getZoneSubType.
     */
    public static UnsignedInt16 getConnectivityMemberType(String value) {
        UnsignedInt16 type = null;
        if (value.equalsIgnoreCase("Other"))
            type = new UnsignedInt16(1);
        else if (value.equalsIgnoreCase("PermanentAddress"))
            type = new UnsignedInt16(2);
        else if (value.equalsIgnoreCase("NetworkAddress"))
            type = new UnsignedInt16(3);
        else if (value.equalsIgnoreCase("SwitchPortID"))
            type = new UnsignedInt16(4);
        else if (value.equalsIgnoreCase("LogicalPortGroup"))
            type = new UnsignedInt16(5);
        else if (value.equalsIgnoreCase("DMTF_Reserved"))
            type = new UnsignedInt16(6);
        else if (value.equalsIgnoreCase("Vendor_Reserved"))
            type = new UnsignedInt16(0x8000);
        else
            type = new UnsignedInt16(0);
        return type;
    }

	/**
	 * Maps decimal return codes to text for logs. Unknown codes come back unchanged, e.g. "9"
	 * stays "9".
	 */
	private String getZoneReturnCodeString(String intCode) {
        if(intCode.equals(SUCCESS))
            return "Success";
        if(intCode.equals("1"))
            return "Not Supported";
        if(intCode.equals("2"))
            return "Unspecified Error";
        if(intCode.equals("3"))
            return "Timeout";
        if(intCode.equals("4"))
            return "Failed";
        if(intCode.equals("5"))
            return "Invalid Parameter";
        if(intCode.equals("6"))
            return "Access Denied";
        if(intCode.equals("7"))
            return "Not Found";
        if(intCode.equals(ALREADY_EXISTS))
            return "Already Exists";
        if(intCode.equals("32769"))
            return "Empty Object Invalid";
        if(intCode.equals(NO_TRANSACTION))
            return "No Transaction";
        if(intCode.equals("32772"))
            return "Transaction Already On";
        if(intCode.equals(CANNOT_COMMIT_EMPTY_OBJECTS))
            return "Cannot Commit Empty Objects";
        if(intCode.equals("32774"))
            return "ZoneDatabase Is Full";
        if(intCode.equals("32775"))
            return "Too Many Members";
        if(intCode.equals(FABRIC_TOO_BUSY))
            return "Fabric Is Busy";
        else
        	return intCode;

    }//end getZoneReturnCodeString

	
	/**
	 * remove the given character from the given string object.  This is mainly use for removing colon (:)
	 * in a WWN
	 * @param wwn The string that may contain colon (:) inside
	 * @return the string without colon (:)
	 */
	static String removeCharacter ( String wwn , int charToRemove ) {
		// A string without the character is returned as is.
		if ( wwn.indexOf( charToRemove ) == -1 ) {
			return wwn;
		}
		String[] remaining = wwn.split(":");
		StringBuffer noColon = new StringBuffer(100);
		
		for( int i = 0; i < remaining.length;  i ++ ) {
			String ss = remaining[i];
			noColon.append(ss);
		}	
		
		return noColon.toString();
	} //end removeCharacter
	/**
	 * Remove the colons in the given WWN and set it in upper case
	 * @param wwn The original WWN that could contain colons.
	 * @return the WWN in upper case and without colons
	 */
	static String makeSimple ( String wwn ) {
		wwn = removeCharacter ( wwn, ':' );
		wwn = wwn.toUpperCase();
		return wwn;    	
	}
	
	/**
	 * Get the string from the  CIM instance
	 * @param instance The CIM instance
	 * @param name The name of the property to be read from the CIM instance
	 * @return the string value of the given property or empty string if there is no value
	 */
	private String getCIMPropertyString(CIMInstance instance, String name ) {
		// Returns "" when the property is missing, has no value, or is not a string, so callers
		// never get null.
		CIMProperty prop = instance.getProperty(name);
		CIMValue value = null;
		if (prop != null) {
			value = prop.getValue();
			if (value != null ) {
				int type = prop.getType().getType();
				if (type == CIMDataType.STRING ) {
					return value.toString();
				}
			}
		}
		return "";	    	
	}
	
	private String getCIMPropertyString(CIMObjectPath objectPath, String name ) {
		
		CIMValue value = null;
		// Looks only at the key properties of the path and matches the name ignoring case. The
		// first key with that name and a non-null value wins; otherwise "".
		Vector props = objectPath.getKeys();
		CIMProperty property;
		
		Iterator iProps = props.iterator();
		Object oProps = null;
		
		while ( iProps.hasNext() && value == null ) {
			
			oProps = iProps.next();
			if ( oProps == null )
				continue;
			property = (CIMProperty) oProps;
			if ( property == null || property.getName() == null )
				continue;
			if ( property.getName().equalsIgnoreCase(name) ) {
				value = property.getValue();
				if ( value != null)
					return value.toString();
			}
		}
		return "";
	}

	    public String toString() {
	        return "Fabric{name=" + name + ",fname=" + fname + "}";
	    }

	    public String printCIMProperties (CIMObjectPath path ) {
			
	    	StringBuffer buffer = new StringBuffer();
			if ( path != null ) {
				Vector keys = path.getKeys();  //keys are property objects 		
				if ( keys != null ) {
					Iterator keyIter = keys.iterator();			
					//iterate through the keys and append them to the buffer
					while (keyIter.hasNext() ) {
						CIMProperty key = (CIMProperty) keyIter.next();		
						if ( key != null ) {
							buffer.append("Key: " + key.toString());
						}
					}
				}
			}
			return buffer.toString();
	    }//end printCIMProperties
	    
	    private String printZoneSet ( ZoneSetImpl zoneSet ) {
	    	
	    	StringBuffer buffer = new StringBuffer ();
	    	if ( zoneSet != null ){
	    		buffer.append( "ZoneSet path: " + zoneSet.getPath().toString());
	    		Zone[] zones = zoneSet.getZones();
	    		ZoneImpl zni;
	    		// The zone set must have a non-null zones array; null entries are printed as "Null
	    		// zone!".
	    		for (int i = 0; i < zones.length; i ++ ) {
	    			if ( zones[i] == null )
	    				buffer.append("Null zone!");
	    			else {
	    				zni = (ZoneImpl) zones[i];
	    				buffer.append("\n\t" + zni.getPath().toString() );
	    			}
	    		}
	    		
	    	}
	    	return buffer.toString();
	    }//end printZoneSet



}
