/*
 * Models one zone set: its path, name, active flag, zones and zone service, plus a link to its
 * mirror inactive zone set. The name and active flag come from a CIM instance through
 * populateDetails. Zones are held in an array that is rebuilt on each addZone or removeZone and
 * matched by name ignoring case. isMirror compares two zone sets by name and then zone by zone
 * through ZoneImpl.isMirror.
 */
package com.hp.storageservices.fabric;

import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;

public class ZoneSetImpl implements ZoneSet {

  private CIMObjectPath path = null;
  /**
   * Stays null until the first addZone, so getZones returns null for a zone set with no zones
   * added.
   */
  ZoneImpl[] zones = null;
  private String eName = null;
  private boolean active = false;
  private ZoneService zoneService = null;
  private ZoneSetImpl mirrorInactiveZoneSet = null;

  private static DebugSubsystem logger = FabricServices.getLogger();
  
  public ZoneSetImpl(CIMObjectPath zoneSetCop) {
    this.path = zoneSetCop;
  }
  public String getName() {
    return eName;
  }

  public Zone[] getZones() {
    return zones;
  }

  public boolean isActive() {
    return active;
  }

  public CIMObjectPath getPath() {
    return path;
  }
  public void setZoneService(ZoneService zoneservice) {
    this.zoneService = zoneservice;
  }
  public ZoneService getZoneService() {
    return zoneService;
  }
  
    public void setMirrorInactiveZoneSet(ZoneSetImpl mirrorInactiveZoneSet) {
	this.mirrorInactiveZoneSet = mirrorInactiveZoneSet;
    }

    public ZoneSetImpl getMirrorInactiveZoneSet() {
	return this.mirrorInactiveZoneSet;
    }

    public void populateDetails(CIMInstance zoneSetInstance, ZoneService zoneService) {
	eName = zoneSetInstance.getProperty("ElementName").getValue().toString();
	// Parsed by the Boolean string constructor, so only "true" in any case gives true; any other
	// text gives false.
	active = new Boolean(zoneSetInstance.getProperty("Active").getValue().toString()).booleanValue();
	// Replaces any zone service set earlier through setZoneService.
	this.zoneService = zoneService;
    }
  
  public String toString() {
    return "ZoneSet{" + 
    "eName='" + eName + "'" +
    "active='" + active + "'" +
    "path='" + path + "'" +
    "}";
  }
  
  /**
   * If no zone has the same name, remove(null) leaves the list unchanged as long as the array
   * holds no null entries, and the array is rebuilt as it was.
   */
  void removeZone(ZoneImpl zi) {
    //first check if the zone exists, if it does, remove it
    if (zones == null) {
      return;
    }
    ArrayList newZones = new ArrayList(Arrays.asList(zones));
    ZoneImpl existingZone = getZoneWithSameName(zi);
    newZones.remove(existingZone);
    ZoneImpl[] newZoneArray = new ZoneImpl[newZones.size()];
    zones = (ZoneImpl[]) newZones.toArray(newZoneArray);
  }
  
  /**
   * A zone with the same name, ignoring case, is replaced and the new one goes to the end. For
   * example, [Z1, Z2] plus z2 gives [Z1, z2].
   */
  void addZone(ZoneImpl zi) {
    ZoneImpl existingZone;
    if (zones != null) {
      ArrayList newZones = new ArrayList(Arrays.asList(zones));
      existingZone = getZoneWithSameName(zi);
      if (existingZone != null) {
        newZones.remove(existingZone);
      }
      newZones.add(zi);
      ZoneImpl[] newZoneArray = new ZoneImpl[newZones.size()];
      zones = (ZoneImpl[]) newZones.toArray(newZoneArray);
      
    } else {
      zones = new ZoneImpl[1];
      zones[0] = zi;
    }
  }
  
  /**
   * Expects zones to be non-null; both callers check this first.
   */
  private ZoneImpl getZoneWithSameName(ZoneImpl zi) {
    for (int i = 0; i < zones.length; i++) {
      if (zones[i].getName().equalsIgnoreCase(zi.getName())) {
        return zones[i];
      }
    }
      return null;  
  }
  
    /**
     * Names are compared case-sensitively here and used as exact map keys, unlike the
     * case-insensitive matching in addZone. Each incoming zone is cast to ZoneImpl, so any other
     * Zone implementation throws ClassCastException. Zones with equal counts mirror when every
     * incoming zone finds an unmatched zone of the same name that passes ZoneImpl.isMirror.
     */
    public boolean isMirror(ZoneSet zoneSet) {
	if (zoneSet.getName().equals(this.eName)) {
	    Zone[] inZones = zoneSet.getZones();
	    if (inZones == null && this.zones == null) {
		logger.finest("in ZoneSetImpl::isMirror, null zones, returning true");
		return true;
	    }
	    if (inZones != null && this.zones != null) {
		
		if (inZones.length == this.zones.length) {
		    HashMap zoneMap = new HashMap();
		    for (int i = 0; i < this.zones.length; i++) {
			Zone zone = this.zones[i];
			zoneMap.put(zone.getName(), zone);
		    }
		    for (int i = 0; i < inZones.length; i++) {
			ZoneImpl inZone = (ZoneImpl)inZones[i];
			ZoneImpl zone = (ZoneImpl)zoneMap.get(inZone.getName());
			if (zone != null) {
			    if (inZone.isMirror(zone)) {
				logger.finest("in ZoneSetImpl::isMirror, found mirror zone {0}", new Object[] { inZone.toString() });
				zoneMap.remove(zone.getName());
			    } else {
				logger.finest("in ZoneSetImpl::isMirror, zone is not mirror, returning false. zone: {0} inZone: {1}", new Object[] {zone.toString(), inZone.toString()});
				return false;
			    }
			} else {
			    logger.finest("in ZoneSetImpl::isMirror, zone is null (could not find inZone in zoneMap), returning false. zone: {0} inZone: {1}", new Object[] {String.valueOf(zone), inZone.toString()});
			    return false;
			}	
		    }
		    if (zoneMap.isEmpty()) {
			logger.finest("in ZoneSetImpl::isMirror, zonemap is empty, returning true.");
			return true;
		    }
		}
	    }
	} else {
	    logger.finest("in ZoneSetImpl::isMirror, name to compare: {0} is different than original: {1}, returning false.", new Object[] { zoneSet.getName(), eName });

	}
	return false;
    }
}
