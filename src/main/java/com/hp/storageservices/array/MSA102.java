/*
 * Specializes the SMI-S 1.0.2 array handling for MSA arrays. It creates a storage hardware ID
 * through the CreateStorageHardwareID method and caches the new path in the inherited wwns map
 * under the host WWN. It reports which registered subprofiles the array advertises. It also
 * removes a host's protocol controller and its hardware ID once no units reference the controller.
 * The methods share the cimClient field, which most of them refresh from getClient() before use.
 */
package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;
import com.hp.wbemutil.CIMUtil;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.client.CIMOMHandle;

/**
*<b>Description:</b><br> Provider for MSA with code specific to this platform.
*<p>
*/
public class MSA102 extends SMIS102
{
    private static final String CVS_DATE = "$Date: 2006/08/16 18:59:43 $";
    /**
     * createSHWID and removeDanglingPC overwrite this with getClient() on every call, while
     * getSubProfiles fetches one only when it is still null, so a handle given through setClient
     * is reused there.
     */
    private CIMOMHandle cimClient = null;    // CIM client we connect to
    private boolean firstRelease = false;
    private CIMObjectPath copArray = null;
    private DebugSubsystem logger = null;

    /**
     * Constructor
     * @param name String
     * @param cred CIMOMCredentials[]
     * @param firstRelease boolean
     * @param logger DebugSubsystem
     * @param array CIMObjectPath
     */

    public MSA102(String name, CIMOMCredentials[] cred, boolean firstRelease, DebugSubsystem logger, CIMObjectPath array)
    {
        super(name, cred, logger, array);

        this.firstRelease = firstRelease;
        this.logger = logger;
        logger.finest("created MSA102 object");
    }

    /**
     * Set the CIM client.
     * @param cimClient CIMOMHandle
     */

    public void setClient(CIMOMHandle cimClient)
    {
        this.cimClient = cimClient;
    }

    /**
     * Returns false when a SHWID was just created, true otherwise.
     * @param SHWIDCreated boolean
     * @return boolean
     */
    public boolean checkPC(boolean SHWIDCreated)
    {
        // The result is the inverse of the flag: true when no hardware ID was just created, false
        // right after one was.
        if (SHWIDCreated)
            return false;
        else
            return true;
    }

    /**
     * Create the SHWID on the STorage Hardware ID Service.
     * @param hostWWN String
     * @param hostID String
     * @param coSCS CIMObjectPath
     * @param SHID CIMObjectPath
     * @return CIMObjectPath - SHWID created
     * @throws StorageException
     */
    public CIMObjectPath createSHWID(String hostWWN, String hostID, CIMObjectPath coSCS, CIMObjectPath SHID)
                                    throws StorageException
    {
        logger.enter("MSA102:createSHWID");

        // Replaces any handle set earlier; a null result stops the call with CLIENT_NULL before
        // any parameters are built.
        cimClient = getClient();

        if(cimClient == null)
        {
            throw new StorageException(StorageExitCodes.CLIENT_NULL+"="+
                                       SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
        }

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        Vector vInParams = new Vector();
        Vector vOutParams = new Vector();
        CIMProperty cimp = null;

        String sResult = null;

        // The in-parameters are ElementName from hostID, StorageID from hostWWN, a fixed UINT16
        // IDType and a Setting reference to coSCS, each typed explicitly for the invocation.
        try
        {
            // element name is the hostID
            logger.finest("SHID: {0}", SSUtil.doStringParm(SHID.toString()));

            logger.finest("setting ElementName to {0}", SSUtil.doStringParm(hostID));
            cimp = new CIMProperty("ElementName");
            cimp.setValue(new CIMValue(hostID));
            cimp.setType(new CIMDataType(CIMDataType.STRING));
            vInParams.add(cimp);

            logger.finest("set StorageID to hostWWN: {0}", SSUtil.doStringParm(hostWWN));

            cimp = new CIMProperty("StorageID");
            cimp.setValue(new CIMValue(hostWWN));
            cimp.setType(new CIMDataType(CIMDataType.STRING));
            vInParams.add(cimp);

            cimp = new CIMProperty("IDType");
            cimp.setValue(new CIMValue(new UnsignedInt16(2)));
            cimp.setType(new CIMDataType(CIMDataType.UINT16));
            vInParams.add(cimp);

            // the Setting reference
            logger.finest("do reference setting: {0}", SSUtil.doStringParm(coSCS.toString()));

            cimp = new CIMProperty("Setting"); // reference
            cimp.setValue(new CIMValue(coSCS));
            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
            vInParams.add( cimp );

            // Clearing ensures that the out-parameters examined after the call, including the
            // emptiness check, come only from this invocation.
            vOutParams.clear();

            logger.finest("input parms: " + vInParams);

            CIMValue cimValue = cimClient.invokeMethod(SHID, "CreateStorageHardwareID", vInParams, vOutParams);

            logger.finest("output parms: " + vOutParams);

            // read the return value
            if(cimValue != null)
            {
                // The method's return value is cast straight to String, so sResult holds the
                // return code in text form, for example "0".
                sResult = (String)(cimValue.getValue());
            }

            // An empty out-parameter list is treated as failure. When a return code was still sent
            // it goes into the CREATE_SHWID_RETURNCODE message; otherwise CREATE_SHWID_NORETURN is
            // thrown.
            if(vOutParams.isEmpty())
            {
                if(sResult != null)
                {
                    logger.error("createStorageHardwareID call failed: result: {0}",SSUtil.doStringParm(sResult));

                    throw new StorageException(StorageExitCodes.CREATE_SHWID_RETURNCODE+"="+
                                               SSUtil.getMessage(StorageExitCodes.CREATE_SHWID_RETURNCODE,SSUtil.makeStringParm(sResult)));
                }
                else
                {
                    logger.error("createStorageHardwareID call failed, no return code");

                    throw new StorageException(StorageExitCodes.CREATE_SHWID_NORETURN+"="+
                                               SSUtil.getMessage(StorageExitCodes.CREATE_SHWID_NORETURN));
                }
            }

            logger.finest("result from CreateStorageHardwareID: {0}",SSUtil.doStringParm(sResult));

            // A non-zero code with out-parameters present, such as "4", returns null instead of
            // throwing, so callers must check for null.
            if(Integer.parseInt(sResult) != 0)
            {
                logger.finest("returning null");
                return null;
            }

            CIMValue cimv = null;

            // The HardwareID out-parameter carries the object path of the newly created hardware
            // ID.
            cimv = ct.getInvokeOutParam(vOutParams, "HardwareID");

            if(cimv != null)
            {
                // get back the CIMObjectPath of the shwid here...
                CIMObjectPath copSHWID = (CIMObjectPath)cimv.getValue();

                logger.finest("copSHWID in createSHWID: {0}",SSUtil.doStringParm(copSHWID.toString()));

                // Caching the path by WWN lets later lookups for this host find the new hardware
                // ID.
                wwns.put(hostWWN, copSHWID);

                return copSHWID;
            }
            else
            {
                logger.finest("HardwareID is null");
            }

        } catch (CIMException cexp) {
            logger.exception(cexp);

            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+
                                       SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,SSUtil.makeStringParm("createSHWID")),cexp);
        }

        // Reached only when the call returned 0 but gave no HardwareID out-parameter.
        logger.finest("end of createSHWID: return null");

        return null;
    }


    /**
     * getSubProfiles available.  This version will
     * iterate through registeredSubProfiles and get the Names.
     * @return boolean[]
     * @throws StorageException
     */
    public boolean[] getSubProfiles() throws StorageException
    {
        Enumeration eRegisteredSubProfiles = null;
        String regName = null;
        CIMInstance cimi = null;
        // The three flags line up with the index mapping listed before the name checks below; any
        // subprofile not matched leaves its flag false.
        boolean sp[] = new boolean[3];

        for (int x = 0; x < sp.length; x++) sp[x] = false;

        // Lazily obtains a client only when none has been set or fetched earlier.
        if(cimClient == null)
        {
            cimClient = getClient();

            if(cimClient == null)
            {
                throw new StorageException(StorageExitCodes.CLIENT_NULL+"="+
                                           SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
            }
        }

        // An enumeration failure is swallowed, so the method then returns all three flags false
        // instead of throwing.
        try {
            eRegisteredSubProfiles = cimClient.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredSubprofile"));
        } catch (CIMException e) {
            // ignored; no subprofiles are reported
        }

        if(eRegisteredSubProfiles != null)
        {
            while(eRegisteredSubProfiles.hasMoreElements())
            {
                CIMObjectPath subP = (CIMObjectPath)eRegisteredSubProfiles.nextElement();

                try {
                    cimi = cimClient.getInstance(subP, false, false, false, null);

                    if(cimi == null) {
                        continue;
                    }
                } catch (CIMException ce) {
                    // A subprofile whose instance cannot be read is logged and skipped, so one bad
                    // entry does not hide the others.
                    logger.exception(ce);
                    continue;
                }

                regName = (String)CIMUtil.getValue(cimi, "RegisteredName");

                if(regName == null)
                    continue;

                // The trimming matters because the comparisons are already case-insensitive; for
                // example " LunCreation " becomes "LUNCREATION" and sets index 0.
                regName = regName.trim().toUpperCase();

                // 0 = LUN creation, 1 = LUN mapping and masking, 2 = pool manipulation
                if(regName.equalsIgnoreCase("LUNCREATION"))
                    sp[0] = true;
                else if(regName.equalsIgnoreCase("LUNMAPPINGMASKING"))
                    sp[1] = true;
                else if(regName.equalsIgnoreCase("POOLMCS"))
                    sp[2] = true;
            }
        }

        return sp;
    }

    /**
     * Remove the host's protocol controller, and its SHWID, if the
     * protocol controller has no units left.
     * @param hostWWN String
     * @param hostID String
     */
    public void removeDanglingPC(String hostWWN, String hostID)
        throws StorageException
    {
        CIMObjectPath coPC = null;
        CIMObjectPath shwid = null;
        Enumeration eSPCForUnits = null;

        cimClient = getClient();

        if(cimClient == null)
        {
            throw new StorageException(StorageExitCodes.CLIENT_NULL+"="+
                                       SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
        }

        // When no controller matches the WWN and host ID, there is nothing to remove and the
        // method returns quietly.
        coPC = findPCbyHost(hostWWN, hostID);

        // nothing to do,can return
        if(coPC == null)
            return;

        // Any CIM_ProtocolControllerForUnit reference in the Antecedent role means units are still
        // mapped through this controller.
        try {
            // check to see if there are any left
            eSPCForUnits = cimClient.references(coPC,
                                                "CIM_ProtocolControllerForUnit",
                                                "Antecedent", false, false, null);

            if(eSPCForUnits != null && eSPCForUnits.hasMoreElements())
            {
                // units are still attached; leave the PC in place
                return;
            }

            // delete the SHWID
            shwid = findSHWID(hostWWN, SHID);

            // The hardware ID is deleted before the controller. Failures of either delete are only
            // logged, so the method finishes without an exception even when nothing was removed.
            if(shwid != null)
            {
                if(deleteSHWID(shwid, hostWWN, false, SHID))
                    logger.finest("Deleted shwid {0}", SSUtil.doStringParm(hostWWN));
                else
                    logger.error("Could not delete shwid {0}", SSUtil.doStringParm(hostWWN));
            }

            // delete the protocol controller
            if(deletePC(CCS, coPC, hostWWN, false))
                logger.finest("Deleted host {0}", SSUtil.doStringParm(hostWWN));
            else
                logger.error("Could not delete host {0}", SSUtil.doStringParm(hostWWN));

        } catch (CIMException ce) {
            logger.exception(ce);

            // Only CIM errors from the reference lookup and the delete calls are wrapped into a
            // CIMEXCEPTION_THROWN StorageException that names this method.
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+
                                       SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,SSUtil.makeStringParm("removeDanglingPC")),ce);

        }

    }
    /**
     * Get this version/build.
     * @return String
     */
    public final String version()
    {
        String  latestCVSDate = new String("$Date: 2006/08/16 18:59:43 $");
        String  originalCVSDate = new String("$Date: 2006/08/16 18:59:43 $");


        if (latestCVSDate.compareTo(originalCVSDate) < 0)
        {
            latestCVSDate = originalCVSDate;
        }

        try
        {
            // Returns the 19 characters at indexes 7 through 25 of the keyword string, which skips
            // its fixed leading marker; a shorter string gives "Unknown".
            return latestCVSDate.substring(7,26);
        }
        catch (IndexOutOfBoundsException iobe)
        {
            return "Unknown";
        }
    }
}
