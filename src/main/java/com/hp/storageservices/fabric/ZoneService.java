/*
 * Holds what is needed to reach one zone service: its CIMOM connection, the zone service's path,
 * the path of the system hosting it, and a type string. The class has no setters and the
 * no-argument constructor is private, so the values are fixed when created. ZoneImpl reads the
 * connection and service path to run zoning sessions. SWITCH and FABRIC are string constants
 * defined alongside the type.
 */
package com.hp.storageservices.fabric;

import org.snia.wbem.cim.CIMObjectPath;

public class ZoneService {
  
  private CIMOMConnection cc = null;
  private CIMObjectPath copZoneService = null;
  private CIMObjectPath copZoneServiceSystem = null;
  private String zoneServiceSystemType = null;
  
  public static final String SWITCH =  "Switch";
  public static final String FABRIC = "Fabric";
  
  
  public ZoneService(CIMOMConnection cc, CIMObjectPath copZoneServiceSystem, CIMObjectPath copZoneService, String zoneServiceSystemType) {
    this.cc = cc;
    this.copZoneServiceSystem = copZoneServiceSystem;
    this.copZoneService = copZoneService;
    this.zoneServiceSystemType = zoneServiceSystemType;
  }
  private ZoneService() {
    
  }
  public CIMOMConnection getCimomConnection() {
    return this.cc;
  }
  public CIMObjectPath getCopZoneService() {
    return this.copZoneService;
  }
  public CIMObjectPath getCopZoneServiceSystem() {
    return this.copZoneServiceSystem;
  }
  public String getZoneServiceSystemType() {
    return this.zoneServiceSystemType;
  }
  /**
   * Calls toString directly on cc and copZoneServiceSystem, so it throws NullPointerException if
   * either is null.
   */
  public String toString() {
    return "[ZoneService " + cc.toString() +
    " {CIMObjectPath for zone service: " + copZoneService + "} " + 
    "{CIMObjectPath for zone service system: " + copZoneServiceSystem.toString() + "} " + 
    "{ zoneServiceSystemType: " + zoneServiceSystemType + "}]";
  }
}
