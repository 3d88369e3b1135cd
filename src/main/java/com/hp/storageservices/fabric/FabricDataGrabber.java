/*
 * Gathers storage-network topology from a CIM object manager over a CIMOMConnection and keeps it
 * in maps that callers read through getters: fabrics, switches per fabric, ports per switch, zone
 * sets and zone services per fabric, zones per zone set, members per zone, and neighbor addresses
 * per port. populateFabrics and populateFabric check their arguments, record the device namespace,
 * build the fabric list and then run getFabricData. getFabricData fills the maps in a fixed order,
 * because later steps read earlier results and a shared flag that records whether a switch hosts
 * the zone service. The connection is disconnected in a finally block on every exit. Static
 * helpers look up key and property values, convert WWN text between forms, build object paths from
 * instances and render instances as text.
 */
package com.hp.storageservices.fabric;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;
import com.hp.util.ds.HashMapOfSets;
import com.hp.util.ds.TreeMapOfSets;
import com.hp.wbemutil.CIMUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.client.CIMOMHandle;

//////////////////////////////////////////////////////////////////////////////
/**
Collects fabrics, switches, ports, zone sets, zones and zone members from a CIMOM.
The connection is disconnected at the end of every populate call.
*/
public class FabricDataGrabber
{
    ///////////////////////////////////////////////////
    // private static data
    ///////////////////////////////////////////////////
    
    // message lookup
    private static SSUtil ssutil    = new SSUtil();
    
    ///////////////////////////////////////////////////
    // private data
    ///////////////////////////////////////////////////
    private     String      m_deviceNameSpace  = "";

    ///////////////////////////////////////////////////
    // shared data structures
    ///////////////////////////////////////////////////
    private static DebugSubsystem   logger = FabricServices.getLogger();
    
    //////////////////////////////////////////////////////
    private boolean m_switchZoneServiceFound = false;
    
    ///////////////////////////////////////////////////
    // public data
    ///////////////////////////////////////////////////
    boolean activeZonesOnly = false;
    
    /**
     * Each element pairs a fabric's object path with its fetched instance as a
     * CIMObjectPathInstance. The list is replaced on each populate call, and getFabricData reads
     * element 0 when zone sets come from a switch.
     */
    private ArrayList           fabrics             = new ArrayList();

    /**
     * The five maps below hold a set per key, keyed by the parent's CIMInstance: switches, zone
     * sets and zone services by fabric instance, zones by zone-set instance, and ports by switch
     * instance. Children are found again by passing the very instance objects held as values in
     * the parent map, which is how getPortsPerSwitch, getZonesPerZoneSet and getZoneMembersPerZone
     * walk them.
     */
    private HashMapOfSets       switchesByFabric   = new HashMapOfSets();
    private HashMapOfSets       zoneSetsByFabric   = new HashMapOfSets();
    /**
     * Unlike the other maps, this one is never replaced, only added to by getZoneSetsPerFabric and
     * getFabricData, so entries from earlier populate calls on the same object stay in it.
     */
    private HashMapOfSets       zoneServicesByFabric = new HashMapOfSets();
    private HashMapOfSets       zonesByZoneSet        = new HashMapOfSets();
    private HashMapOfSets       portsBySwitch       = new HashMapOfSets();
    
    /**
     * Values are either the FC port instance whose DeviceID equals a membership's
     * ConnectivityMemberID, or a new instance that carries only that 16-character ID as its
     * DeviceID key.
     */
    private HashMapOfSets       zoneMembersByZone    = new HashMapOfSets();
    /**
     * Keyed by a port's address string, with each link stored in both directions. The address is
     * PermanentAddress when a switch zone service was found, otherwise the DeviceID key.
     */
    private TreeMapOfSets neighborWWNs       = new TreeMapOfSets();
    
    /**
     * Maps DeviceID strings to FC port instances. It is empty when FC port enumeration failed,
     * because indexInstancesBy returns an empty map for a null list.
     */
    private HashMap portsByDeviceID = new HashMap();
    
    /**
     * Each getter returns the current field object. A populate call assigns new objects to most of
     * these fields, so a reference taken earlier keeps showing the older data.
     */
    public ArrayList getFabrics( ) { return fabrics; }
  
    public HashMapOfSets getSwitchesByFabric( ) { return switchesByFabric; }
   
    public HashMapOfSets getPortsBySwitch( ) { return portsBySwitch; }
    
    public HashMapOfSets getZoneSetsByFabric( ) { return zoneSetsByFabric; }
    
    public HashMapOfSets getZoneServicesByFabric() {return zoneServicesByFabric;}
    
    public HashMapOfSets getZonesByZoneSet( ) { return zonesByZoneSet; }
    
    public HashMapOfSets getZoneMembersByZone( ) { return zoneMembersByZone; }
    
	public TreeMapOfSets getNeighborWWNs( ) { return neighborWWNs; }
    
    public String getDeviceNameSpace( ) { return m_deviceNameSpace; }
    
    
    //////////////////////////////////////////////////////
    //  populateFabrics
    //
    public void populateFabrics(
        CIMOMConnection     cimomConnection,
        String              deviceNamespace )
    throws StorageException
    {
        // The arguments are checked before the connection is touched. The namespace is stored in
        // m_deviceNameSpace before getFabrics because the fabric, FC port, active connection and
        // endpoint lookups build their object paths from that field.
        try
        {
            // validate input parameters
            if ( cimomConnection == null )
            {
                throw new IllegalArgumentException( StorageExitCodes.NULL_ARGUMENT + "=" + 
                    ssutil.getMessage( StorageExitCodes.NULL_ARGUMENT, 
                    new String [] {"cimomConnection"} ) );
            } // end if cimomConnection == null...
            
            if ( deviceNamespace == null )
            {
                throw new IllegalArgumentException( StorageExitCodes.NULL_ARGUMENT + "=" + 
                    ssutil.getMessage( StorageExitCodes.NULL_ARGUMENT, 
                    new String [] {"deviceNamespace"} ) );
            } // end if deviceNamespace == null...
            
            
            // The handle obtained here is passed down to every CIM call of this populate run,
            // together with the connection object that ZoneService instances are built with.
            CIMOMHandle cimClient = cimomConnection.getConnection();
            
            
            // set the class variable
            m_deviceNameSpace = deviceNamespace;
            
            // An empty fabric list skips getFabricData entirely, so the switch, port, zone and
            // neighbor maps keep whatever an earlier call on this object left in them.
            fabrics = getFabrics( cimClient );
            if (!fabrics.isEmpty())
            	getFabricData( fabrics, cimomConnection, cimClient );
            else
            	logger.fine( "in FabricDataGrabber, fabrics are empty - probably fabrics have already been collected" );

        }
        catch ( StorageException se )
        {
            // Only StorageException is logged here before being rethrown, and other exceptions
            // pass up unlogged. In every case the finally block disconnects, so each populate call
            // needs a connection that has not yet been disconnected.
            logger.exception( se );
            throw se;
        }
        finally
        {
            // close connection
            cimomConnection.disconnect();
        } // end finally
    } // end populateFabrics
    
    /**
     * Works like populateFabrics but keeps at most one fabric. getFabric compares fabricId,
     * ignoring case, with the Name key of each fabric path and stops at the first match. When
     * nothing matches, the list is empty and only a fine-level message is logged, not an error.
     */
    public void populateFabric(
            CIMOMConnection     cimomConnection,
            String              deviceNamespace,
            String				fabricId )
        throws StorageException
        {
            try
            {
                // validate input parameters
                if ( cimomConnection == null )
                {
                    throw new IllegalArgumentException( StorageExitCodes.NULL_ARGUMENT + "=" + 
                        ssutil.getMessage( StorageExitCodes.NULL_ARGUMENT, 
                        new String [] {"cimomConnection"} ) );
                } // end if cimomConnection == null...
                
                if ( deviceNamespace == null )
                {
                    throw new IllegalArgumentException( StorageExitCodes.NULL_ARGUMENT + "=" + 
                        ssutil.getMessage( StorageExitCodes.NULL_ARGUMENT, 
                        new String [] {"deviceNamespace"} ) );
                } // end if deviceNamespace == null...
                
                
                CIMOMHandle cimClient = cimomConnection.getConnection();
                
                
                // set the class variable
                m_deviceNameSpace = deviceNamespace;
                
                // in here, getFabric will get only this fabric
                fabrics = getFabric( cimClient, fabricId );
                if (!fabrics.isEmpty())
                	getFabricData( fabrics, cimomConnection, cimClient );
                else
                	logger.fine( "in FabricDataGrabber::populateFabric, fabric map is empty - probably couldn't find this fabric" );

            }
            catch ( StorageException se )
            {
                // A StorageException from getFabricAdminDomains (the fabric enumeration failed) or
                // from getPortsPerSwitch (no switches) is logged and rethrown, and the finally
                // block still disconnects.
                logger.exception( se );
                throw se;
            }
            finally
            {
                // close connection
                cimomConnection.disconnect();
            } // end finally
        } // end populateFabric

    
    //////////////////////////////////////////////////////
    //  private method getFabricData
    //
    private void getFabricData(
        ArrayList			fabrics,
        CIMOMConnection		cimomConnection,
        CIMOMHandle         cimClient )
    throws StorageException
    {
        // This call must come first because it sets m_switchZoneServiceFound. getZoneSetsPerFabric
        // reads that flag to decide whether each fabric gets its own fabric-hosted ZoneService,
        // and getAllConnections reads it to choose the address property for neighbor keys.
        ZoneService switchZoneService = getSwitchZoneService(cimomConnection, cimClient);
        
        // Zone sets are associated with each fabric here. When the switch route applies, these
        // zone sets carry no ZoneService, and the switch's zone sets are added to the same map
        // just below.
        zoneSetsByFabric = getZoneSetsPerFabric( cimomConnection, cimClient, fabrics );
        
        if (switchZoneService != null) //then the ZoneSets are supported on the switch
        {
            // Only the first fabric in the list gets the switch's zone sets and zone service. With
            // populateFabric that list holds exactly one element whenever this method runs.
            CIMObjectPathInstance copiFabric = (CIMObjectPathInstance) fabrics.get(0);
            CIMInstance ciFabric = copiFabric.getCIMInstance();
            getInactiveZoneSetsFromSwitch(cimClient, ciFabric, switchZoneService, zoneSetsByFabric);
            zoneServicesByFabric.put(ciFabric, switchZoneService);
        }

        // get the switches per Fabric..
        switchesByFabric    = getSwitchesPerFabric( cimClient, fabrics );
        
        // get the ports per Switch
        portsBySwitch = getPortsPerSwitch(cimClient, switchesByFabric );
        
        // allPorts stays null if the FC port enumeration throws. In that case neighborWWNs keeps
        // its previous value, and the DeviceID index below is empty, so only 16-character member
        // IDs become synthetic port instances.
        ArrayList allPorts = null;
        try
        {
            allPorts = getAllFCPorts( cimClient );
            neighborWWNs = getAllConnections( cimClient, allPorts );
        }
        catch ( CIMException ce )
        {
            logger.error( "in FabricDataGrabber::getFabricData, got CIMException while getting neighbor ports" );
            logger.exception( ce ); 
        }
        
        
        // Zones and members are collected only when getPortsPerSwitch returned normally. It throws
        // a StorageException when no switch was found, which ends getFabricData before this point.
        zonesByZoneSet = getZonesPerZoneSet(cimClient, zoneSetsByFabric);
        
        // Indexes by the DeviceID key. getZoneMembersPerZone looks each member's
        // ConnectivityMemberID up here, so the two must be identical text, including letter case
        // and separators.
        portsByDeviceID = indexInstancesBy( allPorts, "DeviceID" );
        
       zoneMembersByZone = getZoneMembersPerZone(cimClient, zonesByZoneSet,portsByDeviceID );
    } // end getFabricData
    
    /**
     * Find the ZoneService on the switch, if there is one.  If there is none, return null.
     * @param cimomConnection
     * @param cimClient
     * @return the ZoneService (including its ZoneServiceSystem, etc for this CIMOM and switch), if one exists, else null.  
     */
    private ZoneService getSwitchZoneService(CIMOMConnection	cimomConnection, CIMOMHandle cimClient)
    {
        // Walks the registered subprofile names and takes the first whose InstanceID contains
        // "Zone Control". It then follows CIM_ElementConformsToProfile to the conforming
        // CIM_ComputerSystem, and the zone service hosted on that system becomes a ZoneService of
        // type SWITCH. It returns null when no such subprofile or system exists.
        Enumeration registeredSubProfiles = null;
        boolean switchZoneServiceFound = false;
        ZoneService zoneService = null;
        
        try
        {
            // The path is built without a namespace argument, unlike the fabric and port
            // enumerations, so this lookup does not use m_deviceNameSpace.
            registeredSubProfiles = cimClient.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredSubProfile"));
            CIMObjectPath subProfile = null;
            
            while (registeredSubProfiles.hasMoreElements()) //look through subProfiles until find the Zone Service subprofile
            {
                subProfile = (CIMObjectPath) registeredSubProfiles.nextElement();
                logger.finest("in getSwitchZoneService, looking at subProfile: {0}", new Object[] {subProfile.toString() });
                Enumeration zoneServiceSystems = null;
                // The path overload of getKeyValue matches the key name ignoring case and skips
                // null keys. A subprofile without an InstanceID key is therefore passed over.
                CIMValue instanceIdValue = FabricDataGrabber.getKeyValue(subProfile, "InstanceID");
                if (instanceIdValue != null)
                {
                    String instanceId = instanceIdValue.toString();
                    // Pattern.matches must match the whole string, so the leading and trailing .*
                    // turn this into a substring test. An InstanceID such as "abc:Zone Control:1"
                    // matches, while one without that exact spelling, spacing and capitalization
                    // does not.
                    if (Pattern.matches(".*Zone Control.*", instanceId))
                    {
                        zoneServiceSystems = cimClient.associatorNames(subProfile, 
                                "CIM_ElementConformsToProfile", "CIM_ComputerSystem", null, null);
                        if (zoneServiceSystems != null && zoneServiceSystems.hasMoreElements())
                        {
                            switchZoneServiceFound = true; //remember this status for later
                            // Only the first conforming system is used. The flag is set even when
                            // getCopZoneService then finds no zone service, in which case the
                            // ZoneService is built with a null service path.
                            CIMObjectPath copSwitch = (CIMObjectPath) zoneServiceSystems.nextElement(); //we want the first one
                            CIMObjectPath copZoneService = getCopZoneService(cimClient, copSwitch);
                            zoneService = new ZoneService(cimomConnection, copSwitch, copZoneService, ZoneService.SWITCH);
                            logger.finest("in getSwitchZoneService, found switch zone service: {0}", new Object[] {String.valueOf(copZoneService)});
                        } //end if found one with ZoneService
                        
                        break; //out of while loop, it's the correct subprofile, whether we found a switch ZoneService or not
                    }
                }
            } // end while....
            
        }
        catch (CIMException ce)
        {
            // A failure in any of these CIM calls ends the search, and any ZoneService built
            // before the failure is still returned.
            logger.error("in getSwitchZoneService, got CIMException getting zoning service from switch" );
            logger.exception( ce );
        }
        
        //save state for later
        m_switchZoneServiceFound = switchZoneServiceFound;
        // The field is written on every path, including after a CIMException, so a value left from
        // an earlier populate call never carries over into this run.
        return zoneService;
    }
    
    
    
    //////////////////////////////////////////////////////
    //  private method getFabrics
    //
    private ArrayList getFabrics(
        CIMOMHandle   cimClient )
    throws StorageException
    {
        // Only getFabricAdminDomains is timed here. Its result is always a list, possibly empty,
        // unless it throws.
        long taskTime = System.currentTimeMillis();
        
        ArrayList fabrics = getFabricAdminDomains( cimClient );
        
        logTime(taskTime, "getFabrics" );
        
        return ( fabrics );
    } // end getFabrics
    
    //////////////////////////////////////////////////////
    //  private method getFabric
    // this gets a single fabric
    private ArrayList getFabric(
        CIMOMHandle   cimClient, String fabricIdWeWant )
    throws StorageException
    {
        long taskTime = System.currentTimeMillis();
        ArrayList fabrics = new ArrayList();
        
        // getFabricAdminDomains either throws or returns a list, possibly empty. An empty list
        // skips the loop, and an empty list is returned.
        ArrayList allFabrics = getFabricAdminDomains( cimClient );
        if (allFabrics != null)
        {
            Iterator fabricIter = allFabrics.iterator();
            while (fabricIter.hasNext())
            {
                CIMObjectPathInstance fabric = (CIMObjectPathInstance) fabricIter.next();
                
                if (fabric != null)
                {
                    CIMObjectPath copFabric = fabric.getCIMObjectPath();
                    // Lower-case "name" works because the path overload of getKeyValue ignores
                    // case. The cast assumes the Name key holds a string.
                    CIMValue nameValue = FabricDataGrabber.getKeyValue(copFabric, "name");
                    if (nameValue != null)
                    {
                        String fabricId = (String) nameValue.getValue();
                        // The comparison ignores case, so "ABCD" matches a fabric named "abcd".
                        // The first match ends the search, so a later fabric with the same name is
                        // never added.
                        if (fabricIdWeWant.equalsIgnoreCase(fabricId))
                        {
                            //this is the one... add it to the list (only ever one in the list)
                            fabrics.add(fabric);
                            logger.finest("in FabricDataGrabber::getFabric, added fabric {0}", new Object[] {fabricId});
                            break; //out of while loop
                        }
                        else
                            logger.fine("in FabricDataGrabber::getFabric, skipping fabric {0}", new Object[] {fabricId});
                    } //end if nameValue != null
                    else
                        logger.error("in FabricDataGrabber::getFabric, couldn't get fabric name from path" );
                
                } //end if fabric != null
                else
                    logger.error("in FabricDataGrabber::getFabric, fabric is null" );
             }//end while.... (through Fabrics returned by CIMOM)
        }//end if allFabrics != null
        else
        {
            logger.warning("in FabricDataGrabber::getFabric, there were no fabrics returned from CIMOM" );
        }
        
        logTime(taskTime, "getFabric" );
        
        return ( fabrics );
    } // end getFabric    
    

    //////////////////////////////////////////////////////
    //  getFabricAdminDomains
    //
    private ArrayList getFabricAdminDomains(
            CIMOMHandle   cimClient )
    throws StorageException
    {   
         // Fabrics are reached through CIM_ContainedDomain association instances rather than by
         // enumerating a fabric class. Each association's PartComponent key holds a fabric path,
         // and that fabric is then fetched with only the listed properties.
         ArrayList fabrics = new ArrayList();
         String[] props = { "CreationClassName",
                 "Name",
                 "ElementName",
                 "Dedicated",
                 "NameFormat",
                 "OperationalStatus",
                 "OtherIdentifyingInfo",
                 "IdentifyingDescriptions" };
         CIMObjectPath copContainedDomain = 
             new CIMObjectPath( "CIM_ContainedDomain", m_deviceNameSpace );
         Enumeration containedDomains = null;
         try {
             // A null property list requests all properties of the association instances, whose
             // PartComponent reference is read next. A failure here is fatal for the whole
             // populate call and becomes a StorageException carrying ERROR_GETTING_FABRIC.
             containedDomains = cimClient.enumerateInstances( 
                     copContainedDomain,
                     false, false, false, false, null );    
             
         } // end try
         catch ( CIMException ce )
         {
             logger.error( "in FabricDataGrabber::getFabricAdminDomains, got CIMException" );
             logger.exception( ce );
             throw new StorageException(StorageExitCodes.ERROR_GETTING_FABRIC + "=" + ssutil.getMessage( StorageExitCodes.ERROR_GETTING_FABRIC, new String [] {" got CIMException getting fabrics: " + ce.getMessage() }));
         }

         
         if( (containedDomains != null) )
         {        
			CIMInstance ciContainedDomain = null;
			while ( (containedDomains.hasMoreElements()))
			{
				CIMObjectPath copFabric = null;
				CIMInstance ciFabric = null;

				// The try covers one association. A failure is logged and that fabric is skipped,
				// so the list keeps only fabrics whose instance was actually fetched.
				try {
					ciContainedDomain = (CIMInstance)containedDomains.nextElement();
					// the fabric path is taken from the PartComponent of the ContainedDomain
					CIMValue fabricPathValue = getKeyValue(ciContainedDomain, "PartComponent");
					if (fabricPathValue != null)
					{
						// The cast assumes that the PartComponent value is a reference. Each
						// fabric is kept as a path-and-instance pair, so later steps have the path
						// for associator calls and the instance for use as a map key.
						copFabric = (CIMObjectPath) fabricPathValue.getValue();
						ciFabric = cimClient.getInstance(copFabric, false, false, false, props);
						fabrics.add(new CIMObjectPathInstance(copFabric, ciFabric));
					} //end if fabricPathValue != null	
					else
						logger.error( "in FabricDataGrabber::getFabricAdminDomains, could not get Fabric because a Name or PartComponent was null for this fabric: {0}", new Object[] {ciContainedDomain.toString()} );
							
				} //end try
				catch ( CIMException ce )
				{
					logger.error( "in FabricDataGrabber::getFabricAdminDomains, got exception for ContainedDomain: {0}", new Object[] {ciContainedDomain.toString()} );
					logger.exception( ce );
				}
			} //end while
         } //end if containedDomains != null
         else
         {
			logger.error( "in FabricDataGrabber::getFabricAdminDomains, could not retrieve any fabrics because containedDomains is null or empty" );              
         }

         
         return( fabrics );
         
    } // end getFabricAdminDomains
    
    //////////////////////////////////////////////////////
    //  getSwitchesPerFabric
    //
    private HashMapOfSets getSwitchesPerFabric(
            CIMOMHandle                        cimClient,
            ArrayList                fabrics )
    {
        // For each fabric, fetches the CIM_ComputerSystem associators reached through
        // CIM_Component. Only systems whose Dedicated array contains 4, 5, 6 or 7 are kept under
        // the fabric instance, after their product details are added. A failure for one fabric or
        // one system is logged and the loop continues, so the map may cover only some fabrics.
        long taskTime = System.currentTimeMillis();
        
        CIMObjectPath               copFabric           = null;
        CIMInstance                 ciFabric            = null;
        
        Enumeration                 eComputerSystems    = null;
        CIMObjectPath               copComputerSystem   = null;
        CIMInstance                 ciComputerSystem    = null;
    
        HashMapOfSets switchMap = new HashMapOfSets();
        
       String[] props = { "CreationClassName",
                "Name",
                "ElementName",
                "Dedicated",
                "NameFormat",
                "OperationalStatus",
                "OtherIdentifyingInfo",
                "IdentifyingDescriptions" };
        
        Iterator fabricIter = fabrics.iterator();
        while ( fabricIter.hasNext() )
        {
            CIMObjectPathInstance copiFabric= (CIMObjectPathInstance) fabricIter.next();
            copFabric = copiFabric.getCIMObjectPath();
            ciFabric = copiFabric.getCIMInstance();
           
            // The enumeration is reset for each fabric, so a failed associator call leaves null
            // and the loop below is skipped instead of reusing the previous fabric's enumeration.
            eComputerSystems = null;

            try {                
                eComputerSystems    =
                    cimClient.associatorNames( copFabric, "CIM_Component", 
                            "CIM_ComputerSystem", null, null );
                if ( (eComputerSystems == null) ||
                        ( !eComputerSystems.hasMoreElements()) )
                {
                         /*this is a nonfatal error, so putting into FINE */
                        logger.fine( "There are no switches for fabric {0}; continue checking remaining fabrics for switches...", new Object[] {copFabric.toString()} );
                }
                
            }
            catch ( CIMException ce )
            {
                logger.error( "Error retrieving switches from fabric {0}; continue checking remaining fabrics for switches...", new Object[] {copFabric.toString()} );
                logger.exception( ce );
            }
            
            // Each switch has its own try, so one unreadable system does not stop the remaining
            // systems of this fabric.
            while ( ( eComputerSystems != null ) &&
                    ( eComputerSystems.hasMoreElements() ))
            {
                try
                {
                    copComputerSystem = 
                        (CIMObjectPath)eComputerSystems.nextElement();
                    ciComputerSystem = 
                        cimClient.getInstance( copComputerSystem,
                        false, false, false, props );
                    
                    //only add the computersystem if it's the right type (4, 5, 6, 7)
                    Vector values = (Vector) CIMUtil.getValue(ciComputerSystem, "Dedicated");
                    Iterator itrVals = values.iterator();
                    while (itrVals.hasNext())
                    {
                        int ded = ((UnsignedInt16) itrVals.next()).intValue();
                        if (ded == 4 || ded == 5 || ded == 6 || ded == 7)
                        {
                            addProductInfo(cimClient, copComputerSystem, ciComputerSystem );
                            CIMObjectPathInstance poComputerSystem = new CIMObjectPathInstance(copComputerSystem, ciComputerSystem);
                            switchMap.put( ciFabric, poComputerSystem );
                        }//end if (ded == 4...)
                    }
                    
                }
                catch ( CIMException ce )
                {
                    logger.error( "in getSwitchesPerFabric, got CIMException while collecting switch {0}", new Object[] {copComputerSystem.toString()} );
                    logger.exception( ce );
                } // end catch...

            } // end while...

        } // end while...
    
        logTime(taskTime, "getSwitchesPerFabric" );
        
        return( switchMap );

    } // end getSwitchesPerFabric
    
    //////////////////////////////////////////////////////
    //  getPortsPerSwitch
    //
    /**
     * @param cimClient 
     * @param switchesByFabric
     * @return the ports of each switch, keyed by switch instance
     * @throws StorageException if there are no switches
     */
    private HashMapOfSets getPortsPerSwitch(
            CIMOMHandle            cimClient,
            HashMapOfSets        switchesByFabric )
    throws StorageException
    {
        // Walks the fabric keys, then each fabric's switch set. For each switch it follows
        // CIM_SystemDevice with result role PartComponent to CIM_NetworkPort paths and fetches
        // each port with the listed properties. Ports are keyed by switch instance, so switches
        // from all fabrics share one map. A null or empty switch map is fatal here, unlike in the
        // zone steps.
        long taskTime = System.currentTimeMillis();
        
        CIMObjectPath copSwitch     = null;

        String[] props  = { "PermanentAddress",
                "NetworkAddresses",
                "PortNumber",
                "EnabledState",
                "Speed",
                "MaxSpeed",
                "PortType" };

        CIMInstance                 ciPort      = null;
        CIMObjectPath               copPort     = null;
        CIMObjectPathInstance       poSwitch    = null;
        CIMObjectPathInstance       poPort      = null;
        
        CIMInstance                 ciFabric    = null;
        CIMInstance                 ciSwitch    = null;

        HashMapOfSets portsBySwitch = new HashMapOfSets();
        
        // Both the empty map and a null key iterator end in the same StorageException with
        // ERROR_GETTING_PORT, which reaches the populate caller.
        if ( (switchesByFabric != null) &&
             (! switchesByFabric.isEmpty( )) )
        {
            Iterator ciFabrics = switchesByFabric.keyIterator( );
            if ( ciFabrics == null )
            {
                logger.error( "Cannot retrieve switch ports because there are no keys in map" );
                throw new StorageException( StorageExitCodes.ERROR_GETTING_PORT + "=" + 
                     ssutil.getMessage( StorageExitCodes.ERROR_GETTING_PORT,
                            new String[] {" there are no switches in fabrics"} ) );
            } // end if ( ciFabrics == null...
            
            while ( ciFabrics.hasNext( ))
            {
                ciFabric = (CIMInstance)ciFabrics.next( );
                // Null keys and missing switch sets are logged and skipped rather than ending the
                // walk.
                if ( ciFabric == null )
                {
                    logger.error( "in getPortObjectsBySwitchPath, got null fabricId from key" );
                    continue;
                } // end if ciFabric == null
        
                // get the Switches for this Fabric
                Iterator copiSwitches = switchesByFabric.getIterator( ciFabric );
                if ( copiSwitches == null )
                {
                    logger.error( "in getPortObjectsBySwitchPath, got null switches set" );
                    continue;
                } // end if copiSwitches == null
               while ( copiSwitches.hasNext( ))
               {
                    // The try covers a whole switch. A CIMException on any of its ports stops that
                    // switch's remaining ports, keeps those already added, and moves on to the
                    // next switch.
                    try
                    {
                        
                        poSwitch    = 
                            (CIMObjectPathInstance)copiSwitches.next( );
                        copSwitch   = poSwitch.getCIMObjectPath( );
                        ciSwitch    = poSwitch.getCIMInstance( );
                        
                        
                        // create the enumeration of the switch's network ports
                        Enumeration copPorts = cimClient.associatorNames(
                                copSwitch, "CIM_SystemDevice", 
                                "CIM_NetworkPort", null, "PartComponent");
                        
                        // Null port paths and null instances are skipped silently, so a switch can
                        // end up with fewer ports than its associators listed.
                        while(( copPorts != null ) &&
                                ( copPorts.hasMoreElements( )))
                        {
                            copPort = (CIMObjectPath)copPorts.nextElement( );
                            if (copPort != null)
                            {
                                ciPort = cimClient.getInstance( copPort, false, false, false, props );
                                if (ciPort != null)
                                {
                                    poPort = new CIMObjectPathInstance( copPort, ciPort );
                                    portsBySwitch.put( ciSwitch, poPort );
                                } //end if (ciPort != null)
                            }//end if (copPort != null)
                            
                        } //end while ...(through copPorts)
                    }
                    catch ( CIMException ce )
                    {
                        logger.error( "Error retrieving Ports from this Switch. Continue checking remaining Switches for Ports..." );
                        logger.exception( ce );
                    } // end catch...
               } // end while( copiSwitches...

            } // end while....

        
        } // end if ( switchesByFabric != null...
        else
        {
            logger.error( "Cannot retrieve switch ports because there are no switches in fabrics" );
            throw new StorageException( StorageExitCodes.ERROR_GETTING_PORT + "=" + 
                 ssutil.getMessage( StorageExitCodes.ERROR_GETTING_PORT,
                        new String[] {" there are no switches in fabrics"} ) );
        } // end else...

        logTime(taskTime, "getPortsPerSwitch" );
        return ( portsBySwitch );
 
    } // end getPortsPerSwitch
    
    //////////////////////////////////////////////////////
    //  getZoneSetsPerFabric
    //
    private HashMapOfSets getZoneSetsPerFabric(
            CIMOMConnection cimomConnection,
            CIMOMHandle cimClient,
            ArrayList    fabrics )
    {
        // For each fabric, fetches the CIM_ZoneSet associators reached through
        // CIM_HostedCollection, reading only Active and ElementName. Each zone set is stored under
        // the fabric instance together with that fabric's ZoneService. When a switch zone service
        // was found, no per-fabric service is built and the zone sets carry null, because
        // getFabricData registers the switch service instead.
        long taskTime = System.currentTimeMillis();
        
        Enumeration copZoneSets = null;
        CIMInstance ciZoneSet = null;
        
        HashMapOfSets zoneSetMap = new HashMapOfSets();
        
        String[] props = { "Active",
                "ElementName" };        
        
        Iterator fabricIter = fabrics.iterator();
        while ( fabricIter.hasNext() )
        {
            CIMObjectPathInstance copiFabric = (CIMObjectPathInstance) fabricIter.next();
            CIMObjectPath copFabric = copiFabric.getCIMObjectPath();
            CIMInstance ciFabric = copiFabric.getCIMInstance();
            ZoneService zoneService = null;
            
            // getCopZoneService may return null. The ZoneService is still built and registered in
            // that case, holding a null service path.
            if (!m_switchZoneServiceFound) //this is the normal case, the ZoneService is found on the Fabric
            {            
               //remember the zoneService for this fabric
                CIMObjectPath copZoneService = getCopZoneService(cimClient, copFabric);
                zoneService = new ZoneService(cimomConnection, copFabric, copZoneService, ZoneService.FABRIC);
                zoneServicesByFabric.put( ciFabric, zoneService ); 
            }
            
            try 
            {                
                copZoneSets = cimClient.associatorNames( copFabric, "CIM_HostedCollection",
                        "CIM_ZoneSet", null, null );
                // The true flag asks for local properties only, as the existing comment notes.
                // Each zone set is kept with the ZoneService chosen above, so callers can reach
                // the service from the zone set entry.
                while ( ( copZoneSets != null  ) &&
                        ( copZoneSets.hasMoreElements() ) )
                {
                    CIMObjectPath copZoneSet = (CIMObjectPath) copZoneSets.nextElement();
                    // local properties only
                    ciZoneSet =       cimClient.getInstance( copZoneSet, true, false, false, props );
                    CIMObjectPathInstance copiZoneSet = new CIMObjectPathInstance(copZoneSet, ciZoneSet, zoneService);
                    zoneSetMap.put( ciFabric, copiZoneSet );
                }
            }
            catch ( CIMException ce )
            {
                // A failure while walking one fabric's zone sets keeps those already added and
                // moves on to the next fabric.
                logger.error( "Error retrieving zone sets from fabric {0}; continue checking remaining fabrics for zone sets...", new Object[] {copFabric.toString()} );
                logger.exception( ce );
            }
        }

        logTime(taskTime, "getZoneSetsPerFabric" );

        return( zoneSetMap );
    } // end getZoneSetsPerFabric
    
    
    /**
     * Because the ZoneSet is colocated with the ZoneService on the switch, 
     * we can use the ZoneService that has already been discovered to discover the ZoneSets on the switch.
     * @param cimClient
     * @param ciFabric
     * @param zoneService
     * @param zoneSetMap
     */
    
    private void getInactiveZoneSetsFromSwitch(CIMOMHandle cimClient, CIMInstance ciFabric,
    		ZoneService zoneService, HashMapOfSets zoneSetMap)
    {
        // Lists the CIM_ZoneSet paths hosted by the system that owns the zone service. Each one,
        // with the switch ZoneService attached, is added to the caller's map under the given
        // fabric, alongside the entries getZoneSetsPerFabric already put there. If the enumeration
        // fails, nothing is added. If one zone set fails, only that one is skipped.
        long taskTime = System.currentTimeMillis();
        
        Enumeration copZoneSets = null;
        CIMInstance ciZoneSet = null;
                
        String[] props = { "Active",
                "ElementName" };        
        
        CIMObjectPath copSwitch = zoneService.getCopZoneServiceSystem();
        logger.finest("in getInactiveZoneSetsFromSwitch, copSwitch is {0}", new Object[] {copSwitch.toString()}	);
        
        try {
       
        	copZoneSets = cimClient.associatorNames( copSwitch, "CIM_HostedCollection",
                        "CIM_ZoneSet", null, null );
        } 
    	catch ( CIMException ce )
    	{
    		logger.error( "in getInactiveZoneSetsFromSwitch, got CIMExeception getting ZoneSet paths, have to quit" );
    		logger.exception( ce );            
    		return;
        }
        
        CIMObjectPath copZoneSet = null;
        // The map is updated in place rather than returned, so the caller's zoneSetsByFabric
        // already holds these entries when getZonesPerZoneSet runs.
        while ( ( copZoneSets != null  ) &&
                ( copZoneSets.hasMoreElements() ) )
        {
        	copZoneSet = (CIMObjectPath) copZoneSets.nextElement();
        	try
        	{
                    // local properties only
                    ciZoneSet = cimClient.getInstance(copZoneSet, true, false, false, props);
                    logger.finest( "in getInactiveZoneSetsFromSwitch, adding CIMObjectPathInstance *{0}* for switch *{1}* with ZoneService *{2}*", new Object[] {copZoneSet.toString(), copSwitch.toString(), zoneService.toString()} );
                    CIMObjectPathInstance copiZoneSet = new CIMObjectPathInstance(copZoneSet, ciZoneSet, zoneService);
                    zoneSetMap.put(ciFabric, copiZoneSet);
        	}
        	catch ( CIMException ce )
        	{
                    /* the ZoneSet is just skipped */
                    logger.error( "in getInactiveZoneSetsFromSwitch, got CIMExeception getting ZoneSet instance, this zoneset will not be added");
                    logger.exception( ce );
        	}

        }
            
        logTime(taskTime, "getInactiveZoneSetsFromSwitch" );
        return;
    }

    
    //////////////////////////////////////////////////////
    //  getZonesPerZoneSet
    //
    private HashMapOfSets getZonesPerZoneSet(
            CIMOMHandle cimClient,
            HashMapOfSets pZoneSetsByFabric )
    throws StorageException
    {
        // Zones are found by following CIM_MemberOfCollection from each zone set to CIM_Zone and
        // fetching Active and ElementName. They are keyed by zone-set instance, so zone sets from
        // different fabrics share one map. A null key iterator throws a StorageException, but a
        // null or empty input map only logs and returns an empty map.
        long taskTime = System.currentTimeMillis();

        CIMObjectPath   copZoneSet      = null;
        String[] props = { "Active",
                "ElementName" };         
        CIMObjectPath   copZone         = null;
        CIMInstance     ciZone          = null;

        CIMObjectPathInstance       poZoneSet   = null;
        CIMObjectPathInstance       poZone      = null;
       
        CIMInstance                 ciFabric    = null;
        CIMInstance                 ciZoneSet   = null;        
       
        HashMapOfSets zoneMap = new HashMapOfSets();

    
        if ( ( pZoneSetsByFabric != null ) &&
             ( !pZoneSetsByFabric.isEmpty() )
            )
        {
            Iterator ciFabrics = pZoneSetsByFabric.keyIterator( );
            if ( ciFabrics == null )
            {
                logger.error( "Cannot retrieve zones because there are no keys in map" );
                throw new StorageException( StorageExitCodes.ERROR_GETTING_ZONE + "=" + 
                    ssutil.getMessage( StorageExitCodes.ERROR_GETTING_ZONE,
                           new String[] {" there are no zone sets in fabrics"} ) );                
                
            } // end if ( ciFabrics == null...
            
            while ( ciFabrics.hasNext( ))
            {
                ciFabric = (CIMInstance)ciFabrics.next( );
                if ( ciFabric == null )
                {
                    logger.error( "in getZonesPerZoneSet, got null fabric key" );
                    continue;
                } // end if ciFabric == null
                
                // get the Zone Sets for this Fabric
                Iterator oZoneSets = pZoneSetsByFabric.getIterator( ciFabric );
                if ( oZoneSets == null )
                {
                    logger.error( "in getZonesPerZoneSet, got null zone set" );
                    continue;
                } // end if oZoneSets == null
               while ( oZoneSets.hasNext( ))
               {
                   // One zone set's failure keeps the zones already added for it and continues
                   // with the next zone set.
                   try
                    {
                       
                        poZoneSet    = (CIMObjectPathInstance)oZoneSets.next( );
                        copZoneSet   = poZoneSet.getCIMObjectPath( );
                        ciZoneSet    = poZoneSet.getCIMInstance( );
                        
                        // create the enumeration of Zones per ZoneSet
                        Enumeration pZones = cimClient.associatorNames(copZoneSet, 
                        		"CIM_MemberOfCollection" , 
                                "CIM_Zone", null, null );
                        while(( pZones != null ) &&
                                ( pZones.hasMoreElements( )))
                        {
                            copZone = (CIMObjectPath)pZones.nextElement( );
                            if (copZone != null)
                            {
                                ciZone = 
                                   cimClient.getInstance( copZone, false, false, false, props );
                                if (ciZone != null)
                                {
                                    poZone = new CIMObjectPathInstance(copZone, ciZone);
                                    // The key is the zone-set instance taken from the fabric map,
                                    // which getZoneMembersPerZone later uses as a key to find the
                                    // zones again.
                                    zoneMap.put( ciZoneSet, poZone );
                                } //end if (ciZone != null)
                                
                            } // end if copZone != null...

                        } // end while( pZones...
                    } // end try
                    catch ( CIMException ce )
                    {
                        logger.error( "Error retrieving zones from this zone set; continue checking remaining zone sets for zones..." );
                        logger.exception( ce );
                    }
                    
                } // end while ( oZoneSets....
            } // end while...ciFabrics)
            
        } // end if (pZoneSetsByFabric != null...
        else
        {
            logger.error( "Cannot retrieve zones because there are no zone sets in fabrics" );
            
        } // end else...


        logTime(taskTime, "getZonesPerZoneSet" );
        
        return ( zoneMap );
    } // end getZonesPerZoneSet

 
    //////////////////////////////////////////////////////
    //  getZoneMembersPerZone
    //
    private HashMapOfSets getZoneMembersPerZone(
            CIMOMHandle cimClient,
            HashMapOfSets pZonesByZoneSet,
            HashMap portsByDeviceID )
    {
        // For every zone, follows CIM_ElementSettingData to CIM_ZoneMembershipSettingData and
        // reads each membership's ConnectivityMemberID. A match in portsByDeviceID adds that port
        // instance under the zone. A miss adds a DeviceID-only instance when the ID is 16
        // characters long, and any other miss is dropped. No input condition here throws: problems
        // are logged, and an empty or partial map is returned.
        long taskTime = System.currentTimeMillis();

        CIMObjectPath   pZone           = null; 
        Enumeration     pMemberships    = null; // ZoneSetting Data
        CIMObjectPath   pMembership     = null;
        CIMInstance     oMembership     = null;

        CIMObjectPathInstance       poZone      = null;
       
        CIMInstance                 ciZoneSet   = null;  
        CIMInstance                 oZone       = null;        
       
        HashMapOfSets memberMap = new HashMapOfSets();
    
        if ( ( pZonesByZoneSet != null ) &&
             ( !pZonesByZoneSet.isEmpty() )
            )
        {
            // A null key iterator is only logged here. The else branch then holds the whole walk,
            // so the method still returns the empty map.
            Iterator oZoneSets = pZonesByZoneSet.keyIterator( );
            if ( oZoneSets == null )
            {
                logger.error( "Cannot retrieve zones because there are no keys in map" );
            } // end if ( oZoneSets == null...
            else
            {
            while ( oZoneSets.hasNext( ))
            {
                ciZoneSet = (CIMInstance)oZoneSets.next( );
                if ( ciZoneSet == null )
                {
                    logger.error( "in getZonesPerZoneSet, got null zoneSet from key" );
                    continue;
                } // end if ciZoneSet == null
                
                // get the Zones for this Zone Set
                Iterator oZones = pZonesByZoneSet.getIterator( ciZoneSet );
                if ( oZones == null )
                {
                    logger.error( "in getZoneMembersPerZone, got null zone" );
                    continue;
                } // end if oZones == null
               while ( oZones.hasNext( ))
               {
                   try
                    {
                       
                        poZone    = (CIMObjectPathInstance)oZones.next( );
                        pZone   = poZone.getCIMObjectPath( );
                        oZone    = poZone.getCIMInstance( );
                        
                        // create the enumeration of Zone Memberships per Zone
                        pMemberships = cimClient.associatorNames(pZone, 
                        		"CIM_ElementSettingData" , 
                        		"CIM_ZoneMembershipSettingData", null, null );
                        
                        String[] props = {"InstanceID","ConnectivityMemberType","ConnectivityMemberID" };
                        // Only three properties are requested, and ConnectivityMemberID is the
                        // only one read, as text.
                        while(( pMemberships != null ) &&
                              ( pMemberships.hasMoreElements( )))
                        {
                            pMembership = (CIMObjectPath)pMemberships.nextElement( );
                            if (pMembership != null)
                            {

                                oMembership = cimClient.getInstance( pMembership, false, false, false,
                                        props );

                                if ( oMembership != null )
                                {
                                	String portWWN = oMembership.getProperty("ConnectivityMemberID").getValue().toString();
                                	CIMInstance ciPort = (CIMInstance) portsByDeviceID.get( portWWN );
                                	
                                	// The lookup is an exact string match. A 16-character miss
                                	// such as "0123456789ABCDEF" becomes a synthetic port, while
                                	// "01:23:45:67:89:AB:CD:EF" (23 characters) is dropped.
                                	if ( ciPort == null )
                                	{
                                        // could be a nickname, rather than a WWN, which was returned.  
                                        // only WWNs are handled.
                                		if (portWWN.length() == 16)
                                		{
                                                    /*
                                                     * The member is a WWN but no port was found for it.
                                                     * Add a new port instance that carries only the WWN as its DeviceID key.
                                                     */
                                    		CIMInstance newPort = new CIMInstance();
                                    		Vector instProps = new Vector();
                                    		CIMProperty prop = new CIMProperty( "DeviceID",
                                                                new CIMValue(portWWN , new CIMDataType( CIMDataType.STRING )));
                                    		instProps.add( prop );
                                    		newPort.setKeys( instProps );
                                    		// The synthetic instance has no class name and no
                                    		// properties other than the DeviceID key, so code
                                    		// reading zoneMembersByZone sees only that key for
                                    		// such members.
                                    		memberMap.put( oZone, newPort );
                                		}
                                	}
                                	else {
                                		memberMap.put( oZone, ciPort );
                                	}

                                 } // end if oMembership != null

                            } // end if pMembership...
                            
                        } // end while ( pMemberships ....
                    } // end try
                    catch ( CIMException ce )
                    {
                        // One zone's failure keeps the members already added for it and moves on
                        // to the next zone.
                        logger.error( "Error retrieving members from this zone. Continue checking remaining zones for members" );
                        logger.exception( ce );
                    }
                    
                } // end while ( oZones...
            } // end while...ZoneSets)
            } // end else...
            
        } // end if (pZonesByZoneSet != null...
        else
        {
            logger.error( "Cannot retrieve zone members because there are no zones" );
            
        } // end else...


        logTime(taskTime, "getZonesMembersPerZone" );
        
        return ( memberMap );
    } // end getZoneMembersPerZone

    
    /**
     * Enumerates CIM_FCPort instances in the device namespace with the listed properties and
     * returns them in enumeration order. A CIMException goes to the caller, where getFabricData
     * logs it and leaves the neighbor data unchanged.
     */
    private ArrayList getAllFCPorts( CIMOMHandle cimClient )
    throws CIMException
	{
	    ArrayList ports = new ArrayList( );
	    String[] props = { "PermanentAddress",
	            "NetworkAddresses",
	            "PortNumber",
	            "EnabledState",
	            "Speed",
	            "MaxSpeed",
	            "PortType" };
	    
	    // enumerate all FC port instances
	    Enumeration fcPorts = cimClient.enumerateInstances( 
	            new CIMObjectPath( "CIM_FCPort", m_deviceNameSpace ), 
	            false, true, false, false,props);

	    while ( fcPorts.hasMoreElements( ))
	    {
	       ports.add( fcPorts.nextElement( ) );
	    } // end while( fcPorts.hasMoreElements( ))..

	    return( ports );
	}

    /**
     * Works out which port is physically linked to which. It maps protocol-endpoint names to
     * ports, resolves CIM_ActiveConnection endpoint pairs into port pairs, and returns a map from
     * each port's address string to its neighbor's address string. A CIMException from any lookup
     * goes to the caller.
     */
    private TreeMapOfSets 
	getAllConnections( CIMOMHandle cimClient, ArrayList allPorts)
	throws CIMException
	{

	    // Maps a port instance to one partner. A port linked to more than one other port keeps
	    // only the partner put last.
	    Map connections = new HashMap();
	    // Maps each protocol-endpoint Name to the port that implements it. The loop below also
	    // adds entries for endpoints reached through a connection, so the map grows as links are
	    // found.
	    HashMap portByPE = getPortsByPE(cimClient, allPorts);
	    ArrayList allActiveConnections = getAllActiveConnections(cimClient);

	    boolean done = false;
	    // The scan starts at the end of the list and moves backwards. A connection whose
	    // Antecedent endpoint is known is handled and removed, and the scan restarts at the new
	    // end, because that step may make skipped connections resolvable. Passing index 0 with
	    // nothing resolved ends the loop and leaves the rest unlinked.
	    int idx = allActiveConnections.size() -1;

	   // repeatedly link active connections whose antecedent endpoint maps to a known port
	   while (allActiveConnections.size() > 0 && ! done)
	   {
	       CIMInstance ac = (CIMInstance)allActiveConnections.get(idx);
	       CIMObjectPath cant = new CIMObjectPath();
	       // Antecedent and Dependent are references stored as keys. Their string form is parsed
	       // back into paths so that each endpoint's Name key can be read.
	       cant.parse( FabricDataGrabber.
	                getKeyValue( ac, "Antecedent").
	                getValue().toString());
	       String ant = FabricDataGrabber.getKeyValue( cant, "Name" ).
	               getValue().toString(); 

	       CIMObjectPath cdep = new CIMObjectPath();
	       cdep.parse( FabricDataGrabber.
	                getKeyValue( ac, "Dependent" ).
	                getValue().toString() );
	       String dep = FabricDataGrabber.getKeyValue( cdep, "Name").
	               getValue().toString(); 
	       
	       // Example: port P1 has endpoint a, port P2 has endpoint d, and the connections are
	       // [a-b, b-d]. b-d is skipped because b is unknown. a-b maps b to P1 and is removed,
	       // then the restart finds b-d with both ends known, so P1 and P2 are linked both ways. A
	       // connection is resolved only once its Antecedent becomes known.
	       if (portByPE.containsKey(ant))
	       {
	           if (portByPE.containsKey(dep))
	           {
	               CIMInstance portA = (CIMInstance)portByPE.get(ant);
	               CIMInstance portB = (CIMInstance)portByPE.get(dep);
	               connections.put(portA, portB);
	               connections.put(portB, portA);
	           }
	           else
	           {
	               // The unknown Dependent endpoint is treated as belonging to the Antecedent's
	               // port, so a chain of intermediate endpoints collapses onto the port at its
	               // start.
	               portByPE.put(dep, portByPE.get(ant));
	           }

	           allActiveConnections.remove(idx);
	           idx = allActiveConnections.size() -1;
	       }
	       else
	       {
	           if (--idx < 0)
	           {
	               done = true;
	               logger.finest("Could not link these last few ports {0}", new Object[] {allActiveConnections.toString()});
	           }
	       }
	   }
	   
	   // Converts the instance-to-instance links into address strings and stores each pair in both
	   // directions: ports with addresses X and Y give X to Y and Y to X. The con set only drives
	   // a diagnostic message when a port shows up as a partner more than once.
	   TreeMapOfSets sorted = new TreeMapOfSets();
	   HashSet con = new HashSet();

	   for (Iterator i = connections.keySet().iterator(); i.hasNext(); )
	   {
	       CIMInstance a = (CIMInstance)i.next();
	       CIMInstance b = (CIMInstance)connections.get(a);

	       if (con.contains(b))
	       {
	           logger.finest("Did we just experience loop mode?");
	           logger.finest("\n==>a: {0} \n==>b: {1}", new Object[] {a.toString(), b.toString()});
	       }

	       String sa;
	       String sb;
	       // With a switch-hosted zone service, ports are keyed by PermanentAddress, read from the
	       // ordinary properties. Otherwise they are keyed by the DeviceID key, so the key format
	       // of the neighbor map depends on how zoning was found.
	       if (m_switchZoneServiceFound)
	       {
		       sa = getPropertyValue(a, "PermanentAddress").getValue().toString();
		       sb = getPropertyValue(b, "PermanentAddress").getValue().toString();
	       } else {
		       sa = getKeyValue(a, "DeviceID").getValue().toString();
		       sb = getKeyValue(b, "DeviceID").getValue().toString();
	       }
	       sorted.put( sa, sb); 
	       sorted.put( sb, sa); 
	       con.add(b);
	   }
	   
	   return sorted;

	}

	/**
	 * The Antecedent and Dependent keys of these instances are what getAllConnections reads.
	 */
	private ArrayList getAllActiveConnections( CIMOMHandle
	    cimClient ) throws CIMException
		{
	    return getAll( cimClient, "CIM_ActiveConnection");

		}

	/**
	 * Returns every instance of the class in the device namespace, with all properties because the
	 * property list is null. A CIMException goes to the caller.
	 */
	private ArrayList getAll( CIMOMHandle cimClient, String classname )
	    throws CIMException
		{

	    ArrayList rtn = new ArrayList();
	    Enumeration e = cimClient.enumerateInstances(new CIMObjectPath(classname, m_deviceNameSpace), false, false, false, false, null);
	    while (e.hasMoreElements())
	    {
	        CIMInstance ci = (CIMInstance)e.nextElement();
	        rtn.add( ci ) ;
	    }

	    return rtn;

		}
    
	
    /**
     * For each port, builds a path from the instance and fetches the CIM_ProtocolEndpoint
     * associators reached through CIM_DeviceSAPImplementation. Each endpoint's trimmed Name maps
     * to the port, so several names may point to one port, and a name shared by two ports keeps
     * the later one. A null or empty list only logs and returns an empty map.
     */
    private HashMap getPortsByPE( CIMOMHandle cimClient, ArrayList ports )
    throws CIMException
	    {

	    HashMap portMap = new HashMap();
	    if ( ports != null && ports.size( ) > 0)
	    {
	        for ( Iterator i = ports.iterator( ); i.hasNext( ); )
	        {
	            CIMInstance ciPort = (CIMInstance)i.next( );
	            // The path is built from the instance's class name and key properties in the
	            // device namespace, not taken from the CIMOM.
	            CIMObjectPath coPort =
	                getObjPathFromInstance( ciPort, m_deviceNameSpace );

	            // get the protocol endpoints for this port
	            Enumeration ePe =
	                cimClient.associators( coPort, 
	                        "CIM_DeviceSAPImplementation" ,
	                        "CIM_ProtocolEndpoint", null, null, false, false, null );

	            while ( ePe.hasMoreElements( ) )
	            {
	                CIMInstance ciPe = (CIMInstance)ePe.nextElement( );

	                String name = null;
	                try
	                {
	                    name = ciPe.getProperty("Name").getValue( ).toString( ).trim( );
	                }
	                catch (Exception e) 
	                {
	                    logger.error("in FabricDataGrabber::getPortsByPE, got exception getting port {0}", new Object[] {coPort.toString()});
	                    logger.exception(e);
	                }

	                portMap.put( name, ciPort );

	            } // end while...ePe.hasMoreElements())

	        } // end for ( Iterator i...

	    } // end if ( ports != null ...
	    else
	    {
	        logger.error( "in FabricDataGrabber::getPortsByPE, no ports in ArrayList!" );
	        
	    } // end else...

	    return( portMap );

	    }
    
    /**
     * Returns the first CIM_ZoneService reached through CIM_HostedService from the given system,
     * either a switch or a fabric. It returns null when the call fails or finds nothing. A second
     * service is only logged, and the first is still returned.
     */
    private CIMObjectPath getCopZoneService(CIMOMHandle cimClient, CIMObjectPath copSystem)
    //in other words, either a switch or a Fabric
    {
        CIMObjectPath copZoneService = null;
        Enumeration zoneServices = null;
        
        try
        {
            zoneServices = cimClient.associatorNames(copSystem, "CIM_HostedService", "CIM_ZoneService", null, null);
        }
        catch (CIMException ce)
        {
            logger.error( "!!!in FabricDataGrabber::getZoneService, got CIMException getting zone service, will not be able to do any active management on system {0}", new Object[] {copSystem.toString()});

        }
        if (zoneServices != null && zoneServices.hasMoreElements())
        {
        	copZoneService   = (CIMObjectPath)zoneServices.nextElement(); //first time, get the only element
        	if (zoneServices.hasMoreElements()) {
	        	//only one ZoneService per ZoneServiceSystem is expected
                logger.error( "in getZoneService, system {0} has more than one zone service; illegal condition", new Object[] {copSystem.toString()} );            
            }
        } //end if zoneServices != null
        else {
            logger.error( "!!!in FabricDataGrabber::getZoneService, could not get zone service, will not be able to do any active management on system {0}", new Object[] {copSystem.toString()});
        }
        return copZoneService;
    }

	// copies Manufacturer, Model and PartNumber from the switch's physical package
	// into the switch instance
	protected void addProductInfo( CIMOMHandle        cimClient, 
	          CIMObjectPath      copSwitch,
	          CIMInstance    ciSwitch )
	                                     
	{
	    // Takes the first CIM_PhysicalPackage reached through CIM_ComputerSystemPackage and
	    // fetches it with all properties. If none is found or a call fails, the switch gets no
	    // product details and only errors are logged.
	    CIMInstance ciProduct = null;
	    CIMInstance ciPhysicalPackage = null;
	    CIMObjectPath copProduct = null;
	    
	    try {
	         Enumeration eComputerSystemPackage =         
	             cimClient.associatorNames( copSwitch,
	                    "CIM_ComputerSystemPackage",
	                    "CIM_PhysicalPackage",
	                    null, null );
	         if ( eComputerSystemPackage.hasMoreElements() )
             {
                //get the PhysicalPackage associated with the System, first one
                CIMObjectPath copPhysicalPackage = (CIMObjectPath)eComputerSystemPackage.nextElement();
                ciPhysicalPackage = cimClient.getInstance(copPhysicalPackage, false, false, false, null);
             }
             else
             {
            	 logger.error( "Can't find PhysicalPackage association from switch" );
             }
    }
    catch ( CIMException ce )
    {
        logger.error( "Exception retrieving Product information for switch." );
        logger.exception( ce );
    } // end catch....
	   
    // Manufacturer, Model and PartNumber are each appended only if the package has that property,
    // because addProperty ignores null.
    if (ciPhysicalPackage != null) //then add the properties to the switch instance
    {
    	Vector switchProps = ciSwitch.getProperties();
        addProperty( switchProps,  ciPhysicalPackage.getProperty( "Manufacturer" ) );
        addProperty( switchProps,  ciPhysicalPackage.getProperty( "Model" ) );
        addProperty( switchProps,  ciPhysicalPackage.getProperty( "PartNumber" ) );
        
    } //end if ciPhysicalPackage != null
    else {
    	logger.error( "in FabricDataGrabber::getSwitchesPerFabric, could not get product info (Manufacturer, Model, PartNumber)" );
    }
	    
	} // end addProductInfo
	
	/**
	 * Appends a clone, so the switch's list holds its own copy rather than the package's property
	 * object. A null property is skipped, and the same Vector is returned.
	 */
	private Vector addProperty( Vector properties, CIMProperty property )
	{
	    if(( property != null ) )
	        properties.add( (property.clone()) );
	   
	    return( properties );
	}
        

	/**
	 * Maps each instance's key value for attrib, read as a String with an exact-case name match,
	 * to that instance. A later instance with the same value replaces the earlier one, and a null
	 * list yields an empty map.
	 */
	private HashMap indexInstancesBy( ArrayList instances, String attrib )
	  {
	    HashMap rtn = new HashMap();
	    if ( instances == null )
	    {
	        return rtn;
	    }

	    for( Iterator i = instances.iterator(); i.hasNext(); )
	    { 
	      CIMInstance cimInstance = (CIMInstance) i.next();
	      CIMValue v = FabricDataGrabber.getKeyValue( cimInstance, attrib ); 
	        String s = (String) v.getValue();
	      rtn.put( s, cimInstance );
	    }
	    
	    return rtn;
	  }

	  /**
	   * Searches all properties, not just keys, for an exact-case name match and returns the first
	   * non-null value found, or null. getAllConnections uses it for PermanentAddress, which it
	   * reads from the ordinary properties.
	   */
	  static CIMValue getPropertyValue(CIMInstance cimInstance, String attrib )
	    {
		CIMValue v = null;
                CIMProperty property = null;
		
		Vector props = cimInstance.getProperties();
		for (Iterator iProps = props.iterator(); iProps.hasNext() && v == null; )
		{
			   property = (CIMProperty)iProps.next();
			   if (property.getName().equals( attrib ))
			   {
				v = property.getValue();
			   }
		}
		
		return v;
	    }

	 /**
	  * Searches only the instance's key-value pairs, comparing names with exact case, and returns
	  * the first non-null value or null.
	  */
	 static CIMValue getKeyValue(CIMInstance cimInstance, String attrib )
	    {
		CIMValue v = null;
                CIMProperty property = null;
		
		Vector props = cimInstance.getKeyValuePairs();
		for (Iterator iProps = props.iterator(); iProps.hasNext() && v == null; )
		{
			   property = (CIMProperty)iProps.next();
			   if (property.getName().equals( attrib ))
			   {
				v = property.getValue();
			   }
		}
		
		return v;
	    }

	 /**
	  * Path version of getKeyValue. The name comparison ignores case, and null entries and names
	  * are skipped, so callers such as getFabric may pass "name" for a key called Name.
	  */
	 static CIMValue getKeyValue(CIMObjectPath cimObjectPath, String attrib )
	    {
		CIMValue v = null;
                CIMProperty property = null;
		
		Vector props = cimObjectPath.getKeys();
		for (Iterator iProps = props.iterator(); iProps.hasNext() && v == null; )
		{
                    Object oProps = iProps.next();
                    if ( oProps == null )
                        continue;
                    
			   property = (CIMProperty)oProps;
			   if (( property != null ) && 
                                ( property.getName() != null ) &&
                               (property.getName().equalsIgnoreCase( attrib )))
			   {
				v = property.getValue();
			   }
		}
		
		return v;
	    }	  

	  /**
	   * Uppercases the input and deletes every colon, and the result must be exactly 16 characters
	   * or an IllegalArgumentException is thrown. For example, "01:23:45:67:89:ab:cd:ef" becomes
	   * "0123456789ABCDEF". Only colons are removed, so "0123-4567-89AB-CDEF" stays 19 characters
	   * long and is rejected.
	   */
	  public static String collapseWWN(
	          String inWWN )
	  throws IllegalArgumentException
	  {

	          final int WWN_LENGTH=16;
	          StringBuffer outWWN = new StringBuffer(inWWN.toUpperCase());
	          int removeIndex = 0;
	          while ((removeIndex = outWWN.indexOf(":")) >= 0){
	                  outWWN.deleteCharAt(removeIndex);
	          }

	          if (outWWN.length() != WWN_LENGTH) {
	                  throw new IllegalArgumentException(StorageExitCodes.ILLEGAL_WWN + "=" + 
	                          ssutil.getMessage( StorageExitCodes.ILLEGAL_WWN, new String[] {"inWWN"}));
	          }

	          return outWWN.toString();
	  }

	  /**
	   * Takes the 16-character collapsed form and inserts a separator chosen by the first
	   * character of inSeparator. A colon, which is also used for null, goes after every 2
	   * characters, and a dash after every 4; any other first character throws. With a colon,
	   * "0123456789ABCDEF" becomes "01:23:45:67:89:AB:CD:EF".
	   */
	  public static String expandWWN(
	          String inWWN,
	          String inSeparator )
	  throws IllegalArgumentException
	  {

	          final int WWN_LENGTH=16;

	          /*
	           * inWWN must be in collapsed format (16 characters).
	           */
	          if (inWWN.length() != WWN_LENGTH) {
	                  throw new IllegalArgumentException(StorageExitCodes.ILLEGAL_WWN + "=" + 
	                           ssutil.getMessage( StorageExitCodes.ILLEGAL_WWN, new String[] {"inWWN"}));
	          }



	          StringBuffer outWWN = new StringBuffer(inWWN.toUpperCase());

	          int expandedLength = 0;
	          int seplen = 0;
	          int sepinsert = 0;


	          char sepchar;

	          if (null == inSeparator ||
	                  ':' == inSeparator.charAt(0)) {

	                  sepchar = ':';
	                  // Colon form: 16 characters plus 16/2 - 1 = 7 separators gives 23, so
	                  // sepinsert is 7 insertions, one after each 2-character pair.
	                  expandedLength = WWN_LENGTH + WWN_LENGTH/2 - 1; 
	                  seplen = 2;
	                  sepinsert = WWN_LENGTH/seplen - 1;

	          } else if (inSeparator.charAt(0) == '-') {
	                  sepchar = '-';
	                  // Dash form: 16 + 16/4 - 1 = 19 characters, with 3 separators after each
	                  // group of 4, as in "0123-4567-89AB-CDEF".
	                  expandedLength = WWN_LENGTH + WWN_LENGTH/4 - 1; 
	                  seplen = 4;
	                  sepinsert = WWN_LENGTH/seplen - 1;
	          } else {

	                  /*
	                   * invalid separator
	                   */
	                  throw new IllegalArgumentException(StorageExitCodes.ILLEGAL_WWN + "=" + 

	                          ssutil.getMessage( StorageExitCodes.ILLEGAL_WWN, 
	                                  new String[] {"inWWN"}));
	          }

	          int j = 0;
	      // j advances by seplen, then by one more to step over the separator just inserted. For
	      // the colon form the inserts land at indexes 2, 5, 8, 11, 14, 17 and 20, and for the
	      // dash form at 4, 9 and 14.
	      for( int i = 0 ; i < sepinsert; i++)
	      {
	           j = j + seplen;
	           outWWN.insert( j, sepchar );
	           j++;
	      }

	      if (outWWN.length() != expandedLength) {
	                  throw new IllegalArgumentException(StorageExitCodes.ILLEGAL_WWN + "=" + 

	                          ssutil.getMessage( StorageExitCodes.ILLEGAL_WWN, new String[] {"inWWN"}));
	          }

	          return outWWN.toString();
	  }

	  /**
	   * Builds a path in the given namespace from the instance's class name and the key list from
	   * getInstanceIds, which falls back to ordinary properties when the instance has no keys.
	   */
	  public static CIMObjectPath getObjPathFromInstance( CIMInstance o, String nameSpace )
      {
          //method variables
          String className = o.getClassName( );
          CIMObjectPath p; 

          //set the class name
          p = new CIMObjectPath( className, nameSpace );

          //set the key values
          p.setKeys( getInstanceIds( o ));

          //Return the resulting new path
          return( p );
      }

      private static Vector getInstanceIds( CIMInstance inst )
      {
          //method variables
          Vector idProps = null;
          Vector props = null;

          //get the key properties of the instance
          idProps = inst.getKeyValuePairs( );
          // With no key pairs, every property that has a name and a non-null value is appended to
          // the empty key list instead. Array-typed properties have their type changed to the
          // matching simple type on the property object itself, and those with no simple type are
          // left out.
          if ( (idProps == null) || idProps.isEmpty( ) )
          {
	          // use the properties if there are no key value pairs
	          props = inst.getProperties( );
	          if ( props == null )
	          {
	              return( idProps );
	          }

	          for ( Iterator propsItr = props.iterator( ); propsItr.hasNext( ); )
	          {
	              CIMProperty prop = (CIMProperty)propsItr.next( );
	              if ( prop == null )
	              {
	                  continue;
	              }

	              if ( prop.getName( ) == null )
	              {
	                  continue;
	              }

	              CIMValue cvVal = prop.getValue( );
	              if ( cvVal == null )
	                  continue;
	              else
	              {
	                  if ( cvVal.getValue( ) == null )
	                      continue;
	              } // end else...

	            // array types are converted to their simple type
	            CIMDataType type = prop.getType( );
	            if ( (type != null) && type.isArrayType( ))
	            {
	                int intType = type.getType( );
	                int simpleType = CIMDataType.findSimpleType( intType );
	                if ( simpleType == CIMDataType.INVALID )
	                {
	                        logger.finest( "CIMDataType is CIMDataType.INVALID, skipping this property" );
	                        continue;
	                } // end if simpleType == CIMDataType.INVALID...
	                
	                CIMDataType simpleDataType = CIMDataType.getPredefinedType( simpleType );
	                prop.setType( simpleDataType );
	            } // end if type is an array type..

	            idProps.add( prop );
	        } // end for(Iterator propsItr...

	    } // end if ((idProps == null) || idProps.isEmpty( ))

            
            return( idProps );
	}


	/**
	 * Manual test entry. It replaces the shared logger, then runs populateFabrics twice with one
	 * grabber against two CIMOM connections, taking the host from the cimom.host system property
	 * and falling back to a default when it is unset. An exception in the first run is printed and
	 * logged, and the second run still proceeds and replaces the grabber's maps.
	 */
	public static void main(String[] args) 
	{
		FabricDataGrabber grabber = new FabricDataGrabber();

		logger = new DebugSubsystem(FabricDataGrabber.class) ;
		CIMOMConnection cimomConnection = null;
		
		try {
			String ip = System.getProperty("cimom.host", "203.0.113.10");
			int connectionPort = 5988;
			String connectionUsername = "Administrator";
			String connectionPassword = "<PASSWORD>";
			String connectionNamespace = "interop";
			boolean isEncrypted = false;
			
			cimomConnection = new CIMOMConnection(ip, connectionPort, 
							connectionUsername, 
					 	     connectionPassword, 
						     connectionNamespace, isEncrypted);
			
			// The second argument is the device namespace used for the fabric, port and connection
			// lookups. It is separate from the namespace given to CIMOMConnection.
			grabber.populateFabrics(cimomConnection, "root/Brocade1");
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.finest("Got exception in main");
			logger.exception(e);
		}

		try {
			String ip = System.getProperty("cimom.host", "203.0.113.20");
			int connectionPort = 5988;
			String connectionUsername = "admin";
			String connectionPassword = "<PASSWORD>";
			String connectionNamespace = "root/switch";
			boolean isEncrypted = false;
			
			
			cimomConnection = new CIMOMConnection(ip, connectionPort, 
							connectionUsername, 
					 	     connectionPassword, 
						     connectionNamespace, isEncrypted);
			
			grabber.populateFabrics(cimomConnection, "root/switch");
			
		} catch (Exception e) {
			logger.finest("Got exception in main");
			logger.exception(e);
		}
		
	}
	//////////////////////////////////////////////////////
	public static void printInstances( ArrayList alInstances)	
	{

	    // A null list returns at once. Each element is cast to CIMInstance and passed to
	    // printInstance, and an exception for one element is logged before moving on to the next.
	    if ( alInstances == null )
	    {
	        return;
	    }

	    CIMInstance inst = null;
	    for ( Iterator itr = alInstances.iterator( ); 
	          itr != null && itr.hasNext( ); )
	    {
	        try
	        {
	            inst = ( CIMInstance)itr.next( );
				printInstance(inst);
	            
	        }
	        catch ( Exception e )
	        {
	            logger.error( "Error while printing an instance" );
	            logger.exception( e );
	        } // end catch ....

	    } // end for Iterator

	}


	public static String printInstance(CIMInstance inst)
	{
	    // Builds a text block with the class name, the key-value pairs, and then every property as
	    // name=value with isKey and type. A property with a null value gets a "returned null"
	    // line, and null entries in the property list are gathered and appended after all the
	    // others.
	    StringBuffer buffer = new StringBuffer();
	    StringBuffer nullProps = new StringBuffer();

	    
	    buffer.append( "\nPrinting CIMInstance" );      
	    buffer.append( "\n  ClassName: " + inst.getClassName( ) );
	    
	    Vector props = inst.getKeyValuePairs( ); 
	    if ( props.isEmpty( ))
	    {
	      buffer.append( "\n  NO KeyValuePairs returned." );
	    }
	    else
	    {	    	
	        buffer.append( "\n  KeyValuePairs returned:" );
	        for (Iterator itr = props.iterator(); itr.hasNext(); )
	        {
	            buffer.append( "\n    " + itr.next().toString() );
	        } // end for Iterator

	    } // end else
	    
	        props = inst.getProperties( );

	    if ( props.isEmpty( ))
	    {
	        buffer.append( "\n  Instance's property list is null\n" );
	    }
	    else
	    {
	        Iterator propsItr = props.iterator( );
	        buffer.append( "\n\n  Instance's Properties:" );                
	        while ( propsItr.hasNext( ))
	        {
	            // Null entries are collected in nullProps rather than written inline, so they
	            // appear together after the regular properties.
	            CIMProperty prop = (CIMProperty)propsItr.next( );
	            if ( prop == null )
	            {
	                nullProps.append( "\n  null property" );
	                continue;
	            } 

	            String prpName = prop.getName( );
	            if ( prpName == null )
	            {
	                prpName = "";
	            } // end if ( prpName...

	            String isKey = Boolean.toString( prop.isKey( ) );

	            CIMValue cvVal = prop.getValue( );
	            if ( cvVal == null )
	            {
	                buffer.append( "\n  " + prpName + " returned null" ); 
	                continue;

	            }

	            String sType = cvVal.getType( ).toString( );
	            if ( sType == null )
	            {
	                sType = "null";
	            }

	            String sVal = cvVal.getValue( ).toString( );
	            if ( sVal == null )
	            {
	                sVal = "null";
	            } // end if
	            

	                buffer.append( "\n  " + prpName + "=" + sVal +
	                        ", isKey=" + isKey + ", Type=" + sType );
			        
		} // end while ( propsItr...


		// append the null properties, if any
		buffer.append( nullProps.toString( ) );
	    }
		
		
		
	    return buffer.toString();
	}

	//////////////////////////////////////////////////////
	private void logTime(long taskTime, String methodName)
	{
	    // taskTime arrives as the start time in milliseconds and is reused for the elapsed time.
	    // For example, a start of 1000 and a current time of 1250 logs 250 ms at finest level.
	    taskTime = System.currentTimeMillis()-taskTime;
	    
	    
	    logger.finest( "-->in FabricDataGrabber, method {0} took {1} ms", new Object[] {methodName, Long.toString(taskTime)} );

	}

		///////////////////////////////////////////////
	    //test fixture
	    public void dumpData( )
	    {
    
	    	// Prints the maps left by the last populate call to standard output, starting with the
	    	// fabric paths. It uses the no-argument getters, so nothing is fetched from the CIMOM
	    	// here.
	    	ArrayList fabrics = getFabrics( );
	    	System.out.println( "\n===============================================");
	    	System.out.println( "Found " + fabrics.size() +
	    			" Fabrics from CIMOM" );
	        System.out.println( "===============================================" );
	    	Iterator itr = fabrics.iterator( );
	        while ( itr != null && itr.hasNext( ))
	        {
	        	CIMObjectPathInstance fabric = (CIMObjectPathInstance) itr.next( );
	        	System.out.println( fabric.getCIMObjectPath( ).toString( ) );
	        } // end while (itr..
	        
	    	HashMapOfSets switches = getSwitchesByFabric(); 
	        System.out.println( "\n===============================================");
	        System.out.println( "HashMapOfSets switchesByFabric" );       
	        System.out.println( "===============================================" );
	        switches.debugPrint( );
	        
	        HashMapOfSets zoneSets = getZoneSetsByFabric( );   
	        System.out.println( "\n===============================================");
	        System.out.println( " HashMapOfSets zoneSetsByFabric" );       
	        System.out.println( "===============================================" );
	        zoneSets.debugPrint( );
	        
	        HashMapOfSets zones = getZonesByZoneSet( );    
	        System.out.println( "\n===============================================");
	        System.out.println( " HashMapOfSets zonesByZoneSet" );       
	        System.out.println( "===============================================" );
	        zones.debugPrint( );
	        
	        HashMapOfSets zoneMembers = getZoneMembersByZone( );
	        System.out.println( "\n===============================================");
	        System.out.println( "HashMapOfSets zoneMembersByZone" );
	        System.out.println( "===============================================" );

	        zoneMembers.debugPrint();
	        
	        HashMapOfSets swPorts  = getPortsBySwitch( );
	        System.out.println( "\n===============================================");
	        System.out.println( "HashMapOfSets PortsBySwitch" );
	        System.out.println( "===============================================" );

	        swPorts.debugPrint();

	    }
    
} // end class FabricDataGrabber
