package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;
import com.hp.wbemutil.CIMUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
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
*<b>Description:</b><br> A provider for HP's EVA Platform that inherits from SMIS102.
*<p>
*/
public class EVA102 extends SMIS102
{
    private static final String CVS_DATE = "$Date: 2006/08/31 22:34:28 $";
    /**
     * Replaced by getClient() at the start of most methods. getSubProfiles uses whatever was last
     * stored here, either by one of those methods or by setClient.
     */
    private CIMOMHandle cimClient = null;            // CIM client we connect to
    private DebugSubsystem logger = null;

    /**
     * Constructor
     * @param name String
     * @param credentials CIMOMCredentials[]
     * @param logger DebugSubsystem
     * @param array CIMObjectPath
     */
    public EVA102(String name, CIMOMCredentials[] credentials, DebugSubsystem logger, CIMObjectPath array)
    {
        super(name, credentials, logger, array);

        this.logger = logger;

        logger.finest("created EVA102 object");
    }

    /**
     * Set the CIM client.
     * @param cimClient CIMOMHandle
     */
    public void setClient(CIMOMHandle cimClient)
    {
        this.cimClient = cimClient;

        return;
    }

    /**
     * Get the available device numbers for a given protocol controller.
     * Find a lun number that is available and return it. If a lun number
     * was specified to be returned in the lunID parameter, see if it is currently
     * available and return it.  If not, return an error.
     * @param volume
     * @param pc
     * @param lunID
     * @param minimum
     * @return
     * @throws StorageException
     */
    public int checkDeviceNumbers(CIMObjectPath volume, CIMObjectPath pc, int lunID, int minimum)
        throws StorageException
    {
        // Candidate device numbers run from 1 to MaxUnitsControlled, and numbers already held by a
        // unit on this PC are removed. With lunID -1 the lowest free number not below minimum is
        // returned; otherwise lunID itself is returned if it is free. Example: max 8, numbers 1
        // and 2 in use, minimum 0 gives 3.
        CIMInstance cimi = null;
        CIMObjectPath coPCFU = null;    // object path of reference to PC
        CIMProperty cimp = null;
        Vector available = new Vector();
        Enumeration ePCFU = null;
        Enumeration ePC = null;
        int i = 0;
        int iLun = -1;
        int x = 0;
        int maxDevs = 0;
        int returnDeviceNumber = -1;
        String maxd = null;
        String name = null;
        String[] propList = { "DeviceNumber"};
        String[] sMsg = null;
        String[] sMsg2 = new String[2];

        try
        {
            // A connection failure is reported as -1 rather than an exception, so callers must
            // check for -1 as well as catch StorageException.
            cimClient = getClient();
        } catch (StorageException se) {
            logger.error("Cannot create CIM connection");
            return -1;
        }

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);


        sMsg = new String[1];
        logger.finest("in EVA102:checkDeviceNumbers");

        // See how many devices we can have
        try
        {
            // A null result is treated as a failure to read the limit and fails the bind.
            maxd = ct.getPropertyValueNoError(pc, "MaxUnitsControlled");

            if(maxd == null)
            {
                logger.error("Problem getting max units per PC.  Failing bind");
                throw new StorageException(StorageExitCodes.CANT_GET_MAXUNITS_PC+"="+
                                           SSUtil.getMessage(StorageExitCodes.CANT_GET_MAXUNITS_PC));
            }
            // A lunID equal to maxDevs passes the check below, which matches the 1-based candidate
            // range built from this value.
            maxDevs = Integer.parseInt(maxd);

            // don't allow lun IDs that will be above the max number of units
            // the device tells us that it will controller in the ProtocolController

            if(lunID > maxDevs) {
                sMsg2[0] = Integer.toString(lunID);
                sMsg2[1] = Integer.toString(maxDevs);

                logger.error("Error: lun specified: {0} is greater than the max allowed: {1}",
                             SSUtil.doStringParm2(sMsg2[0],sMsg2[1]));

                throw new StorageException(StorageExitCodes.LUN_GREATER_THAN_MAX+"="+
                                           SSUtil.getMessage(StorageExitCodes.LUN_GREATER_THAN_MAX,sMsg2));
            }

            // populate our available vector
            for(i=0;i<maxDevs;i++)
                available.addElement(new Integer(i+1));


            logger.finest("pc: "+pc.toString());

             // Collection of devices referenced by the PC
            ePCFU = cimClient.referenceNames(pc, "CIM_ProtocolControllerForUnit", null);

            // now get back the devices and look at their DeviceNumbers to see which are available
            while(ePCFU!=null && ePCFU.hasMoreElements())
            {
                // Null references are skipped and reserve nothing.
                coPCFU = (CIMObjectPath)ePCFU.nextElement();
                if(coPCFU == null)
                    continue;

                logger.finest("coPCFU: "+coPCFU.toString());

                cimi = cimClient.getInstance(coPCFU, false, false, false, propList);

                if(cimi != null)
                {
                    // Units whose instance lacks a DeviceNumber value are ignored and do not
                    // reserve a number.
                    cimp = cimi.getProperty("DeviceNumber");
                    if(cimp != null && cimp.getValue() != null)
                    {
                        // DeviceNumber is reported in hex
                        String sLun = (((cimp.getValue()).getValue()).toString());

                        // Parsed as base 16, so a DeviceNumber of "1A" reserves 26. A number
                        // outside 1..maxDevs matches no candidate, and removing it does nothing.
                        iLun = Integer.parseInt(sLun, 16);

                        logger.finest("Taken device: {0}", SSUtil.doStringParm(Integer.toString(iLun)));

                        // The match is by Integer value, and each candidate appears once, so one
                        // removal fully takes the number out.
                        available.removeElement(new Integer(iLun));
                    }
                }
            }
        } catch (CIMException ce) {
            logger.exception(ce);
            sMsg[0] = "EVA102:checkDeviceNumbers";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+
                                       SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg));

        }

        // no device numbers left
        if(available.isEmpty())
        {
            // Reached when every number from 1 to maxDevs is in use, and also when maxDevs is zero
            // or negative, since no candidates are added then.
            logger.error("No device numbers available");
            throw new StorageException(StorageExitCodes.NO_DEVICE_NUMBERS+"="+
                                       SSUtil.getMessage(StorageExitCodes.NO_DEVICE_NUMBERS));
        }

        // Keeps the scan below in ascending order, so the first match is the lowest free number.
        Collections.sort(available);

        // -1 means any free number will do; any other value is a specific request, and minimum is
        // not applied to it.
        if(lunID == -1)
        {
            for(i=0;i<available.size();i++)
            {
                Integer intDev = (Integer)available.elementAt(i);

                returnDeviceNumber = intDev.intValue();

                // Example: free numbers {1, 2, 5} with minimum 3 give 5.
                if(returnDeviceNumber >= minimum)
                {
                    logger.finest("Device number to use: {0}",SSUtil.doStringParm(Integer.toString(returnDeviceNumber)));
                    return returnDeviceNumber;
                }
            }

            // if we got here, we have some lun numbers, but none meet our criteria

            sMsg[0] = Integer.toString(minimum);

            logger.error("No available lun numbers meet the minimum specified: {0} ",SSUtil.doStringParm(sMsg[0]));

            throw new StorageException(StorageExitCodes.NO_LUNNUMBERS_MIN+"="+
                                       SSUtil.getMessage(StorageExitCodes.NO_LUNNUMBERS_MIN,sMsg));
        }
        else //if the lun is a specific one requested, make sure it is available
        {
            // Candidates start at 1, so a request for 0, or for any negative value other than -1,
            // always ends here.
            if(!available.contains(new Integer(lunID)))
            {
                sMsg[0] = Integer.toString(lunID);

                logger.error("Error: lunID: {0} not available",SSUtil.doStringParm(sMsg[0]));

                throw new StorageException(StorageExitCodes.LUNNUMBER_NOT_AVAIL+"="+
                                           SSUtil.getMessage(StorageExitCodes.LUNNUMBER_NOT_AVAIL,sMsg));
            }

            return lunID;
        }
    }

    /**
     * No ProtocolController check is needed here; hosts are added to a PC
     * by assigning access.
     * @param SHWIDCreated boolean
     * @return boolean - always true
     */
    public boolean checkPC(boolean SHWIDCreated)
    {
        return true;
    }

    /**
     * Get this version/build.
     * @return String
     */
    public final String version()
    {
        String  latestCVSDate = new String("$Date: 2006/08/31 22:34:28 $");
        String  originalCVSDate = new String("$Date: 2006/08/31 22:34:28 $");


        if (latestCVSDate.compareTo(originalCVSDate) < 0)
        {
            latestCVSDate = originalCVSDate;
        }

        try
        {
            // Skips the seven-character "$Date: " prefix and keeps the 19-character timestamp
            // after it. A shorter string yields "Unknown".
            return latestCVSDate.substring(7,26);
        }
        catch (IndexOutOfBoundsException iobe)
        {
            return "Unknown";
        }
    }

    /**
     * Add a WWN/SHWID to a PC.  The SHWID is added to the subjects of the PC
     * by invoking AssignAccess on the ControllerConfigurationService.
     * @param coCCS CIMObjectPath - ControllerConfigurationService
     * @param coPC CIMObjectPath - the PC we are adding the WWN to
     * @param coSHWID - SHWID we are adding
     * @param coPriv - privilege
     * @return CIMObjectPath of the PC that was specified if the operation succceded
     * @throws StorageException
     */
    public CIMObjectPath addWWNtoPC(CIMObjectPath coCCS, CIMObjectPath coPC, CIMObjectPath coSHWID, CIMObjectPath coPriv)
        throws StorageException
    {
        logger.finest("in EVA102:addWWNtoPC");

        String[] sMsg = new String[1];

        try
        {
            // Null is returned here, for null required arguments, for a null result and for a
            // non-zero AssignAccess code, so null alone does not tell the cause.
            cimClient = getClient();
        } catch (StorageException se) {
            logger.error("Cannot create CIM connection");
            return null;
        }

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        // coPriv is optional; when it is null, a null value is sent as the Privilege reference.
        if(coCCS == null || coPC == null || coSHWID == null)
        {
            logger.error("Null input parameter passed in");
            return null;
        }

        // display properties were passed in
        logger.finest("coCCS: {0}",SSUtil.doStringParm(coCCS.toString()));
        logger.finest("coPC: {0}",SSUtil.doStringParm(coPC.toString()));
        logger.finest("coSHWID: {0}",SSUtil.doStringParm(coSHWID.toString()));

        if(coPriv == null)
            logger.finest("null coPriv");
        else
            logger.finest("coPriv: {0}",SSUtil.doStringParm(coPriv.toString()));

        String sResult = null;
        int iResult = -1;

        Vector vInParams = new Vector();
        Vector vOutParams = new Vector();
        CIMProperty cimp = null;

        // SUBJECT (SHWID)
        cimp = new CIMProperty("Subject");
        cimp.setValue(new CIMValue(coSHWID));
        cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
        vInParams.add(cimp);

        // PRIVILEGE GRANTED
        cimp = new CIMProperty("PrivilegeGranted");
        cimp.setValue(new CIMValue( new Boolean(true) ));
        cimp.setType(new CIMDataType(CIMDataType.BOOLEAN));
        vInParams.add( cimp );

        // ACTIVITIES
        Vector array = new Vector();
        // The four activity values are sent together as one UINT16 array.
        array.add(new UnsignedInt16(2));
        array.add(new UnsignedInt16(3));
        array.add(new UnsignedInt16(4));
        array.add(new UnsignedInt16(5));

        cimp = new CIMProperty("Activities");
        cimp.setValue(new CIMValue(array));
        cimp.setType(new CIMDataType(CIMDataType.UINT16_ARRAY));
        vInParams.add(cimp);

        // ACTIVITIES QUALIFIERS
        String[] tempArr = null;
        // Sent with a null value but an explicit string-array type, so the parameter is still
        // present in the call.
        CIMValue cv = new CIMValue(tempArr, new CIMDataType(CIMDataType.STRING_ARRAY));
        cimp = new CIMProperty("ActivitiesQualifiers", cv);

        vInParams.add(cimp);

        // QUALIFIER FORMATS
        cimp = new CIMProperty("QualifierFormats");
        // Same as ActivitiesQualifiers: null value, typed as a UINT16 array.
        cimp.setValue(new CIMValue(null));
        cimp.setType(new CIMDataType(CIMDataType.UINT16_ARRAY));
        vInParams.add( cimp );

        // TARGET
        cimp = new CIMProperty("Target");

        cimp.setValue(new CIMValue(coPC));
        cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
        vInParams.add( cimp );

        // PRIVILEGE
        cimp = new CIMProperty("Privilege");
        cimp.setValue(new CIMValue(coPriv));
        cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
        vInParams.add( cimp );

        CIMValue cimv = null;

        // CALL THE METHOD AssignAccess on the CCS
        try
        {
            // Out parameters are not examined; success is judged only from the return value.
            cimv = cimClient.invokeMethod(coCCS, "AssignAccess", vInParams , vOutParams);
        } catch (CIMException cexp) {
            logger.exception(cexp);
            sMsg[0] = "addWWNtoPC";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+
                                         SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg),cexp);
        }

        if(cimv == null)
        {
            logger.error("CIMValue returned from provider is null!");
            return null;
        }

        // The return value is read through its string form, and only 0 counts as success.
        sResult = cimv.getValue().toString();
        iResult = Integer.parseInt(sResult);
        if(iResult != 0)
        {
            logger.error("Could not assign access to PC. Return value: {0}",
                SSUtil.doStringParm(Integer.toString(iResult)));

            return null;
        }

        logger.finest("AssignAccess returned {0}", SSUtil.doStringParm(Integer.toString(iResult)));

       // The path returned is the coPC that was passed in, not one read back from the provider.
       return coPC;
    }

    /**
     * Find the privilege of the given SHWID's related hardware IDs whose
     * InstanceID contains the host name as a dot-separated token.
     * @param shwid CIMObjectPath
     * @param host String
     * @return CIMObjectPath of the privilege, or null if none was found
     */
    public CIMObjectPath getNewPrivilege(CIMObjectPath shwid, String host)
        throws StorageException
    {
        String[] propList = { "InstanceID"};
        String[] sPropList = { "StorageID"};
        String[] sMsg = new String[1];
        CIMInstance cimi = null;
        CIMObjectPath priv = null;
        CIMObjectPath copShwid = null;
        String privName = null;

        logger.finest("in getNewPrivilege for {0}",SSUtil.doStringParm(host));

        // Failures inside getClient propagate as StorageException here, unlike checkDeviceNumbers
        // and addWWNtoPC, which catch them.
        cimClient = getClient();

        if(cimClient== null)
        {
            logger.error("Cannot create client");
            return null;
        }

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        logger.finest("getting shwids");

        // Walks from shwid to its related hardware IDs, then from each ID to its privileges. The
        // first privilege whose name matches host wins.
        Enumeration eShwid = ct.getEnumerationList(shwid, "CIM_ConcreteDependency", "CIM_StorageHardwareID");

        if(eShwid == null) {
            logger.finest("no shwids found");
            return null;
        }

        logger.finest("got shwids");

        while(eShwid != null && eShwid.hasMoreElements())
        {
            copShwid = (CIMObjectPath)eShwid.nextElement();
            if(copShwid == null)
                continue;

            // A CIM error on any hardware ID or privilege aborts the whole search instead of
            // skipping that entry.
            try
            {
                // Used only to skip IDs that have no instance; the StorageID value is not read.
                cimi = cimClient.getInstance(copShwid, false, false, false, sPropList);
            } catch (CIMException ce) {
                logger.exception(ce);
                sMsg[0] = "getNewPrivilege";
                throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+
                                           SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg),ce);
            }
            if(cimi == null)
            {
                logger.finest("no instance for shwid");
                continue;
            }

            logger.finest("get priv");
            // get the ID of the subject. format is name.host
            Enumeration ePriv = ct.getEnumerationList(copShwid, "CIM_AuthorizedSubject", "CIM_Privilege");

            if(ePriv == null) {
                logger.finest("no privileges found");
                continue;
            }


            logger.finest("loop over privs");
            while(ePriv != null && ePriv.hasMoreElements())
            {
                priv = (CIMObjectPath)ePriv.nextElement();

                logger.finest("working on {0}. Get instances",SSUtil.doStringParm(priv.toString()));

                try
                {
                    cimi = cimClient.getInstance(priv, false, false, false, propList);

                    if(cimi == null) {
                        logger.finest("instance is null");
                        continue;
                    }
                } catch (CIMException ce) {
                    logger.exception(ce);
                    sMsg[0] = "getNewPrivilege";
                    throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+
                                               SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg),ce);
                }

                privName = ct.getPropertyValueNoError(cimi, propList[0]);
                if(privName == null) {
                     logger.finest("privname is null");
                     continue;
                }

                logger.finest("privilege {0}",SSUtil.doStringParm(privName));

                // Empty tokens are skipped, so "a..b" yields "a" and "b". Any token may match,
                // case ignored, so both "name.host" and "host.name" match host. A null host
                // matches nothing.
                StringTokenizer tok = new StringTokenizer(privName, ".");

                while(tok.hasMoreTokens())
                {
                    if(tok.nextToken().equalsIgnoreCase(host))
                    {
                        logger.finest("found priv: {0}", SSUtil.doStringParm(priv.toString()));
                        return priv;
                    }
                }
            }
        }

        // No match gives the same null as finding no hardware IDs at all.
        return null;
    }

    /**
     * Set the preferred path of this virtual disk to no preference.
     * @param coVol CIMObjectPath
     * @param coPort CIMObjectPath
     * @return boolean
     */
    public boolean modifyPreferredPath(CIMObjectPath coVol, CIMObjectPath coPort)
        throws StorageException
    {

        int iController = 0;
        // The value written is fixed and does not depend on coPort.
        String preferredPath = "no_preference";

        try {
            cimClient = getClient();
            CIMValue civVol = new CIMValue(preferredPath);
            cimClient.setProperty(coVol, "PreferredPath", civVol);
        } catch (CIMException cexp) {
            logger.exception(cexp);
            String[] sMsg = { "modifyPreferredPath" };
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+
                                       SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg),cexp);
        }

        // Failures arrive only as StorageException, so false is never returned.
        return true;
    }

    /**
     * Get which subprofiles are available for this array.  RegisteredSubProfiles are
     * enumerated and each is considered individually.
     * @return boolean[]
     */
    public boolean[] getSubProfiles() throws StorageException
    {
        Enumeration eRegisteredSubProfiles = null;
        String regName = null;
        CIMInstance cimi = null;
        boolean sp[] = new boolean[3];

        for (int x = 0; x < sp.length; x++) sp[x] = false;

        try {
            // Uses the cimClient field as it stands, without calling getClient.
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
                    // print warning in case something was unexpected
                    logger.warning(ce.getMessage());
                    // The failed subprofile is skipped and the remaining ones are still checked.
                    continue;
                }

                regName = (String)CIMUtil.getValue(cimi, "RegisteredName");

                if(regName == null)
                    continue;

                // Uppercasing cannot change an equalsIgnoreCase result, so only the trim matters.
                // Names must match in full, including the "SNIA:" prefix, and any other name
                // leaves its slot false.
                regName = regName.trim().toUpperCase();

                logger.finest("Registered subprofile: {0}", SSUtil.doStringParm(regName));

                // 0 = LUN creation, 1 = LUN mapping and masking, 2 = pool manipulation
                if(regName.equalsIgnoreCase("SNIA:LUN Creation"))
                    sp[0] = true;
                else if(regName.equalsIgnoreCase("SNIA:LUN Mapping and Masking"))
                    sp[1] = true;
                else if(regName.equalsIgnoreCase("SNIA:Pool Manipulation Capabilities and Settings"))
                    sp[2] = true;
            }
        }

        return sp;
    }
}
