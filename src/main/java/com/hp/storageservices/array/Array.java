package com.hp.storageservices.array;

import com.hp.storageservices.StorageException;

import java.util.ArrayList;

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
 * @param storageType The storage type to return. See StorageProfile class for allowed types.
 * @return ArrayList of storage profile objects.
 * @throws StorageException if some generic error occurs.
 */
    ArrayList getProfiles( int storageType ) throws StorageException;    
/**
 * Create a storage volume using the specified options.
 * @param poolIds Optional with a value of null or an array of IDs of the pools to look for space.
 * @param volumeName Name that identifies the volume.
 * @param sizeInBytes How big the volume is to be.
 * @param driveType Optional, specify a drive type for space e.g. 'SATA' or 'FC'.
 * @return String with the value of the
 * durable name of the new storage volume, <code>null</code> if no volume was created.
 * @throws StorageException if some generic error occurs.
 */

    String createStorageVolume( String[] poolIds, String volumeName, long sizeInBytes, String driveType ) throws StorageException;

/**
 * Will delete a given Storage Volume.
 * @param volId The id that represents the Storage Volume to be deleted.
 * @return <code>true</code>
 * if the delete of the storage volume was successful, <code>false</code> if not.
 * @throws StorageException if some generic error occurs.
 */
    
    boolean deleteStorageVolume( String volId ) throws StorageException;

/**
 * Will try to bind a storage volume with id <code>volId</code> to a view with id <code>viewId</code>.
 * If <code>viewId</code> is null then this method will look for paths between controllers and
 * <code>hostOrFabric</code> based on a number of variables. This method will look for LUNS if
 * an existing view was used. If no existing view then the allow options
 * will determine if a new LUN or view should be created.
 * @param volId The unique id of the Storage Volume to be bound.
 * @param hostOrFabric The id that represents the host or fabric.
 * @param viewId Id that represents the view if it exists.
 * @param lun Optional hex lun value
 * @param type Optional connect type.
 * @param allow Allowed options for binding
 * @param disp Possible dispositions if values are not in the Jobs store
 * @return lun if already connected, otherwise a status value
 * @throws StorageException if some generic error occurs.
 */

    int bindStorageVolume( String volId, String hostOrFabric, 
                            String viewId, String lun,
		            int type, int allow, int disp ) throws StorageException;

/**
 * Will try to unbind a storage volume with id <code>volId</code> from a specified view<code>id</code>.
 * @param volId The id that represents the Storage Volume to be unbound.
 * @param hostOrFabric The id that represents the host or fabric.
 * @param viewId The id that represents the view to use.
 * @return <code>true</code> if unbinding of the storage volume was successful; <code>false</code> if not.
 * @throws StorageException if some generic error occurs.
 */
    
    boolean unbindStorageVolume( String volId, String hostOrFabric, String viewId ) throws StorageException;

/**
 * Will check to see if a storage volume has been bound to a specific view using certain connection parameters.
 * This method will look for an already connected LUN.
 * @param volId The id that represents the Storage Volume to be checked.
 * @param protocol The protocol type to use when checking the connection.
 * @param viewId The id that represents the view to use.
 * @return The LUN number
 * @throws StorageException if some generic error occurs.
 */

    int isBound( String volId, String protocol, String viewId ) throws StorageException;
    
/**
 * Will validate the Array by discovering or verifying the driver and the storage controllers.
 * @param hostOrFabric The id that represents the fabric or host requesting discovery.
 * @param discType The discovery type for the user.
 * @return An array of id's
 * @throws StorageException if some generic error occurs.
 */

    String[] discover( String hostOrFabric, int discType ) throws StorageException;

/**
 * Will validate the Array by discovering or verifying the driver and the storage controllers.
 * See the discover method with hostOrFabric parameter.
 * @param discType The discovery type for the user.
 * @return An array of id's
 * @throws StorageException if some generic error occurs.
 */
    
    String[] discover( int discType ) throws StorageException;

}
