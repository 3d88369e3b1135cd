package com.hp.storageservices.fabric;

import com.hp.storageservices.StorageException;

/**
 * The highest level container object in the SMT fabric object
 * tree.  Contains switches that are part of the same SAN.
 * It may hang several ZoneSets under it.
 */

public interface Fabric {
	
	/**
	 * Create a zone and add the supplied ports as zone members.
	 * This method does not activate the zone.
	 * 
	 * @param zoneName name to use to register this zone
	 * @param zoneMembers ports to add to the zone
	 * @return the created zone
 	 * @throws StorageException
	 */
	public Zone createZone(String zoneName, Port[] zoneMembers) throws StorageException;
	
	/**
	 * Create a zone and register the supplied world wide port
	 * numbers as zone members.
	 * 
	 * @param zoneName name to use to register this zone
	 * @param wwpns world wide port numbers to add as zone members
	 * @return the created zone
	 * @throws StorageException
	 */
	public Zone createZone(String zoneName, String[] wwpns) throws StorageException;
	
	/**
	 * Delete a zone from a fabric.
	 * 
	 * @param zone
	 * @throws StorageException
	 */
	public void deleteZone(Zone zone) throws StorageException;
	
	/**
	 * Return the complete set of zone set objects under
	 * this fabric and its various switches.  The caller
	 * does not usually know how many subordinate zone set
	 * objects to expect, the array is therefore variable
	 * length.
	 * 
	 * @return array of ZoneSet
	 */
	public ZoneSet[] getZoneSets();
	
	/**
	 * Return the complete set of currently defined zone objects
	 * in all of the zoneset objects under this fabric.  Primarily
	 * a convenience method, the caller may want to examine active
	 * or specific zone sets.  Look in ZoneSet.Zone.
	 * 
	 * @return array of Zone
	 */
	public Zone[] getZones();
	
	/**
	 * Return the array of switches on this fabric.  Container
	 * controls iteration order and what this array holds.
	 * 
	 * @return array of Switch
	 */
	public Switch[] getSwitches();

	/**
	 * Replace the switches on this fabric.
	 * 
	 * @param ws array of Switch
	 */
	public void setSwitches(Switch[] ws);


        /**
         * Return a user visible name.
         * 
         * @return a name
         */
        public String getUniqueName();

    public int getMaxLockTries();

    public void setMaxLockTries(int maxZoneLockTries);

    public long getTimeBetweenTries();

    public void setTimeBetweenTries(long timeBetweenLockTries);

}
