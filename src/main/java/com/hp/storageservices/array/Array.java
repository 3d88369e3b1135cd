package com.hp.storageservices.array;

import com.hp.storageservices.StorageException;

import java.util.ArrayList;

/**
 * Implementations give one array model's volume and mapping operations. Callers must handle these
 * rules: createStorageVolume returns null when no volume was made. bindStorageVolume returns the
 * LUN when the volume is already connected and a status value otherwise, so the two must be told
 * apart. A port argument is either an array port WWN or the literal "TARGET". inSize is in MB, and
 * minLunID is 0 or 1. getProfiles takes model 1 for an EVA and 2 for an MSA. reset clears cached
 * values, so anything read before it may be stale afterwards.
 */
public interface Array {

/**
 * Method that will return the name given to the object or predefined in
 * the interface for that type of object
 * @return A String reresenting the name given for the object
 */
    String getName();

/**
 * Method that will return the type given to the object or predefined in
 * the interface for that type of object
 * @return An int reresenting the type given for the object
 */
    int getType();

/**
 * Method used to setup the array used by the class that implements the interface.
 * @throws StorageException if some generic error occurs.
 */
    void setup() throws StorageException;
/**
 * Method used to reset the arrays cached values.
 */
    void reset();

/**
 * Return a list of storage profiles
 * @param model The array model whose profiles are returned: 1 for an EVA, 2 for an MSA.
 * @return ArrayList of storage profile objects.
 * @throws StorageException if some generic error occurs.
 */
    ArrayList getProfiles( int model ) throws StorageException;    
/**
 * Create a storage volume using the specified options.
 * @param diskVolIDs The first element is the name that identifies the volume.
 * @param storagePool Name of the pool to take the space from.
 * @param inSize How big the volume is to be, in MB.
 * @param raidLevel The RAID level of the volume.
 * @return String with the value of the
 * durable name of the new storage volume, <code>null</code> if no volume was created.
 * @throws StorageException if some generic error occurs.
 */

    String createStorageVolume( String[] diskVolIDs, String storagePool, long inSize, String raidLevel ) throws StorageException;

/**
 * Will delete a given Storage Volume.
 * @param volId The id that represents the Storage Volume to be deleted.
 * @return <code>true</code>
 * if the delete of the storage volume was successful, <code>false</code> if not.
 * @throws StorageException if some generic error occurs.
 */
    
    boolean deleteStorageVolume( String volId ) throws StorageException;

/**
 * Will try to bind a storage volume with id <code>disk</code> to the host WWN <code>hostWWN</code>
 * through the array port <code>port</code>.
 * @param disk The unique id of the Storage Volume to be bound.
 * @param port WWN of the array port to bind the volume to, or "TARGET".
 * @param hostWWN The host WWN to bind the volume to.
 * @param hostID Name of the system where the host paths reside.
 * @param hostMode Setting for the bind option.
 * @param lun LUN as requested by the user.
 * @param minLunID Minimum lun identifier, 0 or 1.
 * @return lun if already connected, otherwise a status value
 * @throws StorageException if some generic error occurs.
 */

    int bindStorageVolume( String disk, String port, 
                            String hostWWN, String hostID,
		            int hostMode, int lun, int minLunID ) throws StorageException;

/**
 * Will try to unbind a storage volume with id <code>disk</code> from the host WWN <code>hostWWN</code>.
 * @param disk The id that represents the Storage Volume to be unbound.
 * @param port WWN of the array port to unbind the volume from, or "TARGET".
 * @param hostWWN The host WWN to unbind the volume from.
 * @return <code>true</code> if unbinding of the storage volume was successful; <code>false</code> if not.
 * @throws StorageException if some generic error occurs.
 */
    
    boolean unbindStorageVolume( String disk, String port, String hostWWN ) throws StorageException;

/**
 * Will check to see if a storage volume has been bound to a host WWN through an array port.
 * This method will look for an already connected LUN.
 * @param disk The id that represents the Storage Volume to be checked.
 * @param port WWN of the array port, or "TARGET".
 * @param hostWWN The host WWN to check.
 * @return The LUN number
 * @throws StorageException if some generic error occurs.
 */

    int isBound( String disk, String port, String hostWWN ) throws StorageException;
    
/**
 * Will validate the Array by discovering or verifying the driver and the storage controllers.
 * @param targetID The volume, pool or host WWN the discovery is about.
 * @param discType The discovery type for the user.
 * @return An array of id's
 * @throws StorageException if some generic error occurs.
 */

    String[] discover( String targetID, int discType ) throws StorageException;

/**
 * Will validate the Array by discovering or verifying the driver and the storage controllers.
 * See the discover method with targetID parameter.
 * @param discType The discovery type for the user.
 * @return An array of id's
 * @throws StorageException if some generic error occurs.
 */
    
    String[] discover( int discType ) throws StorageException;

}
