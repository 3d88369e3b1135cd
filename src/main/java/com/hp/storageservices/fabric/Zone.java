package com.hp.storageservices.fabric;

import com.hp.storageservices.StorageException;

public interface Zone
{
   /**
    * Add ports to this zone
    *
    * @param members The array of ports to add to this zone
    */
   void addMembers(Port[] members) throws StorageException;

   /**
    * Add hosts/ports to this zone if the can be derived from a particular set of identifiers
    * @param identifiers access identifiers you wish to find the hosts/ports for such as IP addresses or WWNs
    */
   void addMembers(String[] identifiers) throws StorageException;

   /**
    * Remove the ports from this zone
    * @param members The ports to remove
    */
   void removeMembers(Port[] members) throws StorageException;

   /**
    * Remove hosts/ports to this zone identified by a set of identifiers
    * @param identifiers access identifiers you wish to find the hosts/ports for such as IP addresses or WWNs
    */
   void removeMembers(String[] identifiers) throws StorageException;

   Port[] getMembers ();
   String getName();
}
