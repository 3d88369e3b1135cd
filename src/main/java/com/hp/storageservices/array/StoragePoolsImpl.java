/*
 * Looks up one array's storage pools over a CIM client and answers space, attribute and volume
 * queries about them by pool name. getStoragePools enumerates the array's non-primordial pools and
 * rebuilds a cache from upper-cased InstanceID to pool path. findStoragePool serves names from
 * that cache, checks each hit against the server's InstanceID, and falls back to a full rebuild on
 * a miss or stale entry. The space, attribute and volume queries resolve the name through
 * findStoragePool, or straight from the cache for getPoolSpace with doFind false, then read the
 * pool instance or its associations. CIM failures are rethrown as StorageException, and an unknown
 * pool raises IllegalArgumentException.
 */
package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageConstants;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;

/**
 * Class to allow handling of the StoragePool in various ways.
 */
public class StoragePoolsImpl implements StoragePools {

    private final static String CVS_DATE =
        "$Date: 2006/08/03 15:31:23 $";

    /**
     * Cache from upper-cased pool InstanceID to pool object path, kept between calls on the same
     * instance. Only getStoragePools fills it, and it clears it first; findStoragePool removes
     * entries the server no longer confirms.
     */
    private Hashtable sPools = new Hashtable();
    /**
     * Array path that getStoragePools starts its association walk from.
     */
    private CIMObjectPath copArray = null;
    /**
     * Namespace handed to CIMTraversal by every method here except findStoragePool.
     */
    private String namespace = null;

    private DebugSubsystem logger = null;

    /**
     * Constructor.
     */
    StoragePoolsImpl(CIMObjectPath copArray, 
                     String namespace, 
                     DebugSubsystem logger ) {
        this.copArray =copArray;
        this.namespace = namespace;
        this.logger = logger;
    }


    /**
     * Called to search for the specified storage pool by name.
     */
    public CIMObjectPath findStoragePool(CIMOMHandle cimClient, String sPoolName)
        throws StorageException {
        CIMObjectPath coSP = null;
        String name = null;

        // Upper-casing makes lookups match the upper-cased cache keys, so pool names are
        // case-insensitive; a null name throws NullPointerException here.
        sPoolName = sPoolName.toUpperCase();
        // Unlike the other methods, this traversal is built without the namespace.
        CIMTraversal ct = new CIMTraversal(cimClient, logger);

        logger.enter("findStoragePool");
        if (!sPools.isEmpty()) {
            coSP = (CIMObjectPath) sPools.get(sPoolName);

            if (coSP != null) {
                logger.finest("pool path: {0}", SSUtil.doStringParm(coSP.toString()));

                // A cache hit is trusted only if the server returns the same InstanceID for that
                // path; a null or different value counts as stale and drops the entry.
                name = ct.getPropertyValueNoError(coSP, "InstanceID");
                // Check the name and we are done
                if (name != null && name.equalsIgnoreCase(sPoolName)) {
                    return coSP;
                } else {
                    sPools.remove(sPoolName);
                }
            } else {
                logger.finest("did not find {0} in cache", SSUtil.doStringParm(sPoolName));
            }
        }

        // On a miss or stale entry, rebuild the whole cache from the server and then look the name
        // up again.
        String[] temp = getStoragePools(cimClient, false );
        if (temp != null) {
            if (!sPools.isEmpty()) {
                coSP = (CIMObjectPath) sPools.get(sPoolName);

                if (coSP != null) {
                    // Check the name and we are done
                    name = ct.getPropertyValueNoError(coSP, "InstanceID");
                    // After a fresh rebuild a mismatch is not retried: the entry is dropped and
                    // null is returned.
                    if (name != null && name.equalsIgnoreCase(sPoolName)) {
                        return coSP;
                    } else {
                        sPools.remove(sPoolName);
                        return null;
                    }
                }
            }
            // Reached when the rebuilt cache is empty or lacks the name; both cases log this error
            // and return null.
            logger.error("No storagepools to cache!");
        }
        return null;

    }


    /**
     * Get the amount avail, used, or total space for the pool..
     * @throws StorageException if there is some problem processing the request.
     * @returns String representing the requested size, converted to MiB.
     */
    public String[] getPoolSpace(CIMOMHandle cimClient, String sPoolName, 
                                 int type, boolean doFind)
        throws StorageException {

        logger.enter("getPoolSpace");
        String[] sMsg = new String[1];

        CIMObjectPath coSP =  null;
        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        // With doFind false there is neither server validation nor rebuild, so the pool must
        // already be cached by an earlier getStoragePools or findStoragePool call on this
        // instance.
        if (doFind) {
            coSP = findStoragePool(cimClient, sPoolName);
        } else {
            coSP = (CIMObjectPath) sPools.get(sPoolName.toUpperCase());
        }
        // A missing pool is reported as an unchecked IllegalArgumentException, not as
        // StorageException.
        if (coSP == null) {
            sMsg[0] = sPoolName;
            logger.error("Storage Pool {0} not found", SSUtil.doStringParm(sPoolName));
            throw new IllegalArgumentException(StorageExitCodes.POOL_NOT_FOUND + "=" + SSUtil.getMessage(StorageExitCodes.POOL_NOT_FOUND, sMsg));
        }

        String [] ret = null;
        // Create a string array with the names of only the properties required.
        String[] propList = new String[] {"RemainingManagedSpace", "TotalManagedSpace"};

        try {

            // One request fetches just the two size properties.
            CIMInstance cimInst = cimClient.getInstance(coSP, false, false, false, propList);
            String SizeStr = ct.getPropertyValue(cimInst, "RemainingManagedSpace");
            if (SizeStr == null) {
                sMsg[0] = "RemainingManagedSpace";
                logger.error("Could not get value for CIMProperty RemainingManagedSpace");
                throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "=" + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE, sMsg));
            }

            // The value is returned as a natural number of bytes.
            long lRemain = Long.parseLong(SizeStr);

            SizeStr = null;
            SizeStr = ct.getPropertyValue(cimInst, "TotalManagedSpace");
            if (SizeStr == null) {
                sMsg[0] = "TotalManagedSpace";
                logger.error("Could not get value for CIMProperty TotalManagedSpace");
                throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "=" + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE, sMsg));
            }

            // A value that is not a decimal long throws NumberFormatException, which the catch
            // below does not handle.
            long lSize = Long.parseLong(SizeStr);

            // Type 1 gives used space as total minus remaining, subtracted in bytes before one
            // truncating division; 2 gives remaining and 3 gives total. For example, 2.5 times
            // BYTES_PER_MB bytes yields "2". Any other type leaves ret null, and null is returned.
            switch (type) {
            case 1 : //used
                lSize = lSize - lRemain;
                // Convert to MiB. ignore fractions.
                lSize = lSize/StorageConstants.BYTES_PER_MB;
                ret = new String[] {Long.toString(lSize)};
                break;
            case 2 : //free
                // Convert to MiB. ignore fractions.
                lRemain = lRemain/StorageConstants.BYTES_PER_MB;
                ret = new String[] {Long.toString(lRemain)};
                break;
            case 3 : //total
                // Convert to MiB. ignore fractions.
                lSize = lSize/StorageConstants.BYTES_PER_MB;
                ret = new String[] {Long.toString(lSize)};
                break;
            }
        } catch (CIMException ce) {
            logger.exception(ce);
            sMsg[0] = "getPoolSpace";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
        }
        return (ret);
    }


    /**
     * Get the LDisks (Volumes) associated with the storage pool.
     * @return the names of the ldisks/volumes associated with the pool.
     * @param sPoolName name of storage pool.
     * @exception IllegalArgumentException - the storage pool was not found.
     */
    public String[] getPoolLDisks(CIMOMHandle cimClient, String sPoolName)
        throws StorageException {

        String[] sMsg = new String[1];
        logger.enter("getPoolLDisks");

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
        // May rebuild the pool cache as a side effect.
        CIMObjectPath coSP =  findStoragePool(cimClient, sPoolName);
        if (coSP == null) {
            sMsg[0] = sPoolName;
            logger.error("Storage Pool {0} not found", SSUtil.doStringParm(sPoolName));
            throw new IllegalArgumentException(StorageExitCodes.POOL_NOT_FOUND + "=" + SSUtil.getMessage(StorageExitCodes.POOL_NOT_FOUND, sMsg));
        }

        Enumeration eAFSP =  null;
        Vector outVector = new Vector();

        String name = null;

        // Create a string array with the names of only the properties required.
        String[] propList = new String[] {"Dependent", "SpaceConsumed", "Name"};

        try {
            // Returns the CIM_AllocatedFromStoragePool association instances in which this pool
            // plays the Antecedent role; each one's Dependent property holds a volume path.
            eAFSP = cimClient.references(coSP, 
                                            "CIM_AllocatedFromStoragePool", 
                                            "Antecedent", true, true, propList);
            CIMInstance cimi = null;
            CIMProperty cimp = null;
            CIMObjectPath coVol = null;

            while (eAFSP  != null && eAFSP.hasMoreElements()) {
                cimi = (CIMInstance) eAFSP.nextElement();
                cimp = cimi.getProperty("Dependent");
                if (cimp != null) {
                    coVol = (CIMObjectPath) cimp.getValue().getValue();
                    if (coVol != null) {
                        // Extract out the name of the volume
                        name = ct.getPropertyValueNoError(coVol, "Name");
                        if (name != null)
                            outVector.addElement(name);
                    }
                }

            }
        } catch (CIMException cexp) {
            logger.exception(cexp);
            sMsg[0] = "getPoolLDisks";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), cexp);
        }

        // The result is never null: a pool with no readable volumes gives an empty array.
        String[] pldisk = new String[outVector.size()];
        pldisk = (String[]) outVector.toArray(pldisk);

        return pldisk;
    }


    /**
     * Get the available attributes for the storage Pool.
     * @return string array containing the attributes in the pattern of Name=Value
     * @param sPoolName name of the storage pool
     * @throws StorageException if there is some problem processing the request.
     */
    public String[] getPoolAttributes(CIMOMHandle cimClient, String sPoolName)
        throws StorageException {

        logger.enter("getPoolAttributes");
        String[] sMsg = new String[1];

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
        CIMObjectPath coSP =  findStoragePool(cimClient, sPoolName);
        if (coSP == null) {
            sMsg[0] = sPoolName;
            logger.error("Storage Pool {0} not found", SSUtil.doStringParm(sPoolName));
            throw new IllegalArgumentException(StorageExitCodes.POOL_NOT_FOUND + "=" + SSUtil.getMessage(StorageExitCodes.POOL_NOT_FOUND, sMsg));
        }

        try {

            // A null property list asks for every property of the pool, unlike the narrowed lists
            // used elsewhere.
            CIMInstance cimi = cimClient.getInstance(coSP, false, false, false, null);
            Vector keyValueList = cimi.getProperties();
            // A null property vector gives a null result rather than an empty array.
            if (keyValueList == null) {
                return null;
            } else {
                return ct.convertKeyValuePairs(keyValueList);
            }
        } catch (CIMException cexp) {
            logger.exception(cexp);
            sMsg[0] = "getPoolAttributes";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), cexp);
        }
    }


    /**
     * Get a list of Storage Pools
     * @return String array containing the list of storage pools.
     * @param friendlyName - if true the return includes the ElementName
     *        in addition to the InstanceID.
     * @throws StorageException if there is some problem processing the request.
     */
    public String[] getStoragePools(CIMOMHandle cimClient, 
                                    boolean friendlyName)
        throws StorageException {

        CIMInstance cimInst = null;
        CIMObjectPath coSP = null;
        String name = null;
        String realName = null;
        String fName = null;
        Vector vStorPools =  new Vector();
        boolean primordial = false;
        String[] sMsg = new String[1];

        logger.enter("getStoragePools");
        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
        Enumeration eStorPool = null;

        try {
            // Clearing first means the cache holds only this listing's pools; if a property check
            // below throws partway, the cache keeps only the pools processed before it.
            sPools.clear();

            String[] propList = new String[]
                {"Primordial", "InstanceID", "ElementName"};

            // Pool instances linked to the array through CIM_HostedStoragePool, carrying only the
            // three listed properties.
            eStorPool = 
                ct.getInstanceList(copArray, "CIM_HostedStoragePool",
                                   "CIM_StoragePool", propList);
            
            while (eStorPool != null && eStorPool.hasMoreElements()) {
                cimInst = (CIMInstance) eStorPool.nextElement();

                //Get the instance path from the instance.
            
                coSP = ct.getCIMObjectPath(cimInst);
                logger.finest("coSP: " + coSP.toString());


                // Reset for each instance so that a missing or null Primordial property counts as
                // non-primordial. Primordial pools are neither cached nor returned.
                primordial = false;
                CIMProperty cimProp = cimInst.getProperty("Primordial");
                if (cimProp != null) {
                    CIMValue cimVal = cimProp.getValue();
                    if (cimVal != null) {
                        primordial = ((Boolean) cimVal.getValue()).booleanValue();
                    }
                }

                if (!primordial) {
                    // With friendlyName, a missing ElementName aborts the whole listing with
                    // StorageException, as a missing InstanceID does in either mode.
                    if (friendlyName) {
                        fName = ct.getPropertyValue(cimInst, "ElementName");
                        if (fName == null) {
                            logger.error("Could not get value for CIMProperty ElementName");
                            sMsg[0] = "ElementName";
                            throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "=" + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE,sMsg));

                        }
                    }
                    name = ct.getPropertyValue(cimInst, "InstanceID");
                    if (name == null) {
                        logger.error("Could not get value for CIMProperty InstanceID");
                        sMsg[0] = "InstanceID";
                        throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "=" + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE,sMsg));
                    }
                    logger.finest("adding pool to cache: {0}", new Object[] {coSP.toString()});

                    // Store the path and name for future use
                    name = name.toUpperCase();
                    // Keys are upper-cased to match findStoragePool's lookups. Two pools whose
                    // InstanceIDs differ only in case share one key, and the later path replaces
                    // the earlier, though both names still go into the list.
                    sPools.put(name, coSP);

                    // Friendly entries are ElementName, a comma, then the upper-cased InstanceID;
                    // for example, ElementName "Gold" with InstanceID "p1" gives "Gold,P1".
                    if (friendlyName) {
                        // Keep the name and element order.
                        realName = fName + "," + name;
                        logger.finest("friendly name: {0}", SSUtil.doStringParm(realName));
                        vStorPools.addElement(realName);
                    } else {
                        logger.finest("real name: {0}", SSUtil.doStringParm(name));
                        vStorPools.addElement(name);
                    }
                }
            }
            // Entries keep the server's enumeration order; with no non-primordial pools an empty
            // array is returned, not null.
            int len = vStorPools.size();
            String[] temp =  new String[len];

            temp = (String[]) vStorPools.toArray(temp);

            return temp;

        } catch (CIMException ce) {
            logger.exception(ce);
            sMsg[0] = "getStoragePools";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
        }
    }
}
