package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageConfig;
import com.hp.storageservices.StorageConstants;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;
import com.hp.wbemutil.CIMUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

/**
 * An implementation of class Array.
 *
 * @see             com.hp.storageservices.array.Array
 * @see             com.hp.storageservices.array.StorageControllerImpl
 * @see             com.hp.storageservices.array.StoragePoolsImpl
 * @see             com.hp.storageservices.array.StorageVolumesImpl
 */

public class ArrayImpl implements Array, StorageConstants {
    private static final String CVS_DATE = "$Date: 2006/10/04 16:40:16 $";

	// The WBEM client...
	protected CIMOMHandle cimClient = null;
    private CIMClient cimc = null;

    /**
     * Tried in order by createClient(credentials, ...). The host, login, password, port and ssl
     * fields below keep the values of the one that last connected.
     */
    private CIMOMCredentials[] credentials = null;

    // The array ports objects...
    public ArrayPorts arrayPorts = null;

    // The controllers objects...
    public StorageController controllers = null;

    // The storage pools objects...
    public StoragePools sPools = null;

    // The storage volumes objects...
    public StorageVolumes volumes = null;

    // A hashtable of client setting objects keyed by host mode so they don't have to be looked up again...
    protected Hashtable scs = new Hashtable();

    // A hashtable of SHWID objects so they don't have to be looked up again...
    protected Hashtable wwns = new Hashtable();

    // Path of this array in the CIMOM...
    public CIMObjectPath copArray = null;

	// CIMObjectPath to CIM_ControllerConfigurationService...
	public CIMObjectPath CCS = null;

	// CIMObjectPath to CIM_StorageConfigurationService...
	public CIMObjectPath SCS = null;

    // Params for CIMOMHandle...
    private String host = null;
    private String login = null;
    private String password = null;
    private String ns = null;
    private String cPort = null;
	private boolean ssl = false;

	// Namespace used to create client...
	public String namespace = null;

	// Instance of the DebugSubsystem class
   	private DebugSubsystem logger = null;

	// The array to interface with...
	public String arrayID = null;

	/**
     * Constructs a new ArrayImpl object.
     */
	ArrayImpl() {
    }


    /**
     * Constructs a new ArrayImpl object.
     *
     * @param   durableName     durable name to use to identify this array
     * @param   credentials     WBEM credentials used to connect to CIMOM
     * @param   logger    		an instance of class DebugSubsystem
     * @param   arrayPath       the path of this array in the CIMOM repository
	 */
	public ArrayImpl(String durableName, CIMOMCredentials[] credentials, DebugSubsystem logger,
                     CIMObjectPath arrayPath) {
        // logger is used at once and must be non-null. arrayPath may be null here, but setup()
        // requires copArray.
        this.arrayID = durableName;
        this.credentials = credentials;
        this.logger = logger;
        this.copArray = arrayPath;
        logger.finest("arrayImpl for {0}", SSUtil.doStringParm(durableName));
    }


    /**
     * Clean up resources.
     *
     */
    protected void cleanup() {
        // Closes the shared handle, and is a no-op when none is open. If close() throws, the error
        // is logged and cimClient keeps its old value.
        logger.enter("cleanup");

        try {
            if (cimClient == null) {
                return;
            }
            cimClient.close();
            cimClient = null;
        } catch (CIMException ce) {
            logger.error("problem closing client: {0}",
                         SSUtil.doStringParm(ce.getMessage()));
        }
    }


    /**
     * Create a client connection to the CIMOM.
     *
     * @throws  StorageException if error occurs while trying to create the CIM client.
     */
    protected void createClient() throws StorageException {
        // Reconnects with the values saved by the last successful createClient(credentials, ...),
        // and does nothing if a client is already open. Missing values or a null handle are only
        // logged. The method returns normally with cimClient still null, which doClientCheck()
        // turns into CLIENT_NULL.
        logger.enter("createClient");

        if (cimClient != null) {
            return;
        }

        try {

            if ((host == null) || (password == null) || (login == null) || (ns == null)) {
                logger.error("Need to call setCredentials() to pass in new array credentials");
                return;
            }

            cimClient = CIMUtil.connect(host, cPort, ns, login, password, ssl);

            if (cimClient != null) {
                return;
            }

            logger.error("Cannot create client");
            return;
        } catch (CIMException ce) {
            logger.exception(ce);
            logger.error("Problem creating CIM Client");
            String[] temp = {"createClient"};
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, temp), ce);
        }
    }


    /**
     * Create a client connection to the CIMOM using the parameter credentials.
     *
     * @param	credentials	the credentials to use
     * @param   useRoot     true to use the root or root/PG_interop namespace
     * @throws  StorageException if error occurs while trying to create the CIM client.
     */
    protected void createClient(CIMOMCredentials[] credentials, boolean useRoot) throws StorageException {
        String connHost = null;
        String connLogin = null;
        String connNs = null;
        String connPass = null;
        String connPort = null;
        boolean connSsl = false;

        logger.enter("createClient with credentials");

	try {
	    if (cimClient != null) {
		cimClient.close();
		cimClient = null;
	    }
	} catch (CIMException ce) {
	    logger.exception(ce);
	    logger.error("Problem closing CIMOMHandle");
	    String[] temp = {"createClient"};
	    throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, temp), ce);
	}

	// Sets the JVM-wide trust store before any https connect, so every SSL connection the process
	// makes afterwards uses it.
	System.setProperty ("javax.net.ssl.trustStore", StorageConfig.getSmisTrustFile());

	boolean defaultRoot = true;
        // simply try to get a client connection using each set of credentials...
	boolean notDone = true;
        int i = 0;
        // Each credential is tried in order until one connects. With useRoot, a failed attempt
        // against "root" retries the same credential against "root/PG_interop" before i moves on.
        // defaultRoot is never set back to true, so credentials after the first are tried against
        // "root/PG_interop" only.
        while (notDone && (i != credentials.length)) {
	    connHost = credentials[i].getHost();
	    if (credentials[i].getProtocol().equalsIgnoreCase("https")) {
		connSsl = true;
	    }
	    connLogin = credentials[i].getLogin();
	    connPass = credentials[i].getPassword();
            if (useRoot) {
                if (defaultRoot) {
                    connNs = "root";
                } else {
                    connNs = "root/PG_interop";
                }
            } else {
                connNs = credentials[i].getNamespace();
            }
	    connPort = credentials[i].getPortnumber();

	    try {
		cimClient = CIMUtil.connect(connHost, connPort, connNs, connLogin, connPass, connSsl);
                // A null handle counts as a failed login. The index advances only when no
                // namespace fallback is left for this credential.
                if (cimClient == null) {
                    if (!useRoot || !defaultRoot) {
                        i++;
                    }
                    defaultRoot = false;
                    logger.finest("Invalid credentials. Trying next one...");
                    continue;
                } else {
                    String url = null;
                    if (connSsl) {
                        url = "https://";
                    } else {
                        url = "http://";
                    }
                    url = url + connHost + ":" + connPort;
                    // A second CIMClient is opened on the same URL only to read the namespace
                    // string into the namespace field, which CIMTraversal, ArrayDiscover and the
                    // pool, port and volume objects are built with. It is closed at once, and
                    // cimClient remains the working handle.
                    cimc = new CIMClient(new CIMNameSpace(url, connNs), connLogin, connPass, 2);
                    if (cimc == null) {
                        logger.error("Cannot create a CIM client after creating namespace");
                        return;
                    }
                    namespace = cimc.getNameSpace().getNameSpace();
                    cimc.close();
                }
            } catch (CIMException ce) {
                // A CIMException follows the same retry order as a null handle: first fall back
                // from "root" to "root/PG_interop", then move on to the next credential.
                logger.exception(ce);
                if (useRoot) {
                    if (defaultRoot) {
                        defaultRoot = false;
                        continue;
                    } else {
                        i++;
                        continue;
                    }
                } else {
                    i++;
                    continue;
                }
            }

	    // If we get here we have a good ccs login...
	    host = connHost;
	    login = connLogin;
	    password = connPass;
            // The values saved here let the no-argument createClient() reconnect later. With
            // useRoot the login went to a root namespace, so ns is not overwritten and keeps the
            // array namespace from an earlier non-root login.
            if (!useRoot) {
                ns = connNs;
            }
	    ssl = connSsl;
	    cPort = connPort;
	    return;
	}

	// Reached only when every credential failed, including an empty credentials array. cimClient
	// stays null and nothing is thrown, so callers must check it.
	logger.error("Cannot create client for: " + arrayID);
    }


    /**
     * Make sure provider version is supported.
     *
     * @param	version		version string returned from provider
     * @param   isEVA       true if EVA is expected
     * @return	true if supported, false otherwise
     */
    private boolean checkProviderVersion(String version, boolean isEVA) {
        StringTokenizer temp = new StringTokenizer(version, ".");
	boolean result = false;
	int ctr = 0;
	int major = -1;
	int minor = -1;
	int patch = -1;

	while (temp.hasMoreTokens() && (ctr < 4)) {
	    switch (++ctr) {
	    case 1:
		major = Integer.parseInt(temp.nextToken());
		if (isEVA) {
            if (major != 5) {
                return result;
            }
        } else {
            if (major != 1) {
                return result;
            }
        }
		break;
	    case 2:
		minor = Integer.parseInt(temp.nextToken());
		if (minor != 0) {
		    return result;
		}
		break;
	    case 3:
		patch = Integer.parseInt(temp.nextToken());
		if (isEVA) {
            if ((major == 5) && (patch == 1)) {
                result = true;
            }
            return result;
        } else {
            if (patch == 0) {
                result = true;
            }
            return result;
        }
	    default:
		break;
	    }
	}

	return result;
    }


    /**
     * Retrieves the CIMObjectPath for the given array.
     *
     * @param	profile	the ObjectPath for the RegisteredProfile for ARRAY
     * @return  ObjectPath for the given array
     * @throws	StorageException if StorageException occurs
     */
    private CIMObjectPath getArray(CIMObjectPath profile) throws StorageException {
        // Walks CIM_ElementConformsToProfile from the ARRAY profile to each CIM_ComputerSystem,
        // and returns the first whose Name matches arrayID ignoring case. A match also sets
        // copArray. If none matches, it returns null and leaves copArray unchanged.
        Enumeration enumArray = null;
        CIMInstance cimi = null;
        CIMProperty cimp = null;
	String cimStr = null;

	// properties to retrieve with an instance...
	String[] propList = {
	    "CreationClassName",
	    "Name"
	};

	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	logger.finest("in getArray for {0}", SSUtil.doStringParm(arrayID));

	try {
        enumArray = ct.getEnumerationList(profile, "CIM_ElementConformsToProfile", "CIM_ComputerSystem");

            // Look for the given array by name...
            while (enumArray != null && enumArray.hasMoreElements()) {
                CIMObjectPath path = (CIMObjectPath) enumArray.nextElement();

                cimi = cimClient.getInstance(path, false, false, false, propList);
                cimp = cimi.getProperty("Name");
                cimStr = cimp.getValue().getValue().toString();

                // Check if cimStr is expanded or collapsed...
                logger.finest("cimstr: {0}", SSUtil.doStringParm(cimStr));

                // A 23-character Name is taken as the expanded form and collapsed with
                // collapseWWN, so it is compared in the same form as arrayID.
                if (cimStr.length() == 23) {
                    cimStr = ct.collapseWWN(cimStr);
                }

                if (cimStr.equalsIgnoreCase(arrayID)) {
                    // Found our array...
                    copArray = path;
                    logger.finest("copArray: {0}", SSUtil.doStringParm(copArray.toString()));
                    return copArray;
                }
            }
        } catch (CIMException ce) {
            logger.exception(ce);
            logger.error("Problem in getArray: {0}", SSUtil.doStringParm(ce.getMessage()));
            throw new StorageException(StorageExitCodes.GETARRAY_PROBLEM + "=" + SSUtil.getMessage(StorageExitCodes.GETARRAY_PROBLEM), ce);
        }

	return null;
    }


    /**
     * Creates a HardwareID instance to bind to a host
     * @param	hostWWN	String host WWN to bind the given volume to
     * @param	hostID	String name of the system where the given host paths reside
     * @param	coSCS	CIMObjectPath to the client setting used to define host security on the array
     * @param	SHID	CIMObjectPath on which CreateStorageHardwareID is invoked
     * @return	CIMObjectPath to the hardware ID created or null if an error occurs.
     * @throws	StorageException if StorageException occurs
     */
    public CIMObjectPath createSHWID(String hostWWN, String hostID, CIMObjectPath coSCS, CIMObjectPath SHID) throws StorageException {
	// Calls CreateStorageHardwareID on SHID for hostWWN with the given client setting. On success
	// it returns the new path and caches it in wwns under hostWWN. It returns null for a non-zero
	// return code or when no HardwareID comes back.
	logger.enter("createSHWID");
        doClientCheck();

	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	String sResult = null;
	Vector<CIMProperty> vInParams = new Vector<CIMProperty>();
	Vector vOutParams = new Vector();
	CIMValue cimValue = null;
	CIMProperty cimp = null;

	try {
	    logger.finest("SHID: {0}", SSUtil.doStringParm(SHID.toString()));

	    // add storageid = hostWWN
	    logger.finest("set StorageID to hostWWN: {0}", SSUtil.doStringParm(hostWWN));
	    cimp = new CIMProperty("StorageID");
	    cimp.setValue(new CIMValue(hostWWN));
	    cimp.setType(new CIMDataType(CIMDataType.STRING));
	    vInParams.add(cimp);

	    // add IDType = 2
	    cimp = new CIMProperty("IDType");
	    cimp.setValue(new CIMValue(new UnsignedInt16(2)));
	    cimp.setType(new CIMDataType(CIMDataType.UINT16));
	    vInParams.add(cimp);

	    // add reference setting
	    logger.finest("do reference setting: {0}", SSUtil.doStringParm(coSCS.toString()));
	    cimp = new CIMProperty("Setting");
	    cimp.setValue(new CIMValue(coSCS));
	    cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
	    vInParams.add(cimp);

	    vOutParams.clear();

	    logger.finest("input parms: " + vInParams);
	    cimValue = cimClient.invokeMethod(SHID, "CreateStorageHardwareID", vInParams, vOutParams);
	    logger.finest("output parms: " + vOutParams);

	    sResult = null;
	    if (cimValue != null) {
		sResult = (String) cimValue.getValue();
	    }

            // Out parameters are checked before the return code, so a call with none always
            // throws. It throws CREATE_SHWID_RETURNCODE when a return value exists, even 0, and
            // CREATE_SHWID_NORETURN otherwise.
            if (vOutParams.isEmpty()) {
		if (sResult != null) {
		    logger.error("createStorageHardwareID call failed: result: {0}", SSUtil.doStringParm(sResult));
		    throw new StorageException(StorageExitCodes.CREATE_SHWID_RETURNCODE + "=" + SSUtil.getMessage(StorageExitCodes.CREATE_SHWID_RETURNCODE, SSUtil.makeStringParm(sResult)));
		}
		logger.error("createStorageHardwareID call failed, no return code");
		throw new StorageException(StorageExitCodes.CREATE_SHWID_NORETURN + "=" + SSUtil.getMessage(StorageExitCodes.CREATE_SHWID_NORETURN));
	    }

	    logger.finest("result from CreateStorageHardwareID: {0}", SSUtil.doStringParm(sResult));
	    if (Integer.parseInt(sResult) != 0) {
		logger.finest("returning null");
		return null;
	    }

	    CIMValue cimv = null;
	    cimv = ct.getInvokeOutParam(vOutParams, "HardwareID");
	    if (cimv != null) {
		CIMObjectPath copSHWID = (CIMObjectPath) cimv.getValue();

		logger.finest("copSHWID in createSHWID: {0}", SSUtil.doStringParm(copSHWID.toString()));
		// Put the copSHWID in the hw list so we don't have to look
		// it up each time from the array...
		wwns.put(hostWWN, copSHWID);
		return copSHWID;
	    } else {
		logger.finest("HardwareID is null");
	    }

	} catch (CIMException cexp) {
	    logger.exception(cexp);
	    throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, SSUtil.makeStringParm("createSHWID")), cexp);
	}

	logger.finest("end of createSHWID: return null");
	return null;
    }


    /**
     * Deletes a binding between an array port and the WWN of the given host.
     *
     * @param	coSHWID CIMObjectPath to hardware id to unassign to given host
     * @param   hostWWN host WWN of the disk to unbind
     * @param   inUnbind   true if called from unbind(), false otherwise
     * @param   SHID   CIMObjectPath on which DeleteStorageHardwareID is invoked
     * @return	true if successful, false otherwise
     * @throws	StorageException if StorageException occurs
     */
    protected boolean deleteSHWID(CIMObjectPath coSHWID, String hostWWN,
                                  boolean inUnbind, CIMObjectPath SHID) throws StorageException {
        // inUnbind decides how failures surface: true throws StorageException, false logs and
        // returns false. The wwns entry for hostWWN is removed only after a zero return code.
        logger.finest("in deleteSHWID: {0}", SSUtil.doStringParm(coSHWID.toString()));

	CIMValue cvResult = null;
	String sValue;
	Integer iResult;
	String sMsg[] = new String[1];
	Vector<CIMProperty> vInParams = new Vector<CIMProperty>();
	Vector vOutParams = new Vector();

        doClientCheck();

	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	vOutParams.clear();

	if (coSHWID != null) {
	    CIMProperty cimp = new CIMProperty("HardwareID");
	    cimp.setValue(new CIMValue(coSHWID));
	    cimp.setType(new CIMDataType(CIMDataType.REFERENCE));
	    vInParams.add(cimp);
	}

	try {
	    logger.finest("input parms: " + vInParams);
	    cvResult = cimClient.invokeMethod(SHID, "DeleteStorageHardwareID", vInParams, vOutParams);
	    logger.finest("output parms: " + vOutParams);

	    sValue = (String) cvResult.getValue();
	    iResult = Integer.valueOf(sValue);
	    if (iResult.intValue() != 0) {
            String errmsg = "Error from DeleteSHWID: "+iResult;
            // When the provider's DescriptionOnFailed text is present, it is appended to the log
            // line and becomes the DELETE_SHWID_FAILED argument. Without it, sValue still holds
            // the numeric return code.
            cvResult = ct.getInvokeOutParam(vOutParams, "DescriptionOnFailed");
            if (cvResult != null) {
                sValue = cvResult.getValue().toString();
            }
            if (sValue != null && sValue.length() > 0) {
                errmsg += " " + sValue;
            }
            logger.error(errmsg);
            if (inUnbind) {
			sMsg[0] = sValue;
			throw new StorageException(StorageExitCodes.DELETE_SHWID_FAILED + "=" + SSUtil.getMessage(StorageExitCodes.DELETE_SHWID_FAILED, sMsg));
		    }
		    return false;
	    }
	} catch (CIMException cexp) {
	    logger.exception(cexp);
	    if (inUnbind) {
                sMsg[0] = "deleteSHWID";
                throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
            }
	    logger.error("Could not delete StorageHardwareID");
	    return false;
        }

        if (hostWWN != null) {
            wwns.remove(hostWWN);
        }

	return true;
    }


    /**
     * Finds a client setting instance to set the given host mode.
     *
     * @param	hostMode	setting for bind option
     * @return	CIMObjectPath of the setting if successful or null if error occurs.
     * @throws	StorageException if StorageException occurs
     */
    protected CIMObjectPath findHostMode(int hostMode) throws StorageException {
        // Returns the CIM_StorageClientSettingData whose ClientTypes equals hostMode. A cached
        // entry in scs is reread from the array and dropped if it no longer matches. A fresh
        // enumeration then caches the first match under the Integer key. A CIMException returns
        // null instead of throwing.
        Integer key = new Integer(hostMode);
	int begin = 0;
	int end = 0;
	String mode = null;
	CIMObjectPath coSCS = null;

        doClientCheck();

	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	logger.enter("findHostMode");

	if (scs != null) {
	    coSCS = (CIMObjectPath) scs.get(key);
	}

	if (coSCS != null) {
	    mode = ct.getPropertyValueNoError(coSCS, "ClientTypes");
	    if (mode != null) {
		// ClientTypes may come back as an array string, so "[3]" is cut to "3" before parsing. The
		// value must be a single integer, or parseInt throws NumberFormatException.
		if (mode.startsWith("[") && mode.endsWith("]")) {
		    begin = mode.indexOf("[");
		    end = mode.indexOf("]");
		    mode = mode.substring(begin+1, end);
		}
		int hMode = Integer.parseInt(mode);
		if (hMode == hostMode) {
		    return coSCS;
		}
	    }

            scs.remove(key);
	}

	Enumeration eList;

	// properties to retrieve with an instance...
	String[] propList = {
	    "ClientTypes"
	};

	try {
	    eList = ct.getEnumerationList(copArray, "CIM_ElementSettingData", "CIM_StorageClientSettingData");

	    while (eList != null && eList.hasMoreElements()) {
		coSCS = (CIMObjectPath) eList.nextElement();
		CIMInstance cimi = cimClient.getInstance(coSCS, false, false, false, propList);
		mode = ct.getPropertyValueNoError(cimi, "ClientTypes");

		if (mode == null) {
		    continue;
		}

		if (mode.startsWith("[") && mode.endsWith("]")) {
		    begin = mode.indexOf("[");
		    end = mode.indexOf("]");
		    mode = mode.substring(begin+1, end);
		}
		int hMode = Integer.parseInt(mode);
		if (hMode == hostMode) {
		    scs.put(key, coSCS);
		    return coSCS;
		}
	    }
	} catch (CIMException cexp) {
	    logger.exception(cexp);
	    logger.error("SMI-S error. Could not retrieve hostmode " + cexp.getMessage());
	    return null;
	}

	return null;
    }


    /**
     * Finds a Hardware ID instance given a wwn and a SHID.
     *
     * @param	hostWWN	String host WWN to bind the given volume to
     * @param	SHID    CIMObjectPath of SHID for this array
     * @return	CIMObjectPath for the Hardware ID found or null if an error occurs.
     * @throws	StorageException if StorageException occurs
     */
    protected CIMObjectPath findSHWID(String hostWWN, CIMObjectPath SHID) throws StorageException {
        // Checks wwns first and rereads the cached path's StorageID from the array, dropping the
        // entry on a mismatch or an unreadable value. It then enumerates CIM_StorageHardwareID
        // under SHID and caches the first StorageID equal to hostWWN ignoring case. It returns
        // null when nothing matches.
        CIMObjectPath copSHWID = null;
	String wwn = null;

        doClientCheck();
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	logger.enter("findSHWID");

	// Cache keys are compared exactly while StorageID is compared ignoring case, so the same WWN
	// written in different case gets separate cache entries.
	copSHWID = (CIMObjectPath) wwns.get(hostWWN);
	if (copSHWID != null) {
        wwn = ct.getPropertyValueNoError(copSHWID, "StorageID");
        if (wwn != null && wwn.equalsIgnoreCase(hostWWN)) {
            return copSHWID;
        }

        wwns.remove(hostWWN);
        }

	Enumeration elistSHWID = null;
	CIMInstance cimi = null;

	// properties to retrieve with an instance...
	String[] propList = {
	    "StorageID"
	};

	try {
	    elistSHWID = ct.getEnumerationList(SHID, "CIM_ConcreteDependency", "CIM_StorageHardwareID");

	    // Look for the given shwid...
	    while (null != elistSHWID && elistSHWID.hasMoreElements()) {
		copSHWID = (CIMObjectPath) elistSHWID.nextElement();

		logger.finest("shwid: {0})", SSUtil.doStringParm(copSHWID.toString()));
		cimi = cimClient.getInstance(copSHWID, false, false, false, propList);
		wwn = cimi.getProperty("StorageID").getValue().getValue().toString();
		if (wwn != null) {
		    logger.finest("wwn: {0} shwid: {1}", SSUtil.doStringParm2(wwn, hostWWN));
		    if (wwn.equalsIgnoreCase(hostWWN)) {
			    wwns.put(hostWWN, copSHWID);
			    return copSHWID;
			}
		}
	    }
	} catch (CIMException ce) {
	    logger.exception(ce);
	    String[] sMsg = {"findSHWID"};
	    throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
	}

	return null;
    }


    /**
     * Attempts to find the specified service.
     *
     * @param	serviceName		the name of the service to find (SCS or CCS)
     * @return  the CIMObjectPath for the service found (SCS or CCS)
     * @throws	StorageException	if a CIM access error occurs or the service is not found
     */
    protected CIMObjectPath getServiceObject(String serviceName) throws StorageException {
        // Never returns null. The first CIM_HostedService associate of the requested class is
        // returned, and finding none throws NO_SERVICE_FOUND.
        String sMsg[] = new String[1];

        logger.finest("in getServiceObject for: {0}", SSUtil.doStringParm(serviceName));

        try {
            Enumeration enumService = null;

            enumService = cimClient.associatorNames(copArray, "CIM_HostedService", serviceName, null, null);

            if (enumService.hasMoreElements()) {
                return (CIMObjectPath) enumService.nextElement();
            }
        } catch (CIMException ce) {
            logger.exception(ce);
            logger.error("CIMException in getServiceObject");
            sMsg[0] = "getServiceObject";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
        }

        // Cannot find the CIM service...
        logger.error("No {0} service object found", SSUtil.doStringParm(serviceName));
        sMsg[0] = serviceName;
        throw new StorageException(StorageExitCodes.NO_SERVICE_FOUND + "=" + SSUtil.getMessage(StorageExitCodes.NO_SERVICE_FOUND, sMsg));
    }


    /**
     * Returns the ObjectPath for this array.
     *
     */
    public CIMObjectPath getArrayPath() {
        return copArray;
    }


    /** Creates a storage volume with the given parms.
     *
     *	@param  diskVolIDs  storage volume name of the storage volume requested
     *	@param  storagePool storage pool name of the storage volume requested
     *	@param  inSize      size of the storage volume requested
     *	@param  raidLevel   raid level of the storage volume requested
     *	@return CIM Name (WWN) assigned to this LUN, ex 500xxxxxxxxxxxxM
     *	@throws StorageException if error occurs creating storage volume.
     */
    public String createStorageVolume(String[] diskVolIDs, String storagePool, long inSize,
            String raidLevel) throws StorageException {
        // Only diskVolIDs[0] is used, as the element name. Once the create path is entered, the
        // finally block closes the client whatever the outcome. The returned LUN WWN may be null
        // if getLunWWN finds none.
        CIMValue cimVal = null;
        CIMObjectPath copStorVol = null;
        CIMObjectPath copStorPool = null;
        CIMObjectPath cpath = null;
        CIMObjectPath job = null;
        Vector<CIMProperty> inParams = new Vector<CIMProperty>();
        Vector outParams = new Vector();
        boolean noSingle = false;
        String retMsg = null;
        String lunWWN = null;
        String[] sMsg = new String[1];
        String[] sMsg2 = new String[2];

	    // properties to retrieve with an instance...
	    String[] propList = {
	        "Name"
	    };

        doClientCheck();

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
        String[] userRaid = ct.getRaidGoals(raidLevel);
        // size is given in MB...
        long size = (inSize * BYTES_PER_MB);
        int[] parmTypes = { 1, 1, 1, 1 };
        Vector v = new Vector();

        v.addElement(diskVolIDs[0]);
        v.addElement(storagePool);
        v.addElement(Long.toString(inSize));
        v.addElement(raidLevel);

        logger.enter("In createStorageVolume");
        logger.finest("{0} {1} {2} {3}",
                      SSUtil.doMixedParms(parmTypes, v));

        // Check if it exists already and return it if so...
        CIMObjectPath dupeVol = volumes.getStorageVolume(cimClient, diskVolIDs[0], false);
        // Repeated calls with the same name return the existing volume's Name without creating
        // anything. Pool, size and RAID level are not compared.
        if (dupeVol != null) {
            logger.finest("volume exists already");
            try {
                CIMInstance cimInst = cimClient.getInstance(dupeVol, false, false, false, propList);
                lunWWN = cimInst.getProperty("Name").getValue().getValue().toString();
                return lunWWN;
            } catch (CIMException ce) {
                logger.exception(ce);
                sMsg[0] = "createStorageVolume";
                throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
            }
        }

        try {
            // Get the storage pool for the request...
            copStorPool = sPools.findStoragePool(cimClient, storagePool);
            // An unknown pool or unsupported RAID level raises IllegalArgumentException, not
            // StorageException, and finally still closes the client.
            if (copStorPool == null) {
                sMsg[0] = storagePool;
                logger.error("Storage Pool {0} not found", SSUtil.doStringParm(storagePool));
                throw new IllegalArgumentException(StorageExitCodes.POOL_NOT_FOUND + "=" + SSUtil.getMessage(StorageExitCodes.POOL_NOT_FOUND, sMsg));
            }

            logger.finest("pool found: {0}", SSUtil.doStringParm(copStorPool.toString()));

            // See if the storage pool can handle this raid level...
            boolean[] capability = ct.checkRaidCapabilities(copStorPool, userRaid);

            // capability[0] tells whether the pool supports the requested RAID goals.
            if (!capability[0]) {
                retMsg = "Error: Raid level: "+raidLevel+" is not supported in this storage pool: "+storagePool;
                logger.error(retMsg);
                sMsg2[0] = raidLevel;
                sMsg2[1] = storagePool;
                throw new IllegalArgumentException(StorageExitCodes.RAID_NOT_SUPPORTED_IN_POOL + "=" + SSUtil.getMessage(StorageExitCodes.RAID_NOT_SUPPORTED_IN_POOL, sMsg2));
            }
            noSingle = capability[1];

            logger.finest("Getting StorageSetting with raid level {0}...", SSUtil.doStringParm(raidLevel));
            CIMObjectPath cop = ct.getStorageSetting(userRaid);

            if (cop == null) {
                throw new IllegalArgumentException("Storage setting with raid level "+raidLevel+
                                                   " not found!");
            }

            CIMProperty cpElemName = new CIMProperty("ElementName");
            cpElemName.setValue(new CIMValue(new String(diskVolIDs[0])));
            cpElemName.setType(new CIMDataType(CIMDataType.STRING));
            inParams.add(cpElemName);

            CIMProperty cpElemType = new CIMProperty("ElementType");
            CIMDataType uint16 = new CIMDataType(CIMDataType.UINT16);
            cpElemType.setValue(new CIMValue(new Integer(2), uint16));
            inParams.add(cpElemType);

            CIMProperty cpGoal = new CIMProperty("Goal");
            cpGoal.setValue(new CIMValue(cop));
            cpGoal.setType(new CIMDataType(CIMDataType.REFERENCE));
            inParams.add(cpGoal);

            // Size is sent in bytes. inSize is in MB and was multiplied by BYTES_PER_MB, so inSize
            // 10 sends 10 * BYTES_PER_MB.
            CIMProperty cpSize = new CIMProperty("Size");
            CIMDataType uint64 = new CIMDataType(CIMDataType.UINT64);
            cpSize.setValue(new CIMValue(new Long(size), uint64));
            inParams.add(cpSize);

            CIMProperty cpPool = new CIMProperty("InPool");
            cpPool.setValue(new CIMValue(copStorPool));
            cpPool.setType(new CIMDataType(CIMDataType.REFERENCE));
            inParams.add(cpPool);

            // Create the storage volume specified...
            logger.finest("Creating storage volume {0}...", SSUtil.doStringParm(diskVolIDs[0]));
            cimVal = cimClient.invokeMethod(SCS, "CreateOrModifyElementFromStoragePool", inParams, outParams);
		    logger.finest("Done calling CreateOrModifyElementFromStoragePool()");

		    CIMProperty jobProp = null;
		    CIMProperty volProp = null;

            for (int i = 0; i < outParams.size(); i++) {
			    CIMProperty currProp = (CIMProperty) outParams.elementAt(i);
			    if (currProp != null) {
				    String propName = currProp.getName();
				    logger.finest("property from call: {0}", SSUtil.doStringParm(propName));
				    if (propName.equalsIgnoreCase("Job")) {
				        jobProp = currProp;
				    } else if (propName.equalsIgnoreCase("TheElement")) {
					    volProp = currProp;
				    }
			    }
		    }

		    // When a job is returned, it is waited on before the return code is read, so the
		    // volume lookup below runs after the job ends.
		    if (jobProp != null) {
			    // Wait for job to complete...
			    ct.waitForJob(jobProp);
                    }

            // Get the return value from the call...
            String cimValStr = (String)cimVal.getValue();
            int retVal = Integer.parseInt(cimValStr);
            retMsg = ct.decodeRetVal(retVal);

            logger.finest("return value: {0}", SSUtil.doStringParm(cimValStr));
            // Both 0 and 4096 count as success. Any other code throws CREATE_VOLUME_FAILED with
            // the provider's DescriptionOnFailed text or a fixed fallback message.
            if ((retVal != 0) && (retVal != 4096)) {
                // something went wrong ...
                CIMValue cvResult = ct.getInvokeOutParam(outParams, "DescriptionOnFailed");
                if (cvResult != null) {
                    retMsg = cvResult.getValue().toString();
                } else {
                    retMsg = "No error string from provider";
                }
		logger.error("createStorageVolume failed: " + retMsg);
                sMsg[0] = retMsg;
                throw new StorageException(StorageExitCodes.CREATE_VOLUME_FAILED + "=" + SSUtil.getMessage(StorageExitCodes.CREATE_VOLUME_FAILED, sMsg));
            }

            // Get the returned volume path...
		    if (retVal == 4096) {
			    job = (CIMObjectPath) jobProp.getValue().getValue();
		    }

		    if (volProp != null) {
			    CIMValue cv = volProp.getValue();
			    if (cv != null) {
			        copStorVol = (CIMObjectPath) volProp.getValue().getValue();
			        logger.finest("copStorVol {0}", SSUtil.doStringParm(copStorVol.toString()));
			    }
		    }

		    // Without TheElement, the new volume is looked up by its element name, and not finding
		    // it throws CANT_FIND_VOLUME.
		    if (copStorVol == null) {
		        logger.finest("Trying to find new volume {0}", SSUtil.doStringParm(diskVolIDs[0]));
		        copStorVol = volumes.getStorageVolume(cimClient, diskVolIDs[0], false);
                if (copStorVol == null) {
                    sMsg[0] = diskVolIDs[0];
                    logger.error("Cannot find storage volume {0} after creation to verify creation succeeded",
                                 SSUtil.doStringParm(diskVolIDs[0]));
                    throw new StorageException(StorageExitCodes.CANT_FIND_VOLUME + "=" + SSUtil.getMessage(StorageExitCodes.CANT_FIND_VOLUME, sMsg));
                }
            }

            // copStorVol is the path to the newly created device...
            lunWWN = volumes.getLunWWN(cimClient, copStorVol);
            // Only a volume with a known WWN is added to the volume cache.
            if (lunWWN != null) {
                volumes.addVolume(lunWWN, copStorVol);
            }
        } catch (CIMException ex) {
            logger.exception(ex);
            sMsg[0] = "createStorageVolume";
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ex);
        } finally {
            cleanup();
        }

		logger.exit("leaving createStorageVolume");
        return lunWWN;
    }


    /** Deletes a storage volume with the given parms.
     *
     *      @param  lunWWN identifies the storage volume for this array
     *	@return true if successful or nothing to delete, false if the volume is not deletable or the provider fails to delete it
     *	@throws StorageException if error occurs
     */
    public boolean deleteStorageVolume(String lunWWN) throws StorageException {
        // Returns true when the volume is deleted or was never there. Returns false when the array
        // marks it not deletable or the provider returns non-zero. Unlike createStorageVolume,
        // only return code 0 counts as success, and the cache entry is removed only then.
        CIMValue cimVal = null;
        CIMObjectPath copStorVol = null;
        Vector<CIMProperty> inParams = new Vector<CIMProperty>();
        Vector outParams = new Vector();
        String retMsg = null;

        logger.enter("deleteStorageVolume");

        if (cimClient == null) {
            createClient();
            if (cimClient == null) {
                logger.error("Cannot do deleteStorageVolume because a CIM client cannot be created");
                throw new StorageException(StorageExitCodes.CLIENT_NULL + "=" + SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
            }
        }

        CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

        try {
            // Get the volume to delete...
            copStorVol = volumes.getStorageVolume(cimClient, lunWWN, true);

            // A missing volume counts as success, so deleting the same WWN twice returns true both
            // times.
            if (copStorVol == null) {
                logger.finest("Storage volume {0} not found. Nothing to do",
                              SSUtil.doStringParm(lunWWN));
                return true;
            }

            String isDeleteable = ct.getPropertyValueNoError(copStorVol, "Deleteable");
            if (isDeleteable != null) {
                // Only an explicit "false" blocks the delete. An absent Deleteable value lets it
                // proceed.
                if (isDeleteable.equalsIgnoreCase("false")) {
		    logger.error("Error, this volume is not deletable. Might have to delete volumes that succeed this in the pool");
		    return false;
                }
            }

            CIMProperty cpElement = new CIMProperty("TheElement");
            cpElement.setValue(new CIMValue(copStorVol));
            cpElement.setType(new CIMDataType(CIMDataType.REFERENCE));
            inParams.add(cpElement);

            logger.finest("Deleting storage volume {0}...", SSUtil.doStringParm(lunWWN));
            cimVal = cimClient.invokeMethod(SCS, "ReturnToStoragePool", inParams, outParams);

            CIMProperty cimProp = null;
            for (int i = 0; i < outParams.size(); i++) {
                CIMProperty currProp = (CIMProperty)outParams.elementAt(i);
                if (currProp != null) {
                    if (currProp.getName().equalsIgnoreCase("Job")) {
                        cimProp = currProp;
				break;
			}
                }
            }
            if (cimProp != null) {
			// Wait for job to complete...
			ct.waitForJob(cimProp);
                    }

            // Get the return value from the call...
            String cimValStr = (String)cimVal.getValue();
            int retVal = Integer.parseInt(cimValStr);
            retMsg = ct.decodeRetVal(retVal);

            if (retVal != 0) {
                // something went wrong ...
                CIMValue cvResult = ct.getInvokeOutParam(outParams, "DescriptionOnFailed");
                if (cvResult != null) {
                    retMsg = cvResult.getValue().toString();
                } else {
                    retMsg = "No error string from provider";
                }
                logger.error("deleteStorageVolume failed with {0}: {1}",
                             SSUtil.doStringParm2(Integer.toString(retVal), retMsg));
                return false;
            }

            // Get rid of the old volume.
            volumes.deleteVolume(lunWWN);
        } catch (CIMException ce) {
            logger.exception(ce);
            String[] sMsg = {"deleteStorageVolume"};
            throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg));
        } finally {
            cleanup();
        }

		logger.exit("leaving deleteStorageVolume");
        return true;
    }


    /**
     * Discovery methods which need only the array ID.
     *
     * @param   nDisplayOptions     which method to call
     * @return  String[] the results of the call
     * @throws StorageException if error occurs in the discovery.
     */
    public String[] discover(int nDisplayOptions) throws StorageException {
        // Runs one whole-array query selected by nDisplayOptions and closes the client afterwards.
        // An unknown option closes the client and throws IllegalArgumentException with
        // UNKNOWN_OPTION.
        String[] temp = null;
        String err = new String("Problem in discover: ");

        logger.enter("ArrayImpl::discover");

        logger.finest("Calling discover option={0}...",
                      SSUtil.doStringParm(Integer.toString(nDisplayOptions)));

        String[] xtemp = null;
        int i = 0;
        int len = 0;

        doClientCheck();

        // The discovery class to use to call the providers...
        ArrayDiscover ad = new ArrayDiscover(arrayID, cimClient, logger, copArray, namespace);

        switch (nDisplayOptions) {
            // The second argument to getArraySpace selects the figure: 1 is allocated, 2 is free
            // and 3 is capacity. getPoolSpace uses the same numbering.
            case SAL_ARRAY_ALLOCATED_SPACE:
                return ad.getArraySpace(sPools, 1);
            case SAL_ARRAY_FREE_SPACE:
                temp = ad.getArraySpace(sPools, 2);
                break;
            case SAL_ARRAY_CAPACITY:
                temp = ad.getArraySpace(sPools, 3);
                break;
            case SAL_FIRMWARE_VERSION:
                temp = ad.getFirmwareVersion(controllers.getPaths(cimClient));
                break;
            case SAL_LIST_ARRAYCONFIG:
                xtemp = ad.getArrayConfig();
                if (xtemp != null) {
                    len = xtemp.length;
                    // One extra slot holds the client-selectable line, so the result has one more
                    // entry than getArrayConfig returned.
                    temp = new String[len+1];
                    for (i=0; i < len; i++) {
                        temp[i] = xtemp[i];
                    }
		    if (getSelectable()) {
			temp[len] = "Client Selectable Device Numbers: true";
		    } else {
			temp[len] = "Client Selectable Device Numbers: false";
		    }
                } else {
                    temp = null;
                }
                break;
            case SAL_ARRAY_MAKE:
                temp = ad.getArrayMakeModel(false, false);
                break;
            case SAL_ARRAY_MODEL:
                temp = ad.getArrayMakeModel(true, false);
                break;
            case SAL_LIST_ALL_LDISKINFO:
                temp = volumes.getAllLDiskInfo(cimClient, false);
                break;
            case SAL_LIST_LDISKS:
                temp = volumes.getLDisks(cimClient, false);
                break;
            case SAL_LIST_FREE_LDISKS:
                temp = volumes.getLDisks(cimClient, true);
                break;
            case SAL_LIST_PORTS:
                temp = arrayPorts.getPorts(cimClient, controllers.getPaths(cimClient), false);
                break;
            case SAL_LIST_PORTWWNS:
		        temp = arrayPorts.getPorts(cimClient, controllers.getPaths(cimClient), true);
                break;
            case SAL_LIST_LDISK_STORAGEPOOLS:
                temp = volumes.getAllLDiskInfo(cimClient, true);
                break;
            case SAL_LIST_STORAGEPOOLS:
                temp = sPools.getStoragePools(cimClient, false);
                break;
            case SAL_LIST_STORAGEPOOL_NAMES:
                temp = sPools.getStoragePools(cimClient, true);
                break;
            case SAL_ARRAY_SERIAL:
                temp = ad.getArrayMakeModel(false, true);
                break;
	    case SAL_LIST_ALL_LUNINFO:
		temp = getAllLunInfo(controllers.getPaths(cimClient));
		break;
            default:
                err = err + "Unsupported option: " + nDisplayOptions;
                logger.error(err);
                cleanup();
                String[] sMsg = {Integer.toString(nDisplayOptions)};
                throw new IllegalArgumentException(StorageExitCodes.UNKNOWN_OPTION + "=" + SSUtil.getMessage(StorageExitCodes.UNKNOWN_OPTION, sMsg));
        }

        ad = null;
        cleanup();

        return temp;
    }


    /**
     * Discovery methods which need both the array and a target ID.
     *
     * @param   inTargetID  identifies the target for this array
     * @param   nDisplayOptions     which method to call
     * @return  String[] the results of the call
     * @throws  IllegalArgumentException if TargetID is null or zero length
     * @throws StorageException if error occurs in the discovery.
     */
    public String[] discover(String inTargetID, int nDisplayOptions) throws StorageException {
        // Only SAL_LIST_VIEWS accepts a null target, which means all views. Every other option
        // needs a non-empty target, and targets are upper-cased before use.
        String[] temp = null;
        String err = new String("Problem in discover: ");
        String targetID = null;
	    String[] sMsg = new String[1];

        logger.enter("in discover");

        // A targetID isn't needed for one option...
        if (nDisplayOptions == SAL_LIST_VIEWS) {
            if (inTargetID == null) {
		        // This is ok for views option. NULL means get all views...
                targetID = null;
            } else {
                targetID = inTargetID.toUpperCase();
            }
        } else {
            // We need to check inTargetID for the rest...
            if (inTargetID == null) {
                sMsg[0] = "target";
                logger.error("target must be non null");
                throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
            }
            if (inTargetID.length() == 0) {
                logger.error("Zero-length argument passed in for target");
                sMsg[0] = "target";
                throw new IllegalArgumentException(StorageExitCodes.ZERO_LENGTH_ARGUMENT + "=" + SSUtil.getMessage(StorageExitCodes.ZERO_LENGTH_ARGUMENT, sMsg));
            }

            // Target IDs are passed on in upper case...
            targetID = inTargetID.toUpperCase();
        }

        logger.finest("Calling discover(arrayID={0}, targetID={1}, option={2}...",
                      SSUtil.doStringParm3(arrayID, targetID, Integer.toString(nDisplayOptions)));

        doClientCheck();

        // The discovery class to use to call the providers...
        ArrayDiscover ad = new ArrayDiscover(arrayID, cimClient, logger, copArray, namespace);

        switch (nDisplayOptions) {
            case SAL_LIST_LDISK_SECURITY:
                temp = getLDiskSecurity(controllers.getPaths(cimClient), targetID);
                break;
            case SAL_LIST_LDISK_LUNPATHS:
                temp = getLDiskLunPaths(targetID);
                break;
            case SAL_LIST_LDISK_INFO:
                temp = volumes.getLDiskInfo(cimClient, targetID);
                break;
            case SAL_LIST_LUNPATH_SECURITY:
		// A LUN path target is comma-separated with at least four fields, and the fourth is the
		// disk, so "A,B,C,DISK" gives "DISK". Fewer fields throw MALFORMED_LUNPATH, and the disk
		// is already upper-cased.
		String[] pArray = targetID.split(",");
		if (pArray.length < 4) {
		    sMsg[0] = targetID;
		    throw new IllegalArgumentException(StorageExitCodes.MALFORMED_LUNPATH + "=" + SSUtil.getMessage(StorageExitCodes.MALFORMED_LUNPATH, sMsg));
		}
		String sDisk = pArray[3];
                temp = getLunPathSecurity(targetID, volumes.getStorageVolume(cimClient, sDisk, true));
                break;
            case SAL_POOL_ALLOCATED_SPACE:
                temp = sPools.getPoolSpace(cimClient, targetID, 1, true);
                break;
            case SAL_POOL_FREE_SPACE:
                temp = sPools.getPoolSpace(cimClient, targetID, 2, true);
                break;
            case SAL_POOL_CAPACITY:
                temp = sPools.getPoolSpace(cimClient, targetID, 3, true);
                break;
            case SAL_LIST_POOL_LDISKS:
                temp = sPools.getPoolLDisks(cimClient, targetID);
                break;
            case SAL_LIST_POOL_ATTR:
                temp = sPools.getPoolAttributes(cimClient, targetID);
                break;
            case SAL_LIST_VIEWS:
                temp = ad.getViews(cimClient, targetID);
                break;
            default:
                err = err + "Unsupported option: " + nDisplayOptions;
                logger.error(err);
                sMsg[0] = Integer.toString(nDisplayOptions);
                throw new IllegalArgumentException(StorageExitCodes.UNKNOWN_OPTION + "=" + SSUtil.getMessage(StorageExitCodes.UNKNOWN_OPTION, sMsg));
        }

        ad = null;
        cleanup();

	return temp;
    }


    /**
     * Makes sure a CIM client exists before performing an api.
     *
     * @throws	StorageException if the client cannot be created. Else return.
     */
    public void doClientCheck() throws StorageException {
        // Every operation passes through here. Because operations close the handle with cleanup(),
        // the next operation reopens it here from the stored credentials.
        if (cimClient == null) {
            createClient();
            if (cimClient == null) {
                logger.error("Cannot perform operation because a CIM client cannot be created");
                throw new StorageException(StorageExitCodes.CLIENT_NULL + "=" + SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
            }
        }
    }


    /**
     * Return the CIM-OM client.
     *
     * @return  the CIMOMHandle for this connection.
     * @throws  StorageException if error occurs.
     */
	public CIMOMHandle getClient() throws StorageException {
		doClientCheck();
		return cimClient;
	}


    /**
     * Return the instance name (arrayID).
     *
     * @return  the instance's name.
     */
    public String getName() {
        return arrayID;
    }


    /**
     * Return the SS object type of this instance.
     *
     * @return  the SS object type of this instance. Has
     *          to be 1 (storage array).
     */
    public int getType()  {
        return ARRAY_TYPE;
    }


    /**
     * Sets the CIMOMCredentials for this array.
     *
     * @param	credentials		an array of CIMOMCredentials
     * @param   keepLogin       keep client connection
     * @throws  StorageException if error occurs
     */
    protected void setCredentials(CIMOMCredentials[] credentials, boolean keepLogin) throws StorageException {
	// Connects with the first working credential and stores its values for later reconnects. With
	// keepLogin false the connection is closed straight away, so the call only checks the login.
	logger.fine("in setCredentials");
        createClient(credentials, false);
        if (!keepLogin) {
            cleanup();
        }
    }


    /**
     * Finds the first ARRAY RegisteredProfile at version 1.0 or 1.1 and returns two entries: the
     * array's CIMObjectPath and an Integer flag. flag is 1 for 1.0 and 3 for 1.1. It is raised to
     * 2 when model is 2 and a 1.0 provider passes checkProviderVersion, and to 4 when model is 1
     * and a 1.1 provider passes as EVA. An empty list means no usable profile or array was found.
     */
    public ArrayList getProfiles(int model) throws StorageException {
        int flag = -1;
        String regVersion = null;

        CIMObjectPath aPath = null;
        ArrayList al = new ArrayList();
        CIMObjectPath pRegProfile = null;
	CIMInstance oRegProfile = null;
        boolean isEVA = false;

        logger.enter("getProfiles");

        if (cimClient == null) {
            // Profiles are read from a root namespace. An already open client is reused as it is.
            createClient(credentials, true);
            if (cimClient == null) {
                throw new StorageException(StorageExitCodes.CLIENT_NULL + "=" + SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
            }
        }

        // Retrieve all Registered Profiles for the CIMOM...
        List regProfiles = new ArrayList();
        try {
            regProfiles = CIMUtil.getRegisteredProfiles(cimClient);
            if (regProfiles.isEmpty()) {
                String msg = "No RegisteredProfiles return from CIMOM.";
               logger.error (msg);
               return al;
            }
        } catch (CIMException ce) {
            logger.exception(ce);
            cleanup();
            logger.error("Problem retrieving Registered Profiles");
            throw new StorageException(StorageExitCodes.REG_PROFILE_ERROR + "=" + SSUtil.getMessage(StorageExitCodes.REG_PROFILE_ERROR));
        }

        // Search for a profile with RegisteredName ARRAY
        // and a supported version...
        Iterator i = regProfiles.iterator();
        while (i.hasNext()) {
            flag = -1;
            pRegProfile = (CIMObjectPath) i.next();

            oRegProfile = null;
            try {
                oRegProfile = cimClient.getInstance(pRegProfile, false, false, false, null);
                if (oRegProfile == null) {
                    continue;
                }
            } catch (CIMException ce) {
                logger.warning (ce.getMessage());
                continue;
            }

            String regName = (String) CIMUtil.getValue(oRegProfile, "RegisteredName");
            if (regName == null) {
                continue;
            }

            regName = regName.trim().toUpperCase();

            // We need profile "ARRAY" only...
            if (!regName.equalsIgnoreCase("ARRAY")) {
                continue;
            }

            logger.finest("in getProfiles, array path: {0}",
                        SSUtil.doStringParm(oRegProfile.toString()));

            // Make sure version is 1.x
            regVersion = (String) CIMUtil.getValue(oRegProfile, "RegisteredVersion");
            if (regVersion == null) {
                continue;
            }

            logger.finest("registered name: {0} version: {1}",
                          SSUtil.doStringParm2(regName, regVersion));

            StringTokenizer tok = new StringTokenizer(regVersion, ".");
            int ctr = 0;
            int major = -1;
            int minor = -1;
            // Only the first two fields are parsed: "1.1.0" gives major 1 and minor 1. "1" leaves
            // minor at -1, and that profile is skipped.
            while (tok.hasMoreTokens() && (ctr < 2)) {
                switch (++ctr) {
                case 1:
                    major = Integer.parseInt(tok.nextToken());
                    break;
                case 2:
                    minor = Integer.parseInt(tok.nextToken());
                    break;
                default:
                    break;
                }
            }
            if (major != 1) {
                continue;
            }

            // The first ARRAY profile at 1.0 or 1.1 ends the search. Any other 1.x version moves
            // on to the next profile.
            if (minor == 0) {
                flag = 1;
                break;
            }

            if (minor == 1) {
                flag = 3;
                break;
            }

            // invalid version...
            if (flag != -1) {
                break;
            }
        }

        // Check for a supported ARRAY profile version...
        if (flag == -1) {
            // regVersion here is the version of the last ARRAY profile examined, and is null if
            // there was none.
            logger.warning("Found unsupported SMI-S version: {0}",
                            SSUtil.doStringParm(regVersion));
            cleanup();
            return al;
        }

        // If we get here we have a good array profile version (1.0, 1.1)...
        // Now need to get the actual array path.
        aPath = getArray(pRegProfile);
        // getArray also stores the path in copArray, which setup() requires.
        if (aPath == null) {
            logger.error("Could not get array path using ARRAY profile");
            cleanup();
            return al;
        }

        // If asked for v2 profile or for EVA make sure the provider version is supported...
        if (((model == 2) && (flag == 1)) || ((model == 1) && (flag == 3))) {
            // Only model 2 with a 1.0 profile, or model 1 with a 1.1 profile, checks the provider
            // version. A missing ProviderVersion or a failed check leaves flag at 1 or 3.
            if ((model == 1) && (flag == 3)) {
                isEVA = true;
            }
            String providerVersion = (String) CIMUtil.getValue(oRegProfile, "ProviderVersion");
            if (providerVersion != null) {
                logger.finest("provider version: {0}", SSUtil.doStringParm(providerVersion));
                if (checkProviderVersion(providerVersion, isEVA)) {
                    if (isEVA) {
                        flag = 4;
                    } else {
                        flag = 2;
                    }
                }
            }
        }

        // The result order is fixed: index 0 holds the array path and index 1 holds the flag.
        al.add(aPath);
        al.add(new Integer(flag));
        cleanup();
        return al;
    }


    /**
     * Returns whether or not an array has sub-profiles or not.
     *
     * @return	boolean array with the following positions:
     * 		Location:               Method:
     * 			0			Block server
     * 			1			Replication
     * 			2			Virtual disk transport
     *
     *     		true for a subprofile means it is supported.
     * @throws	StorageException if error occurs
     */
    public boolean[] getSubProfiles() throws StorageException {
        boolean[] sp = { false, false, false };
        return sp;
    }


    /**
     * Sets up the ArrayImpl object with everything necessary to communicate with the CIMOM.
     * Must be called before any other operations are attempted.
     *
     * @throws  StorageException if error occurs while trying to set up the CIM client.
     */
    public void setup() throws StorageException {
        // The steps run in this order because each needs the one before: a client (which sets
        // namespace), copArray, controller paths for the ports, then the configuration services
        // and pools. Any missing piece throws. The client is closed at the end, and later
        // operations reconnect through doClientCheck().
        logger.enter("ArrayImpl::setup");
        String[] sMsg = new String[1];

	// Check to see that this array is visible...
	createClient(credentials, false);
	if (cimClient == null) {
	    throw new StorageException(StorageExitCodes.CLIENT_NULL + "=" + SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
	}

	// copArray comes from the constructor or getProfiles(). reset() clears it, so setup() after
	// reset() fails here until it is set again.
	if (copArray == null) {
	    logger.error("No arrays found. Run discovery again");
	    throw new StorageException(StorageExitCodes.NO_ARRAYS + "=" + SSUtil.getMessage(StorageExitCodes.NO_ARRAYS));
	}

	logger.finest("copArray: {0}", SSUtil.doStringParm(copArray.toString()));
	controllers = new StorageControllerImpl(arrayID, copArray, logger);

    if (!controllers.processControllers(cimClient)) {
        sMsg[0] = arrayID;
        throw new StorageException(StorageExitCodes.NO_CONTROLLERS + "=" + SSUtil.getMessage(StorageExitCodes.NO_CONTROLLERS, sMsg));
    }

    arrayPorts = new ArrayPortsImpl(arrayID, copArray, namespace, logger);
    // Port WWNs are read here only to prove the array has ports, and the result is discarded.
    if (arrayPorts.getPorts(cimClient, controllers.getPaths(cimClient), true) == null) {
        sMsg[0] = arrayID;
        throw new StorageException(StorageExitCodes.NO_PORTS_FOR_ARRAY + "=" + SSUtil.getMessage(StorageExitCodes.NO_PORTS_FOR_ARRAY, sMsg));
    }

    volumes = new StorageVolumesImpl(arrayID, copArray, namespace, logger);
    // getServiceObject throws when a service is missing, so both CCS and SCS are required.
    CCS = getServiceObject("CIM_ControllerConfigurationService");
    SCS = getServiceObject("CIM_StorageConfigurationService");
    if (SCS == null) {
        sMsg[0] = "CIM_StorageConfigurationService";
        throw new StorageException(StorageExitCodes.CANT_GET_CIMOBJECT + "=" + SSUtil.getMessage(StorageExitCodes.CANT_GET_CIMOBJECT, sMsg));
    }

    sPools = new StoragePoolsImpl(copArray, namespace, logger);
    if (sPools == null) {
        throw new StorageException(StorageExitCodes.CANT_GET_POOLS + "=" + SSUtil.getMessage(StorageExitCodes.CANT_GET_POOLS));
    }

	cleanup();
    }


    /**
     * Resets the ArrayImpl object.
     *
     */
	public void reset() {
		// Clears the array identity and helper objects. The stored credentials and the scs and
		// wwns caches are kept.
		logger.enter("ArrayImpl::reset");
		cleanup();
		CCS = null;
		SCS = null;
		copArray = null;
		arrayID = null;
		controllers = null;
		arrayPorts = null;
		volumes = null;
		sPools = null;
	}


    /**
     * Binds the given storage volume to the given host, or host WWN.
     * Called by client api bind.
     *
     * @param	disk		the WWN of the disk to bind
     * @param	port		WWN of the array port to bind disk to, or "TARGET"
     * @param	hostWWN	host WWN to bind the given volume to
     * @param	hostID	String name of the system where the given host paths reside
     * @param	hostMode    setting for bind option
     * @param   lun         lun as requested by user
     * @param   minLunID    minimum lun identifier, 0 or 1
     * @return  LUN on which binding was done
     * @throws	StorageException if StorageException occurs
     */
    public int bindStorageVolume(String disk, String port, String hostWWN, String hostID,
                                 int hostMode, int lun, int minLunID) throws StorageException {
        return -1;
    }


    /**
     * Returns a result containing the security information for a given targetID.
     *
     * @param   portEnum    an enumeration of array port objects
     * @param   targetID    the targetID to retrieve information for
     * @return  String[] the results of the call
     * @throws  StorageException if error occurs
     */
    public String[] getLDiskSecurity(Enumeration portEnum, String targetID) throws StorageException {
        return null;
    }


    /**
     * Returns a result containing all LUN paths for a given disk.
     *
     * @param   targetID    the targetID to retrieve information for
     * @return  String[] the results of the call
     * @throws  StorageException if error occurs
     */
    public String[] getLDiskLunPaths(String targetID) throws StorageException {
        return null;
    }


    /**
     * Retrieves an array of strings which represents each host view (host WWN) for the disk and the
     * array port which the view exists on.
     *
     * @param	targetID	storage volume to retrieve binding information for
     * @param   volumePath  the CIMObjectPath for the disk
     * @return	an array of strings in the format HostWWN, protocol ID, portID
     * @throws StorageException        if an array interface error occurs
     */
    public String[] getLunPathSecurity(String targetID, CIMObjectPath volumePath) throws StorageException {
        return null;
    }


    /**
     * Returns LUN information for all storage volumes.
     *
     * @param   portEnum    an enumeration of array port objects
     * @return  String[] the results of the call
     * @throws  StorageException if error occurs
     */
    public String[] getAllLunInfo(Enumeration portEnum) throws StorageException {
	return null;
    }


    /**
     * Returns the LUN if the given disk is bound to the given host WWN.
     *
     * @param   disk       the WWN of the disk to unbind
     * @param   port       WWN of the array port to unbind disk from, or "TARGET"
     * @param   hostWWN    host WWN to unbind the given volume from
     * @return  LUN if lun is bound, -1 otherwise
     * @throws	StorageException if StorageException occurs
     */
    public int isBound(String disk, String port, String hostWWN) throws StorageException {
        return -1;
    }


    /**
     * Return whether or not device numbers are client selectable on this array.
     *
     * @return  true if device numbers are client selectable, false otherwise.
     */
    public boolean getSelectable() {
        return false;
    }


    /**
     * Unbinds the given storage volume from the given host, or host WWN.
     *
     * @param	disk		the WWN of the disk to unbind
     * @param	port		WWN of the array port to unbind disk from, or "TARGET"
     * @param	hostWWN      host WWN to unbind the given volume from
     * @return	true if successful, false otherwise
     * @throws	StorageException if StorageException occurs
     */
    public boolean unbindStorageVolume(String disk, String port, String hostWWN) throws StorageException {
        return false;
    }

}
