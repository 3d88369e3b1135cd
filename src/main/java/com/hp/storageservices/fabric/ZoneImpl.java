/*
 * Represents one fabric zone and edits its membership through a CIM object manager. Each edit
 * works on the fabric's mirror inactive zone set. It opens a zoning session on that set's zone
 * service, creates or deletes membership records, and re-activates the zone set. It then ends the
 * session, with ENDED on success or TERMINATE after a StorageException, and disconnects. The
 * WWN-string overloads map each string to a known Port, or to a PortDumbImpl placeholder, and
 * delegate to the Port[] overloads. A local zoneMembers array tracks the members and is what
 * getMembers and isMirror read; the name comes only from populateDetails.
 */
package com.hp.storageservices.fabric;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;

public class ZoneImpl implements Zone {
  private static DebugSubsystem logger = FabricServices.getLogger(); 
  private static SSUtil ssutil = new SSUtil();

  private FabricImpl fabric = null;
  private CIMOMConnection cc = null;
  private CIMObjectPath path = null;
  private String name = null;
  /**
   * Starts empty rather than null, so the lookup loops need no null check. Each change builds a
   * new array instead of editing this one, so an array handed out earlier by getMembers keeps its
   * old contents.
   */
  Port[] zoneMembers = new Port[0];

  public ZoneImpl(FabricImpl fabric, CIMOMConnection cc, CIMObjectPath path) {
    this.fabric = fabric;
    this.cc = cc;
    this.path = path;

  }

    /**
     * Each WWN is normalized by FabricImpl.makeSimple before the lookup. A WWN with no known port
     * becomes a PortDumbImpl, so it can still be zoned. The ports keep the input order.
     */
    public void addMembers(String[] wwns) throws StorageException {
	Port port = null;
	int wwnsLength = wwns.length;
	Port ports[] = new Port[wwnsLength];
	for (int i = 0; i < wwnsLength; ++i) {
	    String wwn = wwns[i];
	    wwn = FabricImpl.makeSimple(wwn);
	    port = PortImpl.getPortByWWN(wwn);
	    if (port == null) {
		port = new PortDumbImpl(wwn);
	    }
	    ports[i] = port;
	}
	addMembers(ports);
    }

  public void addMembers(Port[] ports) throws StorageException {

      // A null result means no zone set is available to edit. The call then fails with
      // ERROR_GETTING_MODIFIABLE_ZONE_SET before any connection is opened.
      ZoneSetImpl mirrorInactiveZoneSet = fabric.findMirrorInactiveZoneSet();
      if (mirrorInactiveZoneSet == null) {
	  logger.error("in ZoneImpl::addMembers, mirrorInactiveZoneSet is null, cannot find zone set to work on.  Need to activate a zone set on one of the switches in fabric {0} before any active management can be performed", new Object[] { this.name });
	  throw new StorageException(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET));
      }
      ZoneService zoneService = mirrorInactiveZoneSet.getZoneService();
      CIMObjectPath copZoneService = zoneService.getCopZoneService();
      // This local cc shadows the field, so the connection used here is the zone service's, not
      // the one given to the constructor.
      CIMOMConnection cc = zoneService.getCimomConnection();
      CIMOMHandle ch = null;
      // Only a StorageException clears this flag, which makes the finally block end the session
      // with TERMINATE instead of ENDED.
      boolean success = true;
      boolean started = false;
      try {
	  ch = cc.getConnection();
	  started = fabric.startZoningSession(ch, copZoneService);
	  
	  Port port = null;
	  for (int i = 0; i < ports.length; i++) {
	    port = ports[i];
	    // Each port is added as a "PermanentAddress" member under its permanent WWN, against this
	    // zone's path. The local array is updated after each CIM add, so if a later port fails,
	    // the earlier ports are already in zoneMembers.
	    fabric.createAndAddZoneMember(ch, copZoneService, "PermanentAddress", port.getPortWWN(false), this.path);
	    this.addMemberToInternalZoneArray(port);
	  }
	  // The zone set is activated once, after every member has been added, so all the additions
	  // take effect together.
	  fabric.activateZoneSet(ch, copZoneService, mirrorInactiveZoneSet.getPath());
      } catch (StorageException se) {
	  success = false;
	  throw se;
      } finally {
	  if (started) { //only end the session this call started, never another client's
	      if (success) {
		  fabric.endZoningSession(ch, copZoneService, FabricImpl.ENDED);
	      } else {
		  fabric.endZoningSession(ch, copZoneService, FabricImpl.TERMINATE);
	      }
	  }
	  // Runs on every path and after the session has ended, because ending the session uses this
	  // connection's handle.
	  cc.disconnect();
      }
  }

  /**
   * Uses the same WWN normalization and placeholder rule as the string form of addMembers, then
   * delegates to the Port[] overload.
   */
  public void removeMembers(String[] wwns) throws StorageException {
      int wwnsLength = wwns.length;
      Port ports[] = new Port[wwnsLength];
      for (int i = 0; i < wwnsLength; ++i) {
	  String wwn = wwns[i];
	  wwn = FabricImpl.makeSimple(wwn);
	  Port port = PortImpl.getPortByWWN(wwn);
	  if (port == null) {
	      port = new PortDumbImpl(wwn);
	  }
	  ports[i] = port;
      }
      removeMembers(ports);
  }
  
    
  /**
   * For each port, this finds this zone's membership record whose ConnectivityMemberID equals the
   * port's permanent WWN. It then deletes the CIM_ElementSettingData association that links that
   * record to this zone. Ports with no record, or no shared association, are logged and skipped
   * instead of failing the call.
   */
  public void removeMembers(Port[] ports) throws StorageException {
    CIMInstance ciZoneMemberData = null;

    ZoneSetImpl mirrorInactiveZoneSet = fabric.findMirrorInactiveZoneSet();
    if (mirrorInactiveZoneSet == null) {
      logger.error("in ZoneImpl::removeMembers, mirrorInactiveZoneSet is null, cannot find zone set to work on.  Need to activate a zone set on one of the switches in fabric {0} before any active management can be performed", new Object[] { this.name });
      throw new StorageException(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_MODIFIABLE_ZONE_SET)); 
    }
    ZoneService zoneService = mirrorInactiveZoneSet.getZoneService();
    CIMObjectPath copZoneService = zoneService.getCopZoneService();
    CIMOMConnection cc = zoneService.getCimomConnection();
    CIMOMHandle ch = null;
    boolean success = true;
    boolean started = false;
    try {
      ch = cc.getConnection();
      CIMObjectPath copFabric = fabric.getPath();
      // The fabric path's namespace is used to turn each found record back into an object path.
      String nameSpace = copFabric.getNameSpace();
      started = fabric.startZoningSession(ch, copZoneService);
      for (int i = 0; i < ports.length; i++) {
				Port port = ports[i];
				//first for each port, find where we put the permanent WWN so we can get associations
				ciZoneMemberData = this.getInstance(ch, "CIM_ZoneMembershipSettingData", "ConnectivityMemberID", port.getPortWWN(false), nameSpace);
				if (ciZoneMemberData == null) {
					logger.error("{0} has already been removed -- continuing as if nothing went wrong", new Object[] { port.toString() } );
				} else {
					// ae holds the associations of the member record and be holds those of this
					// zone; the one that appears in both ties the member to this zone.
					Enumeration ae = ch.referenceNames(FabricDataGrabber.getObjPathFromInstance(ciZoneMemberData, nameSpace),
					    "CIM_ElementSettingData", null);
					Enumeration be = ch.referenceNames(this.getPath(), "CIM_ElementSettingData", null);
          CIMObjectPath ourOneAssociation = this.findCommonAssociation(ch, be, ae);
					if (ourOneAssociation == null) {
						 logger.error("Port {0} is not a member of zone {1}", new Object[] { port.toString(), this.toString() } );
					} else  {
						// The local array is changed only after the CIM delete succeeds.
						ch.deleteInstance(ourOneAssociation);
						removeMemberFromInternalZoneArray(port);
						logger.finest("in ZoneImpl::removeMembers, removed zone member {0}", new Object[] {port.getPortWWN(false)});
					}
				}
      }
      //we need to re-activate this zone set to have it take effect
      fabric.activateZoneSet(ch, copZoneService, mirrorInactiveZoneSet.getPath());
    } catch (StorageException se) {
	success = false;
	// Messages here are built as "code=text", so the prefix test checks the code. If the zone set
	// could not be committed because this zone would be left empty, the caller gets
	// CANNOT_DELETE_LAST_ZONE_MEMBER naming this zone.
	if (se.getMessage().startsWith(StorageExitCodes.CANNOT_COMMIT_EMPTY_OBJECTS)) {
	    throw new StorageException(StorageExitCodes.CANNOT_DELETE_LAST_ZONE_MEMBER + "=" +  ssutil.getMessage(StorageExitCodes.CANNOT_DELETE_LAST_ZONE_MEMBER, new String[] { name }));
	} 
	throw se;
    } catch (CIMException ce) {
      success = false;
      logger.exception(ce);
      throw new StorageException(StorageExitCodes.FAILED_TO_REMOVE_ZONE_MEMBERS + "=" + ssutil.getMessage(StorageExitCodes.FAILED_TO_REMOVE_ZONE_MEMBERS));
    } finally {
	if (started) { //only end the session this call started, never another client's
	    if (success) {
		fabric.endZoningSession(ch, copZoneService, FabricImpl.ENDED);
	    } else {
		fabric.endZoningSession(ch, copZoneService, FabricImpl.TERMINATE);
	    }
	}
	cc.disconnect();
    }
  }
  
  /**
   * Keeps at most one entry per permanent WWN, compared ignoring case. A match is dropped and the
   * new port is appended. For example, with members [A, B], adding b (B's WWN in lower case) gives
   * [A, b].
   */
  void addMemberToInternalZoneArray(Port port) {
    //replace any existing member with the same WWN, then add the port
    ArrayList newMembers = new ArrayList(Arrays.asList(zoneMembers));
    Port existingMember = this.getPortWithSameName(port);

   if (existingMember != null) {
     logger.finest("in ZoneImpl::removeMemberFromInternalZoneArray removing port {0} from internal array", new Object[] {port.getPortWWN()});
     newMembers.remove(existingMember);
   }
    
    newMembers.add(port);
    Port[] newPortArray = new Port[newMembers.size()];
    zoneMembers = (Port[]) newMembers.toArray(newPortArray);
  }
  /**
   * With no matching WWN, the array is rebuilt with the same contents.
   */
  private void removeMemberFromInternalZoneArray(Port port) {
    //first check if the port exists, if it does, remove it
    ArrayList newMembers = new ArrayList(Arrays.asList(zoneMembers));
    Port existingMember = this.getPortWithSameName(port);
    if (existingMember != null) {
      logger.finest("in ZoneImpl::removeMemberFromInternalZoneArray removing port {0} from internal array", new Object[] {port.getPortWWN()});
      newMembers.remove(existingMember);
    }
    Port[] newPortArray = new Port[newMembers.size()];
    zoneMembers = (Port[]) newMembers.toArray(newPortArray);
  }
  
  /**
   * Matches on the permanent WWN ignoring case and returns the first match, or null.
   */
  private Port getPortWithSameName(Port port) {
    for (int i = 0; i < zoneMembers.length; i++) {
      if (zoneMembers[i].getPortWWN(false).equalsIgnoreCase(port.getPortWWN(false))) {
        return zoneMembers[i];
      }
    }
      return null; 
  }
  
  /**
   * The zone's associations are copied into a Vector because an Enumeration can be read only once,
   * and each record association is checked against all of them. Two associations match when their
   * SettingData keys are equal ignoring case, and one ManagedElement key string is a prefix of the
   * other, both after normalizeString. The zone-side path b is returned, which is the one
   * removeMembers deletes; null means no pair matched.
   */
  private CIMObjectPath findCommonAssociation(CIMOMHandle ch, Enumeration be, Enumeration ae) throws CIMException {
    CIMObjectPath b, a;
  	Vector bList = new Vector();
  	
  	// put all objects in a vector, so we can iterate through them again
  	while (be.hasMoreElements()) {
  		bList.add(be.nextElement());
  	}
  	
  	while (ae.hasMoreElements()) {
  		a = (CIMObjectPath)ae.nextElement();
  		be = bList.elements();
  		while (be.hasMoreElements()) {
  			b = (CIMObjectPath)be.nextElement();
				String asd = FabricDataGrabber.getKeyValue(a, "SettingData").getValue().toString();
				asd = this.normalizeString(asd);
  			String bsd = FabricDataGrabber.getKeyValue(b, "SettingData").getValue().toString();
				bsd = this.normalizeString(bsd);
  			if (asd.equalsIgnoreCase(bsd)) {
  				String ame = FabricDataGrabber.getKeyValue(a, "ManagedElement").getValue().toString();
  				String bme = FabricDataGrabber.getKeyValue(b, "ManagedElement").getValue().toString();
					ame = this.normalizeString(ame);
					bme = this.normalizeString(bme);
  				if (ame.startsWith(bme) || bme.startsWith(ame)) {
  					return b;
  				} 
  			}	
  		}
  	}
  	return null;
  }
  
  /**
   * Rewrites every "true" substring as "false", so key strings that differ only there compare
   * equal. For example, "X=true" and "X=false" both become "X=false".
   */
  private String normalizeString(String s) {
    s = s.replaceAll("true", "false");//treat true and false alike when comparing
  	return s;
  	
  }
  
  /**
   * Returns the internal array itself rather than a copy.
   */
  public Port[] getMembers() {
    return zoneMembers;
  }

  public String getName() {
    return name;
  }

  public void populateDetails(CIMInstance zoneInstance) {
    name = zoneInstance.getProperty("ElementName").getValue().toString();
  }

  public String toString() {
    return "Zone{name='" + name + "' path=" + this.path + "'}" ;
  }

  private String membersString() {
    StringBuffer rtn = new StringBuffer(100);

    for (int i = 0; i < zoneMembers.length; i++) {
      CIMInstance ci = (CIMInstance) zoneMembers[i];
      rtn.append(ci.getProperty("name").getValue().toString());
      rtn.append(",");
    }

    return rtn.substring(0, rtn.length() - 1);
  }
  
  public CIMObjectPath getPath() {
    return this.path;
  }
  
  /**
   * Searches only the instances of className associated with this zone through
   * CIM_ElementSettingData. It returns the first one whose propName value equals propVal ignoring
   * case. Instances lacking the property or with a null value are skipped, and null is returned
   * when nothing matches.
   */
  private CIMInstance getInstance(CIMOMHandle ch, String className, String propName, String propVal, String nameSpace) throws CIMException {
    CIMObjectPath cop = new CIMObjectPath(className, nameSpace);
    Enumeration e = ch.associators(this.path, "CIM_ElementSettingData", className, null, null, false, false, null); // this zone's records only
    CIMProperty cp = null;
    CIMValue cv = null;
    CIMInstance cimInst = null;
    CIMInstance ci = null;
    
    if (e == null || ! e.hasMoreElements()) {
      return ci;
    }
    while (e.hasMoreElements()) {
      cimInst = (CIMInstance) e.nextElement();
      cp = cimInst.getProperty(propName);
      if (cp == null) {
        continue;
      }
      cv = cp.getValue();
      if (cv != null) {
        if (cv.getValue().toString().equalsIgnoreCase(propVal)) {
          ci = cimInst;
          break;
        }
      }
    }
    return ci;
  }
  
    /**
     * Two zones mirror when their names are equal (case-sensitive) and their members pair up one
     * to one by getPortWWN(), with each pair passing Port.isMirror. Two null arrays count as a
     * mirror; one null array does not. Each matched entry leaves the map, so [A,B] against [B,A]
     * is true, while [A,B] against [A,A] fails at the second A.
     */
    public boolean isMirror(Zone zone) {
	if (zone.getName().equals(this.name)) {
	    Port[] inZoneMembers = zone.getMembers();
	    if (inZoneMembers == null && this.zoneMembers == null) {
		logger.finest("in ZoneImpl::isMirror, null zonemembers, returning true");
		return true;
	    }
	    if (inZoneMembers != null && this.zoneMembers != null) {
		
		if (inZoneMembers.length == this.zoneMembers.length) {
		    HashMap zoneMemberMap = new HashMap();
		    for (int i = 0; i < this.zoneMembers.length; i++) {
			Port zoneMember = this.zoneMembers[i];
			zoneMemberMap.put(zoneMember.getPortWWN(), zoneMember);
		    }
		    for (int i = 0; i < inZoneMembers.length; i++) {
			Port inZoneMember = inZoneMembers[i];
			Port zoneMember = (Port)zoneMemberMap.get(inZoneMember.getPortWWN());
			if (zoneMember != null) {
			    if (inZoneMember.isMirror(zoneMember)) {
				zoneMemberMap.remove(zoneMember.getPortWWN());
			    } else {
				logger.finest("in ZoneImpl::isMirror, zonemember is not mirror, returning false. zoneMember: {0} inZoneMember: {1}", new Object[] {zoneMember.toString(), inZoneMember.toString()});
				return false;
			    }
			} else {
			    logger.finest("in ZoneImpl::isMirror, zonemember is null (could not find inZoneMember in zoneMemberMap), returning false. zoneMember: {0} inZoneMember: {1}", new Object[] {String.valueOf(zoneMember), inZoneMember.toString()});
			    return false;
			}	
		    }
		    if (zoneMemberMap.isEmpty()) {
			logger.finest("in ZoneImpl::isMirror, zonemembermap is empty, returning true.");
			return true;
		    } 
		}
	    } 
	} 
	logger.finest("in ZoneImpl::isMirror, name is different, returning false.");
	return false;
    }
}
