package com.hp.storageservices.fabric;

import org.snia.wbem.cim.CIMObjectPath;

public interface ZoneSet {

  /**
   * Return the name of the ZoneSet.
   * 
   */
  public String getName();

  /**
   * Return an array of Zone objects in the ZoneSet.
   * 
   */
  public Zone[] getZones();

  /**
   * Return if this ZoneSet is active.
   * 
   */
  public boolean isActive();

  /**
   * Return the CIMObjectPath of this ZoneSet.
   * 
   */
  public CIMObjectPath getPath();

}
