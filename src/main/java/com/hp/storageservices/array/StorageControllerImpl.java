package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

/**
 * This class stores all of the controller paths for future use.
 */
public class StorageControllerImpl implements StorageController {

    private DebugSubsystem logger = null;
    private final static String CVS_DATE =
        "$Date: 2006/08/03 15:31:23 $";

    /**
     * Cache maps each controller path to its upper-cased Name. processControllers clears and
     * rebuilds it as a whole, and every lookup re-reads Name from the CIMOM before trusting an
     * entry.
     */
    private Hashtable controllers = new Hashtable();
    private String arrayID = null;
    private CIMObjectPath copArray = null;

    /**
     * Constructor
     */
    public StorageControllerImpl(String arrayID, CIMObjectPath copArray, DebugSubsystem logger) {
        this.arrayID = arrayID;
        this.copArray = copArray;
        this.logger = logger;
    }

    /**
     * This method will take the controller's path and return the name of the controller.
     */
    public String getName(CIMOMHandle cimClient, CIMObjectPath cop) throws StorageException {
        // A cached name counts only if the live Name matches it, ignoring case. On a mismatch the
        // entry is dropped and the whole cache is rebuilt.
        String name = (String) controllers.get(cop);
        String cName = null;
        CIMTraversal ct = new CIMTraversal(cimClient, logger);

        //give a shot at the known entries
        if (name != null) {
            cName = ct.getPropertyValueNoError(cop, "Name");
            if (cName != null && cName.equalsIgnoreCase(name))
                return name;
            else
                // remove the bad cache entry
                controllers.remove(cop);
        }
        // See if we can take a updated look for the paths
        if (processControllers(cimClient)) {
            // After one rebuild a second mismatch returns null; there is no further retry.
            name = (String) controllers.get(cop);
            if ( name != null) {
                cName = ct.getPropertyValueNoError(cop, "Name");
                if (cName != null && cName.equalsIgnoreCase(name)) {
                    return name;
                } else {
                    // remove the bad cache entry
                    controllers.remove(cop);
                    return null;
                }
            } else {
                logger.error("No controller entry for path");
                return null;
            }
        } else {
            logger.error("cannot refresh controller cache");
            return null;
        }
    }

    /**
     * This method will get an enumeration of the stored paths for the controllers
     */
    public Enumeration getPaths(CIMOMHandle cimClient) throws StorageException {
        CIMObjectPath cob = null;
        Enumeration ec = controllers.keys();
        // Use this local vector to prune out the bad paths in the cache of paths.
        Vector v = new Vector();
        CIMTraversal ct = new CIMTraversal(cimClient, logger);

        // With an empty cache the rebuilt keys are handed out directly. Otherwise each cached path
        // is checked first.
        if (controllers.isEmpty()) {
            if (processControllers(cimClient)) {
                return controllers.keys();
            } else {
                logger.error("Cannot get paths to controllers");
                return null;
            }
         } else {
            // Find which paths are good and use them.
            while (ec != null && ec.hasMoreElements()) {
                cob = (CIMObjectPath) ec.nextElement();
                // A path whose Name cannot be read is removed from the cache and left out of the
                // result.
                if (ct.getPropertyValueNoError(cob, "Name") == null) {
                    // Remove the entry from the cache and do not hand it out.
                    controllers.remove(cob);
                } else {
                    v.addElement(cob);
                }
            }
        }
        // if vector is empty we have no path to return.
        if (v.isEmpty()) {
            // Returns null rather than an empty enumeration, so callers must check for null. Stale
            // entries are pruned here but the cache is not rebuilt.
            logger.error("No controller paths");
            return null;
        }  else {
            return v.elements();
        }
    }

    /**
     * Is the indicated path a controller?
     */
    public boolean inController(CIMOMHandle cimClient, CIMObjectPath cop) throws StorageException {
        CIMTraversal ct = new CIMTraversal(cimClient, logger);
        // The cache maps controller paths to controller names
        String ctl = (String) controllers.get(cop);

        // Unlike getName, a readable Name is enough; the cached name is not compared.
        if (ctl != null) {
            if ( ct.getPropertyValueNoError(cop, "Name") != null) {
               return true;
            } else { // This might be a bad entry
                controllers.remove(cop);
            }
        }

        // Reached on a cache miss or a stale entry. False also covers a failed rebuild.
        if (processControllers(cimClient)) {
            ctl = (String) controllers.get(cop);
            if (ctl != null) {
                if (ct.getPropertyValueNoError(cop, "Name") != null)
                    return true;
                else { // bad cache entry
                    logger.error("bad controller entry");
                    controllers.remove(cop);
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Look for the controllers and create a cache key/value pair
     * for them with the COP as the key and name as the value.
     */
    public boolean processControllers(CIMOMHandle cimClient) throws StorageException {
        Enumeration eController = null;
        CIMObjectPath temp = null;
        String name = null;
        CIMInstance cimi = null;
        CIMTraversal ct = new CIMTraversal(cimClient, logger);
        String[] propList = new String[] { "PartComponent", "Name"};


        logger.enter("StorageController::processControllers");

        try {
            // Cleared first so controllers that are gone do not linger. A CIMException part way
            // through leaves the cache partly filled.
            if (!controllers.isEmpty()) {
                controllers.clear();
            }
            // Get the list of controllers for the array
            eController =
                ct.getEnumerationList(copArray, "CIM_ComponentCS",
                                      "CIM_ComputerSystem");

            // extract the path and name of the Controller
            while (eController != null && eController.hasMoreElements()) {
                temp = (CIMObjectPath) eController.nextElement();
                cimi = cimClient.getInstance(temp, false, false, false, propList);
                name = ct.getPropertyValue(cimi, "Name");
                if (name == null) {
                    // Controllers without a Name are skipped and never cached.
                    continue;
                } else {
                    // Upper-cased so cached names have one form; callers compare them ignoring
                    // case.
                    name = name.toUpperCase();
                }
                controllers.put(temp, name);

            }
            // False here means the refresh failed, and the callers treat it that way.
            if (controllers.isEmpty()) {
                logger.error("Something is wrong, there are no controllers");
                return false;
            }
        } catch (CIMException e) {
            logger.exception(e);
            // The CIMException is logged and rethrown as a StorageException whose message is
            // "code=text".
            String[] sMsg = {"processControllers"};
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg));
        }
        logger.exit("processControllers");
        return true;
    }
}
