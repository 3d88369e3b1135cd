/*
 * Performs LUN masking and mapping on a storage array through a WBEM client. It invokes the
 * extrinsic methods AttachDevice, DetachDevice, CreateProtocolControllerWithPorts,
 * DeleteProtocolController and AssignAccess. It also walks CIM associations from volumes to
 * protocol controllers, privileges, storage hardware IDs and client setting data. setup finds the
 * configuration, privilege and hardware ID services and the controller masking capabilities, and
 * sets the flags that bind and unbind test first. bindStorageVolume finds or creates a hardware ID
 * and a controller, attaches the volume and verifies it, deleting what it created when a later
 * step fails; unbindStorageVolume detaches the disk and deletes the controller and hardware ID
 * once the controller holds no volume. The query and binding methods call doClientCheck and copy
 * super.cimClient into the cimClient field, which the private helpers read, so that copy must
 * happen before any helper runs.
 */
package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageConstants;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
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
 * Keeps per-array state between calls: service object paths found by setup, the capability flags
 * and port view read from the array, and a cache of protocol controllers keyed by host WWN. reset
 * clears the flags, port view and caches so setup can be run again for the same instance.
 */
public class SMIS102 extends ArrayImpl
{
    private final static String CVS_DATE = "$Date: 2006/08/16 18:59:43 $";

    /** cimclient taken from the superclass for the current operation
     */
    private CIMOMHandle     cimClient;
    /**
     * Array system path given to the constructor; it is the starting point for finding the masking
     * capabilities instance through CIM_ElementCapabilities and the controllers and volumes
     * through CIM_SystemDevice.
     */
    private CIMObjectPath   copArray;
    /**
     * Masking capabilities instance saved by checkPCCapabilities; bindStorageVolume reads its
     * AttachDeviceSupported property, so setup must have found it before a bind is attempted.
     */
    private CIMObjectPath   PCMask;
    /**
     * CIM_PrivilegeManagementService found by setup; AssignAccess is invoked on it, and the
     * default privilege template is fetched from it on the first bind.
     */
    private CIMObjectPath   PMS;
    /**
     * CIM_StorageHardwareIDManagementService found by setup; its CIM_ConcreteDependency
     * associations list the hardware IDs scanned by removeDanglingSHWID and unbindStorageVolume,
     * and it is passed to every hardware ID find, create and delete call.
     */
    protected CIMObjectPath   SHID;
    /**
     * Default privilege template, fetched lazily on the first bind and reused as the privilege of
     * every controller createPC makes; reset does not clear it.
     */
    private CIMObjectPath   copDefPriv;

    private Hashtable   SHWID   = new Hashtable();
    protected Hashtable   wwns   = new Hashtable();
    /** cache of PCs found on the array
     */
    private Hashtable   pcs   = new Hashtable();
    private Hashtable   scs   = new Hashtable();
    /**
     * Same debug subsystem handed to the superclass; every CIMTraversal built in this class logs
     * through it.
     */
    private DebugSubsystem   logger   = null;
    /** PortsPerView capability reported by the array
     */
    private String    ppView = null;

    /**
     * Copied from ProtocolControllerRequiresAuthorizedIdentity by checkPCCapabilities; createPC
     * assigns it true before testing it, and reset clears it.
     */
    private boolean     authorizedPriv  = false;
    private boolean     canAttach       = false;
    /** flag for devices that have support for masking objects
     */
    private boolean     maskingEnabled  = false;
    /**
     * True when the array reports ClientSelectableDeviceNumbers as "true"; when false,
     * bindStorageVolume discards any requested lun and minimum lun, and getSelectable reports it
     * to callers.
     */
    private boolean     mappingEnabled  = false;
    /**
     * Set only when the optional PrivilegeDeniedSupported property reads "true"; reset clears it.
     */
    protected boolean   privDenied  = false;

    /**
     * Hands every argument to the superclass and keeps cop as the array path; this constructor
     * makes no CIM call of its own, so setup must run before the binding methods.
     */
    public SMIS102(String durableName,
                CIMOMCredentials[] browserData,
                DebugSubsystem log, CIMObjectPath cop)
    {
        super(durableName, browserData, log, cop);
        logger = log;

        // retain Array Ref for objectPaths
        copArray    = cop;
    }
    /**
     * Grants the hardware ID coSHWID access to controller coPC by invoking AssignAccess on coCCS,
     * which bindStorageVolume passes as the privilege management service. The result is coPC when
     * the return code is 0, and null for a null coCCS, coPC or coSHWID, a null return value or any
     * nonzero code; a CIMException becomes StorageException. coPriv is optional and is sent as the
     * Privilege parameter only when it is not null.
     */
    public CIMObjectPath addWWNtoPC(CIMObjectPath coCCS,
                                        CIMObjectPath coPC,
                                        CIMObjectPath coSHWID,
                                        CIMObjectPath coPriv)
                    throws StorageException
    {
        String[]    sMsg    = new String[1];

        logger.finest("in addWWNtoPC");
        if (coCCS == null || coPC == null || coSHWID == null)
        {
            logger.error("Null input parameter passed in");
            return null;
        }
        logger.finest("coCCS: {0}", SSUtil.doStringParm(coCCS.toString()));
        logger.finest("coPC: {0}", SSUtil.doStringParm(coPC.toString()));
        logger.finest("coSHWID: {0}", SSUtil.doStringParm(coSHWID.toString()));
        if (coPriv == null)
        {
            logger.finest("null coPriv");
        }
        else
        {
            logger.finest("coPriv: {0}",
                            SSUtil.doStringParm(coPriv.toString()));
        }

        Vector          vInParams   = new Vector();
        Vector          vOutParams  = new Vector();
        CIMProperty     cimp        = new CIMProperty("Subject");

        // Subject names the hardware ID that receives access; Target, added further down, names
        // the controller it is granted on.
        cimp.setValue(new CIMValue(coSHWID));
        cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
        vInParams.add(cimp);

        cimp = new CIMProperty("PrivilegeGranted");
        cimp.setValue(new CIMValue(new Boolean(true)));
        cimp.setType(new CIMDataType(CIMDataType.BOOLEAN));
        vInParams.add(cimp);

        // Activities is a uint16 array with two entries; the values are wrapped in UnsignedInt16
        // because CIM uint16 has no matching Java primitive.
        Vector    array   = new Vector();
        array.add(new UnsignedInt16(5));
        array.add(new UnsignedInt16(6));

        cimp = new CIMProperty("Activities");
        cimp.setValue(new CIMValue(array));
        cimp.setType(new CIMDataType(CIMDataType.UINT16_ARRAY));
        vInParams.add(cimp);

        Vector          vAct            = new Vector();
        String[]        inParamValue    = {" "};
        CIMValue        cv              = null;

        // ActivitiesQualifiers is built as a one-element vector holding a String array with a
        // single space and is typed as a string array.
        vAct.add(inParamValue);

        cv = new CIMValue(vAct, new CIMDataType(CIMDataType.STRING_ARRAY));
        cimp = new CIMProperty("ActivitiesQualifiers", cv);
        vInParams.add(cimp);

        cimp = new CIMProperty("QualifierFormats");
        // QualifierFormats is sent with a null value but an explicit uint16 array type, so the
        // parameter is present in the call with no content.
        cimp.setValue(new CIMValue(null));
        cimp.setType(new CIMDataType(CIMDataType.UINT16_ARRAY));
        vInParams.add(cimp);

        cimp = new CIMProperty("Target");
        cimp.setValue(new CIMValue(coPC));
        cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
        vInParams.add(cimp);

        if (coPriv != null)
        {
            cimp = new CIMProperty("Privilege");
            cimp.setValue(new CIMValue(coPriv));
            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
            vInParams.add(cimp);
        }
        CIMValue cimv = null;

        try
        {
            logger.finest("input parms: " + vInParams);
            // set INPUT params for method call
            // get OUTPUT params from method call
            cimv = cimClient.invokeMethod(coCCS, "AssignAccess",
                                          vInParams,
                                          vOutParams);
            logger.finest("output parms: " + vOutParams);
        }
        catch (CIMException cexp)
        {
            logger.exception(cexp);
            sMsg[0] = "addWWNtoPC";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                        SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
        }
        
        if (cimv == null)
        {
        	logger.error("CIMValue returned from provider is null!");
        	return null;
        }

        // The return value is read through toString and parsed as decimal; a non-numeric value
        // makes parseInt throw NumberFormatException, which is not caught in this method.
        String sResult = cimv.getValue().toString();
        int    iResult = Integer.parseInt(sResult);

        // Any nonzero code yields null here and no output parameter, not even DescriptionOnFailed,
        // is read; bindStorageVolume turns that null into CANT_ADD_WWN.
        if (iResult != 0)
        {
        	return null;
        }

        return coPC;
    }

    /**
     * Attach a volume to the given protocol controller.
     *
     * @param   coCCS       CIMObjectPath for the ControllerConfigurationService
     * @param   coPC        CIMObjectPath for the ProtocolController to be used
     * @param   coVol       CIMObjectPath for StorageVolume to be bound
     * @param   lun         device number requested, -1 for none
     * @return  device number the volume was attached at, or 0 if the
     *          provider reports the volume as already presented
     * @see CIMTraversal#getInvokeOutParam
     */
    private int attachDevice(CIMObjectPath coCCS,
                                CIMObjectPath coPC,
                                CIMObjectPath coVol,
                                long lun)
                    throws StorageException
    {
        // Output parameters are filled into vOutParams by invokeMethod and read back by name
        // through CIMTraversal.getInvokeOutParam in both the success and failure branches below.
        Vector          vInParams   = new Vector();
        Vector          vOutParams  = new Vector();
        CIMValue        cvResult    = null;
        CIMProperty     cimp        = null;
        int             iResult     = -1;
        String          sResult     = null;
        String[]        sMsg        = new String[1];
        CIMTraversal    ct          = new CIMTraversal(cimClient,
                                                        namespace,
                                                        logger);

        logger.finest("in attachDevice");
        // The ProtocolController parameter is left out of the call entirely when coPC is null.
        if (coPC != null)
        {
            // initialize ProtocolController parameter
            cimp = new CIMProperty("ProtocolController");
            cimp.setValue(new CIMValue(coPC));
            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
            vInParams.add(cimp);
         }

        // initialize Device parameter
        cimp = new CIMProperty("Device");
        cimp.setValue(new CIMValue(coVol));
        cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
        vInParams.add(cimp);

        // DeviceNumber is sent as a hexadecimal string, so a requested lun of 10 goes out as "a"
        // and 31 as "1f"; -1 marks no request and the parameter is omitted.
        if (lun != -1)
        {
            logger.finest("setting DeviceNumber property");
            // initialize DeviceNumber parameter
            cimp = new CIMProperty("DeviceNumber");
            cimp.setValue(new CIMValue(Long.toHexString(lun)));
            cimp.setType(new CIMDataType(CIMDataType.STRING));
            vInParams.add(cimp);
        }
        vOutParams.clear();

        try
        {
            logger.finest("input parms: " + vInParams);
            // set INPUT params for method call
            // get OUTPUT params from method call
            cvResult = cimClient.invokeMethod(coCCS, "AttachDevice",
                                              vInParams,
                                              vOutParams);
            logger.finest("output parms: " + vOutParams);
        }
        catch(CIMException cexp)
        {
            //
            // error, exit
            //
            logger.exception(cexp);
            sMsg[0] = "attachDevice";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                        SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
        }

        // The return code is expected as a decimal string: the job-started code 0x1001 arrives as
        // "4096" and already-exists 0x8000 as "32768".
        sResult = (String)cvResult.getValue();
        iResult = Integer.parseInt(sResult);

        logger.finest("SMI-S AttachDevice(): Return code = {0}",
                        SSUtil.doIntParm(iResult));
        // Success, job-started and already-exists all fall through to the same handling; the
        // already-exists case is only logged, and each of them must deliver a DeviceNumber output
        // parameter.
        switch (iResult)
        {
            case 0x0000: // SUCCESS
            case 0x1001: // JOB_STARTED
            case 0x8000: // ALREADY_EXISTS
                if (iResult == 0x8000)    // ALREADY_EXISTS
                {
                    logger.finest("lun already bound!");
                }
                // return assigned LUN from DeviceNumber output param
                cvResult = ct.getInvokeOutParam(vOutParams, "DeviceNumber");
                if (cvResult != null)
                {
                    sResult = cvResult.getValue().toString();

                    logger.finest("device number attached to {0}",
                    					SSUtil.doStringParm(coPC.toString()));
                    logger.finest("sResult is: {0}", SSUtil.doStringParm(sResult));

                    try
                    {
                        iResult = Integer.parseInt(sResult, 16);
                    }
                    catch (NumberFormatException nfe)
                    {
                        logger.exception(nfe);
                        logger.error(
                                "AttachDevice failed, returned invalid lun ID: {0}",
                                SSUtil.doStringParm(sResult));
                        sMsg[0] = sResult;
                        throw new StorageException(
                            StorageExitCodes.ATTACH_DEVICE_NF + "=" + SSUtil.getMessage(StorageExitCodes.ATTACH_DEVICE_NF, sMsg), nfe);
                    }
                }
                else    // invoke method did not generate expected info
                {
                    // A success code without a DeviceNumber output parameter is treated as a
                    // failure; sResult still holds the numeric return code, so that code is what
                    // the message carries.
                    logger.error("Problem in attachDevice(): {0}",
                                SSUtil.doStringParm(sResult));
                    sMsg[0] = sResult;
                    throw new StorageException(
                            StorageExitCodes.PROBLEM_IN_ATTACH_DEVICE + "=" + SSUtil.getMessage(StorageExitCodes.PROBLEM_IN_ATTACH_DEVICE, sMsg));
                }

                break;

            // Every other code is a failure, described by DescriptionOnFailed or a fixed text when
            // that parameter is missing.
            default:
                // get error description string from Description output param
                cvResult = ct.getInvokeOutParam(vOutParams,
                                                "DescriptionOnFailed");
                if (cvResult != null)
                    sResult = cvResult.getValue().toString();
                else
                    sResult = "No error string from provider";
                /** Special case where the lun is already presented
                 */
                if (sResult.indexOf("already presented to the client") >= 0)
                {
                    // disk already mapped, so its bound
                    // don't throw an error, just log from get LunInfo
                    logger.fine(
                            "Disk already mapped consider bound. Returning 0, and search for LUN later");
                    // Returning 0 lets bindStorageVolume continue, since it counts only negative
                    // device numbers as a failed attach; the real lun is found later by isBound.
                    iResult = 0;
                }
                else
                {
                    logger.error("Problem in attachDevice(): {0}",
                                SSUtil.doStringParm(sResult));
                    sMsg[0] = sResult;
                    throw new StorageException(
                            StorageExitCodes.PROBLEM_IN_ATTACH_DEVICE + "=" + SSUtil.getMessage(StorageExitCodes.PROBLEM_IN_ATTACH_DEVICE, sMsg));
                }
        }

        logger.finest("attachDevice return: {0}", SSUtil.doIntParm(iResult));
        return iResult;
    }
    /**
     * Returns true without reading SHWIDCreated, so bindStorageVolume searches controllers by host
     * whenever the hardware ID lookup yielded no controller.
     */
    public boolean checkPC(boolean  SHWIDCreated)
    {
        return true;
    }
    /**
     * Check on the capabilities of the provider to set various attributes
     * if capabilities are not discovered, then set the array to no mapping
     */
    private boolean checkPCCapabilities()
                    throws StorageException
    {
        CIMObjectPath   pc          = null;
        String          mapping     = null;
        String          temp        = null;
        boolean         flag        = false;
        // The four names are read below by index; the first three must have values or the check
        // throws PROPERTY_ERROR, while the fourth is optional.
        String[]        propList    =
                                    {
                                        "PortsPerView",
                                        "ClientSelectableDeviceNumbers",
                                        "ProtocolControllerRequiresAuthorizedIdentity",
                                        "PrivilegeDeniedSupported"
                                    };
        CIMInstance     cimi        = null;
        CIMTraversal    ct          = new CIMTraversal(cimClient,
                                                        namespace,
                                                        logger);

        logger.enter("SMIS102::checkPCCapabilities");
        // get enumeration list of Protocol controller mask capabilities
        Enumeration eCap = ct.getEnumerationList(copArray,
                                                "CIM_ElementCapabilities",
                                                "CIM_ProtocolControllerMaskingCapabilities");
        // If capabilities list is not empty, validate capabilities
        if (eCap != null && eCap.hasMoreElements())
        {
            // Only the first capabilities instance is examined; any further instances in the
            // enumeration are ignored.
            pc        = (CIMObjectPath) eCap.nextElement();
            try
            {
                // Passing propList limits the fetched instance to those four properties.
                cimi = cimClient.getInstance(pc, false, false, false, propList);
            }
            catch (CIMException ce)
            {
                logger.exception(ce);
                logger.error("Problem getting CIMObjectPath for Protocol Controller");
                throw new StorageException(StorageExitCodes.PROBLEM_GETTING_CIMPATH + "=" + SSUtil.getMessage(StorageExitCodes.PROBLEM_GETTING_CIMPATH), ce);
            }

            // check capabilities of the array
            ppView = ct.getPropertyValue(cimi, propList[0]);
            mapping = ct.getPropertyValue(cimi, propList[1]);
            temp = ct.getPropertyValue(cimi, propList[2]);
            // save this for AttachDevice Calls
            PCMask = pc;
            // PCMask is assigned before the null test below, so it keeps this path even when
            // PROPERTY_ERROR is thrown.
            logger.finest("PCMask: " + PCMask.toString());

            // Make sure we got valid values - else clean up and throw exception
            if (ppView == null || mapping == null || temp == null)
            {
                // Could not retreive array capabilities
                throw new StorageException(
                    StorageExitCodes.PROPERTY_ERROR + "=" + SSUtil.getMessage(StorageExitCodes.PROPERTY_ERROR));
            }

            // add privileges to PC or Host?
            if (temp.equalsIgnoreCase("true"))
                authorizedPriv = true;

            // A missing PrivilegeDeniedSupported value leaves privDenied unchanged instead of
            // failing the capability check.
            temp = ct.getPropertyValue(cimi, propList[3]);
            if (temp != null && temp.equalsIgnoreCase("true"))
                privDenied  = true;

            // does the array do mapping?
            if (mapping.equalsIgnoreCase("true"))
                flag = true;
        }

        // False when no capabilities instance exists or when ClientSelectableDeviceNumbers is not
        // "true"; in the first case ppView also stays null, which bindStorageVolume rejects as no
        // binding support.
        return flag;
    }

    /**
     * List the volumes mapped to a protocol controller
     *
     * @param   coPC        CIMObjectPath for the Protocol Controller
     * @return              upper case names of the volumes mapped to the Protocol Controller
     * @see CIMTraversal#getInstanceList
     */
    private ArrayList countHostMapping(CIMObjectPath coPC)
                    throws StorageException
    {
        // The volumes come from CIM_ProtocolControllerForUnit associations of coPC, fetched with
        // only the Name property.
        logger.finest("in countHostMapping");
        ArrayList   vol     = new ArrayList();
        String          name        = null;
        String[]      propList    =
                                {
                                    "Name"
                                };
        CIMInstance cimi        = null;
        // x counts every association entry, including null instances and volumes without a Name,
        // and is only logged, so it can exceed the size of the returned list.
        int             x           = 0;
        CIMTraversal    ct          = new CIMTraversal(cimClient,
                                                        namespace,
                                                        logger);

        logger.finest("PC: {0}", SSUtil.doStringParm(coPC.toString()));
        try
        {
            if (coPC != null)
            {
                logger.finest("Finding number of LUN Mapping for the Controller");
                Enumeration ePCFU = ct.getInstanceList(coPC,
                                        "CIM_ProtocolControllerForUnit",
                                        "CIM_StorageVolume",
                                        propList);
                while(ePCFU != null && ePCFU.hasMoreElements())
                {
                    cimi = (CIMInstance) ePCFU.nextElement();
                    x++;
                    if (cimi != null)
                    {
                        name        = ct.getPropertyValue(cimi, "Name");
                        if (name == null)
                            continue;
                        // Names are upper-cased so unbindStorageVolume can find its upper-cased
                        // disk with indexOf, while bindStorageVolume compares them ignoring case.
                        name    = name.toUpperCase();
                        vol.add(name);
                        logger.finest("volume in PC: {0}", SSUtil.doStringParm(name));
                    }
                    else
                    {
                        logger.finest("found null volume");
                    }
                }
            }
        }
        catch(StorageException se)
        {
            logger.exception(se);
            throw se;
        }

        logger.finest("x is: {0}", SSUtil.doIntParm(x));
        // Returns an empty list, not null, when no named volume is mapped to the controller.
        return vol;
    }

    /**
     * Creates a protocol controller named hostName by invoking CreateProtocolControllerWithPorts
     * on coCCS with the port, protocol value 2, the privilege coPriv and the identity coSHWID,
     * then caches the new controller under hostWWN. The result is the controller from the
     * ProtocolController output parameter, or null when that parameter is missing. A missing
     * privilege or hardware ID, a nonzero code after the optional retry, a null controller path or
     * a CIMException each raise StorageException.
     */
    private CIMObjectPath createPC(CIMObjectPath coCCS,
    						String hostName,
    						CIMObjectPath coPort,
                            CIMObjectPath coSHWID,
                            CIMObjectPath coPriv,
                            String  hostWWN)
    		throws StorageException
    {
        CIMProperty     cimPorts    = null;
        Vector          vInParams   = new Vector();
        Vector          vOutParams  = new Vector();
        CIMObjectPath   copProtocolCtl  = null;
        CIMProperty     cimp        = null;
        CIMTraversal    ct          = new CIMTraversal(cimClient,
                                                        namespace,
                                                        logger);
        String[]        sMsg        = new String[1];
        String[]        sMsg2       = new String[2];

        logger.finest("in createPC for {0}", SSUtil.doStringParm(hostName));
        logger.finest("coCCS: {0}", SSUtil.doStringParm(coCCS.toString()));
        if (coPort == null)
        {
            logger.finest("coPort is null");
        }
        else
        {
            logger.finest("coPort: {0}",
                            SSUtil.doStringParm(coPort.toString()));
        }

        /** the new PC is always created with a privilege and
         *  a Storage Hardware ID
         */
        authorizedPriv = true;
        if (authorizedPriv)
        {
            // On this path both the privilege and the hardware ID are required; a missing one
            // stops the method before any CIM call is made.
            if (coPriv == null || coSHWID == null)
            {
                logger.error(
                    "Error: Cannot create new PC without valid privilege and Storage Hardware ID");
                throw new StorageException(
                    StorageExitCodes.CANT_CREATE_PC_PRIV + "=" + SSUtil.getMessage(StorageExitCodes.CANT_CREATE_PC_PRIV));
            }
        }
        else if (coPriv != null || coSHWID != null)
        {
            logger.warning(
            "Warning: Cannot specify privilege and Storage Hardware ID when creating a new PC");
            coPriv  = null;
            coSHWID = null;
        }

        try
        {
            // initialize ElementName parameter
            cimp = new CIMProperty("ElementName");
            // ElementName carries the host name; getLDiskSecurity later reads a controller's
            // ElementName back as the host ID.
            cimp.setValue(new CIMValue(new String(hostName)));
            cimp.setType(new CIMDataType(CIMDataType.STRING));       // string
            vInParams.add(cimp);

            Vector  vPorts  = new Vector();

            String[]    inParamValue    = {" "};

            // With no port, cimp is built as a single-space string array but not added to
            // vInParams, so the first call goes out without a Ports parameter and cimPorts stays
            // null.
            if (coPort == null)
            {
                logger.finest("createPC: null ports");
                CIMValue cv = new CIMValue(inParamValue, new CIMDataType(CIMDataType.STRING_ARRAY));
                cimp = new CIMProperty("Ports", cv);
            }
            else
            {
                // The port path is sent in its string form, and the property is remembered in
                // cimPorts so the retry below can take it out again.
                vPorts.add(coPort.toString());
                cimp = new CIMProperty("Ports");
                cimp.setValue(new CIMValue(vPorts));
                cimp.setType(new CIMDataType(CIMDataType.STRING_ARRAY));
                vInParams.add(cimp);
                cimPorts    = cimp;
            }

            // Protocol is a uint16, so the constant is wrapped in UnsignedInt16 like the
            // Activities values in addWWNtoPC.
            cimp = new CIMProperty("Protocol");
            cimp.setValue(new CIMValue(new UnsignedInt16(2)));
            cimp.setType(new CIMDataType(CIMDataType.UINT16));           // unsigned int16
            vInParams.add(cimp);

            if (authorizedPriv)
            {
				// set Privilege and Identity parameters
	            cimp = new CIMProperty("Privilege");
	            cimp.setValue(new CIMValue(coPriv));
	            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));      // REF datatype
	            vInParams.add(cimp);

	            cimp = new CIMProperty("Identity");
	            cimp.setValue(new CIMValue(coSHWID));
	            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));      // REF datatype
	            vInParams.add(cimp);
            }

            vOutParams.clear();
            // set INPUT params for method call
            // get OUTPUT params from method call
            CIMValue cimv = null;

            logger.finest("input parms: " + vInParams);
            cimv = cimClient.invokeMethod(coCCS,
                                          "CreateProtocolControllerWithPorts",
                                          vInParams,
                                          vOutParams);
            logger.finest("output parms: " + vOutParams);

            /**
             * need to get the int result
             **/
            String  sResult = (String)cimv.getValue();

            int iResult = Integer.parseInt(sResult);
            // On the job-started code, 4096 in decimal, the call is made once more: the port entry
            // is removed and replaced by a Ports array holding the single-space placeholder, and
            // the second return code decides the outcome.
            if (iResult == 0x1001 /* JOB_STARTED */)
            {
                // retry once with a placeholder ports array
                vOutParams.clear();
                vInParams.removeElement(cimPorts);
                
                vPorts.clear();
                vPorts.add(inParamValue);
                CIMValue cv = new CIMValue(vPorts, new CIMDataType(CIMDataType.STRING_ARRAY));
                cimp = new CIMProperty("Ports", cv);
                vInParams.add(cimp);
                cimv = cimClient.invokeMethod(coCCS,
                                                "CreateProtocolControllerWithPorts",
                                                vInParams,
                                                vOutParams);
	            sResult = (String)cimv.getValue();
	            iResult = Integer.parseInt(sResult);
            }
            // Any nonzero code, including a second job-started code, fails with CANT_CREATE_PC;
            // sMsg2 carries the decimal code and the provider's DescriptionOnFailed text, or a
            // fixed text when none is given.
            if (iResult != 0)
            {
            	CIMValue cvResult = ct.getInvokeOutParam(vOutParams,
			                                                  "DescriptionOnFailed");
		        if (cvResult != null)
		        {
		            sResult = cvResult.getValue().toString();
		        }
		        else
		        {
		            sResult = "No error string from provider";
		        }

                sMsg2[0] = Integer.toString(iResult);
                sMsg2[1] = sResult;
                logger.error("CreateProtocolController failed with {0}: {1}",
                                SSUtil.doStringParm2(sMsg2[0], sMsg2[1]));
                throw new StorageException(StorageExitCodes.CANT_CREATE_PC + "=" +
                            SSUtil.getMessage(StorageExitCodes.CANT_CREATE_PC, sMsg2));
            }

            // get CIMObjectPath of new Protocol Controller
            cimv = ct.getInvokeOutParam(vOutParams, "ProtocolController");
            // When the ProtocolController output parameter is missing nothing is cached and null
            // is returned; bindStorageVolume turns that into NO_PC after deleting a hardware ID it
            // created.
            if (cimv != null)
            {
                copProtocolCtl = (CIMObjectPath)cimv.getValue();
		        if (iResult != 0x0000 /* SUCCESS */)
		        {
		            copProtocolCtl    = null;
		        }
		        // A null controller path inside the output parameter ends in NO_PC with the host
		        // WWN in the message, before anything is cached.
		        if (copProtocolCtl == null)
		        {
		            logger.finest("No ProtocolController for {0}",
		                            SSUtil.doStringParm(hostWWN));
		            sMsg[0] = hostWWN;
		            throw new StorageException(
		                    StorageExitCodes.NO_PC + "=" + SSUtil.getMessage(StorageExitCodes.NO_PC, sMsg));
		        }

                // PC cache
                pcs.put(hostWWN, copProtocolCtl);
                logger.finest("added to PC cache: {0}",
                                SSUtil.doStringParm(hostWWN));
                logger.finest("Got a ProtocolController for {0}: {1}",
                                SSUtil.doStringParm2(hostWWN, hostName));
            }
        }
        catch (CIMException ce)
        {
            logger.exception(ce);
            sMsg[0] = "createPC";
            logger.error("CIMException thrown in createPC");
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                        SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
        }

        logger.finest("end createPC");
        return copProtocolCtl;
    }

    /**
     * deletePC()
     * delete the passed in coPC object
     * assume the coPC is already disassociated to the host
     */
    protected boolean deletePC(CIMObjectPath coCCS,
                        CIMObjectPath coPC,
                        String hostWWN,
                        boolean unbind)
            throws StorageException
    {
        // Invokes DeleteProtocolController on coCCS. The unbind flag selects the failure style:
        // true throws StorageException, as unbindStorageVolume needs, false logs and returns
        // false, as the cleanup paths in bindStorageVolume need.
        CIMValue  cvResult;
        Vector  vInParams  = new Vector();
        Vector  vOutParams = new Vector();

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
        String[]    sMsg    = new String[1];

        logger.finest("in deletePC");

        // With a null coPC the method is still invoked, just without a ProtocolController
        // parameter.
        if(coPC != null)
        {
            // initialize ProtocolController parameter
            CIMProperty cimp = new CIMProperty("ProtocolController");
            cimp.setValue(new CIMValue(coPC));
            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
            vInParams.add(cimp);
        }

        vOutParams.clear();
        // Invoke DeleteProtocolController method
        try
        {
            logger.finest("input parms: " + vInParams);
            // set INPUT params for method call
            // get OUTPUT params from method call
            cvResult = cimClient.invokeMethod(coCCS, "DeleteProtocolController", vInParams, vOutParams);

            logger.finest("output parms: " + vOutParams);
            // Check the status of the Method
            String  sValue = (String)cvResult.getValue ();
            // Integer.valueOf parses the decimal return code; a non-numeric value throws
            // NumberFormatException, which is not a CIMException and so leaves this method
            // uncaught.
            Integer iResult = Integer.valueOf (sValue);
            if (iResult.intValue() != 0x0000 /* SUCCESS */)
            {
                String errmsg = "Error from DeleteProtocolController: " + iResult;

            	// When DescriptionOnFailed is present it replaces sValue, so the exception message
            	// carries the provider text; otherwise it carries the numeric return code string.
            	cvResult = ct.getInvokeOutParam(vOutParams, "DescriptionOnFailed");
				if (cvResult != null)
                {
                    sValue = cvResult.getValue().toString();
                }
				if (sValue != null && sValue.length() > 0)
				{
                    errmsg += " " + sValue;
				}
                if (unbind)
                {
                    sMsg[0] = sValue;
                    throw new StorageException(StorageExitCodes.DELETE_PC_FAILED + "=" +
                                        SSUtil.getMessage(StorageExitCodes.DELETE_PC_FAILED, sMsg));

                }
                else
                {
                	logger.error(errmsg);
                	return false;
                }
            }
        }
        catch(CIMException cexp)
        {
            logger.exception(cexp);
            if (unbind)
            {
                sMsg[0] = "deletePC";
                throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                            SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
            }
            else
            {
            	logger.error("Could not delete ProtocolController");
            	return false;
            }
        }

        // The cache entry is dropped only after a successful delete and only when a WWN key was
        // given.
        if (hostWWN != null)
        {
	        pcs.remove(hostWWN);
	        logger.finest("removed from PC cache: {0}",
	                        SSUtil.doStringParm(hostWWN));
        }

        return true;
    }

    /**
     * Detach a volume from a protocol controller
     */
    private boolean detachDevice(CIMObjectPath coCCS,
                                    CIMObjectPath coPC,
                                    CIMObjectPath coVol,
                                    boolean unbind)
                    throws StorageException
    {
        // Invokes DetachDevice on coCCS to remove coVol from coPC and returns true only for return
        // code 0. With unbind true every failure throws; with unbind false failures are logged and
        // give false.
        CIMValue cvResult;

        Vector vInParams  = new Vector();
        Vector vOutParams = new Vector();

        String[]        sMsg    = new String[1];
        String[]        sMsg2   = new String[2];
        CIMTraversal    ct      = new CIMTraversal(cimClient,
                                                    namespace,
                                                    logger);

        logger.finest("in detachDevice");
        if(coPC != null)
        {
            // initialize ProtocolController parameter
            CIMProperty cimp = new CIMProperty("ProtocolController");
            cimp.setValue(new CIMValue(coPC));
            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
            vInParams.add(cimp);
        }
        if(coVol != null)
        {
            CIMProperty cimp = new CIMProperty("Device");
            cimp.setValue(new CIMValue(coVol));
            cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
            vInParams.add(cimp);
        }

        vOutParams.clear();
        try
        {
            logger.finest("input parms: " + vInParams);
            // set INPUT params for method call
            // get OUTPUT params from method call
            cvResult = cimClient.invokeMethod(coCCS,
                                                "DetachDevice",
                                                vInParams,
                                                vOutParams);
            logger.finest("output parms: " + vOutParams);
        }
        catch(CIMException cexp)
        {
            logger.exception(cexp);
            if (unbind)
            {
                sMsg[0] = "detachDevice";
                throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                            SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
            }
            else
            {
                logger.error("Could not detach a LUN " + cexp.getMessage());
                return false;
            }
        }

        // Only "0" counts as success here, unlike attachDevice, which also accepts the job-started
        // and already-exists codes.
        String  sResult = (String)cvResult.getValue();
        int iResult = Integer.parseInt(sResult);

        // Check the status of the Method..
        if (iResult != 0x0000 /* SUCCESS */)
        {
            cvResult = ct.getInvokeOutParam(vOutParams,
                                            "DescriptionOnFailed");
            // Two message forms: without a description the failure is DETACH_FAILED_NO_ERRSTRING
            // with the return code, with one it is DETACH_FAILED with the text followed by the
            // code.
            if (cvResult == null)
            {
                logger.error("detachDevice failed: no error string from provider: {0}",
                                SSUtil.doStringParm(Integer.toString(iResult)));
		        if (unbind)
		        {
		            sMsg[0] = sResult;
		            throw new StorageException(
		                    StorageExitCodes.DETACH_FAILED_NO_ERRSTRING + "=" + SSUtil.getMessage(StorageExitCodes.DETACH_FAILED_NO_ERRSTRING, sMsg));
		        }
            }
            else
            {
                sResult = cvResult.getValue().toString();
                logger.error("detachDevice failed: {0}: {1}",
                                SSUtil.doStringParm2(sResult,
                                                Integer.toString(iResult)));
		        if (unbind)
		        {
		            sMsg2[0] = sResult;
		            sMsg2[1] = Integer.toString(iResult);
		            throw new StorageException(StorageExitCodes.DETACH_FAILED + "=" +
		                                        SSUtil.getMessage(StorageExitCodes.DETACH_FAILED, sMsg2));
		        }
            }

            // Reached only when unbind is false, since both failure branches throw when it is
            // true.
            return false;
        }

        return true;
    }

    /**
     * findPCbySHWID()
     * check the coSHWID storage hardware ID to see if there is a PC
     * and return it if it exists
     */
    private CIMObjectPath findPCbySHWID(CIMObjectPath coSHWID)
                    throws StorageException
    {
        // Follows the hardware ID to its first CIM_Privilege through CIM_AuthorizedSubject, then
        // to that privilege's first CIM_SCSIProtocolController through CIM_AuthorizedTarget. Only
        // the first privilege is examined, so a controller reachable only through a later
        // privilege is not returned, and null results when either step finds nothing.
        logger.finest("in findPCbySHWID");
        CIMTraversal    ct = new CIMTraversal(cimClient,
                                                namespace,
                                                logger);
        CIMObjectPath coPC = null;
        Enumeration ePriv = ct.getEnumerationList(coSHWID,
                                                    "CIM_AuthorizedSubject",
                                                    "CIM_Privilege");
        // check for privileges on the coSHWID
        if (ePriv != null && ePriv.hasMoreElements())
        {
            // first privilege of the SHWID
            CIMObjectPath coPriv = (CIMObjectPath)ePriv.nextElement();
            Enumeration ePC = ct.getEnumerationList(coPriv,
                                        "CIM_AuthorizedTarget",
                                        "CIM_SCSIProtocolController");
            if (ePC != null && ePC.hasMoreElements())
            {
                CIMObjectPath   cop = (CIMObjectPath)ePC.nextElement();

                logger.finest("found pc by shwid: {0}",
                                SSUtil.doStringParm(cop.toString()));
                return cop;
            }
        }

        return coPC;
    }

    /**
     * Find a protocol controller by the host's WWN or name
     *
     * @param   hostWWN     key of the PC cache, matched against the DeviceID
     * @param   hostName    Name of the host, matched against the DeviceID
     * @return              CIMObjectPath of the ProtocolController for the Host
     * @see CIMTraversal#getEnumerationList
     */
    protected CIMObjectPath findPCbyHost(String hostWWN,
                                String hostName)
                    throws StorageException
    {
        // Checks the pcs cache first and confirms the cached path by reading its DeviceID,
        // removing an entry that no longer matches. Otherwise it scans every
        // CIM_SCSIProtocolController of the array and returns the first whose DeviceID equals
        // hostWWN or hostName, caching it under hostWWN.
        logger.finest("in findPCbyHost");

        String[]    propList    =
                                    {
                                        "DeviceID"
                                    };
        CIMObjectPath coPC = null;
        CIMInstance cimi = null;
        String namespace    = null;
        CIMTraversal    ct  = new CIMTraversal(cimClient,
                                                namespace,
                                                logger);

        try
        {
            // check cache first
            logger.finest("looking for {0} in cache",
                            SSUtil.doStringParm(hostWWN));
            coPC = (CIMObjectPath) pcs.get(hostWWN);
            if (coPC != null)
            {
                // The cached controller is accepted when its DeviceID equals the WWN exactly or
                // the host name ignoring case; the array scan below compares both values exactly.
                String name = ct.getPropertyValueNoError(coPC, "DeviceID");
                if (name != null &&
                    (name.equals(hostWWN) ||
                        name.equalsIgnoreCase(hostName)))
                {
                    logger.finest("found pc in cache: {0}",
                                    SSUtil.doStringParm(coPC.toString()));
                    return coPC;
                }
                else
                {
                    pcs.remove(hostWWN);
                    logger.finest("PC not valid in cache, removing: {0}",
                                    SSUtil.doStringParm(hostWWN));
                }
            }

            // Each controller's instance is fetched with only DeviceID, so the scan costs one
            // getInstance call per controller until a match.
            logger.finest("Searching for ProtocolController by hostID...");
            // Get an enumeration of PC's in the array
            Enumeration ePC  = ct.getEnumerationList(copArray,
                                                        "CIM_SystemDevice",
                                                        "CIM_SCSIProtocolController");
            while(ePC != null && ePC.hasMoreElements())
            {
                coPC = (CIMObjectPath)ePC.nextElement();
                cimi = cimClient.getInstance(coPC,
                                             false,
                                             false,
                                             false,
                                             propList);

                String  name = ct.getPropertyValueNoError(cimi, "DeviceID");
                // is this the PC we're looking for?
                if (name != null &&
                    (name.equals(hostWWN) || name.equals(hostName)))
                {
                    // add to PC cache
                    logger.finest("adding to cache: {0}",
                                    SSUtil.doStringParm(hostWWN));
                    logger.finest("found pc: {0}",
                                    SSUtil.doStringParm(coPC.toString()));
                    pcs.put(hostWWN, coPC);
                    return coPC;
                }
            }
        }
        catch (CIMException cexp)
        {
            logger.exception(cexp);
            String[] sMsg = {"findPCbyHost"};
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                        SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
        }

        // null when no controller's DeviceID matches either the WWN or the host name.
        return null;
    }

    /**
     * Get the list of disks with security configurations
     *
     * @param   coVol       CIMObjectPath for the StorageVolume
     * @return              Filled list of disks with full security configurations:
     *      <lun>,<host>,<wwn>,<ostype>
     * @see #getAllLunInfo
     * @see CIMTraversal#getEnumerationList
     */
    private String[] getLDiskSecLite(CIMObjectPath coVol)
                    throws StorageException
    {
        // Walks volume, CIM_ProtocolControllerForUnit, controller, privileges, hardware IDs and
        // client setting data, and emits one "lun,host,wwn,mode" string per hardware ID with a
        // readable ClientTypes value. Entries that cannot be read are skipped rather than failing,
        // so getAllLunInfo can list the array even with partial data.
        Enumeration ePC = null;
        Enumeration ePriv = null;
        Enumeration eSHWID = null;
        Enumeration eSCS = null;

        CIMObjectPath coPCFU    = null;
        CIMObjectPath coPriv    = null;
        CIMObjectPath coPC      = null;
        CIMObjectPath coSHWID   = null;

        CIMInstance ciPCFU      = null;
        CIMProperty cimp        = null;
        CIMProperty cpHWWN      = null;
        CIMValue    cimv        = null;
        CIMInstance cimi        = null;
        int         iLun        = -1;

        String[]    pcfuPropList    =
                                        {
                                            "DeviceNumber",
                                            "Antecedent"
                                        };
        String[]    shwidPropList   =
                                        {
                                            "StorageID"
                                        };
        String[]    scsPropList     =
                                        {
                                            "ClientTypes"
                                        };
        String[]    propList        =
                                        {
                                            "DeviceID"
                                        };
        String[]    secLite         = null;
        String      temp            = null;
        String      wwn             = null;
        String      realMode        = null;
        String      hostName        = null;
        boolean     doReturn        = false;
        CIMTraversal ct = null;
        ArrayList   sresult   = new ArrayList();

        // doClientCheck prepares the superclass client, which is then copied into this class's
        // field for the helpers to use.
        doClientCheck();
        cimClient  = super.cimClient;
        ct = new CIMTraversal(cimClient, namespace, logger);

        try
        {
            // get a list of the protocol controllers
            // for this storage volume
            //
            ePC = cimClient.referenceNames(coVol,
                                              "CIM_ProtocolControllerForUnit",
                                              null);
            // referenceNames returns the association paths, not the controllers; each one is
            // fetched below for its DeviceNumber and Antecedent.
            if (ePC == null)
            {
                logger.finest("no protocol controller for units for this volume");
                return null;    // no security for this disk
            }


            while(ePC.hasMoreElements())
            {
                coPCFU      = (CIMObjectPath) ePC.nextElement();
                ciPCFU          = cimClient.getInstance(coPCFU,
                                                        false,
                                                        false,
                                                        false,
                                                        pcfuPropList);
                if (ciPCFU == null)    // skip this element
                {
                    continue;
                }

                // Get pcfu lun number for reference to target lun
                cimp            = ciPCFU.getProperty("DeviceNumber");
                String          sLun = cimp.getValue().getValue().toString();
                iLun = -1;
                try
                {
                	// DeviceNumber is hexadecimal, so "0a" becomes 10; an unparsable value skips
                	// this mapping instead of throwing as isBound and getLDiskSecurity do.
                	iLun        = Integer.parseInt(sLun, 16);

                }
                catch(NumberFormatException nfe)
                {
                	logger.error("Invalid Hex LUN format: {0} from provider {1}",
                						SSUtil.doStringParm2(sLun, nfe.getMessage()));
                	continue;
                }
                cimp            = ciPCFU.getProperty("Antecedent");
                // Antecedent is the controller end of the volume association.
                coPC    = (CIMObjectPath) cimp.getValue().getValue();

                if (coPC == null) // skip this element
                {
                    continue;
                }

                // get the host name of the pc
                cimi = cimClient.getInstance(coPC,
                                                false,
                                                false,
                                                false,
                                                propList);
                // The controller's DeviceID is reported as the host name of each entry below.
                hostName = cimi.getProperty("DeviceID").getValue().getValue().toString();

                // get the privileges that target the pc
                ePriv = ct.getEnumerationList(coPC,
                                                "CIM_AuthorizedTarget",
                                                "CIM_Privilege");
                if (ePriv == null) // skip this element
                {
                    continue;
                }

                // while there is something left of the enumeration list
                while(ePriv.hasMoreElements())
                {
                    coPriv  = (CIMObjectPath) ePriv.nextElement();
                    if (coPriv == null) // skip this element
                    {
                        continue;
                    }

                    eSHWID = ct.getEnumerationList(coPriv,
                                                    "CIM_AuthorizedSubject",
                                                    "CIM_StorageHardwareID");
                    if (eSHWID == null) // skip this element
                    {
                        continue;
                    }

                    while(eSHWID.hasMoreElements())
                    {
                        // get the WWN and HM of the SHWID
                        coSHWID         = (CIMObjectPath) eSHWID.nextElement();

                        if (coSHWID == null)
                        {
                            continue;
                        }
                        cimi    = cimClient.getInstance(coSHWID,
                                                            false,
                                                            false,
                                                            false,
                                                            shwidPropList);
                        if (cimi == null)
                            continue;
                        cpHWWN  = cimi.getProperty("StorageID");
                        cimv    = cpHWWN.getValue();
                        // StorageID is expanded with ":" separators by CIMTraversal.expandWWN for
                        // output.
                        wwn     = ct.expandWWN(cimv.toString(), ":");
                        // get the HostMode
                        eSCS = ct.getInstanceList(coSHWID,
                                                    "CIM_ElementSettingData",
                                                    "CIM_StorageClientSettingData",
                                                    scsPropList);
                        // if the element isn't there, continue
                        if (eSCS == null)
                        {
                            continue;
                        }

                        // got the first SCS
                        while(eSCS.hasMoreElements())
                        {
                            cimi    = (CIMInstance) eSCS.nextElement();
                            String  mode    = ct.getPropertyValueNoError(cimi,
                                                                    "ClientTypes");
                            if (mode == null)
                            {
                                continue;
                            }
                            // The string form of the ClientTypes array may come bracketed; "[7]"
                            // is trimmed to "7" before parsing.
                            if (mode.startsWith("[") && mode.endsWith("]"))
                            {
                                int begin   = mode.indexOf("[");
                                int end     = mode.indexOf("]");
                                mode = mode.substring(begin + 1, end);
                            }
                            int hostMode    = Integer.parseInt(mode);
                            // The parsed number indexes SAL_HOSTMODE_STRINGS directly, so the
                            // provider's value has to lie within that table.
                            realMode        = StorageConstants
                                                    .SAL_HOSTMODE_STRINGS[hostMode];
                            // Only the first setting-data instance with a ClientTypes value is
                            // used for this hardware ID.
                            doReturn = true;
                            break;      // exit while loop
                        }
                        // A hardware ID with no usable setting data produces no entry; doReturn is
                        // reset so the next ID starts clear.
                        if (doReturn)
                        {
                            temp = Integer.toString(iLun) + "," + hostName +
                                                            "," + wwn + "," +
                                                            realMode;
                            sresult.add(temp);
                            doReturn = false;
                        }
                    } // exit while SHWID
                } // exit while PRIV
            } // exit while PCFU
        }
        catch (CIMException ce)
        {
            logger.exception(ce);
            String[] sMsg = {"SMIS102::getLDiskSecLite"};
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
        }

        // Returns null rather than an empty array when nothing was found; getAllLunInfo then
        // writes four "null" fields for the volume.
        if (sresult.isEmpty())
            return null;
        else
        {
            secLite = new String[sresult.size()];
            secLite =(String[]) sresult.toArray(secLite);
        }
        return secLite;
    }

    /**
     * Returns 0, which bindStorageVolume reads as "no replacement lun", so the requested lun is
     * passed to attachDevice unchanged.
     */
    public int checkDeviceNumbers(CIMObjectPath volume,
			                                           CIMObjectPath pc,
			                                           int lunID,
			                                           int minimum)
	                throws StorageException
	{
	    return 0;
	}

	/**
     * Create a new privilege for a StorageHardwareID
     * @param shwid					CIMObjectPath of the StorageHardwareID management service
     * @param host					name of the host
     * @return						CIMObjectPath of the new privilege
    */

    public CIMObjectPath getNewPrivilege(CIMObjectPath shwid,
                                                String host)
                    throws StorageException
    {
	    // Returns null; bindStorageVolume treats a null privilege as failure to add a new WWN to
	    // an existing controller and deletes the hardware ID it just created.
	    return null;
	}

	/**
	 * this is an optional method that allows the preferred path
	 * to be set.  if not supported, the return value is false
	 * @param coVol					CIMObjectPath of the volume
	 * @param coPort				CIMObjectPath of the port
	 */
	public boolean modifyPreferredPath(CIMObjectPath coVol,
										   CIMObjectPath coPort)
					throws StorageException
	{
	    // false reports the option as unsupported; bindStorageVolume does not use the returned
	    // value and reacts only to a thrown StorageException.
	    return false;
	}

	/**
     * Check if a volume is bound to the host WWN (and port)
     *
     * @param   inDisk      name of the disk
     * @param   inPort      port WWN, ignored when all ports share views
     * @param   inHostWWN   WWN for the Host
     * @param   inHostMode  host mode to verify, -1 for none
     * @param   coVol       CIMObjectPath for the StorageVolume
     * @return  lun number the volume is bound at for the host
     *
     * @see CIMTraversal#getInstanceList
     */
    private int isBound(String    inDisk,
                        String    inPort,
                        String    inHostWWN,
                        int       inHostMode,
                        CIMObjectPath coVol)
                    throws StorageException
    {
        // Searches the volume's controller mappings for a hardware ID whose StorageID equals the
        // collapsed host WWN, optionally requiring that the controller serves the port and that
        // the ID's host mode equals inHostMode. Result is -1 when no mode is requested and nothing
        // matches, 0 when a mode is requested and nothing matches, otherwise the lun of the last
        // matching mapping; a matching ID with a different mode throws ALREADY_BOUND_HOSTMODE.
        String[]        sMsg        = new String[1];
        String[]        sMsg3       = new String[3];

        sMsg[0] = null;
        CIMObjectPath   modePath    = null;

        doClientCheck();
        cimClient = super.cimClient;
        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        logger.enter("inner isBound");

        // Disk is checked before the WWN, and only the first null is reported.
        if (inDisk == null)
        {
            sMsg[0] = "disk";
        }
        else if (inHostWWN == null)
        {
            sMsg[0] = "hostWWN";
        }

        if (sMsg[0] != null)
        {
            logger.error("Null argument passed in for {0}",
                            SSUtil.doStringParm(sMsg[0]));
            throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                                SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
        }

        String      disk    = inDisk.toUpperCase();
        String      port    = null;
        String      hostWWN = ct.collapseWWN(inHostWWN);
        String      vStr    = null;
        int         hostMode = inHostMode;
        boolean     noPorts = false;
        int         mode    = 0;

        // make sure the port isn't null
        if ("4".equals(ppView)) // all ports share views
        {
            noPorts = true;
        }

        // The starting value is the not-found answer: -1 for a plain check, 0 when a host mode is
        // to be verified.
        int result = -1;        // none
        if (inHostMode != -1)   // check on a specific mode
        {
            result = 0;         // start with not found
        }

        // When all ports share views the port is ignored; otherwise a null port is rejected with
        // IllegalArgumentException and a given one is collapsed for comparison.
        if (noPorts)
        {
            if (inPort == null)
            {
                port = null;
            }
        }
        else
        {
            if (inPort == null)
            {
                sMsg[0] = "port";
                logger.error("isBound: Null parameter for port",
                                SSUtil.doStringParm(sMsg[0]));
                throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                                SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
            }
            else
            {
                port = ct.collapseWWN(inPort);
            }
        }
        // The same property list is passed to every getInstance and getInstanceList call below,
        // covering the association, port, hardware ID and setting data properties together.
        String[]        propList    =
                                        {
                                            "Antecedent",
                                            "Name",
                                            "StorageID",
                                            "InstanceID",
                                            "DeviceNumber",
                                            "PermanentAddress",
                                            "ClientTypes"
                                        };
        Enumeration     ePCFU       = null;
        Enumeration     eFCPort     = null;
        Enumeration     ePriv       = null;
        Enumeration     eSID        = null;
        Enumeration     eESD        = null;
        CIMObjectPath   coPCFU      = null;
        CIMObjectPath   coPriv      = null;
        CIMObjectPath   coSHWID     = null;
        CIMObjectPath   coPC        = null;
        CIMProperty     cimp        = null;
        CIMInstance     cimi        = null;
        boolean         found       = false;

        try
        {
            logger.finest("coVol: {0}", SSUtil.doStringParm(coVol.toString()));

            // dkName is only logged; the search itself starts from coVol.
            String    dkName    = ct.getPropertyValueNoError(coVol, "Name");
            if (dkName == null)
            {
                logger.finest("Could not get name property");
            }
            else
            {
                logger.finest("name: {0}", SSUtil.doStringParm(dkName));
            }

            ePCFU = cimClient.referenceNames(coVol,
                                                "CIM_ProtocolControllerForUnit",
                                                null);
            while(null != ePCFU && ePCFU.hasMoreElements())
            {
                int iLun = -1;
                // found is reset per mapping so a port match on one controller does not carry into
                // the next.
                found = false;
                coPCFU = (CIMObjectPath) ePCFU.nextElement();

                cimi = cimClient.getInstance(coPCFU, false, false, false, propList);
                // Get pcfu lun number for reference to target lun
                cimp = cimi.getProperty("DeviceNumber");
                // When DeviceNumber is absent iLun stays -1, and a WWN match on this mapping then
                // sets result to -1.
                if ((cimp != null) && (cimp.getValue() != null))
                {
                    String sLun = cimp.getValue().getValue().toString();
                    logger.finest("found lun: {0}", SSUtil.doStringParm(sLun));
                    try
                    {
                        iLun       = Integer.parseInt(sLun, 16);
                        logger.finest("iLun is: " + iLun);
                    }
                    catch(NumberFormatException nfe)
                    {
                        logger.exception(nfe);
                        logger.error("Invalid Hex LUN format from provider: {0}",
                                        SSUtil.doStringParm(sLun));
                        sMsg[0] = sLun;
                        throw new StorageException(StorageExitCodes.INVALID_HEX_LUN_FORMAT + "=" +
                                        SSUtil.getMessage(StorageExitCodes.INVALID_HEX_LUN_FORMAT, sMsg),
                                        nfe);
                    }
                }
                cimp = cimi.getProperty("Antecedent");
                coPC = (CIMObjectPath) cimp.getValue().getValue();

                if (coPC == null)
                    continue;

                // The mapping counts only if one of its controller's FC ports has a
                // PermanentAddress equal, ignoring case, to the collapsed port.
                if (!noPorts)
                {
                    eFCPort = ct.getInstanceList(coPC,
                                                 "CIM_ProtocolControllerForPort",
                                                 "CIM_FCPort",
                                                 propList);
                    while(null != eFCPort && eFCPort.hasMoreElements() && !found)
                    {
                        cimi = (CIMInstance) eFCPort.nextElement();
                        String portWWN = ct.getPropertyValueNoError(cimi, "PermanentAddress");
                        if (portWWN == null)
                            continue;
                        logger.finest("found port: {0}", SSUtil.doStringParm(portWWN));
                        found = (portWWN != null && portWWN.equalsIgnoreCase(port));
                    }

                    if (!found)
                        continue;
                }

                ePriv = ct.getEnumerationList(coPC,
                                                 "CIM_AuthorizedTarget",
                                                 "CIM_Privilege");
                while(null != ePriv && ePriv.hasMoreElements())
                {
                    coPriv = (CIMObjectPath) ePriv.nextElement();
                    eSID = ct.getEnumerationList(coPriv,
                                                    "CIM_AuthorizedSubject",
                                                    "CIM_StorageHardwareID");
                    // process storage element(s) for privilege object
                    while(null != eSID && eSID.hasMoreElements())
                    {
                        coSHWID = (CIMObjectPath) eSID.nextElement();

                        cimi = cimClient.getInstance(coSHWID,
                                                     false,
                                                     false,
                                                     false,
                                                     propList);
                        cimp = cimi.getProperty("StorageID");
                        vStr = cimp.getValue().getValue().toString();
                        vStr = vStr.toUpperCase();
                        // The StorageID is compared ignoring case with the collapsed WWN; the
                        // upper-casing above only affects what is logged.
                        if (vStr.equalsIgnoreCase(hostWWN))
                        {
                            result = iLun;
                            logger.finest("lun matches: {0}", SSUtil.doStringParm(vStr));
                            if (hostMode != -1)    // check on hostmode
                            {
                                logger.finest("Check hostmode");
                                logger.finest("path of shwid: {0}",
                                                SSUtil.doStringParm(coSHWID.
                                                				toString()));
                                eESD = ct.getEnumerationList(coSHWID,
                                            "CIM_ElementSettingData",
                                            "CIM_StorageClientSettingData");
                                // Only the first setting-data entry with ClientTypes decides: an
                                // equal mode returns this lun at once, a different mode throws;
                                // with no such entry the search goes on and result keeps this lun.
                                while(eESD != null && eESD.hasMoreElements())
                                {
                                    modePath    = (CIMObjectPath)
                                                        eESD.nextElement();
                                    cimi = cimClient.getInstance(modePath,
                                                                 false,
                                                                 false,
                                                                 false,
                                                                 propList);
                                    String  sd  = ct.getPropertyValueNoError(cimi,
                                                                        "ClientTypes");
                                    if (sd == null)
                                        continue;

                                    logger.finest("sd: {0}", SSUtil.doStringParm(sd));
                                    if (sd.startsWith("[") && sd.endsWith("]"))
                                    {
                                        int begin   = sd.indexOf("[");
                                        int end     = sd.indexOf("]");
                                        sd = sd.substring(begin + 1, end);
                                    }

                                    mode = Integer.parseInt(sd);
                                    logger.finest("Comparing {0} to {1}",
                                                    SSUtil.doStringParm2(Integer.toString(hostMode), sd));
                                    if (mode != hostMode)
                                    {
                                        logger.error(
                                            "{0} already bound to host with hostmode: {1}. Cannot change to {2}",
                                            SSUtil.doStringParm3(disk, Integer.toString(hostMode), sd));
                                        sMsg3[0] = disk;
                                        sMsg3[1] = Integer.toString(hostMode);
                                        sMsg3[2] = sd;
                                        throw new StorageException(
                                                StorageExitCodes.ALREADY_BOUND_HOSTMODE + "=" + SSUtil.getMessage(StorageExitCodes.ALREADY_BOUND_HOSTMODE, sMsg3));
                                    }
                                    else
                                    {
                                        logger.finest("mode is good.  Good bind");
                                        return result;
                                    }
                                }
                            }
                        }
                        else
                        {
                            logger.finest("no match: vStr: {0} != {1}",
                                            SSUtil.doStringParm2(vStr, hostWWN));
                        }
                    }
                }
            }
        }
        catch (CIMException cexp)
        {
            logger.exception(cexp);
            sMsg[0] = "isBound";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
        }

        logger.fine("Exiting isBound");
        // Without a host mode every mapping is visited, so with two matching mappings at luns 3
        // and 7 the one seen last is returned.
        return result;
    }

    /**
     * go after unused SHWID's
     */
	private void removeDanglingSHWID()
	                throws StorageException
	{
        // Deletes every hardware ID of the management service that has a StorageID but no
        // CIM_Privilege through CIM_AuthorizedSubject; IDs that still hold a privilege are kept.
        // It reads the cimClient field, so the caller must have copied the client first.
        CIMTraversal    ct          = new CIMTraversal(cimClient,
                                                        namespace,
                                                        logger);
        CIMInstance     cimi        = null;
        String          wwn         = null;
	    String[]        propList    =
	                                    {
	                                        "StorageID"
	                                    };

	    CIMObjectPath   coSHWID     = null;
        String[]        sMsg        = new String[1];

	    // SHWIDs of the management service
	    Enumeration origSHWID  = ct.getEnumerationList(SHID,
                                "CIM_ConcreteDependency",
                                "CIM_StorageHardwareID");
	    while(origSHWID != null && origSHWID.hasMoreElements())
	    {
	        coSHWID = (CIMObjectPath) origSHWID.nextElement();
            try
            {
                cimi = cimClient.getInstance(coSHWID, false, false, false, propList);
            }
            catch (CIMException ce)
            {
                logger.exception(ce);
                sMsg[0] = "removeDanglingSHWID";
                throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                    SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
            }
            // Hardware IDs without a StorageID value are left alone, whatever their privileges.
            wwn = ct.getPropertyValue(cimi, propList[0]);

	        logger.finest("SHWID: {0}",
	                        SSUtil.doStringParm(coSHWID.toString()));

            if (wwn == null)
                continue;
	        Enumeration ePriv = ct.getEnumerationList(coSHWID,
	                                "CIM_AuthorizedSubject",
	                                "CIM_Privilege");
            if (ePriv != null && ePriv.hasMoreElements())
                continue;

            logger.finest("no privileges for SHWID: {0}",
                            SSUtil.doStringParm(coSHWID.toString()));
            logger.finest("deleting SHWID");
            deleteSHWID(coSHWID, null, true, SHID);
	    }
	}

	/**
     * Bind a disk to the given host and port combination
     * or if the host and port combination does not yet exist,
     * the host will be bound to the given port only if the WWN
     * set doesn't exist.
     *
     * @param   tdisk    name of disk to be bound
     * @param   tPort    port to which the host should be added
     * @param   thostWWN WWN or SCSI ID to be associated with the host
     * @param   thostMode host mode of the host
     * @return  lun number the disk is bound at for the host
     * @see #isBound
     */
    @Override
    public int bindStorageVolume(String tdisk,
                                  String tPort,
                                  String thostWWN,
                                  String thostID,
                                  int thostMode,
                                  int tlun,
                                  int tminLunID)
                        throws StorageException
    {
        // Order of work: argument and capability checks, port and host mode validation, removal of
        // dangling objects, volume lookup, an isBound check that may return early, then hardware
        // ID, controller, device number check, attach, preferred path and a final isBound.
        // SHWIDCreated and PCCreated record what this call made, so each failure path deletes only
        // those objects.
        String              err         = "Problem in bindStorageVolume: ";
        int                 x           = 0;
        String[]            sMsg        = new String[1];
        String[]            sMsg2       = new String[2];
        String[]            sMsg3       = new String[3];
        String              vName       = null;
        boolean             dupe        = false;
        boolean             multiPathBind   = false;
        boolean             modeChange  = false;
        CIMObjectPath       newPriv     = null;

        sMsg[0] = null;

        // Arguments are checked in order and only the first null one is named in the exception.
        if (tdisk == null)
        {
            sMsg[0] = "disk";
        }
        else if (tPort == null)
        {
            sMsg[0] = "port";
        }
        else if (thostWWN == null)
        {
            sMsg[0] = "hostWWN";
        }
        else if (thostID == null)
        {
            sMsg[0] = "hostID";
        }

        if (sMsg[0] != null)
        {
            logger.error("{0} is null",
            		SSUtil.doStringParm(sMsg[0]));
            throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                                SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
        }

        int             result       = -1;

        // check if this array supports volume mapping
        if (!maskingEnabled)
        {
            // Reached when setup found no controller configuration service, or setup has not run
            // since the last reset.
            err = "provider does not support Lun masking";
            logger.error(err);
            throw new StorageException(StorageExitCodes.NO_MASKING + "=" + SSUtil.getMessage(StorageExitCodes.NO_MASKING));
        }

        // A null ppView means no masking capabilities instance was found; "1" is the view the code
        // labels as no mapping.
        if (ppView == null || ppView.equals("1")) // No Mapping
        {
            err = "array does not support binding";
            logger.error(err);
            throw new StorageException(StorageExitCodes.NO_BINDING + "=" + SSUtil.getMessage(StorageExitCodes.NO_BINDING));
        }

        doClientCheck();
        cimClient  = super.cimClient;
        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        // normalized parameters
        String      disk        = tdisk.toUpperCase();
        String      hostID      = thostID;
        String      hostWWN     = ct.collapseWWN(thostWWN);
        String      port        = null;
        int         hostMode    = thostMode;

        int         lun         = tlun;
        int         minLunID    = tminLunID;

        String          attachKey   = null;
        boolean         nonNullPort = false;
        CIMObjectPath   coSCS       = null;

        // The host mode must lie in [SAL_HOSTMODE_OTHER, SAL_MAX_HOSTMODE); the upper bound is
        // exclusive.
        if (hostMode < StorageConstants.SAL_HOSTMODE_OTHER || hostMode >= StorageConstants.SAL_MAX_HOSTMODE)
        {
            err = "Invalid hostmode parameter: " + hostMode;
            logger.error(err);
            sMsg[0] = Integer.toString(hostMode);
            throw new IllegalArgumentException(StorageExitCodes.INVALID_HOSTMODE + "=" +
                                                SSUtil.getMessage(StorageExitCodes.INVALID_HOSTMODE, sMsg));
        }

        logger.finest("disk: " + disk);

        // determine if a port must be specified
        if (ppView.equals("2") || ppView.equals("3"))
        {
            // nonNullPort records whether a port was given for views "2" and "3", which require
            // one; the check that enforces it comes after the host mode lookup.
            if (tPort != null)
            {
                nonNullPort = true;
            }
        }

        if (ppView.equals("4"))
        {
            if (tPort != null)
            {
                logger.finest("Note: On this device, all ports share views.");
            }
            port = null;    // in this case the port isn't significant
        }
        else
        {
            // Other views keep the collapsed port WWN, which is resolved to an FC port path before
            // any object is created.
            port = ct.collapseWWN(tPort);
        }

        // validate that the passed in hostMode is valid and
        // get the matching CIMObjectPath
        coSCS = findHostMode(hostMode);
        // findHostMode yields the setting-data path for the mode; createSHWID later receives it
        // for a new hardware ID.
        if (coSCS == null)
        {
            sMsg[0] = Integer.toString(hostMode);
            logger.error("Invalid host mode {0}",
                            SSUtil.doStringParm(sMsg[0]));
            throw new IllegalArgumentException(StorageExitCodes.INVALID_HOSTMODE + "=" +
                                                SSUtil.getMessage(StorageExitCodes.INVALID_HOSTMODE, sMsg));
        }

        // a port is required for these views
        if ((ppView.equals("2") || ppView.equals("3")) && !nonNullPort)
        {
            err = "You must specify at least one port";
            logger.error(err);
            throw new IllegalArgumentException(StorageExitCodes.NO_PORT_SPECIFIED + "=" +
                                                SSUtil.getMessage(StorageExitCodes.NO_PORT_SPECIFIED));
        }

        // test for supported mapping capabilities
        if (!mappingEnabled)
        {
            // Without selectable device numbers both requests are dropped: lun -1 makes
            // attachDevice send no DeviceNumber.
            logger.finest("Array does not support specifying device numbers, ignoring lun and minimumLunID");
            lun         = -1;
            minLunID    = 0;
        }
        else
        {
            // With mapping, lun 0 is rejected and -1 means any lun.
            if (lun == 0)
            {
                err = "Invalid lun number specified: 0";
                logger.error(err);
                sMsg[0] = "0";
                throw new IllegalArgumentException(StorageExitCodes.INVALID_LUN_NUMBER + "=" +
                                                    SSUtil.getMessage(StorageExitCodes.INVALID_LUN_NUMBER, sMsg));
            }

            // An explicit lun overrides the minimum: lun 5 with minimum 3 keeps 5 and sets the
            // minimum to 0.
            if (lun > 0 && minLunID > 0)
            {
                minLunID = 0;
            }
        }

        // keys of the host/disk pairs attached in this call
        HashSet         attaches  = new HashSet();

        logger.enter("in bindStorageVolume");

        // does this array attach devices?
        String          attach      = ct.getPropertyValueNoError(PCMask,
                                                        "AttachDeviceSupported");
        boolean         canAttach   = false;

        // This canAttach is a local read from PCMask for this call only; the field of the same
        // name is not changed.
        if (attach != null && attach.equalsIgnoreCase("true"))
        {
            canAttach = true;
        }

        CIMObjectPath   coVol       = null;
        CIMObjectPath   coPort      = null;
        CIMObjectPath   coSHWID     = null;
        CIMObjectPath   coPC        = null;
        boolean         SHWIDCreated    = false;
        boolean         PCCreated       = false;
        boolean         doAttach;
        boolean         detach;
        Vector          vParms      = new Vector();
        // Seven entries, one per value added to vParms, passed to doMixedParms for the binding log
        // line.
        int[]           iType       =
                                    {
                                        1,
                                        1,
                                        1,
                                        1,
                                        1,
                                        1,
                                        1
                                    };

        // Fetched once per instance from the privilege management service and reused as createPC's
        // privilege.
        if (copDefPriv == null)
        {
            copDefPriv = ct.getDefaultPrivTemplate(PMS);
        }

        // Get an enumeration of controllers.
        Enumeration eController = controllers.getPaths(cimClient);

        logger.finest("disk: {0}", SSUtil.doStringParm(disk));
        logger.finest("port: {0}", SSUtil.doStringParm(port));
        logger.finest("hostWWN: {0}", SSUtil.doStringParm(hostWWN));
        logger.finest("hostMode: {0}",
        				SSUtil.doStringParm(Integer.toString(hostMode)));

       	// The controller cache is emptied at the start of each bind, so the first findPCbyHost
       	// lookup in this call comes from the array scan.
       	pcs.clear();

        //
        // attempt to clean up SHWIDs and PCs that have no purpose
        //
        removeDanglingSHWID();
        // Both cleanup calls run before the volume lookup, so they take effect even when the bind
        // fails later.
        removeDanglingPC(hostWWN, hostID);

        // does this disk exist on the array?
        coVol = volumes.getStorageVolume(cimClient,
        								disk,
        								true);
        if (coVol == null)
        {
            // Could not find volume on the array, exit error
            logger.finest("Could not find Disk {0}. Failing bind",
                            SSUtil.doStringParm(disk));
            sMsg[0] = disk;
            throw new StorageException(StorageExitCodes.NO_VOLUME_IN_ARRAY + "=" +
                                    SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, sMsg));
        }

        // already bound to host?
		logger.finest("calling isBound");
		// hostMode is passed, so a mapping for this WWN under a different mode throws here, and 0
		// means not yet bound.
		int boundResult = isBound(disk, port, hostWWN, hostMode, coVol);

		logger.finest("boundResult: {0}",
						SSUtil.doStringParm(Integer.toString(boundResult)));
		// A positive bound lun is checked against the request: bound 3 with lun 3 returns 3, with
		// lun 4 throws LUN_ALREADY_BOUND; with lun -1 and minimum 5, bound 3 throws
		// LUN_BOUND_MINIMUM, while minimum 2 returns 3.
		if (boundResult > 0)
		{
			// already bound: validate against the requested lun
	        if (lun > 0)
	        {
	            // bound at a different lun
	            if (boundResult != lun)
	            {
	                logger.error(
	                    "lun already bound to: {0}. Requested {1}",
	                    SSUtil.doStringParm2(Integer.toString(boundResult),
	                        						Integer.toString(lun)));
	                sMsg2[0] = Integer.toString(boundResult);
	                sMsg2[1] = Integer.toString(lun);
	                throw new StorageException(
	                        StorageExitCodes.LUN_ALREADY_BOUND + "=" + SSUtil.getMessage(StorageExitCodes.LUN_ALREADY_BOUND, sMsg2));
	            }
                logger.finest("lun already bound to: {0}",
                                SSUtil.doStringParm(Integer.toString(boundResult)));
	            return boundResult;    // lun pass in and already bound
	        }
	        else if (lun == -1)
	        {
	            if (minLunID > 0)
	            {
	            	// if the bound lun is below the minimum lun, fail this request
	                if (boundResult < minLunID)
	                {
	                    logger.error(
	                        "lun already bound to: {0}. Wanted minimum device number {1}",
	                        SSUtil.doStringParm2(Integer.toString(boundResult),
	                            Integer.toString(minLunID)));
	                    sMsg2[0] = Integer.toString(boundResult);
	                    sMsg2[1] = Integer.toString(minLunID);
	                    throw new StorageException(StorageExitCodes.LUN_BOUND_MINIMUM + "=" +
	                                    SSUtil.getMessage(StorageExitCodes.LUN_BOUND_MINIMUM, sMsg2));
	                }
	                else
	                {
	                    logger.finest("lun already bound to {0}, meets minimum device number requested {1}",
	                    					SSUtil.doStringParm2(Integer.toString(boundResult),
							                            Integer.toString(minLunID)));
	                }
	                return boundResult;
	            }
	            else
	            {
	                // masking for lun is ok no need to bind again
	            logger.finest("Lun already bound to host, no need to bind it again");
	                return boundResult;
	            }
	        }
	        else        // lun is zero specified
	        {
	            logger.error("lun already bound to: {0}. Requested 0 which is not a valid lun number",
	                SSUtil.doStringParm(Integer.toString(boundResult)));
	            sMsg[0] = Integer.toString(boundResult);
	            throw new StorageException(StorageExitCodes.LUNNUMBER_ZERO + "=" +
	                                        SSUtil.getMessage(StorageExitCodes.LUNNUMBER_ZERO, sMsg));
	        }
		}
        // Logging binding parameters
        vParms.clear();
        vParms.addElement(disk);
        vParms.addElement((port == null) ? "null" : port);
        vParms.addElement(hostWWN);
        vParms.addElement(hostID);
        vParms.addElement(Integer.toString(lun));
        vParms.addElement(Integer.toString(minLunID));
        vParms.addElement(Integer.toString(hostMode));

        logger.finest("Binding:(disk){0}:(port){1}:(wwn){2}" +
                        "(hostID){3}(lun){4}(minLun){5}(hostmode){6}",
                        SSUtil.doMixedParms(iType, vParms));

        coPort  = null;
        // A port path is looked up only when the view uses ports; a port no controller has fails
        // the bind before anything is created.
        if (port != null)
        {
            // get the port CIMObjectPath
            coPort = arrayPorts.findFCPort(cimClient, eController, port);
            if (coPort == null)
            {
                logger.finest("Could not find port {0}. Failing bind",
                                SSUtil.doStringParm(port));
                sMsg[0] = port;
                throw new StorageException(StorageExitCodes.PORT_NOT_FOUND + "=" +
                                            SSUtil.getMessage(StorageExitCodes.PORT_NOT_FOUND, sMsg));
            }
        }
        doAttach = false;

		//
		// get a storage hardware ID with the WWN, if none found, then create one
		//
        coSHWID = findSHWID(hostWWN, SHID);
        // An existing hardware ID leads to its controller through findPCbySHWID; a newly created
        // ID has no controller yet.
        coPC    = null;

        if (coSHWID == null)
        {
            // add WWN
            coSHWID = createSHWID(hostWWN, hostID, coSCS, SHID);
            if (coSHWID == null)
            {
                logger.error("Could not create Storage Hardware ID for {0}",
                                SSUtil.doStringParm(hostWWN));
                sMsg[0] = hostWWN;
                throw new StorageException(StorageExitCodes.CANT_CREATE_SHWID + "=" +
                                        SSUtil.getMessage(StorageExitCodes.CANT_CREATE_SHWID, sMsg));
            }

            logger.finest("coSHWID created: {0}", SSUtil.doStringParm(coSHWID.toString()));
            // From here on every failure deletes this new hardware ID before throwing.
            SHWIDCreated    = true;
        }
        else
        {
            logger.finest("found coSHWID is: {0}",
                            SSUtil.doStringParm(coSHWID.toString()));

            // find the PC through the privilege of the shwid
        	coPC = findPCbySHWID(coSHWID);
        }

        // look for a PC to use
        if (coPC == null)
        {
        	// check some flags that may suggest not to create a PC
        	if (checkPC(SHWIDCreated))
        	{
	            // try to find the PC with the given host name
				// could be an existing PC, where multiple wwns are allowed
	            coPC = findPCbyHost(hostWWN, hostID);

				// look the PC up once more
	            if (coPC != null)
				{
					// The second lookup re-reads the DeviceID of the controller cached by the
					// first one and returns it again.
					coPC = findPCbyHost(hostWWN, hostID);
				}
        	}

            // if no PC found by host name, create one.
            if (coPC == null)
            {
                // A new controller gets the default privilege template and the hardware ID, and
                // always needs the volume attached.
                coPC = createPC(CCS,
                				hostID,
                				coPort,
                                coSHWID,
                                copDefPriv,
                                hostWWN);
                if (coPC == null)
                {
                    if (SHWIDCreated)
                        deleteSHWID(coSHWID, hostWWN, false, SHID);

                    logger.error("Could not create a protocol controller for: {0}",
                                    SSUtil.doStringParm(hostWWN));
                    sMsg[0] = hostWWN;
                    throw new StorageException(StorageExitCodes.NO_PC + "=" +
                                        SSUtil.getMessage(StorageExitCodes.NO_PC, sMsg));
                }

                // set flags
                doAttach    = true;
                // PCCreated makes later failures delete the new controller as well as a new
                // hardware ID.
                PCCreated   = true;
            }
            // PC did exist..add WWN or SHWID to existing pc
            else
            {
            	logger.finest("PC found: {0}",
            		SSUtil.doStringParm(coPC.toString()));
                // A new hardware ID joining an existing controller needs a privilege of its own;
                // an existing ID is added without one.
                newPriv = null;
                if (SHWIDCreated)
                {
                	// create the privilege associated with the SHWID
                    newPriv = getNewPrivilege(SHID, hostID);
                    if (newPriv == null)
                    {
                        // attempt cleanup
                        // no more logging, just delete
                        deleteSHWID(coSHWID, hostWWN, false, SHID);

                        logger.error(
                            "Cannot create new privilege, cannot add WWN {0} to host {1}",
                            SSUtil.doStringParm2(hostWWN, hostID));
                        sMsg2[0] = hostWWN;
                        sMsg2[1] = hostID;
                        throw new StorageException(
                                StorageExitCodes.CANT_CREATE_NEW_PRIV + "=" + SSUtil.getMessage(StorageExitCodes.CANT_CREATE_NEW_PRIV, sMsg2));
                    }

                    logger.finest("priv: {0} shwid {1} PMS {2}",
                    		SSUtil.doStringParm3(newPriv.toString(),
													coSHWID.toString(),
													PMS.toString()));
                    // AssignAccess goes to the privilege management service, not to the
                    // configuration service used for attach and delete.
                    coPC = addWWNtoPC(PMS, coPC, coSHWID, newPriv);
                    dupe    = false;
                    multiPathBind   = false;
                    // If the controller already lists this disk the bind is a duplicate; otherwise
                    // it is taken as another path for the host and the attach block below still
                    // runs.
                    if (coPC != null)
                    {
                        //
                        // Do not assume this is a multipath.
                        // disk can be the same as another
                        //
                        // check for lun already added multiple times
                        ArrayList v = countHostMapping(coPC);
                        if (v != null)
                        {
                            int z   = v.size();
                            for(int z1 = 0; z1 < z; z1++)
                            {
                                vName = (String) v.get(z1);
                                if (vName.equalsIgnoreCase(disk))
                                {
                                    dupe = true;
                                    break;
                                }
                            }
                        }
                        // no dupe, so it is a multi path assumption
                        if (!dupe)
                            multiPathBind   = true;
                    }
                }
                else    // did not create SHWID -- but found a PC by host
                {
                    // An existing hardware ID on a controller found by host is assigned without a
                    // privilege argument.
                    coPC = addWWNtoPC(PMS, coPC, coSHWID, null);
                }
                if (coPC == null)
                {
                    if (SHWIDCreated)
                        deleteSHWID(coSHWID, hostWWN, false, SHID);

                    logger.error(
                        "Could not add WWN {0} to host: {1}",
                                        SSUtil.doStringParm2(hostWWN, hostID));
                    sMsg2[0] = hostWWN;
                    sMsg2[1] = hostID;
                    throw new StorageException(StorageExitCodes.CANT_ADD_WWN + "=" +
                                SSUtil.getMessage(StorageExitCodes.CANT_ADD_WWN, sMsg2));
                }

                logger.finest("coPC is: {0}", SSUtil.doStringParm(coPC.toString()));
            }
        }
        // found a PC through an existing SHWID
        else
        {
            logger.finest("PC Found: {0}", SSUtil.doStringParm(coPC.toString()));
            // coPC comparisons here

            String    tmpStr    = ct.getPropertyValueNoError(coPC, "DeviceID");
            // The controller reached through the hardware ID must belong to this host: its
            // DeviceID must equal the host ID or WWN ignoring case, otherwise the WWN is reported
            // as in use by another host.
            if (tmpStr == null)
            {
                // bad controller
                logger.error("WWN {0} already in use by {1}. Cannot add to new host {2}",
                                SSUtil.doStringParm3(hostWWN, tmpStr, hostID));
                if (SHWIDCreated)
                    deleteSHWID(coSHWID, hostWWN, false, SHID);

                sMsg3[0] = hostWWN;
                sMsg3[1] = tmpStr;
                sMsg3[2] = hostID;
                throw new StorageException(StorageExitCodes.WWN_ALREADY_IN_USE + "=" +
            				SSUtil.getMessage(StorageExitCodes.WWN_ALREADY_IN_USE, sMsg3));
            }

            tmpStr      = tmpStr.toUpperCase();
            if (tmpStr.equalsIgnoreCase(hostID) == false &&
                                                        tmpStr.equalsIgnoreCase(hostWWN) == false)
            {
                // bad controller
                logger.error("WWN {0} already in use by {1}. Cannot add to new host {2}",
                                SSUtil.doStringParm3(hostWWN, tmpStr, hostID));
                if (SHWIDCreated)
                    deleteSHWID(coSHWID, hostWWN, false, SHID);

                sMsg3[0] = hostWWN;
                sMsg3[1] = tmpStr;
                sMsg3[2] = hostID;
                throw new StorageException(StorageExitCodes.WWN_ALREADY_IN_USE + "=" +
            				SSUtil.getMessage(StorageExitCodes.WWN_ALREADY_IN_USE, sMsg3));
            }

            logger.finest("Found an existing controller.");
            // Cached so later lookups by this WWN find the controller without a scan.
            pcs.put(hostWWN, coPC);
        }

        // if we didn't find a PC, don't continue
        if (null == coPC)
        {
            err = "Could not find or create a ProtocolController. Continue";
            logger.error(err);
            if (SHWIDCreated)
                deleteSHWID(coSHWID, hostWWN, false, SHID);

            throw new StorageException(StorageExitCodes.CANT_FIND_CREATE_PC + "=" + SSUtil.getMessage(StorageExitCodes.CANT_FIND_CREATE_PC));
        }

        // attachKey pairs host and disk, e.g. "host1:DISK7"; attaches is created for each call, so
        // it only holds keys attached earlier in this same call.
        attachKey   = hostID + ":" + disk;
        if (!doAttach)
        {
            if (!attaches.contains(attachKey))
            {
                doAttach    = true;
            }
        }

        // A new privilege with a duplicate disk skips the device number check, the attach and the
        // preferred path; every other case runs them.
        if (newPriv != null && multiPathBind == false)
        {
            // do nothing
        }
        else
        {
            // validate passed in requests for devicenumbers and ports
            if (lun > 0 || (lun == -1 && minLunID > 0))
            {
                // Device numbers are checked only for an explicit lun or a minimum; a positive
                // result replaces the lun used for the attach.
                try
                {
                    x = checkDeviceNumbers(coVol, coPC, lun, minLunID);
                }
                catch(StorageException se)
                {
                    if (SHWIDCreated)
                        deleteSHWID(coSHWID, hostWWN, false, SHID);

                    if (PCCreated)
                    {
                        deletePC(CCS, coPC, hostWWN, false);
                    }

                    throw new StorageException(se.getMessage(), se);
                }

                if (x > 0)    // then attach with the new lun number
                {
                    lun = x;
                }
            }

            // attach device
            if (doAttach)    // volume mapping
            {
                // check some flags
                if (!canAttach)
                {
                    // Attaching requires AttachDeviceSupported on the masking capabilities;
                    // objects created by this call are removed before throwing.
                    logger.error("Array does not support attaching devices");
                    if (SHWIDCreated)
                        deleteSHWID(coSHWID, hostWWN, false, SHID);

                    if (PCCreated)
                    {
                        deletePC(CCS, coPC, hostWWN, false);
                    }

                    throw new StorageException(StorageExitCodes.ARRAY_CANT_ATTACH + "=" +
                                                SSUtil.getMessage(StorageExitCodes.ARRAY_CANT_ATTACH));
                }
                int lunDevice = -1;

                try
                {
                    // attachDevice returns the assigned lun, or 0 when the provider reports the
                    // disk as already presented.
                    lunDevice = attachDevice(CCS, coPC, coVol, lun);
                }
                catch (StorageException se)
                {
                    if (SHWIDCreated)
                        deleteSHWID(coSHWID, hostWWN, false, SHID);

                    if (PCCreated)
                    {
                        deletePC(CCS, coPC, hostWWN, false);
                    }

                    throw new StorageException(se.getMessage(), se);
                }

                // Only a negative device number counts as a failed attach; 0 is accepted and the
                // lun is found by the final check.
                if (lunDevice < 0)  // lun not found and could not attach
                {
                    logger.error("Could not attach device");
                    if (SHWIDCreated)
                        deleteSHWID(coSHWID, hostWWN, false, SHID);

                    if (PCCreated)
                    {
                        deletePC(CCS, coPC, hostWWN, false);
                    }

                    sMsg[0] = Integer.toString(lun);
                    throw new StorageException(StorageExitCodes.ATTACH_FAILED + "=" +
                                    SSUtil.getMessage(StorageExitCodes.ATTACH_FAILED, sMsg));
                }
                else    // was able to attach device
                {
                    attaches.add(attachKey);
                }
            }
            else
            {
            logger.finest("Did not call doAttach for: {0}",
                            SSUtil.doStringParm(disk));
            }

            // call vendor specific code modify the preferred path
            boolean	modifyPrefer	= false;

        	try
            {
            	// A failure here undoes the bind: the key is dropped, created objects are deleted,
            	// and the device is detached with errors only logged.
            	modifyPrefer	= modifyPreferredPath(coVol, coPort);
            }
            catch (StorageException se)
            {
                /**
                 * if the modify preferred path doesn't work,
                 * undo the bind and throw the error
                 */
                if (attaches.contains(attachKey))
                    attaches.remove(attachKey);

	            if (SHWIDCreated)
                    deleteSHWID(coSHWID, hostWWN, false, SHID);

	            if (PCCreated)
	            {
	                deletePC(CCS, coPC, hostWWN, false);
	            }

	            // remove the attach
    			detach    = detachDevice(CCS, coPC, coVol, false);
	            if (!detach)
	            {
	                logger.error("Problem detaching device on failed bind of {0}",
	                                SSUtil.doStringParm(disk));
	            }

	            throw new StorageException(se.getMessage(), se);
            }
        }

        /** Check if the the bind was a success
         */
        logger.finest("check to see if luns are bound");
        // The final check uses the public three-argument isBound, which looks the volume up again,
        // checks no host mode, and calls cleanup and clears cimClient before returning.
        result = isBound(disk, port, hostWWN);
        // boundResult reaches this point only when it is not positive; a nonzero value then takes
        // the place of the final check's result.
        if (boundResult != 0)
        {
            result  = boundResult;
        }

        logger.exit("leaving bindStorageVolumes");
        return result;
    }

    /**
     * Get information on each disk in the array
     * @param   eController    controller enumeration
     * @return  list of all disks available and their info:
     *  elementName, diskWWN, size, raidlevel, port, then the
     *  security settings (lun, host, wwn, ostype)
     * @see CIMTraversal#getEnumerationList
     * @see #getLDiskSecurity
     */
    @Override
    public String[] getAllLunInfo(Enumeration eController)
            throws StorageException
    {
        // Builds one line per volume, port and security entry: "name,wwn,sizeMB,raid,port,"
        // followed by a getLDiskSecLite entry or "null,null,null,null". A volume with 2 ports and
        // 3 security entries gives 6 lines, and with no ports each entry appears once with a
        // "null" port.
        CIMObjectPath   copStorVol  = null;
        Enumeration     eStorVol    = null;

        doClientCheck();
        cimClient  = super.cimClient;
        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        String      name        = null;
        String      vSize       = null;
        int         i           = 0;
        int         j           = 0;
        int         len         = 0;
        int         x           = 0;
        int         len2        = 0;
        String      raidLevel   = null;
        String[]    portNames   = null;
        String[]    retList     = null;
        String[]    secLite     = null;
        String[]    propList    =
                                    {
                                        "ElementName",
                                        "Name",
                                        "IntegerLUN",
                                        "BlockSize",
                                        "NumberOfBlocks"
                                    };
        CIMInstance     cimi        = null;

        ArrayList       portList    = new ArrayList();
        ArrayList       al          = new ArrayList();

        logger.finest("in getAllLunInfo {0}",
                        SSUtil.doLongParm(System.currentTimeMillis()));

        // Get controller info
        CIMObjectPath controller    = null;

        // Port WWNs of all controllers are collected once and reused for every volume; a null or
        // empty controller enumeration returns null.
        if (eController != null && eController.hasMoreElements())
        {
            while (eController != null && eController.hasMoreElements())
            {
                controller = (CIMObjectPath) eController.nextElement();
                // Get the port WWNs
                portNames = arrayPorts.getFCPorts(cimClient, controller);
                if (portNames == null)
                    continue;
                len = portNames.length;
                for (i = 0; i < len; i++)
                {
                    portList.add(ct.expandWWN(portNames[i], ":"));
                }
                portNames = null;
            }
        }
        else
        {
            logger.error("Cannot get AllLunInfo() because controllers are invalid");
            return null;
        }

        eStorVol = ct.getEnumerationList(copArray,
                                            "CIM_SystemDevice",
                                            "CIM_StorageVolume");
        if (eStorVol == null)
            return null;

        while(eStorVol != null && eStorVol.hasMoreElements())
        {
            copStorVol = (CIMObjectPath) eStorVol.nextElement();

            try
            {
                cimi    = cimClient.getInstance(copStorVol,
                                                false,
                                                false,
                                                false,
                                                propList);
            }
            catch (CIMException ce)
            {
                // A volume whose instance cannot be read is skipped instead of failing the whole
                // listing.
                logger.exception(ce);
                continue;
            }

            if (copStorVol == null)
                continue;
            // Populate volume classes with info (SMI-S only)
            name        = ct.getPropertyValueNoError(cimi, "Name");

            // Each named volume is registered with volumes.addVolume under its Name, even when it
            // is not listed below.
            if (name != null)
                volumes.addVolume(name, copStorVol);

            String  elementName = ct.getPropertyValueNoError(cimi, "ElementName");
            // Volumes lacking BlockSize or NumberOfBlocks are registered but produce no line.
            String  lunWWN      = ct.getPropertyValue(cimi, "Name");
            String  bs          = ct.getPropertyValue(cimi, "BlockSize");
            if (bs == null)
                continue;
            long    blockSize   = Long.parseLong(bs);

            String  nb          = ct.getPropertyValue(cimi, "NumberOfBlocks");
            if (nb == null)
                continue;
            // Size is blockSize times numBlocks divided by BYTES_PER_MB with integer truncation;
            // if that constant is 1048576, 512-byte blocks times 2097152 blocks give "1024".
            long    numBlocks   = Long.parseLong(nb);

            // size of the disk in MB
            vSize = Long.toString((blockSize * numBlocks) / StorageConstants.BYTES_PER_MB);

            raidLevel = volumes.findRaidLevel(cimClient, copStorVol);
            secLite = getLDiskSecLite(copStorVol);

            // get all the port combinations for this volume
            j = 0;
            x = 0;
            String  temp    = null;
            String  sTemp   = null;

            len = portList.size();
            if (secLite != null)
            {
                len2 = secLite.length;
            }
            // each port in the disk
            do
            {
                // The do/while runs at least once, so a volume still produces lines with a "null"
                // port when the array has no ports.
                temp = elementName + "," + lunWWN + "," + vSize + "," +
                        raidLevel + ",";
                if (len == 0)
                {
                    temp = temp + "null" + ",";
                }
                else
                {
                    temp = temp + portList.get(j) + ",";
                }

                if (secLite == null)
                {
                    temp = temp + "null,null,null,null";
                    al.add(temp);
                }
                else
                {
                    // each  list off all security configs
                    for (x = 0; x < len2; x++)
                    {
                        sTemp = temp + secLite[x];
                        al.add(sTemp);
                    }
                }
            } while (++j < len);
        }

        if (al.isEmpty())
            return null;

        len = al.size();
        retList = new String[len];
        for (i = 0; i < len; i++)
        {
            retList[i] = (String) al.get(i);
        }

        logger.finest("leaving getAllLunInfo {0}",
                        SSUtil.doLongParm(System.currentTimeMillis()));

        return retList;
    }

    /**
     * Performs a check to see if the disk, port, and hostWWN
     * values are properly connected (host is added to port
     * successfully)
     *
     * @param   disk     String disk to be bound
     * @param   inPort     port to which the host should be added
     * @param   inHostWWN WWN to be associated with the host
     * @see CIMTraversal#expandWWN
     * @see CIMTraversal#getPropertyValue
     */
    @Override
    public int isBound(String disk, String inPort, String inHostWWN)
                        throws StorageException
    {
        // Checks a binding without a host mode: the volume is resolved by name and the private
        // isBound runs with mode -1, so the result is the bound lun or -1. The client is released
        // afterwards by cleanup and the cimClient field is cleared.
        logger.enter("isBound");
        String[]    sMsg    = new String[1];

        if (disk == null)
        {
            sMsg[0] = "disk";
            logger.error("Need to pass a non null argument in for disk");
            throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                                SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
        }

        // get by disk, port, wwn, hostmode
        int hostMode = -1;

        doClientCheck();
        cimClient = super.cimClient;
        // get Volume or name property off of the list
        CIMObjectPath   coVol   = volumes.getStorageVolume(cimClient,
                                                       disk,
                                                       true);
        if (coVol == null)
        {
            logger.finest("Could not find Disk {0}. Failing isBbound",
                            SSUtil.doStringParm(disk));
            sMsg[0] = disk;
            throw new StorageException(StorageExitCodes.NO_VOLUME_IN_ARRAY + "=" +
                                    SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, sMsg));
        }

        int bresult = isBound(disk, inPort, inHostWWN, hostMode, coVol);
        cleanup();
        cimClient  = null;
        logger.exit("isBound");
        return bresult;
    }

    /**
     * List the security configuration of a disk
     *
     * @param   eController    controller enumeration
     * @param   lunWWN      WWN of disk on which we want to list security settings
     * @return              List of security settings in the format:
     *  <port>,<scsiID>,<lun>,<diskname>,<wwn>,<hostID>,<ostype>
     *
     * @see #getAllLunInfo
     * @see CIMTraversal#getEnumerationList
     */
    @Override
    public String[] getLDiskSecurity(Enumeration eController,
                                        String lunWWN)
                    throws StorageException
    {
        // Produces "port,0F,lun,volume,wwn,hostID,mode" lines, one per array port for each
        // hardware ID of each privilege of each controller mapping the volume. The port column
        // lists every port of the array, not only the controller's ports, and scsiID is the fixed
        // string "0F".
        logger.finest("in getLDiskSecurity");
        String[]    sMsg    = new String[1];

        doClientCheck();
        cimClient  = super.cimClient;
        CIMTraversal    ct      = new CIMTraversal(cimClient,
                                                    namespace,
                                                    logger);
        // Does the volume exist in the array?
        CIMObjectPath   coVol   = volumes.getStorageVolume(cimClient,
                                            lunWWN,
                                            true);
        if(coVol == null)
        {
            logger.error("{0} volume does not exist in the array",
                            SSUtil.doStringParm(lunWWN));
            sMsg[0] = lunWWN;
            throw new IllegalArgumentException(
                    StorageExitCodes.NO_VOLUME_IN_ARRAY + "=" + SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, sMsg));
        }

        Enumeration ePC = null;
        CIMObjectPath coPCFU = null;
        CIMInstance ciPCFU = null;
        CIMProperty cimp = null;
        ArrayList   portList    = new ArrayList();
        ArrayList   sresult     = new ArrayList();
        String[]    portNames;
        String      temp        = null;
        String      sLun        = null;
        String      volName     = null;
        String      hostWWN     = null;
        String      hostID      = null;
        String      realMode    = null;
        String      scsiID      = "0F";
        CIMValue    cimv        = null;
        int i = 0;
        int len = 0;
        String[]    pcfuPropList    =
                                        {
                                            "DeviceNumber",
                                            "Antecedent"
                                        };
        String[]    pcPropList      =
                                        {
                                            "ElementName"
                                        };

        String[]    shwidPropList   =
                                        {
                                            "StorageID"
                                        };
        String[]    scsPropList     =
                                        {
                                        "ClientTypes"
                                        };
        try
        {
            String[] propList =
                                {
                                    "ElementName",
                                    "Name",
                                    "IntegerLUN"
                                };
            CIMInstance cimi = cimClient.getInstance(coVol, false, false, false, propList);
            if (cimi == null)
            {
                logger.error("Cannot get volume instance for {0}",
                                SSUtil.doStringParm(lunWWN));
                return null;
            }

            // get all the port WWNs from the controllers
            // the mapping is found through
            // ProtocolControllerForUnit -> ProtocolController -> Privilege -> StorageHardwareID

            // Get controller info
            CIMObjectPath controller = null;
            if (eController != null && eController.hasMoreElements())
            {
	            while (eController != null && eController.hasMoreElements())
	            {
	                controller = (CIMObjectPath) eController.nextElement();
	                // Get the port WWNs
	                portNames = arrayPorts.getFCPorts(cimClient, controller);

	                if (portNames == null)
	                    continue;
	                len = portNames.length;
	                for (i = 0; i < len; i++)
	                {
	                  portList.add(ct.expandWWN(portNames[i], ":"));
	                }
	                portNames = null;
	            }
            }
            else
            {
                logger.error(
                    "Cannot get lun disk security because we can't get the controllers");
                return null;
            }

            volName = cimi.getProperty("Name").getValue().getValue().toString();
            if (volName == null)
            {
                logger.finest("null volume for {0}", SSUtil.doStringParm(coVol.toString()));
            }
            else
            {
                logger.finest("volume: {0}", SSUtil.doStringParm(volName));
            }

            // get a list of the protocol controllers
            // for this storage volume
            ePC = cimClient.referenceNames(coVol,
                                                "CIM_ProtocolControllerForUnit",
                                                null);
            // Unlike getLDiskSecLite, an unparsable hex lun here throws INVALID_HEX_LUN_FORMAT
            // instead of skipping the mapping.
            while(ePC.hasMoreElements())
            {
                coPCFU      = (CIMObjectPath) ePC.nextElement();
                ciPCFU      = cimClient.getInstance(coPCFU,
                                                        false,
                                                        false,
                                                        false,
                                                        pcfuPropList);

                // Get pcfu lun number for reference to target lun
                cimp = ciPCFU.getProperty("DeviceNumber");
                sLun    = cimp.getValue().getValue().toString();
                int     iLun = -1;

                try
                {
                    // The lun is reported in decimal: "1f" becomes "31".
                    iLun = Integer.parseInt(sLun, 16);
                    sLun = Integer.toString(iLun);
                }
                catch(NumberFormatException nfe)
                {
                    logger.exception(nfe);
                    sMsg[0] = sLun;
                    logger.error("Invalid Hex Lun format for {0}",
                                    SSUtil.doStringParm(sLun));
                    throw new StorageException(StorageExitCodes.INVALID_HEX_LUN_FORMAT + "=" +
                                    SSUtil.getMessage(StorageExitCodes.INVALID_HEX_LUN_FORMAT, sMsg), nfe);
                }

                cimp = ciPCFU.getProperty("Antecedent");
                CIMObjectPath coPC    = (CIMObjectPath)
                                    cimp.getValue().getValue();

                CIMInstance ciPC = cimClient.getInstance(coPC,
                                                    false,
                                                    false,
                                                    false,
                                                    pcPropList);
                if (ciPC == null)
                    continue;
                CIMProperty cpPC    = ciPC.getProperty(pcPropList[0]);
                if (cpPC != null)
                {
                    // The controller's ElementName is reported as the host ID, the value createPC
                    // set from the host name.
                    hostID    = cpPC.getValue().getValue().toString();
                }

                // get the privileges that target the PC
                Enumeration ePriv = ct.getEnumerationList(coPC,
                                                            "CIM_AuthorizedTarget",
                                                            "CIM_Privilege");
                while(ePriv.hasMoreElements())
                {
                    CIMObjectPath coPriv = (CIMObjectPath) ePriv.nextElement();

                    // need to enumerate on the hardware ID and get the StorageID property
                    Enumeration eSHWID = ct.getEnumerationList(coPriv,
                                            "CIM_AuthorizedSubject",
                                            "CIM_StorageHardwareID");
                    while(eSHWID.hasMoreElements())
                    {
                        // get the WWN and HM of the SHWID

                        CIMObjectPath coSHWID = (CIMObjectPath)
                                                    eSHWID.nextElement();
                        cimi          = cimClient.getInstance(coSHWID,
                                                                false,
                                                                false,
                                                                false,
                                                                shwidPropList);
                        hostWWN    = cimi.getProperty("StorageID")
                                        .getValue()
                                        .getValue()
                                        .toString();
                        hostWWN     = ct.expandWWN(hostWWN, ":");

                        // get the HostMode
                        realMode    = null;
                        // realMode is reset per hardware ID, so an ID without setting data prints
                        // "null" as its mode.
                        Enumeration eSCS = ct.getInstanceList(coSHWID,
                                                    "CIM_ElementSettingData",
                                                    "CIM_StorageClientSettingData",
                                                    scsPropList);
                        while(eSCS.hasMoreElements())
                        {
                            cimi    = (CIMInstance) eSCS.nextElement();
                            String  mode    = ct.getPropertyValueNoError(cimi,
                                                                    "ClientTypes");
                            if (mode == null)
                                continue;
                            if (mode.startsWith("[") && mode.endsWith("]"))
                            {
                                int begin   = mode.indexOf("[");
                                int end     = mode.indexOf("]");
                                mode    =mode.substring(begin + 1, end);
                            }

                            int hostMode = Integer.parseInt(mode);

                            realMode    = StorageConstants
                                                .SAL_HOSTMODE_STRINGS[hostMode];
                            break;
                        }

                        // format the results
                        //	port,scsiID,lun,diskname,wwn,hostID,ostype
                        int j = 0;
                        // One line per array port, or a single line with a "null" port when the
                        // array has none.
                        int portLen = portList.size();
                        do
                        {
                            if (portList.size() == 0) // no ports
                            {
                                temp = null + "," + scsiID + "," + sLun + "," + volName + "," +
                                        hostWWN + "," + hostID + "," + realMode;
                            }
                            else // has ports
                            {
                                temp = portList.get(j) + "," + scsiID + "," + sLun + "," +
                                        volName + "," + hostWWN + "," + hostID + "," + realMode;
                            }
                            sresult.add(temp);
                            ++j;
                        } while (j < portLen);
                    }
                }
            }
        }
        catch (CIMException cexp)
        {
            logger.exception(cexp);
            sMsg[0] = "getLDiskSecurity";
            logger.error("CIMException thrown in getLDiskSecurity");
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                        SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
        }

        String[]    retList = new String[sresult.size()];
        retList = (String[]) sresult.toArray(retList);

        return retList;
    }

	/**
	 * Get just the security settings for a specific Lun Path
	 * @param lunPath			String containing port,scsiID,lun,lunWWN
	 * @param copStorVol		CIMObjectPath to the StorageVolume
	 * @return					Array list of hosts that have security settings on the lun path
	 *
	 * @throws IllegalArgumentException		invalid lunPath specified or lunPath not found on array
	 * @throws StorageException			couldn't get CIMObjectPath or variable to step through each level
	 */
    @Override
    public String[] getLunPathSecurity(String  lunPath,
                                          CIMObjectPath copStorVol)
                    throws StorageException
    {
	    // Returns the expanded WWNs of hardware IDs granted access to the volume along one lun
	    // path, matching its lun and, unless all ports share views, a port of the controller. null
	    // results when no WWN is found.
	    logger.enter("SMIS102::getLunPathSecurity");
	    String  sPort       = null;
	    String  sLun        = null;
	    String  sDisk       = null;
	    String  hostWWN     = null;
	    String  tempdn      = null;
	    String[]    sMsg    = new String[1];
	    boolean noPort = false;
	    String[]    pArray  = new String[4];

	    CIMObjectPath   copPC       = null;
	    CIMObjectPath   copPriv     = null;
        String[]        propList    =
                                        {
                                            "Antecedent",
                                            "DeviceNumber",
                                            "Name",
                                            "StorageID",
                                            "PermanentAddress"
                                        };
        ArrayList       al          = new ArrayList();
        boolean         bFound      = false;
        String[]        temp        = null;
        int             i           = 0;
        int             len         = 0;
        int             lun         = -1;

	    doClientCheck();
	    cimClient  = super.cimClient;
		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	    if(lunPath == null)
	    {
	        logger.error("Need to pass valid lunpath in");
		    sMsg[0] = "lunPath";
		    throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
		                            SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
	    }

		try
    	{
	        // Fields 0, 2 and 3 are used and field 1 is ignored; a path with fewer than four
	        // fields throws ArrayIndexOutOfBoundsException, reported as MALFORMED_LUNPATH.
	        pArray = lunPath.split(",");
	        // lunPath should be port,scsiID,lun,diskName
			sPort 		= pArray[0];
			sLun 	 = pArray[2];
			sDisk		= pArray[3];
    	}
    	catch (Exception cexp)
    	{
    	    logger.exception(cexp);
    	    // invalid lun path
            sMsg[0] = lunPath;
            throw new IllegalArgumentException(StorageExitCodes.MALFORMED_LUNPATH + "=" +
                                        SSUtil.getMessage(StorageExitCodes.MALFORMED_LUNPATH, sMsg));
    	}

        if ("4".equals(ppView))
        {
            // With shared views the port field is neither required nor compared.
            noPort  = true;
            if (sLun == null || sDisk == null)
            {
               if (sLun == null)
               {
                   sMsg[0] = "lunID";
               }
               else
			   {
			   	sMsg[0] = "lunWWN";
			   }
               logger.error("Null parameter for lunID or lunWWN");
               throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                            SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
            }
            if (sLun.length() == 0 || sDisk.length() == 0)
            {
                // invalid lun path
                logger.error("Invalid Lun path for {0}", SSUtil.doStringParm(lunPath));
                sMsg[0] = lunPath;
		        throw new IllegalArgumentException(StorageExitCodes.MALFORMED_LUNPATH + "=" +
                                                SSUtil.getMessage(StorageExitCodes.MALFORMED_LUNPATH, sMsg));
            }
        }
        else
        {
            // The port is collapsed before the null and empty checks, matching how port WWNs are
            // compared elsewhere.
            sPort = ct.collapseWWN(sPort);
	    	if (sPort == null || sLun == null || sDisk == null)
			{
			    logger.error("Null parameter for port, lunID, or lunWWN");
			   	if (sPort == null)
			   	{
			   	    sMsg[0] = "port";
			   	}
			   	else if (sLun == null)
			   	{
			   		sMsg[0] = "lunID";
			   	}
			   	else if (sDisk == null)
			   	{
			   	    sMsg[0] = "lunWWN";
			   	}

		        throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                                SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
			}

	    	if (sPort.length() == 0 || sLun.length() == 0 || sDisk.length() == 0)
	    	{
	    		// invalid lun path
	    	    logger.error("Invalid Lun path for {0}",
	    	                                SSUtil.doStringParm(lunPath));
	    	    sMsg[0] = lunPath;
	    	    throw new IllegalArgumentException(StorageExitCodes.MALFORMED_LUNPATH + "=" +
                                        		SSUtil.getMessage(StorageExitCodes.MALFORMED_LUNPATH, sMsg));
	    	}
        }

		// does lun have leading zeros?
		int iLun = -1;

		try
		{
			// The lun is normalized: "007" becomes "7"; "0" leaves iLun at 0 and sets sLun to
			// "-1", which no parsed device number equals; an unparsable lun leaves iLun at -1,
			// which turns the lun filter off.
			iLun = Integer.parseInt(sLun);
			if (iLun > 0)
			{
			    sLun	= Integer.toString(iLun);
			}
			else
			{
				sLun = "-1";
			}
		}
		catch(NumberFormatException nfe){}

	    logger.finest("Looking for WWN in LUNPath {0}:{1}:{2}",
	    			  SSUtil.doStringParm3(sPort, sLun, sDisk));
		if (copStorVol == null)
		{
		    // did not find the path specified
		    logger.error("Volume {0} not found in array",
		    				  SSUtil.doStringParm(sDisk));
		    sMsg[0] = sDisk;
		    throw new IllegalArgumentException(StorageExitCodes.NO_VOLUME_IN_ARRAY + "=" +
                                        SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, sMsg));
		}
	    logger.finest("Found disk {0}", SSUtil.doStringParm(sDisk));

	    try
	    {
	    	// references returns full association instances, so DeviceNumber and Antecedent are
	    	// read without extra getInstance calls.
	    	Enumeration ePCFU = cimClient.references(copStorVol,
				"CIM_ProtocolControllerForUnit",
				null, false, false, propList);
			while(ePCFU != null && ePCFU.hasMoreElements())
			{
	    	 	CIMInstance cimi = (CIMInstance) ePCFU.nextElement();
	    	 	CIMProperty cimp = cimi.getProperty("DeviceNumber");
	    	 	if ((cimp == null) || (cimp.getValue() == null))
	    	 	{
	    	 		continue;
	    	 	}
	    	 	if (iLun != -1)
	    	 	{
	    	 	tempdn = cimp.getValue().getValue().toString();
        	 	// The hex device number is turned into decimal for comparison: "0a" becomes "10"
        	 	// and matches a path lun of 10.
        	 	lun = Integer.parseInt(tempdn, 16);
        	 	tempdn    = Integer.toString(lun);
        	 	if (!sLun.equalsIgnoreCase(tempdn))
        	 	{
        	 		continue;
        	 	}
	    	 	}

        	 	logger.finest("found device: {0}", SSUtil.doStringParm(tempdn));
		    	cimp = cimi.getProperty("Antecedent");
		    	if ((cimp == null) || (cimp.getValue() == null))
		    	{
		    		continue;
		    	}

		    	copPC = (CIMObjectPath) cimp.getValue().getValue();
		    	if (copPC == null)
		    	{
		    		continue;
		    	}

		    	logger.finest("copPC: {0}", SSUtil.doStringParm(copPC.toString()));
		    	if (!noPort)
		    	{
				    // getPCPorts gives the controller's port WWNs; the first one equal to the path
				    // port, ignoring case, accepts the controller.
				    temp = arrayPorts.getPCPorts(cimClient, copPC);
					len = temp.length;
					if (len > 0)
					{
					    for (i = 0; i < len; i++)
					    {
						    bFound = (temp[i] != null &&
						    		  sPort.equalsIgnoreCase(temp[i]));
						    if (bFound)
	    	    				break;
	    	    			}
	    	    		}
				}

	    	    if (noPort || bFound)
	    	    {
	    	        Enumeration ePriv = ct.getEnumerationList(copPC,
				    			"CIM_AuthorizedTarget",
				    			"CIM_Privilege");
					while(ePriv != null && ePriv.hasMoreElements())
					{
					    copPriv = (CIMObjectPath)ePriv.nextElement();
					    if (copPriv != null)
					    {
							logger.finest("priv: " + copPriv.toString());
						    Enumeration eSID = ct.getInstanceList(copPriv,
				    					"CIM_AuthorizedSubject",
				    					"CIM_StorageHardwareID",
				    					propList);
							while(eSID != null && eSID.hasMoreElements())
							{
							    cimi = (CIMInstance)eSID.nextElement();
							    hostWWN = cimi.getProperty("StorageID")
							    				.getValue()
							    				.getValue()
							    				.toString();
							    hostWWN = ct.expandWWN(hostWWN, ":");
							    al.add(hostWWN);
							}
					    }
					}
	    	    }

	    	    // bFound is reset so one controller's port match does not carry into the next
	    	    // mapping.
	    	    bFound = false;
	    	}
	    }
        catch (CIMException ce)
        {
        	logger.exception(ce);
            logger.error("CIMException thrown in getLunPathSecurity");
            sMsg[0] = "getLunPathSecurity";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                        SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
        }

	    if (al.isEmpty())
	        return null;

	    String[]    retList    = new String[al.size()];
	    retList = (String[]) al.toArray(retList);
	    return retList;
	}

    /**
	 * Get list of lun paths that exist for a specific lun
	 * in format: port,scsiID,lun,lunname
	 * @param lunWWN  wwn name of the disk
	 * @return				List of string lun paths for a specific Disk
	 *
	 * @see CIMTraversal#getPropertyValue
	 */
	@Override
	public String[] getLDiskLunPaths(String lunWWN)
	                    throws StorageException
	{
	    // Lists "port,0F,lun,volume" for each port of each controller mapping the volume, skipping
	    // repeats of the same port and lun; a controller with no ports gives one line with a
	    // "null" port.
	    logger.finest("in getLDiskLunPaths");
	    doClientCheck();
	    cimClient  = super.cimClient;

	    CIMTraversal    ct  = new CIMTraversal(cimClient,
	                                            namespace,
	                                            logger);

        CIMObjectPath   coVol   = volumes.getStorageVolume(cimClient,
                                                    lunWWN,
                                                    true);
        if(coVol == null)
        {
            logger.error("{0} Does not exist in array",
                            SSUtil.doStringParm(lunWWN));
            String[] vMsg = {lunWWN};
            throw new IllegalArgumentException(
                                StorageExitCodes.NO_VOLUME_IN_ARRAY + "=" + SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, vMsg));
        }

        Enumeration         ePC         = null;
        CIMObjectPath   coPCFU      = null;
        CIMInstance     ciPCFU      = null;
        CIMProperty     cimp        = null;
        ArrayList       sresult     = new ArrayList();
        String[]        retList     = null;
        HashSet     lunPathsFound   = new HashSet();
        String          vol         = null;
        String          scsiID      = null;
        String          lun         = null;
        int             iLun        = -1;

        String[] pcfuPropList   =
                                    {
                                        "DeviceNumber",
                                        "Antecedent"
                                    };
	    String[]    fcPorts = null;

        // get the CIMInstance for the volume once
	    scsiID    = "0F";
        try
	    {

		    String[] propList=
		    					{
		                            "Name",
									"IntegerLUN",
									"Name"
								};
			CIMInstance cimi = cimClient.getInstance(coVol,
                                                     false,
                                                     false,
                                                     false,
                                                     propList);
			// The volume's Name becomes the last column of every line.
			vol = ct.getPropertyValue(cimi, "Name");

			// get a list of the protocol controllers
			// for this storage volume
			ePC = cimClient.referenceNames(coVol,
			                                    "CIM_ProtocolControllerForUnit",
			                                    null);
			while(ePC.hasMoreElements())
			{
				coPCFU = (CIMObjectPath) ePC.nextElement();
			    ciPCFU = cimClient.getInstance(coPCFU, false, false, false,
			    									pcfuPropList);
		    	// Get pcfu lun number for reference to target lun
	    		cimp = ciPCFU.getProperty("DeviceNumber");
	    		String sLun = cimp.getValue().getValue().toString();
	    		iLun = -1;
	    		try
    	 		{
        	 		// Hex device number converted to decimal, e.g. "10" becomes "16".
        	 		iLun = Integer.parseInt(sLun, 16);
        	 		lun    = Integer.toString(iLun);
        	 	}
        	 	catch (NumberFormatException nfe)
        	 	{
        	 		logger.exception(nfe);
        	 		logger.error("Invalid Hex LUN format from provider {0}",
        	 						SSUtil.doStringParm(sLun));
        	 		String[] nMsg = {sLun};
        	 	    throw new StorageException(StorageExitCodes.INVALID_HEX_LUN_FORMAT + "=" +
                                        SSUtil.getMessage(StorageExitCodes.INVALID_HEX_LUN_FORMAT, nMsg),
                                        nfe);
	    		}

	    		cimp = ciPCFU.getProperty("Antecedent");
	    		CIMObjectPath coPC    = (CIMObjectPath)
	    									cimp.getValue().getValue();


	    		fcPorts = arrayPorts.getPCPorts(cimClient, coPC);

	            // Dup test
	            lunPathsFound.add(null);
			    int j = 0;
			    int len = 0;
			    len = fcPorts.length;
			    String  temp    = null;
			    // each port for the disk
			    do
			    {
				    // The key joins port, SCSI ID and lun, so port "P1" with lun 5 gives "P10F5";
				    // a repeat of that key adds no line.
				    String  keyString   = (len == 0 ? null : fcPorts[j]) + scsiID + lun;
				    if (!lunPathsFound.contains(keyString))
				    {
				    	if (len == 0)
				    	{
				    		temp = null + "," + scsiID + "," + lun + "," + vol;
				    	}
				    	else
				    	{
				    		temp = fcPorts[j] + "," + scsiID + "," + lun + "," + vol;
				    	}
					    logger.finest("temp: {0}", SSUtil.doStringParm(temp));
					    sresult.add(temp);
					    lunPathsFound.add(keyString);
					}
			    } while (++j < len);

			    fcPorts = null;
	    	}
	    }
	    catch(CIMException cexp)
	    {
	        logger.exception(cexp);
	        String[] cMsg    = {"getLDiskLunPaths"};
	        throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                    SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, cMsg), cexp);
	    }

	    if (sresult.isEmpty())
	        return null;
	    retList = new String[sresult.size()];
	    retList = (String[]) sresult.toArray(retList);
	    return retList;
	}

	/**
	 * Reports mappingEnabled, i.e. whether callers may choose device numbers on this array.
	 */
	@Override
	public boolean getSelectable()
	{
	    return mappingEnabled;
	}

	/**
	 * Runs the superclass setup, then finds the services and reads the capabilities;
	 * checkPCCapabilities runs before the service null checks, so its exception can come first.
	 * Throws CANT_GET_CIMOBJECT naming the first missing service.
	 */
	@Override
	public void setup()
	                throws StorageException
	{
	    logger.enter("SMIS102::setup");
        String[]    sMsg    = new String[1];

	    super.setup();
	    doClientCheck();
	    cimClient  = super.cimClient;
	    // Masking is enabled only when the superclass setup found a configuration service.
	    if (CCS != null)
	    {
	        maskingEnabled  = true;
	    }

	    PMS = getServiceObject("CIM_PrivilegeManagementService");
		SHID = getServiceObject("CIM_StorageHardwareIDManagementService");
	    // Mapping depends on ClientSelectableDeviceNumbers read during the capability check.
	    if (checkPCCapabilities())
	        mappingEnabled  = true;

	    if (PMS == null)
	    {
	        sMsg[0] = "CIM_PrivilegeManagementService";
	    }
	    else if (SHID == null)
	    {
	        sMsg[0] = "CIM_StorageHardwareIDManagementService";
	    }


	    if (sMsg[0] != null)
	    {
	        throw new StorageException(StorageExitCodes.CANT_GET_CIMOBJECT + "=" +
                                    SSUtil.getMessage(StorageExitCodes.CANT_GET_CIMOBJECT, sMsg));
	    }
	}
	/**
	 * Clears the client, port view, caches and flags so setup can run again; copArray, PMS, SHID,
	 * PCMask and copDefPriv keep their values.
	 */
	@Override
	public void reset()
	{
	    logger.enter("SMIS102::reset");
	    super.reset();
	    cimClient = null;
	    ppView = null;

	    wwns.clear();
	    SHWID.clear();
	    pcs.clear();
	    scs.clear();

        authorizedPriv  = false;
        canAttach       = false;
        maskingEnabled  = false;
        mappingEnabled  = false;
        privDenied          = false;
	}

   	/**
   	 * Has an empty body; bind and unbind call it before their main work.
   	 */
   	public void removeDanglingPC(String hostWWN, String hostID)
   			throws StorageException
   	{
   	}

	/**
     * remove a device pair from the array
     * remove the disk/port combination
     * if it is the last disk associated to the host,
     * then remove the PC and the SHWID
     **/
    @Override
    public boolean unbindStorageVolume(String          inDisk,
                                        String          inPort,
                                        String          inHostWWN)
                    throws StorageException
    {
        // Finds the hardware ID whose StorageID equals the collapsed WWN, then reaches controllers
        // through its privileges; on a controller that serves the port it detaches the disk and
        // deletes controller and ID once no volume remains. A matching ID without privileges, or a
        // privilege without controllers, just deletes the ID. Every normal exit returns true;
        // failures throw.
        CIMObjectPath   coSHWID = null;
        CIMObjectPath   coPC    = null;
        CIMObjectPath   coPriv  = null;

        CIMInstance cimi        = null;

        Enumeration ePC         = null;
        Enumeration ePriv       = null;
        CIMObjectPath copStorVol    = null;

        String[]    propList    =
                                    {
                                        "StorageID"
                                    };
        String      wwn         = null;
        String      namespace   = null;
        String[]    sMsg        = new String[1];
        String[]    sMsg2       = new String[2];

        sMsg[0] = null;
        sMsg2[0]    = null;
        sMsg2[1]    = null;

        if (inDisk == null)
        {
            sMsg[0] = "disks";
            logger.error("Need to pass a non null argument in for disks");
            throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                                SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
        }

        boolean     result      = true;    // returning true for success
        boolean     noPorts     = false;
        String          saveWWN     = null;

        logger.enter("unbindStorageVolume");

        // When all ports share views the port argument is ignored.
        if ("4".equals(ppView))
        {
            noPorts = true;
        }

        if (inHostWWN == null)
        {
            sMsg[0] = "hostWWN";
            logger.error("Null parameter passed in for {0}",
                            SSUtil.doStringParm(sMsg[0]));
            throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                        SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
        }

        doClientCheck();
        cimClient  = super.cimClient;
        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        // normalized parameters
        String  disk    = inDisk.toUpperCase();
        String      port    = null;
        // WWN and port are upper-cased before collapsing; the StorageID comparison below ignores
        // case anyway.
        String  hostWWN = ct.collapseWWN(inHostWWN.toUpperCase());

        if (noPorts)
        {
            port    = null;
            logger.finest("port is null");
        }
        else
        {
            if (inPort == null)
            {
                sMsg[0] = "port";
                logger.error("{0} is null",
                                SSUtil.doStringParm(sMsg[0]));
                // A missing port here throws StorageException, whereas the same case in
                // bindStorageVolume throws IllegalArgumentException.
                throw new StorageException(StorageExitCodes.NULL_ARGUMENT + "=" +
                                            SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
            }
            else
            {
                port    = ct.collapseWWN(inPort.toUpperCase());
            }
        }
        if (!maskingEnabled)
        {
            // Reached when setup found no configuration service or has not run since reset.
            logger.error("Array does not support masking");
            throw new StorageException(StorageExitCodes.NO_MASKING + "=" + SSUtil.getMessage(StorageExitCodes.NO_MASKING));
        }

		//
		// attempt to clean up PCs that have no purpose
		//
	    removeDanglingPC(hostWWN, null);

        logger.finest("SHID is {0}", SSUtil.doStringParm(SHID.toString()));
        Enumeration origSHWID  = ct.getEnumerationList(SHID,
                                       "CIM_ConcreteDependency",
                                       "CIM_StorageHardwareID");
        while(origSHWID != null && origSHWID.hasMoreElements())
        {
            coSHWID = (CIMObjectPath) origSHWID.nextElement();
            try
            {
                cimi = cimClient.getInstance(coSHWID, false, false, false, propList);
            }
            catch (CIMException ce)
            {
                logger.exception(ce);
                sMsg[0] = "unbindStorageVolume";
                throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" +
                                    SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
            }
            wwn = ct.getPropertyValueNoError(cimi, propList[0]);

            logger.finest("SHWID: {0}",
                            SSUtil.doStringParm(coSHWID.toString()));

            if (wwn == null)
                continue;
            // found our SHWID which should have priv
            if (wwn.equalsIgnoreCase(hostWWN))
            {
                // Only the first hardware ID with this WWN is processed; every branch below
                // returns or throws.
                logger.finest("found matching SHWID and hostWWN: {0}",
                                SSUtil.doStringParm(hostWWN));
                try
                {
                    ePriv = ct.getEnumerationList(coSHWID,
                                                    "CIM_AuthorizedSubject",
                                                    "CIM_Privilege");
                }
                catch (StorageException se)
                {
                    // A failed privilege lookup is logged and treated as no privileges, which
                    // deletes the hardware ID below.
                    logger.exception(se);
                    ePriv   = null;
                }

                // check for privileges on the coSHWID
                if (ePriv != null && ePriv.hasMoreElements())
                {

                    while(ePriv != null && ePriv.hasMoreElements())
                    {
                        coPriv = (CIMObjectPath)ePriv.nextElement();
                        logger.finest("coPriv: {0}",
                                        SSUtil.doStringParm(coPriv.toString()));
                        try
                        {
                            ePC = ct.getEnumerationList(coPriv,
                                            "CIM_AuthorizedTarget",
                                            "CIM_SCSIProtocolController");
                        }
                        catch (StorageException se)
                        {
                        	// A failed controller lookup is treated as no controller, so the
                        	// hardware ID is deleted.
                        	logger.error(se.getMessage());
                            ePC = null;
                        }

						// we found a match on the SHWID/HostWWN
						// there is no PC for this privilege,
						// just delete the SHWID and get out
                        if (ePC == null || !ePC.hasMoreElements())
						{
						    // The ID is deleted with unbind true, and the method returns true at
						    // once.
						    deleteSHWID(coSHWID, hostWWN, true, SHID);
						    cleanup();
						    cimClient  = null;
						    return result;
						}

                        while(ePC != null && ePC.hasMoreElements())
                        {
                            coPC = (CIMObjectPath)ePC.nextElement();

                            if (coPC == null)
                            {
                                continue;
                            }

                            // We found a matching controller check the ports
                            // it needs to be a match to continue the unbind
                            if (noPorts || arrayPorts.matchFCPort(cimClient, coPC, port))
                            {
                                // An already empty controller is deleted together with the
                                // hardware ID, without looking for the disk.
                                ArrayList   pcVol   = countHostMapping(coPC);
                                if (pcVol == null || pcVol.isEmpty())
                                {
                                    logger.finest("deleting PC because PC is empty: {0}",
                                    SSUtil.doStringParm(coPC.toString()));
                                    deletePC(CCS, coPC, hostWWN, true);
                                    deleteSHWID(coSHWID, hostWWN, true, SHID);
                                    cleanup();
                                    cimClient  = null;
                                    return result;    // free resources
                                }

                                copStorVol = volumes.getStorageVolume(cimClient,
                                												disk,
                                												true);
                                if (copStorVol == null)
                                {
                                    logger.finest("disk not found: {0}",
                                                    SSUtil.doStringParm(disk));
                                    sMsg[0] = disk;
                                    throw new StorageException(StorageExitCodes.NO_VOLUME_IN_ARRAY + "=" +
                                        SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, sMsg));
                                }
                                logger.finest("look in vector for: {0}",
                                                SSUtil.doStringParm(disk));
                                // indexOf finds the disk because countHostMapping upper-cases
                                // names and disk was upper-cased too.
                                int idx = pcVol.indexOf(disk);
                                if (idx != -1)
                                {
                                    logger.finest("pc has vol: {0}. Detach",
                                    SSUtil.doStringParm(disk));
                                    // Detaching with unbind true makes a failed detach throw
                                    // before the list is changed.
                                    detachDevice(CCS, coPC, copStorVol, true);
                                    pcVol.remove(idx);
                                    // When this disk was the last one the controller and ID are
                                    // deleted and remaining dangling IDs are swept.
                                    if (pcVol.isEmpty() || pcVol.size() == 0)
                                    {
                                        logger.finest("deletePC: {0}",
                                        SSUtil.doStringParm(coPC.toString()));
                                        deletePC(CCS, coPC, hostWWN, true);
                                        logger.finest("now delete SHWID: {0}",
                                        SSUtil.doStringParm(coSHWID.toString()));

                                        // try to delete the SHWID
                                        deleteSHWID(coSHWID, hostWWN, true, SHID);
                                        removeDanglingSHWID();
                                        cleanup();
                                        cimClient  = null;
                                        return result;
                                    }
                                }
                            }
                            else    // port does not match this controller
                            {
                                // A controller that does not serve the port ends the unbind with
                                // true and no changes.
                                cleanup();
                                cimClient  = null;
                                return result;    // free resources
                            }
                        }
                    }
                }
                else
                {
                    logger.finest("no privileges for SHWID: {0}",
                                    SSUtil.doStringParm(coSHWID.toString()));
                    logger.finest("deleting SHWID");
                    deleteSHWID(coSHWID, hostWWN, true, SHID);
                    cleanup();
                    cimClient  = null;
                    return result;    // free resources
                }
            }
        }

        // clean up unused SHWIDs
        removeDanglingSHWID();

        // Reached when no hardware ID matched the WWN or the walk found nothing to delete;
        // dangling IDs were swept just before.
        cleanup();
        cimClient  = null;
        logger.exit("Exiting unbindStorageVolume");
        return result;
    }
}
