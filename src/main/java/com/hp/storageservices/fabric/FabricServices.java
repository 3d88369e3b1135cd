/*
 * Builds an in-memory tree of fabrics, switches, ports, zone sets and zones from CIMOM data. Each
 * populate call opens a CIMOMConnection from the stored credentials and has a FabricDataGrabber
 * run the queries. It then walks the grabber's instance-keyed maps from each fabric down to zone
 * members, creating the Impl objects. Ports are shared through a WWN-keyed map, where PortDumbImpl
 * placeholders stand in until a real port instance replaces them. When a switch-type zone service
 * is present, zone sets from previously discovered fabrics are merged in.
 */
package com.hp.storageservices.fabric;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.array.CIMOMCredentials;
import com.hp.util.ds.HashMapOfSets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

/**
 * Factory and container for fabric, switch, zone set, zone, and
 * port objects.  Fabric objects are populated from the top down,
 * not from the port object up.
 */
public class FabricServices
{
    /**
     * Stays null until populate sees at least one fabric, so getFabrics can return null; a later
     * populate that finds fabrics replaces the array.
     */
    private Fabric[] fabrics = null;
    private CIMClient ch;

    /**
     * Recreated by each populate call and handed to every ZoneImpl, so zones built by one call
     * keep that call's connection.
     */
    private CIMOMConnection cc = null;

    /**
     * Holds the query results; populate and every getPort variant read its maps, so it must be
     * assigned before they run.
     */
    private FabricDataGrabber fdg = null;

    /**
     * Values are PortImpl or PortDumbImpl keyed by WWN string. No method here removes entries, so
     * ports found by one populate call are reused by later calls on the same instance.
     */
    private Map portsByWWN = new HashMap();

    private CIMOMCredentials creds = null;

    /**
     * Static and overwritten by every constructor call, so all instances log through the most
     * recently supplied logger.
     */
    private static DebugSubsystem logger = null;

    public FabricServices(DebugSubsystem logger, CIMOMCredentials creds) {
        FabricServices.logger = logger;
        this.creds = creds;
    }

    /**
     * Private, so outside code must supply a logger and credentials.
     */
    private FabricServices() {

    }

    public void populateFabrics(HashMap discoveredFabrics) throws StorageException {
        // Encryption is chosen only when the protocol equals "https" ignoring case; a null or any
        // other protocol gives a plain connection.
        boolean ssl = false;
        if (creds.getProtocol() != null) {
            if (creds.getProtocol().equalsIgnoreCase("https")) {
                ssl = true;
            }
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric port string, before any
        // connection is attempted.
        cc = new CIMOMConnection(creds.getHost(), Integer.parseInt(creds.getPortnumber()),
                creds.getLogin(), creds.getPassword(), creds.getInteropNameSpace(), ssl);
        fdg = new FabricDataGrabber();
        fdg.populateFabrics(cc, creds.getNamespace());
        populate();
        // The null check on fabrics must come before hasSwitchZoneService, which dereferences the
        // array without checking it.
        if( discoveredFabrics != null && fabrics != null && hasSwitchZoneService() ) {
            addZoneSetsToExistingFabric(discoveredFabrics);
        }
        logger.finest(beanDump());
    }

    /**
     * Same sequence as populateFabrics, but the grabber only collects the fabric named by
     * fabricId.
     */
    public void populateFabric(HashMap discoveredFabrics, String fabricId) throws StorageException
  {
     boolean ssl = false;
	  if (creds.getProtocol() != null) {
	    if (creds.getProtocol().equalsIgnoreCase("https")) {
	       ssl = true;
	    }
	 }
     cc = new CIMOMConnection(creds.getHost(),
		  Integer.parseInt(creds.getPortnumber()),
		  creds.getLogin(),
		  creds.getPassword(),
		  creds.getInteropNameSpace(),
		  ssl);
     fdg = new FabricDataGrabber();
     fdg.populateFabric(cc, creds.getNamespace(), fabricId);

     logger.finest("Populating Beans");
     populate();
     if( discoveredFabrics != null && fabrics != null && hasSwitchZoneService() ) {
         addZoneSetsToExistingFabric(discoveredFabrics);
     }
     logger.finest(beanDump());
  }

  public Fabric[] getFabrics()
  {
     return fabrics;
  }

  /**
   * Package-private so other fabric classes can share the logger set by the constructor.
   */
  static DebugSubsystem getLogger()
  {
     return logger;
  }

  private void populate()
  {
     // Each HashMapOfSets is keyed by the parent's CIMInstance, so every lookup below passes the
     // instance, not the object path.
     ArrayList al = fdg.getFabrics();
     HashMapOfSets switchesByFabric = fdg.getSwitchesByFabric();
     HashMapOfSets portsBySwitch = fdg.getPortsBySwitch();
     HashMapOfSets zoneSetsByFabric = fdg.getZoneSetsByFabric();
     HashMapOfSets zoneServicesByFabric = fdg.getZoneServicesByFabric();
     HashMapOfSets zonesByZoneSet = fdg.getZonesByZoneSet();
     Iterator i;
     Iterator iSwitches;
     Iterator iPorts;
     Iterator iZoneSets;
     Iterator iZones;
     Iterator iZoneServices;

    CIMInstance fabricInstance, switchInstance, portInstance, zoneInstance, zoneSetInstance;
    CIMObjectPath fabricCop, switchCop, portCop, zoneCop;

     int idx;
     int switchesIdx;
     int portsIdx;
     int zoneServicesIdx;
     int zoneSetIdx;
     int zonesIdx;

     CIMObjectPathInstance poFabric, poPort, poSwitch, poZoneSet, poZone;
     // On an empty or null result the fabrics array is left as it was, which is null on a first
     // call.
     if (al != null && al.size() > 0)
    {
        fabrics = new Fabric[al.size()];
        idx = 0;
        i = al.iterator();
        while (i.hasNext())
        {
           poFabric = (CIMObjectPathInstance) i.next();
           fabricInstance = poFabric.getCIMInstance();
           fabricCop = poFabric.getCIMObjectPath();
           FabricImpl fi = new FabricImpl(fabricCop);
           fi.populateDetails(fabricInstance);
           fabrics[idx++] = fi;

           // Switches are sized and filled from the same set, so the array length equals the set
           // size and every slot is written.
           iSwitches = switchesByFabric.getSet(fabricInstance).iterator();
           fi.m_switches = new SwitchImpl[switchesByFabric.getSet(fabricInstance).size()];
           switchesIdx = 0;
           while (iSwitches.hasNext())
           {
              poSwitch = (CIMObjectPathInstance) iSwitches.next();
              switchInstance = poSwitch.getCIMInstance();
              switchCop = poSwitch.getCIMObjectPath();
              SwitchImpl si = new SwitchImpl(switchCop);
              si.populateDetails(switchInstance);
              fi.m_switches[switchesIdx++] = si;

              iPorts = portsBySwitch.getSet(switchInstance).iterator();
              si.ports = new Port[portsBySwitch.getSet(switchInstance).size()];
              portsIdx = 0;
              while (iPorts.hasNext())
              {
                 poPort = (CIMObjectPathInstance) iPorts.next();
                 portInstance = poPort.getCIMInstance();
                 portCop = poPort.getCIMObjectPath();
                 // The PermanentAddress property value is the WWN used as the key into portsByWWN
                 // and the neighbor map.
                 String wwn = portInstance.getProperty("PermanentAddress").getValue().toString();
                 
                 // getPort sets the details and links the neighbors, even if they are not known yet
                  PortImpl pi = (PortImpl)getPort(wwn, portCop, portInstance);

                 si.ports[portsIdx++] = pi;
              }
           }
           // collect the zone services of this fabric
           iZoneServices = zoneServicesByFabric.getSet(fabricInstance).iterator();
           // Entries in this set are ZoneService objects themselves, unlike the other sets, which
           // hold CIMObjectPathInstance wrappers.
           fi.zoneServices = new ZoneService[zoneServicesByFabric.getSet(fabricInstance).size()];
           zoneServicesIdx = 0;
           while (iZoneServices.hasNext())
           {
              ZoneService zoneService = (ZoneService) iZoneServices.next();
              fi.zoneServices[zoneServicesIdx++] = zoneService;
           }

           fi.zoneSets = new ZoneSetImpl[zoneSetsByFabric.get(fabricInstance).size()];
           zoneSetIdx = 0;
           iZoneSets = zoneSetsByFabric.getSet(fabricInstance).iterator();
           while (iZoneSets.hasNext())
           {

              poZoneSet = (CIMObjectPathInstance) iZoneSets.next();
              zoneSetInstance = poZoneSet.getCIMInstance();
              // The zone service travels on the zone-set wrapper and is given to the ZoneSetImpl,
              // which is what hasSwitchZoneService later reads.
              ZoneService zoneService = poZoneSet.getZoneService();
              ZoneSetImpl zsi = new ZoneSetImpl(poZoneSet.getCIMObjectPath());
              zsi.populateDetails(zoneSetInstance, zoneService);
              fi.zoneSets[zoneSetIdx++] = zsi;

              iZones = zonesByZoneSet.getSet(zoneSetInstance).iterator();
              zsi.zones = new ZoneImpl[zonesByZoneSet.getSet(zoneSetInstance).size()];
              zonesIdx = 0;
              while (iZones.hasNext())
              {
                 poZone = (CIMObjectPathInstance) iZones.next();
                 zoneInstance = poZone.getCIMInstance();
                 zoneCop = poZone.getCIMObjectPath();
                 // Each zone keeps its fabric and the current connection so it can act on the
                 // CIMOM later.
                 ZoneImpl zi = new ZoneImpl(fi, cc, zoneCop);
                 zi.populateDetails(zoneInstance);
                 zsi.zones[zonesIdx++] = zi;

                 // Member sets hold raw CIMInstances keyed by the zone instance; the DeviceID key
                 // value of each member is its WWN.
                 Set zoneMembers = fdg.getZoneMembersByZone().getSet(zoneInstance);
                 zi.zoneMembers = new Port[zoneMembers.size()];
                 int zoneMemberidx = 0;
                 Iterator it = zoneMembers.iterator();
                 while (it.hasNext())
                 {
                    CIMInstance o = (CIMInstance) it.next();
                    CIMValue v = null;
                    v = FabricDataGrabber.getKeyValue(o, "DeviceID");
                    String wwn = v.toString();


                    // getPort(wwn) returns the shared entry or registers a PortDumbImpl for an
                    // unknown WWN, so a zone member and a switch port with the same WWN resolve to
                    // one object.
                    Port p = getPort(wwn);
                    // if the port does not exist yet, create a dumb port
                    if (p == null)
                    {
                       p = new PortDumbImpl(wwn);
                       Set s = fdg.getNeighborWWNs().getSet(wwn);
                       Iterator iPortWWN = s.iterator();
                       while (i.hasNext())
                       {
                          String nwwn = (String) iPortWWN.next();
                          Port np = PortImpl.getPortByWWN(nwwn);
                          if (np == null)
                          {
                             np = new PortDumbImpl(nwwn);
                             ((PortDumbImpl) np).addNeighbor(p);
                          }
                          ((PortDumbImpl) p).addNeighbor(np);
                       }


                    }
                    zi.zoneMembers[zoneMemberidx++] = p;
                 }
              }
           }
        }
     }
     else
    {
        logger.fine("in FabricServces::populate, there were no fabrics returned by FabricDataGrabber for cimom {0}",
                new Object[] { creds.toString() } );
    }

  }

  /**
   * Example: WWN A is unknown and its neighbor set is {B}. A becomes a PortImpl and is stored
   * first, so resolving B builds a dumb B that links back to the real A rather than to a second
   * dumb A. Then A adds B as a neighbor.
   */
  private synchronized Port getPort(String wwn, CIMObjectPath cop, CIMInstance ci)
  {
     PortImpl rtn = null;
     // check if the port does not exist yet in the map
     if (!portsByWWN.containsKey(wwn))
     {
        // make the port and get the wwn's of all its neighbors if it has any
        rtn = new PortImpl(cop);
        // The new port is stored before its neighbors are resolved; otherwise a neighbor's lookup
        // of this WWN would create a placeholder for it.
        rtn.populateDetails(ci);
        // put this port in the map of ports by wwn
        portsByWWN.put(wwn, rtn);
        Set s = fdg.getNeighborWWNs().getSet(wwn);
        Iterator i = s.iterator();
        // loop thru all the neighbors, get their ports and add them as a neighbor to this port
        while (i.hasNext())
        {
           String nwwn = (String) i.next();
           // get the port of the wwn, this will make a dumb port if it is not in the map
           Port np = getPort(nwwn);
           // add the neighbor to this port
           setNeighborPort(rtn, np);
        }
     }
     // the port with this wwn exists, it may have been made already
     // or it may have been made by somebody else by setting it as a neighbor
     // need to check if it is a dumb port, which needs to be made real
     else
     {
        // If the entry is already a PortImpl, nothing changes and the cop and ci passed in are
        // ignored.
        Object o = portsByWWN.get(wwn);
        if (o instanceof PortDumbImpl)
        {
           // A placeholder created earlier, for example as some port's neighbor, is swapped for a
           // real port here, and its neighbors are relinked in both directions.
           rtn = new PortImpl(cop);
           rtn.populateDetails(ci);
           portsByWWN.put(wwn, rtn);
           // have to handle the neighbors
           Set s = fdg.getNeighborWWNs().getSet(wwn);
           Iterator i = s.iterator();
           while (i.hasNext())
           {
              String nwwn = (String) i.next();
              Port np = getPort(nwwn);
              setNeighborPort(rtn, np);
              setNeighborPort(np, rtn); // the neighbor drops the dumb port it held for this one
           }
        }
     }

     // A single final lookup covers all three cases: new port, upgraded placeholder or existing
     // real port.
     rtn = (PortImpl) portsByWWN.get(wwn);
     return rtn;
  }

  /**
   * Uses logic in the specific class to set a neighbor on
   * the supplied port.
   * 
   * @param port
   * @param neighbor
   */
  private synchronized void setNeighborPort(Port port, Port neighbor)
  {
     // Ports of any other Port type are left unchanged without error.
     if (port instanceof PortDumbImpl)
     {
        PortDumbImpl dpp = (PortDumbImpl) port;
        dpp.addNeighbor(neighbor);
     }
     else if (port instanceof PortImpl)
     {
        PortImpl pi = (PortImpl) port;
        pi.addNeighbor(neighbor);
     }
  }

  /**
   * Resolves neighbors one level deep.
   */
  private synchronized Port getPort(String wwn)
  {
     return getPort(wwn, true);
  }

  /*
   * Instances that are required to populate some fabric details
   * beans will not be discovered by the queries.  They are dumb
   * ports that stand in until the total population occurs.  Once
   * the instances are discovered by query, an instance belonging
   * to their specific subclass will replace them.
   */
  private synchronized Port getPort(String wwn, boolean populateNeighbors)
  {
     Port rtn = null;
     // check if the port does not exist yet in the map
     if (!portsByWWN.containsKey(wwn))
     {
        // With populateNeighbors true, each neighbor is resolved with false, so recursion stops
        // one level out. For example, dumb A with neighbors {B, C} creates dumb B and C without
        // links of their own, and only A points to them.
        rtn = new PortDumbImpl(wwn);
        Set s = fdg.getNeighborWWNs().getSet(wwn);
        Iterator i = s.iterator();
        while (i.hasNext())
        {
           String nwwn = (String) i.next();
           //	get the port of the wwn, this will make a dumb port if it is not in the map
           if (populateNeighbors)
           {
              Port np = getPort(nwwn, false);
              setNeighborPort(rtn, np);
           }
        }
        // Stored after the neighbor loop; the neighbor calls pass false and never look this WWN
        // up, so the late insertion does no harm.
        portsByWWN.put(wwn, rtn);

     }
     else
     {
        // An existing entry is returned as is, whether placeholder or real, and its neighbors are
        // not touched.
        rtn = (Port) portsByWWN.get(wwn);
     }
     return rtn;
  }

  /**
   * Adds the zone sets of each matching discovered fabric to the
   * existing fabric, except the discovered fabric's active zone set.
   */
  private void addZoneSetsToExistingFabric ( HashMap discoveredFabrics )
  {
     if ( fabrics != null )
     {
         for (int i=0; i < fabrics.length; i++)
         {
             FabricImpl fabric = (FabricImpl)fabrics[i];
             String fabricId = fabric.getUniqueName();
             // Fabrics are matched by getUniqueName, which must equal the map's key, and the map's
             // values must be Fabric objects.
             if ( discoveredFabrics.containsKey(fabricId))
             {
                 Fabric discoveredFabric = (Fabric)discoveredFabrics.get(fabricId);
                 // The arrays are copied into ArrayLists because Arrays.asList returns a
                 // fixed-size list that cannot take addAll or remove.
                 ArrayList newZoneSets = new ArrayList ( Arrays.asList(fabric.getZoneSets()) );
                 ArrayList discoveredZoneSets = new ArrayList ( Arrays.asList(discoveredFabric.getZoneSets()) );
                 removeActiveZoneSet(discoveredZoneSets);
                 newZoneSets.addAll(discoveredZoneSets);
                 ZoneSetImpl newZoneSetArray[] = new ZoneSetImpl[newZoneSets.size()];
                 // toArray into a ZoneSetImpl array throws ArrayStoreException if a discovered
                 // zone set is any other ZoneSet type.
                 newZoneSetArray = (ZoneSetImpl[])newZoneSets.toArray(newZoneSetArray);
                 fabric.zoneSets = newZoneSetArray;
             }
         }
     }
  }

  /**
   * Removes only the first active zone set found.
   */
  private void removeActiveZoneSet( ArrayList zoneSets )
  {
     Iterator zoneSetIter = zoneSets.listIterator();
     while ( zoneSetIter != null && zoneSetIter.hasNext())
     {
        ZoneSetImpl zoneSet = (ZoneSetImpl)zoneSetIter.next();
        if ( zoneSet.isActive() )
        {
           logger.finest("in FabricServices::removeActiveZoneSet, removing zoneset {0}",
                   new Object[] { zoneSet.toString() } );
           // The break right after removing is needed, because a further next() on the iterator
           // after a structural change to the list would throw ConcurrentModificationException.
           zoneSets.remove(zoneSets.indexOf(zoneSet));
           break;
        }
     }
  }

  /**
   * Returns true as soon as any zone set in any fabric has a zone service of system type
   * ZoneService.SWITCH. Zone sets without a service are skipped.
   */
  private boolean hasSwitchZoneService() {
  
      boolean switchZoneService = false;

      for ( int i=0; i< fabrics.length; i++ )
      {
          ZoneSet zoneSets[] = fabrics[i].getZoneSets();
          for ( int j=0; j<zoneSets.length; j++ )
          {
              ZoneSetImpl zoneSet = (ZoneSetImpl)zoneSets[j];
              ZoneService zoneService = zoneSet.getZoneService();
              if ( zoneService != null && zoneService.getZoneServiceSystemType().equals(ZoneService.SWITCH))
              {
                  switchZoneService = true;
                  // This break ends only the inner loop; the outer loop keeps scanning, but the
                  // result cannot change back to false.
                  break;
              }
          }
      }
      return switchZoneService;
  }

  /**
   * Manual run: populates every fabric from getCreds, prints the tree, exercises zone creation
   * through callTest, and prints the elapsed milliseconds.
   */
  public static void main(String[] args) throws StorageException, CIMException
  {

	  long taskTime=System.currentTimeMillis();

     DebugSubsystem logger = new DebugSubsystem(FabricServices.class);

     CIMOMCredentials creds = getCreds();

     FabricServices services = new FabricServices( logger, creds );
     services.populateFabrics(new HashMap());
     System.out.println(services.beanDump());

	 services.callTest(services);
	 
	 taskTime=System.currentTimeMillis()-taskTime;
	 System.out.println("==>Retrieving fabric data info took "+taskTime+" ms");
	 
  }
  
/**
 * For each fabric, creates a zone named test5 with one WWN, dumps the tree and searches the zones
 * for that name ignoring case. Any exception is printed rather than thrown, which also ends the
 * loop over the remaining fabrics.
 */
private void callTest(FabricServices services) 
{
	try{
		for(int i=0;i<this.fabrics.length;i++)
		{
			Fabric fabric=this.fabrics[i]; 
			System.out.println("calling createZone with test1");
			String[] wwnList=new String[1];
			wwnList[0]="1111111111111111";
			fabric.createZone("test5",wwnList);
			System.out.println(services.beanDump());						  
			Zone[] zones=fabric.getZones();
			for(int j=0;j<zones.length;j++)
			{
				Zone zone1=zones[j];
				System.out.println("looking at zone: "+zone1);
				if(zone1.getName().equalsIgnoreCase("test5")){
					System.out.println("found zone: "+zone1.getName());
					break;
				}
			}	
		}
		
	}
	catch(Exception e){e.printStackTrace();
	}
	
		
}

/**
 * The host can be overridden with the cimom.host system property; the protocol is http, so
 * populate connects without SSL.
 */
private static CIMOMCredentials getCreds() {
     CIMOMCredentials creds = new CIMOMCredentials();
     creds.setHost(System.getProperty("cimom.host", "203.0.113.10"));
     creds.setPortnumber("5988");
     creds.setLogin("admin");
     creds.setPassword("password");
     creds.setInteropNameSpace("root/switch");
     creds.setNamespace("root/switch");

     creds.setProtocol("http");
    return creds;
}

/**
 * Indents each level one more tab: fabrics, switches and their ports, then zone sets, zones and
 * their members. A null or empty fabrics array yields only the header lines.
 */
private String beanDump()
  {

     StringBuffer buffer = new StringBuffer();

     buffer.append("\n***FabricServices: Dump of Fabrics***\n");
     buffer.append("  Fabrics\n");
     if (fabrics != null && fabrics.length > 0)
     {
        for (int i = 0; i < fabrics.length; i++)
        {
           Fabric fabric = fabrics[i];
           buffer.append("\t" + fabric + "\n");
           buffer.append("\t  Switches\n");
           for (int j = 0; j < fabric.getSwitches().length; j++)
           { 
              Switch s = fabric.getSwitches()[j];
              buffer.append("\t\t" + s + "\n");
              buffer.append("\t\t  Ports\n");
              for (int k = 0; k < s.getPorts().length; k++)
              {
                 Port port = s.getPorts()[k];
                    buffer.append("\t\t\t" + port + "\n");
              }
           }

           buffer.append("\t  ZoneSets\n");
           for (int j = 0; j < fabric.getZoneSets().length; j++)
           {
              // The cast to ZoneSetImpl is needed to reach the zones field, so any other ZoneSet
              // type would throw ClassCastException here.
              ZoneSetImpl zsi = (ZoneSetImpl) fabric.getZoneSets()[j];
              buffer.append("\t\t" + zsi + "\n");
              buffer.append("\t\t  Zones\n");
              for (int k = 0; k < zsi.zones.length; k++)
              {
                 Zone z = zsi.zones[k];
                 buffer.append("\t\t\t" + z + "\n");
                 buffer.append("\t\t\t  Members\n");
                 for (int l = 0; l < z.getMembers().length; l++)
                 {
                    Port p = z.getMembers()[l];
                    buffer.append("\t\t\t\t" + p + "\n");
                 }
              }
           }

        }
     }

     return buffer.toString();
  }

  /**
   * Scans fabrics and then switches in array order and returns the first port of the first switch
   * that has any ports. Returns null when no switch has ports.
   */
  private static Port getAPort(Fabric[] fabrics)
  {
     Port port;
     Fabric fabric;
     Switch[] switches;
     Switch switche;
     Port[] ports;
     for (int i = 0; i < fabrics.length; i++)
     {
        fabric = fabrics[i];
        switches = fabric.getSwitches();
        for (int j = 0; j < switches.length; j++)
        {
           switche = switches[j];
           ports = switche.getPorts();
           if (ports.length > 0)
           {
              port = ports[0];
              return port;
           }
        }
     }
    return null;
  }

  
  

}
