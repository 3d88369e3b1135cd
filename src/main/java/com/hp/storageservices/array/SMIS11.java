/*
 * Binds and unbinds storage volumes to host initiator ports through the SMI-S masking and mapping
 * model, and reports which hosts and ports can reach each volume. setup must run first: it
 * resolves SHID and loads capabilities and ppView, which later calls read to decide what the array
 * allows. A bind finds the view and the StorageHardwareID for the host WWN, chooses an action
 * code, calls ExposePaths on the inherited CCS, then walks CIM associations to verify the result,
 * undoing its work on failure. Unbind mirrors this with HidePaths. Public methods copy
 * super.cimClient into the private cimClient that every helper builds its CIMTraversal from.
 */
package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageConstants;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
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
 * Storage provisioning through the SMI-S 1.1 masking and mapping services.
 */
public class SMIS11 extends ArrayImpl{

	final private static String CVS_DATE="$Date: 2006/10/04 22:10:56 $";

	/**
	 * Positions in the capabilities array, in the same order as the property names in
	 * checkPCCapabilities. Slots PPVIEW and MAPCOUNT stay false because those two values are kept
	 * as strings in ppView and maxMapCount instead.
	 */
	private static final int ATTACH_DEVICE = 0;  
    private static final int PPVIEW = 1;
    private static final int SELECT_DEVICENUM = 2;
    private static final int CREATE_PC = 3;
    private static final int EXPOSE_PATHS = 4;
    private static final int MAPCOUNT = 5;
    private static final int ONE_HWID = 6;
    private static final int PRIV_DENIED = 7;
    private static final int AUTHORIZED_PRIV = 8;
    private static final int PC_COLLECTIONS = 9;
    private static final int NO_LUS = 10;
    private static final int NO_TARGETS = 11;
    private static final int NO_INIT = 12;
    private static final int DEFAULT_VIEW = 13;
    private static final int UNIQUE_NUMBERS = 14;
    
    /**
     * Indices into the four flags bindStorageVolume builds for determineAction: volume given, view
     * found, view found through the host's own hardware ID, and array allowing several ports per
     * view.
     */
    private static final int DISK = 0;
    private static final int SPC = 1;
    private static final int SHWIDS = 2;
    private static final int INPORTS = 3;
    
//  values of PortsPerView
    private static final String ONE_PORT_PER_VIEW = "2";
    /**
     * Compared with ppView ignoring case; when it matches, bind sets the INPORTS flag and unbind
     * can remove just a port from a view.
     */
    private static final String MULTIPLE_PORTS_PER_VIEW = "3";
    /**
     * When ppView matches this, bind sends no target port and needs none, and isBound and
     * getLunPathSecurity skip port matching.
     */
    private static final String ALL_PORTS_SHARE_VIEW = "4";

    /**
     * Path of the hardware ID management service, resolved by setup and handed to every findSHWID,
     * createSHWID and deleteSHWID call; it stays null until setup succeeds.
     */
    protected CIMObjectPath SHID = null;
    
    /**
     * Private copy of the inherited client, which hides super.cimClient inside this class. Public
     * methods assign it after doClientCheck and set it back to null at the end, and every helper
     * builds its CIMTraversal from it, so helpers only work inside such a call.
     */
    private CIMOMHandle cimClient = null;
    /**
     * Array system path given at construction; capability lookup, the view scan in findSPC and the
     * volume scan in getAllLunInfo all start from it.
     */
    private CIMObjectPath copArray = null;
    
    private DebugSubsystem logger = null;
    /**
     * True only after getShwid created a new hardware ID during the current bind. Failure paths
     * delete the hardware ID only when this is set, so hardware IDs that existed before the bind
     * are left alone.
     */
    private boolean SHWIDCreated = false;
    /**
     * Set by findSPC when the view was reached through the host's own hardware ID rather than by a
     * DeviceID or WWN scan; bind turns it into the SHWIDS flag.
     */
    private boolean shwidsMatch = false;
    /**
     * One flag per capability property, filled by checkPCCapabilities; all false until then, so
     * bind and unbind refuse to work before setup has run.
     */
    private boolean capabilities[] = new boolean[15];
    
    /**
     * PortsPerView as the provider returned it, or null when no capabilities were found; compared
     * with the constants above.
     */
    private String ppView = null;
    private String maxMapCount = null;
    /**
     * Argument arrays for exception messages, shared by all methods and overwritten by each one
     * just before it throws.
     */
    private String sMsg[] = new String[1];
    private String sMsg2[] = new String[2];
    private String sMsg3[] = new String[3];
    /**
     * Holds one access value and goes out as DeviceAccesses whenever exposePaths sends LUNames.
     */
    private Vector <UnsignedInt16> vDeviceAccess = new Vector <UnsignedInt16>();
    
    /**
     * Access value requested on every expose; the private isBound only logs a warning when a unit
     * reports a different DeviceAccess.
     */
    private static final UnsignedInt16 DEVICEACCESSVALUE = new UnsignedInt16(2);
    
  /**
  * Constructor
  */
  public SMIS11(String name, CIMOMCredentials[] credentials, DebugSubsystem myLogger,
    	CIMObjectPath myCopArray) {
  	// The base class receives the same arguments; the logger and array path are also kept here for
  	// this class's helpers.
  	super(name, credentials, myLogger, myCopArray) ;
  	this.logger = myLogger;
  	this.copArray = myCopArray;
  	// Seeds vDeviceAccess with one fresh entry equal to DEVICEACCESSVALUE, making it a one-element
  	// array parameter.
  	vDeviceAccess.add(new UnsignedInt16(DEVICEACCESSVALUE.intValue()));
  }

  /**
   * Loads the masking capabilities of the array into capabilities, ppView and maxMapCount. When
   * the array has no CIM_ProtocolControllerMaskingCapabilities the method returns without error
   * and every flag stays false.
   */
  private void checkPCCapabilities() throws StorageException {
  	// Order must match the index constants, since entry i here fills capabilities[i]. Adding a
  	// property means adding a constant, enlarging capabilities and raising the loop bound of 15
  	// together.
  	String[] propList = {
  		"AttachDeviceSupported",
  		"PortsPerView",
  		"ClientSelectableDeviceNumbers",
  		"CreateProtocolControllerSupported",
  		"ExposePathsSupported",
  		"MaximumMapCount",
  		"OneHardwareIDPerView",
  		"PrivilegeDeniedSupported",
  		"ProtocolControllerRequiresAuthorizedIdentity",
  		"ProtocolControllerSupportsCollections",
  		"SPCAllowsNoLUs",
  		"SPCAllowsNoTargets",
  		"SPCAllowsNoInitiators",
  		"SPCSupportsDefaultViews",
  		"UniqueUnitNumbersPerPort",
  	};
  	CIMObjectPath pc = null;
  	CIMInstance cimi = null;
  	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
  	logger.finest("in SMIS11::checkPCCapabilities");
  	// Capabilities are reached from the array through the CIM_ElementCapabilities association.
  	Enumeration eCap = ct.getEnumerationList(copArray, "CIM_ElementCapabilities", "CIM_ProtocolControllerMaskingCapabilities");
  	if ((eCap != null) && (eCap.hasMoreElements())) {
  		//only the first capabilities instance is used
  		pc = (CIMObjectPath) eCap.nextElement();
  		try {
  			// Only the listed properties are requested; a failure here becomes
  			// PROBLEM_GETTING_CIMPATH.
  			cimi = cimClient.getInstance(pc, false, false, false, propList);
  		} catch (CIMException ce) {
  			logger.exception(ce);
  			logger.error("Problem getting CIMObjectPath for ProtocolController");
  			throw new StorageException(StorageExitCodes.PROBLEM_GETTING_CIMPATH+"="+SSUtil.getMessage(StorageExitCodes.PROBLEM_GETTING_CIMPATH), ce);
  		}
  		String temp = null;
  		for (int i = 0; i < 15; i++) {
  			logger.finest("getting propList: "+i);
  			temp = ct.getPropertyValue(cimi, propList[i]);
  			// PortsPerView and MaximumMapCount are not booleans
  			if (i == PPVIEW || i == MAPCOUNT) {
  				if (i == PPVIEW) {
  					ppView = temp;
  				} else {
  					maxMapCount = temp;
  				}
  			} else {
  				// Case is ignored; a missing property, null, or any text other than true leaves
  				// the flag false.
  				if ( (temp != null) && (temp.equalsIgnoreCase("true")) ){
  					capabilities[i] = true;
  				} else {
  					capabilities[i] = false;
  				}
  			}
  		}
  	}
  }

  /**
   * Returns the initiator IDs listed in a view's WWNs property, with dashes and list brackets
   * removed, or null when the view cannot be read, has no WWNs value or yields no entries. A
   * missing view is not an error here: removeView and verifyUnbind take null as no hardware IDs
   * left.
   */
  private String [] getShwidsFromView(CIMObjectPath view) throws StorageException {
    String[] propList = {"WWNs"};
    String id = null;
    String tempWWN = null;
	String name = null;
	int begin = -1;
	int end = -1;
	boolean notFirstTime = false;
	StringTokenizer tok = null;
	StringTokenizer tok2 = null;
	CIMInstance cimi = null;
	CIMProperty cimp = null;
	ArrayList<String> hostwwns = new ArrayList<String>();
	logger.enter("SMIS11::getShwidsFromView");
	try {
		cimi = cimClient.getInstance(view, false, false, false, propList);
	} catch (CIMException ce) {
		logger.finest("View doesn't exist");
		return null;
	}
	// Each of these null returns tells callers the view has no hardware IDs to report.
	if (cimi == null) {
		logger.finest("Cannot get instance of view");
		return null;
	}
	cimp = cimi.getProperty("WWNs");
	if ( (cimp == null) || (cimp.getValue() == null) ) {
		logger.finest("No WWNs for view");
		return null;
	}
	// The array value is read through its string form and split on commas, so each piece may still
	// carry a list bracket and a leading space.
	id = cimp.getValue().getValue().toString();
	notFirstTime = false;
	if (id != null) { 
		logger.finest("wwn for SPC: {0}",SSUtil.doStringParm(id));
		tok = new StringTokenizer(id, ","); 
		while (tok.hasMoreTokens()) {
		    tempWWN = tok.nextToken();
		    name = tempWWN;
			// Joining the dash-separated tokens drops every dash: 50-06-0B becomes 50060B.
			tok2 = new StringTokenizer(tempWWN, "-");
			notFirstTime = false;
			while (tok2.hasMoreTokens()) {
				if (notFirstTime) {
					name = name +tok2.nextToken();
				} else {
		    	name = tok2.nextToken();
		    	notFirstTime = true;
				}
			}
			// Strips the list brackets. For a string form such as [50-06, 10-00], the first piece
			// [5006 keeps the text after the [, and the second piece, space then 1000], starts
			// with the space, so substring(1,end) drops that space and the ], giving 1000.
			if (name.startsWith("[") && name.endsWith("]")) {
				begin = name.indexOf("[");
				end = name.indexOf("]");
				name = name.substring(begin+1,end);
			} else if (name.startsWith("[")) {
				begin = name.indexOf("[");
				name = name.substring(begin+1);
			} else if (name.endsWith("]")) {
				end = name.indexOf("]");
				name = name.substring(1,end);
			}
			name = name.trim();
			hostwwns.add(name);
		}
	}
	if (hostwwns.isEmpty()) {
		return null;
	}
	String[] retList = new String[hostwwns.size()];
	retList = hostwwns.toArray(retList);
	return retList;
  }

  /**
   * Returns whether the view's WWNs list contains wwn, parsed as in getShwidsFromView and compared
   * ignoring case. Unlike that method, a CIMException here becomes a StorageException, while a
   * null instance or missing WWNs gives false. Bind uses it to confirm a hardware ID reached a
   * multi-path view.
   */
  private boolean checkView(CIMObjectPath view, String wwn) throws StorageException {
    String[] propList = {"WWNs"};
    String id = null;
    String tempWWN = null;
	String name = null;
	int begin = -1;
	int end = -1;
	boolean notFirstTime = false;
	StringTokenizer tok = null;
	StringTokenizer tok2 = null;
	CIMInstance cimi = null;
	CIMProperty cimp = null;
	logger.enter("SMIS11::checkview");
	try {
		logger.finest("look for spc WWN");
		cimi = cimClient.getInstance(view, false, false, false, propList);
		if (cimi == null) {
			logger.finest("Cannot get instance of view");
			return false;
		}
		cimp = cimi.getProperty("WWNs");
		if ( (cimp == null) || (cimp.getValue() == null) ) {
			return false;
		}
		id = cimp.getValue().getValue().toString();
		notFirstTime = false;
		if (id != null) { 
			logger.finest("wwn for SPC: {0}",SSUtil.doStringParm(id));
			tok = new StringTokenizer(id, ","); 
			while (tok.hasMoreTokens()) {
			    tempWWN = tok.nextToken();
			    name = tempWWN;
				tok2 = new StringTokenizer(tempWWN, "-");
				notFirstTime = false;
				while (tok2.hasMoreTokens()) {
					if (notFirstTime) {
						name = name +tok2.nextToken();
					} else {
			    	name = tok2.nextToken();
			    	notFirstTime = true;
					}
				}
				if (name.startsWith("[") && name.endsWith("]")) {
					begin = name.indexOf("[");
					end = name.indexOf("]");
					name = name.substring(begin+1,end);
				} else if (name.startsWith("[")) {
					begin = name.indexOf("[");
					name = name.substring(begin+1);
				} else if (name.endsWith("]")) {
					end = name.indexOf("]");
					name = name.substring(1,end);
				}		   
				name = name.trim();
				// Returns at the first match; wwn arrives in the collapsed form that bind passes.
				if ( (name != null) && (name.equalsIgnoreCase(wwn) )) {
					logger.finest("found SPC for {0}", SSUtil.doStringParm(wwn));
					return true;
				}  
			}
		}
		logger.finest("View does not contain reference to {0}",SSUtil.doStringParm(wwn));
		return false;
	} catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0] = "SMIS11::checkView";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
	}
  }

  /**
   * Calls ExposePaths on CCS and returns the views it touched. Only non-empty vectors become input
   * parameters, so callers choose the operation by what they fill: a volume with a view adds a
   * unit, initiator IDs add hardware IDs, ports add target ports, and an empty inSpc asks for a
   * new view. Returns null when a success code arrives without a view; provider error codes become
   * StorageExceptions.
   */
  private CIMObjectPath [] exposePaths(Vector volume, Vector port, Vector shwid, 
  	Vector deviceNumber, Vector inSpc) 
    throws StorageException {
    Vector<CIMProperty> vInParams = new Vector<CIMProperty>();
	Vector vOutParams = new Vector();
	CIMValue cvResult = null;
	CIMProperty cimp = null;
	CIMObjectPath job = null;
  	int iResult = -1;
	String sResult = null;
	String[] props = {"AffectingElement", "AffectedElement"};
	Enumeration eSPC = null;
	CIMInstance cimi = null;
	CIMObjectPath spc = null;
	CIMObjectPath[] spcArray = null;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	logger.finest("in exposePaths");
  	CIMValue cv = null;
  	
	// Callers pass empty vectors, never null, for parameters they do not want sent.
	if (volume.size() > 0) {
		vInParams.add(new CIMProperty("LUNames", new CIMValue(volume, new CIMDataType(CIMDataType.STRING_ARRAY))));
		logger.finest("Volume: "+volume.elementAt(0));
		// DeviceAccesses travels with LUNames as a one-entry array, so it is sent only when a
		// volume is exposed.
		vInParams.add(new CIMProperty("DeviceAccesses", new CIMValue(vDeviceAccess, new CIMDataType(CIMDataType.UINT16_ARRAY))));
	}
	if (deviceNumber.size() > 0) {
		// Device numbers go as hex strings made by toDeviceNumber; an empty vector leaves the
		// choice to the provider.
		vInParams.add(new CIMProperty("DeviceNumbers", new CIMValue(deviceNumber, new CIMDataType(CIMDataType.STRING_ARRAY))));
		logger.finest("deviceNumber: "+deviceNumber.elementAt(0));
	}
	if (shwid.size() > 0) {
		vInParams.add(new CIMProperty("InitiatorPortIDs", new CIMValue(shwid, new CIMDataType(CIMDataType.STRING_ARRAY))));
		logger.finest("shwid: "+shwid.elementAt(0));
	}
	if (port.size() > 0) {
		vInParams.add(new CIMProperty("TargetPortIDs", new CIMValue(port, new CIMDataType(CIMDataType.STRING_ARRAY))));
		logger.finest("port: "+port.elementAt(0));
	}
	if (inSpc.size() > 0) {
		// Only the first view is sent, as a single reference value rather than an array.
		vInParams.add(new CIMProperty(new String("ProtocolControllers"), new CIMValue(inSpc.elementAt(0))));
		logger.finest("set spc: "+inSpc.elementAt(0).toString());
	}
	if (CCS == null) {
		logger.error("CCS is null");
	} else {
		logger.finest("CCS: "+CCS.toString());
		try {
			logger.finest("XML: "+CCS.toXml());
		} catch (MalformedURLException je) {
			je.printStackTrace();
		}
	}
	try {
		if (cimClient == null) {
			logger.finest("CIM Client is NULL!");
		} else {
			logger.finest("input parms: "+vInParams);
			// The method's return value lands in cvResult and the out-parameters are appended to
			// vOutParams.
			cvResult = cimClient.invokeMethod(CCS, "ExposePaths", vInParams, vOutParams);
			logger.finest("output parms: "+vOutParams);
		}
	} catch (CIMException cexp) {
		logger.exception(cexp);
		cexp.printStackTrace();
		sMsg[0] = "exposePaths";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), cexp);
	}
	sResult = (String)cvResult.getValue();
	// The return code arrives as a decimal string and is parsed to pick the branch below.
	iResult = Integer.parseInt(sResult);
	logger.finest("SMI-S exposePaths(): Return code = {0}", SSUtil.doStringParm(sResult));

	// 4096: the method started a job
	if (iResult == 4096) {
		// For 4096 the provider runs a job: waitForJob blocks until it ends, then every
		// CIM_ProtocolController tied to the job through CIM_AffectedJobElement is returned. The
		// array may be empty, which callers treat as failure. Without a Job out-parameter, control
		// falls to the checks below and ends in METHOD_FAILED.
		cimp = ct.getPropertyOutParam(vOutParams, "Job");
		if (cimp != null) {
			ct.waitForJob(cimp);
			job = (CIMObjectPath) cimp.getValue().getValue();
			eSPC = ct.getInstanceList(job, "CIM_AffectedJobElement", "CIM_ProtocolController", props);
			Vector<CIMObjectPath> spcPaths = new Vector<CIMObjectPath>();
			while ((eSPC != null) && (eSPC.hasMoreElements())) {
				cimi = (CIMInstance) eSPC.nextElement();
				try {
					spcPaths.add(ct.getCIMObjectPath(cimi));
				} catch (CIMException ce) {
					logger.error("problem converting CIMInstance to CIMObjectPath");
					// One path that cannot be built discards the whole result, and callers see
					// null.
					return null;
				}
			}
			CIMObjectPath[] ret = new CIMObjectPath[spcPaths.size()];
			ret = spcPaths.toArray(ret);
			return ret;
		}
	}

	if (iResult == 0) {
		// Synchronous success: the ProtocolControllers out-parameter holds the single view.
		cv = ct.getInvokeOutParam(vOutParams, "ProtocolControllers");
		//get the SPC and return it
		if (cv != null) {
			logger.finest("pc: {0}",SSUtil.doStringParm(cv.getValue().toString()));
			spc = (CIMObjectPath) cv.getValue();
			logger.finest("SPC in exposePaths: {0}",SSUtil.doStringParm(spc.toString()));
			spcArray = new CIMObjectPath[1];
			spcArray[0] = spc;
			return spcArray;
		} else {
			logger.error("exposePaths succeeded, but no SPC returned");
			return null;
		}
	} else {

		logger.error("ExposePaths failed: {0}", SSUtil.doStringParm(sResult));

		// Each provider return code maps to its own exit code; for example 4099 becomes
		// INVALID_TARGET_PORT, and an unlisted code such as 6 becomes METHOD_FAILED with the raw
		// code in the message.
		switch (iResult) {
			case 1 :
				sMsg[0] = "SMIS11::exposePaths";
				throw new StorageException(StorageExitCodes.UNSUPPORTED_OPERATION+"="+SSUtil.getMessage(StorageExitCodes.UNSUPPORTED_OPERATION, sMsg));

			case 2 :
			case 4 :
				sMsg2[0] = "SMIS11::exposePaths";
				sMsg2[1] = sResult;
				throw new StorageException(StorageExitCodes.METHOD_FAILED+"="+SSUtil.getMessage(StorageExitCodes.METHOD_FAILED, sMsg2));

			case 3 :
				logger.error("Timeout occurred in SMIS11::exposePaths");
				sMsg[0] = "SMIS11::exposePaths";
				throw new StorageException(StorageExitCodes.TIMEOUT_OCCURRED+"="+SSUtil.getMessage(StorageExitCodes.TIMEOUT_OCCURRED, sMsg));
				
			case 5 :
				logger.error("Invalid parameter passed in");
				throw new StorageException(StorageExitCodes.INVALID_PARM+"="+SSUtil.getMessage(StorageExitCodes.INVALID_PARM));

			case 4097 :
				logger.error("Invalid volume");
				throw new StorageException(StorageExitCodes.INVALID_VOLUME+"="+SSUtil.getMessage(StorageExitCodes.INVALID_VOLUME));

			case 4098 :
				logger.error("Invalid shwid");
				throw new StorageException(StorageExitCodes.INVALID_INITIATOR_PORT+"="+SSUtil.getMessage(StorageExitCodes.INVALID_INITIATOR_PORT));
		  
			case 4099 :
				logger.error("invalid port");
				throw new StorageException(StorageExitCodes.INVALID_TARGET_PORT+"="+SSUtil.getMessage(StorageExitCodes.INVALID_TARGET_PORT));

			case 4100 :
				throw new StorageException(StorageExitCodes.NO_PERMISSION+"="+SSUtil.getMessage(StorageExitCodes.NO_PERMISSION));

			case 4101 :
				logger.finest("volume is already bound");

				// 4101 counts as success when the provider still names the view, so a volume
				// already exposed does not fail the bind.
				cv = ct.getInvokeOutParam(vOutParams, "ProtocolControllers");
				if (cv != null) {
					spc = (CIMObjectPath) cv.getValue();
					logger.finest("SPC in exposePaths: {0}",SSUtil.doStringParm(spc.toString()));
					spcArray = new CIMObjectPath[1];
					spcArray[0] = spc;
					return spcArray;
				} else {
					logger.finest("Provider didn't return SPC, return null");
					return null;
				}

			case 4102 :
				// Quotes the first requested device number, as its hex string, in the message.
				sMsg[0] = (String) deviceNumber.elementAt(0);
				throw new StorageException(StorageExitCodes.LUNNUMBER_NOT_AVAIL+"="+SSUtil.getMessage(StorageExitCodes.LUNNUMBER_NOT_AVAIL, sMsg));

			case 4103 :
				throw new StorageException(StorageExitCodes.BIND_MAX_LIMIT+"="+SSUtil.getMessage(StorageExitCodes.BIND_MAX_LIMIT));

			case 32768 :
				throw new StorageException(StorageExitCodes.LUN_BOUND_EXPOSEPATHS+"="+SSUtil.getMessage(StorageExitCodes.LUN_BOUND_EXPOSEPATHS));

			default :
				sMsg2[0] = "SMIS11::exposePaths";
				sMsg2[1] = sResult;
				throw new StorageException(StorageExitCodes.METHOD_FAILED+"="+SSUtil.getMessage(StorageExitCodes.METHOD_FAILED,sMsg2));
		}
	}
  }

  /**
   * Calls HidePaths on CCS, the reverse of exposePaths, and returns the affected views. The
   * argument order differs from exposePaths: initiator IDs come before ports. No device numbers or
   * access values are sent. Code 4097 counts as success and returns the first entry of inSpc, so
   * that path needs inSpc non-empty.
   */
  private CIMObjectPath [] hidePaths(Vector volume, Vector shwid, Vector port, Vector inSpc)
    throws StorageException {
    Vector<CIMProperty> vInParams = new Vector<CIMProperty>();
	Vector vOutParams = new Vector();
	Enumeration eSPC = null;
	CIMObjectPath job = null;
	CIMProperty cimp = null;
	CIMValue cvResult = null;
	CIMValue cv = null;
	CIMInstance cimi = null;
	int iResult = -1;
	String sResult = null;
	String[] props = {"AffectingElement", "AffectedElement"};
	CIMObjectPath[] spcArray = null;
	CIMObjectPath spc = null;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	logger.enter("hidePaths");

	if (volume.size() > 0) {
		vInParams.add(new CIMProperty("LUNames", new CIMValue(volume, new CIMDataType(CIMDataType.STRING_ARRAY))));
		logger.finest("Volume: "+volume.elementAt(0));
	}
	if (shwid.size() > 0) {
		vInParams.add(new CIMProperty("InitiatorPortIDs", new CIMValue(shwid, new CIMDataType(CIMDataType.STRING_ARRAY))));
		logger.finest("shwid: "+shwid.elementAt(0));
	}
	if (port.size() > 0) {
		vInParams.add(new CIMProperty("TargetPortIDs", new CIMValue(port, new CIMDataType(CIMDataType.STRING_ARRAY))));
		logger.finest("port: "+port.elementAt(0));
	}
	if (inSpc.size() > 0) {
		vInParams.add(new CIMProperty(new String("ProtocolControllers"), new CIMValue(inSpc.elementAt(0))));
		logger.finest("set spc: "+inSpc.elementAt(0).toString());
	}
	if (CCS == null) {
		logger.error("CCS is null");
	} else {
		logger.finest("CCS: "+CCS.toString());
		try{
			logger.finest("XML: "+CCS.toXml());
		} catch (MalformedURLException je) {
			je.printStackTrace();
		}
	}

	try {
		if (cimClient == null) {
			logger.finest("CIM Client is NULL!");
		} else {
			logger.finest("input parms: "+vInParams);
			cvResult = cimClient.invokeMethod(CCS, "HidePaths", vInParams, vOutParams);
			logger.finest("output parms: "+vOutParams);
		}
	} catch (CIMException cexp) {
		logger.exception(cexp);
		cexp.printStackTrace();
		sMsg[0] = "exposePaths";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), cexp);
	}
	sResult = (String)cvResult.getValue();

	iResult = Integer.parseInt(sResult);
	logger.finest("hidePaths return code: {0}", SSUtil.doStringParm(sResult));

	// 4096: the method started a job
	if (iResult == 4096) {
		// A job whose views cannot be found returns null here, where exposePaths returns an empty
		// array.
		cimp = ct.getPropertyOutParam(vOutParams, "Job");
		if (cimp != null) {
			ct.waitForJob(cimp);
			job = (CIMObjectPath) cimp.getValue().getValue();
			eSPC = ct.getInstanceList(job, "CIM_AffectedJobElement", "CIM_ProtocolController", props);
			Vector <CIMObjectPath> spcPaths = new Vector<CIMObjectPath>();
			while ((eSPC != null) && (eSPC.hasMoreElements())) {
				cimi = (CIMInstance) eSPC.nextElement();
				try {
					spcPaths.add(ct.getCIMObjectPath(cimi));
				} catch (CIMException ce) {
					logger.error("Problem creating CIMObjectPath from CIMInstance");
					return null;
				}
			}
			if (spcPaths.size() > 0) {
				CIMObjectPath[] ret = new CIMObjectPath[spcPaths.size()];
				ret = spcPaths.toArray(ret);
				return ret;
			} else {
				logger.error("No SPCs returned from Job in HidePaths");
				return null;
			}
		}
	}

	if (iResult == 0) {
		cv = ct.getInvokeOutParam(vOutParams, "ProtocolControllers");
		if (cv != null) {
    		spc = (CIMObjectPath) cv.getValue();
    		spcArray = new CIMObjectPath[1];
    		spcArray[0] = spc;
			return spcArray;
		} else {
			logger.error("hidePaths succeeded but no SPC returned");
			return null;
		}
	} else {
		logger.error("hidePaths failed: {0}",SSUtil.doStringParm(sResult));
		// Codes map as in exposePaths except 2, which becomes UNSPECIFIED_ERROR, 4097, which is
		// success, and 4100, which becomes PORT_INITIATOR_UNEXPOSED.
		switch (iResult) {
			case 1 :
				sMsg[0] = "SMIS11::hidePaths";
				throw new StorageException(StorageExitCodes.UNSUPPORTED_OPERATION+"="+SSUtil.getMessage(StorageExitCodes.UNSUPPORTED_OPERATION,sMsg));

			case 2 :
				sMsg2[0] = sResult;
				sMsg2[1] = "SMIS11::hidePaths";
				throw new StorageException(StorageExitCodes.UNSPECIFIED_ERROR+"="+SSUtil.getMessage(StorageExitCodes.UNSPECIFIED_ERROR,sMsg2));

			case 3 :
				logger.error("Timeout occurred in SMIS11::hidePaths");
				sMsg[0] = "SMIS11::hidePaths";
				throw new StorageException(StorageExitCodes.TIMEOUT_OCCURRED+"="+SSUtil.getMessage(StorageExitCodes.TIMEOUT_OCCURRED,sMsg));

			case 4 :
				sMsg2[0] = "SMIS11::hidePaths";
				sMsg2[1] = sResult;
				throw new StorageException(StorageExitCodes.METHOD_FAILED+"="+SSUtil.getMessage(StorageExitCodes.METHOD_FAILED,sMsg2));
			
			case 5 :
				logger.error("Invalid parameter passed in");
				throw new StorageException(StorageExitCodes.INVALID_PARM+"="+SSUtil.getMessage(StorageExitCodes.INVALID_PARM));

			case 4097 :
				logger.finest("Volume was never bound to view");
				spcArray = new CIMObjectPath[1];
				// Returns the caller's view, so unbind carries on as if the volume had been
				// hidden.
				spcArray[0] = (CIMObjectPath)inSpc.get(0);
				return spcArray;
		  
			case 4098 :
				logger.error("Invalid shwid");
				throw new StorageException(StorageExitCodes.INVALID_INITIATOR_PORT+"="+SSUtil.getMessage(StorageExitCodes.INVALID_INITIATOR_PORT));
		  
			case 4099 :
				logger.error("invalid port");
				throw new StorageException(StorageExitCodes.INVALID_TARGET_PORT+"="+SSUtil.getMessage(StorageExitCodes.INVALID_TARGET_PORT));
		    
			case 4100 :
				logger.error("port or shwid not exposed to a view");
				throw new StorageException(StorageExitCodes.PORT_INITIATOR_UNEXPOSED+"="+SSUtil.getMessage(StorageExitCodes.PORT_INITIATOR_UNEXPOSED));
				
			default : 
				sMsg2[0] = "SMIS11::hidePaths";
				sMsg2[1] = sResult;
				throw new StorageException(StorageExitCodes.METHOD_FAILED+"="+SSUtil.getMessage(StorageExitCodes.METHOD_FAILED,sMsg2));
		}
	}
  }


  /**
   * Return an int that represents the task to perform
   */
  private int determineAction(boolean [] parms) {
    // Decision table over volume, view, matched hardware ID and multi-port: volume without a view
    // gives 1; volume with a view gives 2 when the view was found through the host's hardware ID,
    // else 4; no volume and no view gives 0; no volume with a matched view gives 6; no volume with
    // an unmatched view gives 5 when several ports may share a view, else 3. Every branch assigns,
    // so -1 never returns.
    int result = -1;
    if (parms[DISK]) {
    	if (parms[SPC]) {
    		if (parms[SHWIDS]) {
//  				add the volume to the view that already holds the shwid
    			result = 2;
    		} else {
//  				view found without this shwid: multi-path view
    			result = 4;
    		}
    	} else {
//  			new view with the volume
    		result = 1;
    	}
    } else {
      if (parms[SPC]) {
    	if (parms[SHWIDS]) {
//  			view already holds the shwid, nothing to do
			result = 6;
    	} else {
    		if (parms[INPORTS]) {
//  				add the port to the view
    			result = 5;
    		} else {
//  				add the shwid to the view
    			result = 3;
    		}
    	}
      } else {
//  		new view without a volume
    	result = 0;
      }
    }
    return result;
  }

  /**
   * Finds the view for a host: first through its hardware ID, following the first CIM_Privilege to
   * the first SCSI protocol controller and setting shwidsMatch; failing that, by scanning every
   * SCSI protocol controller of the array for a DeviceID equal to hostID or a WWNs entry equal to
   * hostWWN, both ignoring case. Returns the first hit or null. It refreshes cimClient itself, so
   * it can open a call.
   */
  private CIMObjectPath findSPC(String hostID, String hostWWN) throws StorageException {
	int begin = -1;
	int end = -1;
	boolean notFirstTime = false;
	CIMObjectPath coPriv = null;
	CIMObjectPath spc = null;
	CIMObjectPath shwid = null;
	CIMInstance cimi = null;
	CIMProperty cimp = null;
	Enumeration ePC = null;
	Enumeration ePriv = null;
    String[] propList = {"WWNs", "DeviceID", "HostSystem"};
    String name = null;
    String id = null;
    String tempWWN = null;
    StringTokenizer tok = null;
    StringTokenizer tok2 = null;
    
  	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	logger.enter("SMIS11::findSPC");
	doClientCheck();
	cimClient = super.cimClient;
	//check to see if we have a SPC to which that shwid is attached
    shwid = findSHWID(hostWWN, SHID);
	if (shwid != null) {
		logger.finest("shwid: {0}", SSUtil.doStringParm(shwid.toString()));
		// Only the first privilege and the first controller are followed, so a hardware ID granted
		// to several views resolves to whichever the provider lists first.
		ePriv = ct.getEnumerationList(shwid, "CIM_AuthorizedSubject", "CIM_Privilege");
		if ( (ePriv != null) && (ePriv.hasMoreElements()) ) {
			coPriv = (CIMObjectPath) ePriv.nextElement();
			ePC = ct.getEnumerationList(coPriv, "CIM_AuthorizedTarget", "CIM_SCSIProtocolController");
			if ( (ePC != null) && (ePC.hasMoreElements()) ) {
				spc = (CIMObjectPath) ePC.nextElement();
				if (spc != null) {
					logger.finest("spc: {0}", SSUtil.doStringParm(spc.toString()));
					shwidsMatch = true;
					return spc;
				} else {
					logger.finest("Cannot find SPC using shwid");
				}
			}
		}
	}

	try {
		logger.finest("look for spc viewname or WWN");
		ePC = ct.getEnumerationList(copArray, "CIM_SystemDevice", "CIM_SCSIProtocolController");
		// For each controller the DeviceID test runs before the WWN test. Unbind passes the WWN as
		// both arguments, so there a view whose DeviceID equals the WWN also matches.
		for (; (ePC != null) && (ePC.hasMoreElements()); ) {
			spc = (CIMObjectPath) ePC.nextElement();
			cimi = cimClient.getInstance(spc, false, false, false, propList);
			if (hostID != null) {
				id = cimi.getProperty("DeviceID").getValue().getValue().toString();
		    	if (hostID.equalsIgnoreCase(id)) {
		    		return spc;
		    	}
			}
			logger.finest("look for spc WWN");
			// Without a WWN only the DeviceID test applies.
			if (hostWWN == null) {
				continue;
			}
			cimp = cimi.getProperty("WWNs");
			if ( (cimp == null) || (cimp.getValue() == null) ) {
				continue;
			}
			logger.finest("cimi: {0}", SSUtil.doStringParm(cimi.toString()));
			id = cimp.getValue().getValue().toString();
			if (id == null) {
			   	continue;
			}
			notFirstTime = false;
			if (id != null) { 
				logger.finest("list of WWNs: {0}", SSUtil.doStringParm(id));
				tok = new StringTokenizer(id, ","); 
				while (tok.hasMoreTokens()) {
				    tempWWN = tok.nextToken();
				    name = tempWWN;
					tok2 = new StringTokenizer(tempWWN, "-");
					notFirstTime = false;
					while (tok2.hasMoreTokens()) {
						if (notFirstTime) {
							name = name +tok2.nextToken();
						} else {
				    	name = tok2.nextToken();
				    	notFirstTime = true;
						}
					}
					// Same bracket stripping as getShwidsFromView; see the worked example there.
					if (name.startsWith("[") && name.endsWith("]")) {
						begin = name.indexOf("[");
						end = name.indexOf("]");
						name = name.substring(begin+1,end);
					} else if (name.startsWith("[")) {
						begin = name.indexOf("[");
						name = name.substring(begin+1);
					} else if (name.endsWith("]")) {
						end = name.indexOf("]");
						name = name.substring(1,end);
					}		   
					name = name.trim();
					if ( (name != null) && (name.equalsIgnoreCase(hostWWN) )) {
						logger.finest("found SPC for {0}", SSUtil.doStringParm(hostWWN));
						return spc;
					}  
				}
			}
		}
	} catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0]="SMIS11::findSPC";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
	}
	logger.finest("did not find an existing view");
	return null;
  }

  /**
   * Lists the bindings of one volume as deviceNumber,hostName,hostWWN,hostMode strings, one per
   * hardware ID that has a host mode. It walks each CIM_ProtocolControllerForUnit of the volume to
   * its view, each AuthorizedPrivilege of the view to its hardware IDs, and each hardware ID to
   * its StorageClientSettingData. A hardware ID without setting data adds nothing. Returns null
   * when no entry is built; getAllLunInfo appends these strings to its rows.
   */
  private String [] getLDiskSecLite(CIMObjectPath coVol) throws StorageException {
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	Enumeration ePC = null;
	Enumeration ePriv = null;
	Enumeration eShwids = null;
	Enumeration eESD = null;
	CIMObjectPath coPCFU = null;
	CIMObjectPath coPriv = null;
	CIMObjectPath coSHWID = null;
	CIMObjectPath coPC = null;
	String deviceNumber = null;
	String hostName = null;
	String hostWWN = null;
	String hostMode = null;
	String temp = null;
	String sd = null;
	String[] propList = {"StorageID"};
	String[] pcfuPropList = {"DeviceNumber", "Antecedent"};
	String[] propList2 = {"DeviceID"};
	String[] propList3 = {"ClientTypes"};
    CIMInstance ciPCFU = null;    
    CIMInstance cimi = null;
    ArrayList<String> sresult = new ArrayList<String>();  
	int begin = -1;
	int end = -1;
	int intMode = -1;
	int iLun = -1;
	boolean doReturn = false;
	logger.enter("SMIS11::getLDiskSecLite");
	try {
		ePC = cimClient.referenceNames(coVol, "CIM_ProtocolControllerForUnit", null);
	  	if (ePC == null) {
	  		logger.finest("no PCFU for this volume: {0}",SSUtil.doStringParm(coVol.toString()));
	  		return null;
		}
		for ( ; (ePC != null) && (ePC.hasMoreElements()); ) {
//			For each PCFU to a given device, there is a corresponding SCSIProtocolController (SPC)
			coPCFU = (CIMObjectPath) ePC.nextElement();
			ciPCFU = cimClient.getInstance(coPCFU, false, false, false, pcfuPropList);
			// DeviceNumber is hex on the provider side; getDeviceNumber gives its decimal value,
			// so 1A becomes 26.
			iLun = getDeviceNumber(ciPCFU);
			deviceNumber = Integer.toString(iLun);
			logger.finest("devicenumber: {0}",SSUtil.doStringParm(deviceNumber));
			// The unit's Antecedent is the view that exposes the volume.
			coPC = (CIMObjectPath) ciPCFU.getProperty("Antecedent").getValue().getValue();
			if (coPC == null) {
		  		continue;
			}
		    cimi = cimClient.getInstance(coPC, false, false, false, propList2);
		    // The view's DeviceID fills the host name column.
		    hostName = ct.getPropertyValueNoError(cimi, "DeviceID");
		    logger.finest("deviceID: {0}",SSUtil.doStringParm(hostName));
			ePriv = ct.getEnumerationList(coPC, "CIM_AuthorizedTarget", "CIM_AuthorizedPrivilege");
			for ( ; (ePriv != null) && (ePriv.hasMoreElements()); ) { 
		    	logger.finest("got priv");	
		    	coPriv = (CIMObjectPath) ePriv.nextElement();
		    	if (coPriv == null) {
		           	continue;
		    	}
		   	    eShwids = ct.getInstanceList(coPriv, "CIM_AuthorizedSubject", "CIM_StorageHardwareID", propList);
		   	    for ( ; (eShwids != null) && (eShwids.hasMoreElements()); ) {
		       		cimi = (CIMInstance) eShwids.nextElement();
		       		coSHWID = ct.getCIMObjectPath(cimi);
		       		if (coSHWID == null) {
		       		  	continue;
		       		}
		       		hostWWN = cimi.getProperty("StorageID").getValue().getValue().toString();
		       		// StorageID is expanded with colons for display, unlike the collapsed form
		       		// bind uses for matching.
		       		hostWWN = ct.expandWWN(hostWWN, ":");
		       		logger.finest("shwid: {0}",SSUtil.doStringParm(hostWWN));
			       	eESD = ct.getInstanceList(coSHWID, "CIM_ElementSettingData", "CIM_StorageClientSettingData", null);
			   		for ( ; (eESD != null) && (eESD.hasMoreElements()); ) {
			   			cimi = (CIMInstance) eESD.nextElement();
			  		    sd = cimi.getProperty("ClientTypes").getValue().getValue().toString();
		  		        if (sd == null) {
		  		        	continue;
		  		        }
		  		        // ClientTypes reads as an array string such as [3]; the brackets are cut
		  		        // off and 3 becomes the index into SAL_HOSTMODE_STRINGS. Only the first
		  		        // setting data is used, then the break ends that loop.
		  		        if (sd.startsWith("[") && sd.endsWith("]")) {
		  		        	begin = sd.indexOf("[");
		  		        	end = sd.indexOf("]");
		  		        	sd = sd.substring(begin+1,end);
		  		        }
		  		        intMode = Integer.parseInt(sd);
		       			hostMode = StorageConstants.SAL_HOSTMODE_STRINGS[intMode];
		       			doReturn = true;
		    		    break;
				    }
					// doReturn marks that a mode was found; it is cleared after each append so the
					// next hardware ID starts fresh.
					if (doReturn) {
			   			temp = deviceNumber + "," + hostName + "," + hostWWN + "," + hostMode;
			   			logger.finest("temp {0}",SSUtil.doStringParm(temp));
		               	sresult.add(temp);
		               	doReturn = false;
		            }
				}
		    }
		}
	} catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0]="SMIS11::getLDiskSecLite";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
	}
	if (sresult.isEmpty()) {
		logger.exit("no seclite, leaving SMIS11::getLDiskSecLite");
		return null;
	}
	String[] secLite = new String[sresult.size()];
	secLite = sresult.toArray(secLite);
	logger.exit("leaving SMIS11::getLDiskSecLite");
	return secLite;
  }

  /**
   * Returns the hardware ID for hostWWN, creating it through SHID when absent and then setting
   * SHWIDCreated so failure paths know to delete it. When coSPC is null the view will be new and
   * the mode is not checked; otherwise the first StorageClientSettingData's ClientTypes must equal
   * hostMode or an IllegalArgumentException is thrown. Returns null when no setting data is found,
   * which bind turns into INITIATOR_PORT_BAD.
   */
  private CIMObjectPath getShwid(String hostWWN, String hostID, CIMObjectPath coSCS, int hostMode, 
		CIMObjectPath coSPC) throws StorageException { 
	String sd = null;
	CIMInstance cimi = null;
	CIMObjectPath shwid = null;
	Enumeration eESD = null;
	int mode = -1;
	int begin = 0;
	int end = 0;
	logger.enter("SMIS11::getShwid");
	doClientCheck();
	cimClient = super.cimClient;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	hostWWN = ct.collapseWWN(hostWWN);
	shwid = findSHWID(hostWWN, SHID);
	logger.finest("after calling findSHWID");
	if (shwid == null) {
		shwid = createSHWID(hostWWN, hostID, coSCS, SHID);
		if (shwid == null) {
			logger.error("Could not create Storage Hardware ID for {0}", SSUtil.doStringParm(hostWWN));
			sMsg[0] = hostWWN;
			throw new StorageException(StorageExitCodes.CANT_CREATE_SHWID+"="+SSUtil.getMessage(StorageExitCodes.CANT_CREATE_SHWID, sMsg));
		}
		logger.finest("SHWID created: {0}", SSUtil.doStringParm(shwid.toString()));
		SHWIDCreated = true;
	}
	logger.finest("getShwid::shwid{0}", SSUtil.doStringParm(shwid.toString()));
	eESD = ct.getInstanceList(shwid, "CIM_ElementSettingData", "CIM_StorageClientSettingData", null);
	// A null enumeration fails even for a new view, because this test comes before the coSPC test.
	if (eESD == null) {
		logger.error("No StorageClientSettingData attached to the view");
		return null;
	}
	//Need to verify the mode if we expect that the shwid was already attached
	if (coSPC == null) {
		//We don't need to check the mode since the view is new
		logger.finest("no need to check mode because view will be new");
		return shwid;
	}
	logger.finest("coSPC: {0}", SSUtil.doStringParm(coSPC.toString()));
	if (eESD.hasMoreElements() == false) {
		logger.error("no StorageClientSettingData attached to this view");
		return null;
	}
	cimi = (CIMInstance) eESD.nextElement();
	sd = cimi.getProperty("ClientTypes").getValue().getValue().toString();
	if (sd == null) {
		logger.error("no StorageClientSettingData attached to this view");
		return null;
	}
	logger.finest("sd mode is {0}", SSUtil.doStringParm(sd));
	// Example: ClientTypes [2] becomes 2 and must equal hostMode 2; [5] against hostMode 2 throws
	// CANNOT_CHANGE_HOSTMODE.
	if (sd.startsWith("[") && sd.endsWith("]")) {
		begin = sd.indexOf("[");
		end = sd.indexOf("]");
		sd = sd.substring(begin+1,end);
	}
	mode = Integer.parseInt(sd);
	if (mode == hostMode) {
		return shwid;
	} else {
		logger.error("Cannot override mode {0} with {1}", SSUtil.doStringParm2(sd, Integer.toString(hostMode)));
		sMsg[0] = Integer.toString(hostMode);
		throw new IllegalArgumentException(StorageExitCodes.CANNOT_CHANGE_HOSTMODE+"="+SSUtil.getMessage(StorageExitCodes.CANNOT_CHANGE_HOSTMODE,sMsg));
	}
  }

  /**
   * Checks whether disk is already a unit of view coSPC and, when a minimum device number is set,
   * proposes a free one. intArr holds hostMode, the minimum and the action; strArr holds disk,
   * hostWWN and hostID. Returns {boundDeviceNumber, newDeviceNumber}, each -1 when not found or
   * not asked for. For action 4 any unit for the disk counts; otherwise a view hardware ID must
   * also equal hostWWN and have hostMode, or ALREADY_BOUND_HOSTMODE is thrown.
   */
  private int [] isBound(CIMObjectPath vol, int intArr[], String strArr[], CIMObjectPath shwid,
  		CIMObjectPath coSPC) throws StorageException {
	int i = 0;	
	int deviceNumber = -1;
	int mode = -1;
	int begin = -1;
	int end = -1;
	int hostMode = -1;
	int action = 0;
	int newLun = -1;
	int result[] = { -1,-1};
	ArrayList <Integer> devNumbers = new ArrayList<Integer>();
	UnsignedInt16 dAccess = DEVICEACCESSVALUE;
	String disk = null;
	String hostWWN = null;
	String hostID = null;
	String name = null;
	String dLun = null;
	String vStr = null;
	String [] propList = {"Name", "StorageID", "ElementName"};
	boolean foundLun = false;
    Enumeration eESD = null;
	Enumeration eSPCForUnits = null;
	Enumeration eTemp = null;
    Enumeration eShwids = null;
    Enumeration eCheckAuthTargets = null;
    Enumeration eVolumes = null;
    CIMInstance cimi = null;
    CIMInstance spcForUnits = null;
    CIMObjectPath checkAuthTargets = null;
    CIMObjectPath logicalDevice = null;
    CIMObjectPath modePath = null;
    CIMObjectPath pcShwid = null;
    CIMProperty cimp = null;
    CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
  	logger.enter("SMIS11::private isBound");

  	hostMode = intArr[0]; 
  	newLun = intArr[1]; 
  	action = intArr[2]; 
	
  	disk = strArr[0];
  	hostWWN = strArr[1];
  	hostID = strArr[2];
  	try {
 		// Units of the view are the CIM_ProtocolControllerForUnit references that have the view as
 		// Antecedent.
 		eSPCForUnits = cimClient.references(coSPC, "CIM_ProtocolControllerForUnit", "Antecedent", false, false, null);
 		for ( ; (eSPCForUnits != null) && (eSPCForUnits.hasMoreElements()); ) {
			spcForUnits = (CIMInstance) eSPCForUnits.nextElement();
			deviceNumber = getDeviceNumber(spcForUnits);
			dLun = Integer.toString(deviceNumber);
			// Each device number is recorded before the disk filter, so the list handed to
			// sortMinimumNumber holds the numbers of units seen so far, whichever volume they
			// expose.
			devNumbers.add(new Integer(deviceNumber));
			dAccess = new UnsignedInt16(Integer.parseInt(spcForUnits.getProperty("DeviceAccess").getValue().getValue().toString()));
			cimp = spcForUnits.getProperty("Dependent");
			logicalDevice = (CIMObjectPath) cimp.getValue().getValue();
			name = ct.getPropertyValueNoError(logicalDevice, "Name");
		   	if ( (name == null) || (!name.equalsIgnoreCase(disk))) {
				continue;
			}
		   	if (dAccess.intValue() != DEVICEACCESSVALUE.intValue()) {
		   		logger.warning("DeviceAccess does not match expected access");
		   	}
			// Units with a negative device number are passed over.
			if (deviceNumber < 0) {
				continue;
			}
		   	if (action == 4) {
		   		//This is the case where a user is trying to create a multi-path view
		   		// we found it if the disk was exposed
		   		result[0] = deviceNumber;
				// Example for action 4: disk at device number 2, minimum 5, units seen so far 1
				// and 2; the result is {2, 5}, since 5 is unused.
				if ( (newLun > 0) && (deviceNumber < newLun) ) {
//					When deviceNumber is too small, we will need a new deviceNumber 
					result[1] = sortMinimumNumber(devNumbers, newLun);
		   		} 
		   		return result;
		   	}

			// Reached only for actions other than 4, which need the host's own hardware ID in the
			// view.
			eCheckAuthTargets = ct.getEnumerationList(coSPC, "CIM_AuthorizedTarget", "CIM_AuthorizedPrivilege");
		   	for ( ; (eCheckAuthTargets != null) && (eCheckAuthTargets.hasMoreElements()); ) {
		       	checkAuthTargets = (CIMObjectPath) eCheckAuthTargets.nextElement();
		       	eShwids = ct.getInstanceList(checkAuthTargets, "CIM_AuthorizedSubject", "CIM_StorageHardwareID", propList);
		       	for ( ; (eShwids != null) && (eShwids.hasMoreElements()); ) {
		           cimi = (CIMInstance) eShwids.nextElement();
		           pcShwid = ct.getCIMObjectPath(cimi);
		           cimp = cimi.getProperty("StorageID");
		           if (cimp == null) {
		           		logger.error("Malformed SHWID entry? StorageID is null");
		            continue;
		           }
		           vStr = cimp.getValue().getValue().toString();
		           vStr = vStr.toUpperCase();
		           if (vStr.equalsIgnoreCase(hostWWN)) {
		           		result[0] = deviceNumber;
					logger.finest("shwid matches: {0}", SSUtil.doStringParm(vStr));
					// A hostMode of -1 skips the mode check. Only the first setting data with a
					// ClientTypes value is compared, then the loop breaks.
					if (hostMode != -1) {
						//We must check the mode
						logger.finest("Check hostmode");
				       	eESD = ct.getInstanceList(pcShwid, "CIM_ElementSettingData", "CIM_StorageClientSettingData", null);
				       	for ( ; (eESD != null) && (eESD.hasMoreElements()); ) {
				       		cimi = (CIMInstance) eESD.nextElement();
				       		String sd = cimi.getProperty("ClientTypes").getValue().getValue().toString();
					  		        if (sd == null) {
					  		        	continue;
					  		        }
					  		        if (sd.startsWith("[") && sd.endsWith("]")) {
					  		        	begin = sd.indexOf("[");
					  		        	end = sd.indexOf("]");
					  		        	sd = sd.substring(begin+1,end);
					  		        }
					  		        mode = Integer.parseInt(sd); 
								  	logger.finest("Comparing {0} to {1}", SSUtil.doStringParm2(Integer.toString(hostMode), sd));  
					  		        if (mode != hostMode) {
					  		          	logger.error("{0} already bound to host with hostmode: {1}. Cannot change to {2}", SSUtil.doStringParm3(disk, Integer.toString(hostMode), sd));
			           					sMsg3[0] = disk;
			           					sMsg3[1] = Integer.toString(hostMode);
			           					sMsg3[2] = sd;
								  		throw new StorageException(StorageExitCodes.ALREADY_BOUND_HOSTMODE+"="+SSUtil.getMessage(StorageExitCodes.ALREADY_BOUND_HOSTMODE, sMsg3));
					  		        }
								  	logger.finest("mode is the same.  lun is already bound");
									break;
				       		}
					}
					// deviceNumber is non-negative here, so the first matching hardware ID ends
					// the search and returns.
					if (result[0] > -1) {
						//The lun is already bound to the same shwid
						if ( (newLun > 0) && (result[0] < newLun) ) {
//							When deviceNumber is too small, we will need a new deviceNumber 
							result[1] = sortMinimumNumber(devNumbers, newLun);
						} 
						logger.finest("lun is bound to {0}", SSUtil.doStringParm(Integer.toString(deviceNumber)));
						return result;
					}
		           }
		       }
		    }
		}
	} catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0]="SMIS11::isBound";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
	}
	logger.finest("lun is not bound");
	logger.exit("leaving SMIS::private isBound");
	// Not bound: with a minimum set, a free number is proposed from every device number in the
	// view. Example: units 1, 2 and 4 with minimum 2 give 3.
	if (newLun > 0) {
		result[1] = sortMinimumNumber(devNumbers, newLun);
	}
	return result;
  }

  /**
   * Return a new device number to use for this view.  This is the minimum number requested
   * only if it is unused in the current view.  Otherwise it is the first available number
   */
  private int sortMinimumNumber(ArrayList v, int minLun) {
	int begin = -1;
	int found = -1;
	logger.enter("SMIS11::sortMinimumNumber");
	// An empty list means no number is taken, so the minimum itself is free.
	if (v.isEmpty()) {
		return minLun;
	}
	// Sorts the caller's list in place; the frequency counts below do not depend on the order.
	Collections.sort(v);
	found = Collections.frequency(v, new Integer(minLun));
	if (found == 0) {
		return minLun;
	}
	// Walks upward from minLun+1 to the first number absent from the list. Example: taken 2, 3 and
	// 5 with minLun 2 give 4.
	begin = minLun + 1;
	found = Collections.frequency(v, new Integer(begin));
	while (found != 0) {
		begin++;
		found = Collections.frequency(v, new Integer(begin));
	}
	return begin;
  }
  
  /**
   * Remove the view if it is empty
   */
  private boolean removeView(CIMObjectPath coSPC) throws StorageException {
	// Returns true only when the view had no units and at least one hardware ID, and each hardware
	// ID was hidden from it and its object deleted. A view that still has units, or has no
	// hardware IDs, is left untouched and gives false. unbindStorageVolume reads true as the view
	// having been taken down.
	Enumeration eSPCForUnits = null;
	int i = 0;
	int len = 0;
	Vector <String> vVolume = new Vector <String>();
	Vector <String> vPort = new Vector <String>();
	Vector <String> vShwid = new Vector <String>();
	Vector <CIMObjectPath> vSPC = new Vector <CIMObjectPath>();
	CIMObjectPath[] spc = null;
	CIMObjectPath shwid = null;
	boolean ret = false;
	logger.enter("SMIS11::removeView");
	try {
		// vSPC names the view for every hidePaths call; vVolume and vPort stay empty, so each call
		// hides only initiator IDs.
		vSPC.add(coSPC);
		eSPCForUnits = cimClient.references(coSPC, "CIM_ProtocolControllerForUnit", "Antecedent", false, false, null);
		if ( (eSPCForUnits != null) && (eSPCForUnits.hasMoreElements()) ) {
			return ret;
		}
		//No volumes exposed, let's remove the view
		String attachedShwids[] = getShwidsFromView(coSPC);
		if ( (attachedShwids == null) || (attachedShwids.length == 0) ) {
			return ret;
		}
		//We know that no LUs are bound and there are shwids, so let's hide the view
		len = attachedShwids.length;
		ret = true;
		for (i = 0; i < len; i++) {
			vShwid.clear();
			vShwid.add(attachedShwids[i]);
			// Hardware IDs are hidden one at a time, vShwid being cleared first, so each HidePaths
			// call carries exactly one initiator ID. After hiding, the hardware ID object itself
			// is deleted when it can still be found.
			spc = hidePaths(vVolume, vShwid, vPort, vSPC);
			if ( (spc == null) || (spc.length == 0) ) {
				sMsg[0] = "removeView";
				throw new StorageException(StorageExitCodes.BIND_PASS_NOSPC+"="+SSUtil.getMessage(StorageExitCodes.BIND_PASS_NOSPC,sMsg));
			}
			shwid = findSHWID(attachedShwids[i], SHID);
			if ( (shwid != null) && (deleteSHWID(shwid, attachedShwids[i], true, SHID) == false) ) {
				logger.error("Bind failed, and undo bind failed. Could not delete Initiator Port ID {0}", SSUtil.doStringParm(attachedShwids[i]));
				sMsg[0] = attachedShwids[i];
				throw new StorageException(StorageExitCodes.SHWID_NOT_DELETED+"="+SSUtil.getMessage(StorageExitCodes.SHWID_NOT_DELETED, sMsg));
			}
		}
	} catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0] = "SMIS11::removeView";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
	}
	return ret;
  }

  /**
   * Remove whatever was exposed in the event of an error!
   */
  private void undoBind(String disk, String hostWWN, CIMObjectPath coSPC) throws StorageException {
	// Undoes a failed bind on view coSPC: hides the volume, then the host's initiator ID, then
	// lets removeView take the view down. The order matters because removeView leaves a view alone
	// while any unit remains, so the volume has to go first.
	Vector <String> vVolume = new Vector <String>();
	Vector <String> vPort = new Vector <String>();
	Vector <String> vShwid = new Vector <String>();
	Vector <CIMObjectPath> vSPC = new Vector <CIMObjectPath>();
	CIMObjectPath[] spc = null;
	//first hide the volume
	vVolume.add(disk);
	vSPC.add(coSPC);
	spc = hidePaths(vVolume, vShwid, vPort, vSPC);
	if ( (spc == null) || (spc.length == 0) ) {
		sMsg[0] = "Undo bind";
		throw new StorageException(StorageExitCodes.BIND_PASS_NOSPC+"="+SSUtil.getMessage(StorageExitCodes.BIND_PASS_NOSPC,sMsg));
	}
	vVolume.clear();
	//then hide the shwid
	vShwid.add(hostWWN);
	// The second call reuses the vectors with vVolume cleared, so only the initiator ID is hidden.
	spc = hidePaths(vVolume, vShwid, vPort, vSPC);
	if ( (spc == null) || (spc.length == 0) ) {
		sMsg[0] = "Undo bind";
		throw new StorageException(StorageExitCodes.BIND_PASS_NOSPC+"="+SSUtil.getMessage(StorageExitCodes.BIND_PASS_NOSPC,sMsg));
	}
	// The view returned by the second HidePaths is the one checked for removal.
	removeView(spc[0]);
  }

  /**
   * Confirms a bind that exposePaths reported done and returns the device number the volume ended
   * up on, or 0 for actions without a volume. intParms holds hostMode, lun, minLunID, the device
   * number found bound before the expose, and the action; strParms holds disk, hostWWN, viewName
   * and port. On failure it undoes a fresh bind and throws an exit code naming the unmet request.
   */
  private int  verifyBind(int intParms[], String strParms[], CIMObjectPath shwid, 
  		CIMObjectPath coSPC) throws StorageException {
	int result = -1;
	int deviceNumber = -1;
	int action = -1, hostMode = 0, lun = -1, minLunID = -1, boundLunNumber = -1;
	boolean skipDevCheck = false;
	boolean dupeBind = false;
	String disk = null;
	String hostWWN = null;
	String viewName = null;
	String name = null;
	String id = null;
	String port = null;
	String[] propList = {"StorageID"};
	CIMInstance cimi = null;
	CIMInstance spcForUnits = null;
	CIMProperty cimp = null;
	CIMObjectPath checkAuthTargets = null;
	CIMObjectPath newShwid = null;
	CIMObjectPath coVol = null;
	Enumeration eSPCForUnits = null;
	Enumeration eCheckAuthTargets = null;
	Enumeration eShwids = null;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	logger.enter("SMIS11::verifyBind");
	
	hostMode = intParms[0]; 
	lun = intParms[1]; 
	minLunID = intParms[2]; 
	boundLunNumber = intParms[3]; 
	action = intParms[4]; 
	disk = strParms[0]; 
	hostWWN = strParms[1]; 
	viewName = strParms[2]; 
	port = strParms[3]; 
	
	// Actions 0, 3 and 5 change only the view. Action 5, a port added, is not checked at all.
	// Actions 0 and 3 need verifyView; they carry a volume only when bind turned action 4 into 3
	// because the volume was already in the view, and only then is the unit check below reached.
	if ( (action == 0) || (action == 3) || (action == 5) ) {
		if (action == 5) {
			//a port was added to the view, nothing more to verify
			result = 0;
		} else {
			if (verifyView(hostWWN, hostMode, coSPC) == false) {
				//Need to clean up views
				if (SHWIDCreated) {
					// A hardware ID made by this bind is deleted before throwing; one that existed
					// before is kept.
					if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
						logger.error("Could not delete shwid: {0}",SSUtil.doStringParm(shwid.toString()));
					}
				}
				if (action == 0) {
					logger.error("Cannot verify view");
					throw new StorageException(StorageExitCodes.CANT_CREATE_VIEW+"="+SSUtil.getMessage(StorageExitCodes.CANT_CREATE_VIEW));
				} else {
					logger.error("Cannot verify multi-path view");
					sMsg[0] = hostWWN;
					throw new StorageException(StorageExitCodes.CANT_CREATE_MULTIPATH+"="+SSUtil.getMessage(StorageExitCodes.CANT_CREATE_MULTIPATH,sMsg));
				}
			}
			logger.finest("View created/modified: {0}", SSUtil.doStringParm(viewName));
			if (disk != null) {
				dupeBind = true;
			} else {
				//No need to verify a lun!
				result = 0;
			}
		}
		if (dupeBind == false) {
			return result;
		}
	}
	// New views (1) and multi-path views (4) are checked here; action 2 had its view checked in
	// bindStorageVolume before the expose.
	if ( (action == 1) || (action == 4) ) {
		if (verifyView(hostWWN, hostMode, coSPC) == false) {
			logger.error("Could not modify view");
			if (SHWIDCreated) {
				if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
					logger.error("Could not delete shwid: {0}",SSUtil.doStringParm(shwid.toString()));
				}
			}
			throw new StorageException(StorageExitCodes.CANT_CREATE_VIEW+"="+SSUtil.getMessage(StorageExitCodes.CANT_CREATE_VIEW));
		}
	}
	//Now verify that the disk was exposed 
	if (lun < 0 && minLunID < 1) {
		//no explicit or minimum device number was requested
		skipDevCheck = true;
	}
	// skipDevCheck is set when neither an explicit lun above 0 nor a minimum of 1 or more was
	// asked for; bind forces lun -1 and minLunID 0 when the array does not let clients pick
	// numbers, which lands in this case.
	try {
		eSPCForUnits = cimClient.references(coSPC, "CIM_ProtocolControllerForUnit", "Antecedent", false, false, null);
		for ( ; (eSPCForUnits != null) && (eSPCForUnits.hasMoreElements()); ) {
			logger.finest("got spcForUnits");
			deviceNumber = -1;
			spcForUnits = (CIMInstance) eSPCForUnits.nextElement();
			if (spcForUnits == null) {
				continue;
			}
			deviceNumber = getDeviceNumber(spcForUnits);
			logger.finest("found device number: {0}", SSUtil.doStringParm(Integer.toString(deviceNumber)));
			// An explicit lun must match exactly; otherwise a minimum filters out lower numbers.
			// Example: minLunID 5 with units at 3 and 7 considers only 7.
			if (skipDevCheck == false) {
				if (lun > 0) {
					if (deviceNumber != lun) {
//						If lun id does not match the desired lun, go to the next control unit.
						continue;
					}
					logger.finest("{0} lun id equals desired device number: {1}", SSUtil.doStringParm2(spcForUnits.toString(),Integer.toString(lun)));	   		  		
				} else {
					if (minLunID > 0) {
						if (deviceNumber < minLunID) {
//							if lun id is less than the minimum lun, go to the next control unit.
							continue;
						}
					logger.finest("{0} lun id = dev number {1} which is >= min requested: {2}",
							SSUtil.doStringParm3(spcForUnits.toString(),Integer.toString(deviceNumber),Integer.toString(minLunID)));
					}
				}
			}
			logger.finest("pcfu: {0} dev number: {1}", SSUtil.doStringParm2(spcForUnits.toString(), Integer.toString(deviceNumber)));
			eCheckAuthTargets = ct.getEnumerationList(coSPC, "CIM_AuthorizedTarget", "CIM_AuthorizedPrivilege");
			for ( ; (eCheckAuthTargets != null) && (eCheckAuthTargets.hasMoreElements()); ) {
				checkAuthTargets = (CIMObjectPath) eCheckAuthTargets.nextElement();
				logger.finest("got auth target: {0}", SSUtil.doStringParm(checkAuthTargets.toString()));
				eShwids = ct.getInstanceList(checkAuthTargets, "CIM_AuthorizedSubject", "CIM_StorageHardwareID", propList);
				for ( ; (eShwids != null) && (eShwids.hasMoreElements()); ) {
					cimi = (CIMInstance) eShwids.nextElement();
					newShwid = ct.getCIMObjectPath(cimi);
					logger.finest("got shwid: {0}", SSUtil.doStringParm(newShwid.toString()));
					id = cimi.getProperty("StorageID").getValue().getValue().toString();
					// Both the hardware ID and the unit's volume must match; one view can hold
					// several units, so the disk name is checked on the unit being tested.
					if (id.equalsIgnoreCase(hostWWN)) {
                 		//Second, verify that the correct shwid is attached to that Lun...there may be multiple luns
			          	logger.finest("found shwid: {0}", SSUtil.doStringParm(newShwid.toString()));
						cimp = spcForUnits.getProperty("Dependent");
						coVol = (CIMObjectPath) cimp.getValue().getValue();
						name = ct.getPropertyValueNoError(coVol, "Name");
						if (name != null && name.equalsIgnoreCase(disk)) {
							logger.finest("found volume {0}", SSUtil.doStringParm(coVol.toString()));
							logger.finest("bound lun {0} to {1}", SSUtil.doStringParm2(disk, Integer.toString(deviceNumber)));
							return deviceNumber;
						}
					}
				}
			}
		}
    } catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0] = "SMIS11::verifyBind";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
    }
    // the volume was not found in the view; clean up what may have been exposed
	if (boundLunNumber < 0 && 
		(action == 1 || action == 4) ) {
		// Only a bind that exposed a volume not bound before is rolled back; a volume that was
		// already bound stays exposed.
		undoBind(disk, hostWWN, coSPC);
    }
	//If user asked for a specific lun, tell them that it could not be done
	if (lun > 0) {
		// The exit code reflects the strongest request: explicit device number first, then
		// minimum, then a plain bind.
		sMsg2[0] = disk;
		sMsg2[1] = Integer.toString(lun);
		logger.error("Could not bind volume {0} to device number requested: {1}", SSUtil.doStringParm2(disk, sMsg2[1]));
		throw new StorageException(StorageExitCodes.FAILED_BIND_LUN+"="+SSUtil.getMessage(StorageExitCodes.FAILED_BIND_LUN,sMsg2));
	} else if (minLunID > 0) {
		sMsg2[0] = disk;
		sMsg2[1] = Integer.toString(minLunID);
		logger.error("Could not bind volume {0} to be >= minimum device number {1}", SSUtil.doStringParm2(disk, sMsg2[1]));
		throw new StorageException(StorageExitCodes.FAILED_BIND_MINIMUM+"="+SSUtil.getMessage(StorageExitCodes.FAILED_BIND_MINIMUM,sMsg2));
	} else {
		logger.error("Could not bind volume {0}", SSUtil.doStringParm(disk));
		sMsg[0] = disk;
		throw new StorageException(StorageExitCodes.FAILED_BIND+"="+SSUtil.getMessage(StorageExitCodes.FAILED_BIND,sMsg));
	}
  }

  /**
   * Checks that an unbind took effect on each view HidePaths returned, by action: for 1 no unit of
   * the view may still expose disk; for 2 the view must no longer list hostWWN, after which the
   * hardware ID object is deleted; for 5 the view must be gone. Action 3, a port removed, is not
   * checked. Returns true or throws.
   */
  private boolean verifyUnbind(int action, String disk, String hostWWN,
  		String port, String viewName, CIMObjectPath coVol,
  		CIMObjectPath[] spcs)
  	throws StorageException {
	Enumeration checkSPC = null;
	CIMObjectPath viewVol = null;
	CIMObjectPath shwid = null;
	CIMInstance cimi = null;
	int i = 0;
	int len = 0;
	int j = 0;
	int len2 = 0;
	String name = null;
	String volName = null;
    CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
    len = spcs.length;
	String [] propList = { "WWNs"};
	String [] shwids = null;
	String shwidName = null;
  	logger.enter("SMIS11::verifyUnbind");
	
	for (i = 0; i < len; i++) {
		if (spcs[i] == null) {
			continue;
		}
		if (action == 1) {
			name = ct.getPropertyValueNoError(coVol, "CreationClassName");
			// Units are reached through CIM_ProtocolControllerForUnit, filtered to the volume's
			// own CreationClassName.
			checkSPC = ct.getEnumerationList(spcs[i], "CIM_ProtocolControllerForUnit", name);
			for ( ; (checkSPC != null) && (checkSPC.hasMoreElements());) {
				viewVol = (CIMObjectPath) checkSPC.nextElement();
				volName = ct.getPropertyValueNoError(viewVol, "Name");
				if (disk.equalsIgnoreCase(volName)) {
					//lun not unbound
					logger.error("Lun {0} not unbound from view {1}", SSUtil.doStringParm2(disk, hostWWN));
					sMsg2[0] = disk;
					sMsg2[1] = hostWWN;
					throw new StorageException(StorageExitCodes.LUN_NOT_MASKED+"="+SSUtil.getMessage(StorageExitCodes.LUN_NOT_MASKED,sMsg2));
				}
			}
		} else if (action == 2) {
			//Case where we asked to remove the shwid and it is still in the view
			shwids = getShwidsFromView(spcs[i]);
			// A view with no hardware IDs left counts as success and ends the whole check at once,
			// skipping any later views.
			if (shwids == null) {
				return true;
			}
			len2 = shwids.length;
			for (j = 0; j < len2; j++) {
				shwidName = shwids[j];
				if (shwidName.equalsIgnoreCase(hostWWN)) {
					logger.error("Unbind failed. Could not delete Initiator Port ID {0}", SSUtil.doStringParm(hostWWN));
					sMsg[0] = hostWWN;
					throw new StorageException(StorageExitCodes.SHWID_NOT_DELETED+"="+SSUtil.getMessage(StorageExitCodes.SHWID_NOT_DELETED, sMsg));
				}
			}
			// The hardware ID object is deleted only after confirming it has left the view.
			shwid = findSHWID(hostWWN, SHID);
			if ( (shwid != null) &&  (deleteSHWID(shwid, hostWWN, true, SHID) == false) ) {
				logger.error("Unbind failed. Could not delete Initiator Port ID {0}", SSUtil.doStringParm(hostWWN));
				sMsg[0] = hostWWN;
				throw new StorageException(StorageExitCodes.SHWID_NOT_DELETED+"="+SSUtil.getMessage(StorageExitCodes.SHWID_NOT_DELETED,sMsg));
			}
		} else if (action == 5) {
			//Case where view should not exist 
			try {
				// Here a failed read is the success case, because it means the view is gone.
				cimi = cimClient.getInstance(spcs[i], false, false, false, propList);
			} catch (CIMException ce) {
				//View doesn't exist, we succeeded
				return true;
			}
			logger.error("View {0} did not get removed", SSUtil.doStringParm(viewName));
			sMsg[0] = viewName;
			throw new StorageException(StorageExitCodes.VIEW_NOT_DELETED+"="+SSUtil.getMessage(StorageExitCodes.VIEW_NOT_DELETED,sMsg));
		}
	}
	logger.finest("unbind operation succeeded");
	return true;
  }
	
  /**
   * Returns true when view spc holds a hardware ID whose StorageID equals hostWWN, ignoring case,
   * and the first of its setting data with a ClientTypes value equals hostMode. A different mode
   * throws IllegalArgumentException; setting data with a null ClientTypes is skipped. Returns
   * false when no such hardware ID or mode is found, and callers turn false into cleanup and an
   * exit code.
   */
  private boolean verifyView(String hostWWN, int hostMode, CIMObjectPath spc) throws StorageException {
	int mode = -1;
	String vStr = null;
	String [] propList = {"StorageID", "ClientTypes"};
	CIMInstance cimi = null;
	CIMProperty cimp = null;
	CIMObjectPath checkAuthTargets = null;
	CIMObjectPath pcShwid = null;
	CIMObjectPath modePath = null;
	Enumeration eCheckAuthTargets = null;
	Enumeration eShwids = null;
	Enumeration eESD = null;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	logger.enter("SMIS11::verifyView");

	try {
		// Path: view to AuthorizedPrivilege through CIM_AuthorizedTarget, then to
		// StorageHardwareID through CIM_AuthorizedSubject, then to StorageClientSettingData
		// through CIM_ElementSettingData.
		eCheckAuthTargets = ct.getEnumerationList(spc, "CIM_AuthorizedTarget", "CIM_AuthorizedPrivilege");
		for ( ; (eCheckAuthTargets != null) && (eCheckAuthTargets.hasMoreElements()); ) {
			checkAuthTargets = (CIMObjectPath) eCheckAuthTargets.nextElement();
			logger.finest("checkAuthTargets {0}", SSUtil.doStringParm(checkAuthTargets.toString()));
			eShwids = ct.getInstanceList(checkAuthTargets, "CIM_AuthorizedSubject", "CIM_StorageHardwareID", null);
			for ( ; (eShwids != null) && (eShwids.hasMoreElements()); ) {
				cimi = (CIMInstance) eShwids.nextElement();
				cimp = cimi.getProperty("StorageID");
				vStr = cimp.getValue().getValue().toString();
				vStr = vStr.toUpperCase();
				logger.finest("StorageID found: {0}, looking for{1}", SSUtil.doStringParm2(vStr, hostWWN));
				if (vStr.equalsIgnoreCase(hostWWN)) {
//					We found the same storageid
					pcShwid = ct.getCIMObjectPath(cimi);
					logger.finest("pcSHWID {0}", SSUtil.doStringParm(pcShwid.toString()));
					eESD = ct.getEnumerationList(pcShwid, "CIM_ElementSettingData", "CIM_StorageClientSettingData");
					for ( ; (eESD != null) && (eESD.hasMoreElements()); ) {
						modePath = (CIMObjectPath) eESD.nextElement();
						try {
							cimi = cimClient.getInstance(modePath, false, false, false, propList);
						} catch (CIMException ce) {
							logger.exception(ce);
							sMsg[0]="verifyView";
							throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
						}
						String sd = ct.getPropertyValueNoError(cimi , "ClientTypes");
						if (sd == null) {
							//null is ok
						} else {
							logger.finest("sd: {0}", SSUtil.doStringParm(sd));
							if (sd.startsWith("[") && sd.endsWith("]")) {
								int begin = sd.indexOf("[");
								int end = sd.indexOf("]");
								sd = sd.substring(begin+1,end);
							}
							mode = Integer.parseInt(sd);
							logger.finest("Comparing {0} to {1}", SSUtil.doStringParm2(Integer.toString(hostMode), sd));
							if (mode != hostMode) {
								logger.error("Cannot change hostmode in view to " + sd);
								sMsg[0] = sd;
								throw new IllegalArgumentException(StorageExitCodes.CANNOT_CHANGE_HOSTMODE+"="+SSUtil.getMessage(StorageExitCodes.CANNOT_CHANGE_HOSTMODE,sMsg));
							}
							//We found the same host mode
							logger.finest("verified view");
							logger.exit("SMIS11::verifyView");
							return true;
						}
					}
				}					
			}
		}
	} catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0] = "SMIS11::verifyView";
		logger.error("CIMException thrown in verifyView");
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
	}
	logger.warning("Could not verify view");
	logger.exit("SMIS11::verifyView");
	return false;
  }
	
  /**
   * Enforces which identifiers a bind needs. With neither volume nor WWN, a hostID and a port are
   * both required; otherwise a hostID or a WWN is. Example: volume V with null WWN and null hostID
   * throws NULL_HOSTID_AND_INITIATOR, while null volume and WWN with hostID h and port p passes.
   */
  private void checkParms(String vol, String wwn, String id, String myPort)
  	throws StorageException {
	//if neither vol nor wwn is specified, a hostID and a port are needed
	if ( (vol == null && wwn == null) ){
      if (id == null) {
		logger.error("disk, Initiator port ID, and hostID all cannot be null");
		sMsg3[0] = "disk";
		sMsg3[1] = "hostWWN";
		sMsg3[2] = "hostID";
		throw new IllegalArgumentException(StorageExitCodes.NULL_HOSTID_AND_INITIATOR+"="+SSUtil.getMessage(StorageExitCodes.NULL_HOSTID_AND_INITIATOR,sMsg3));
      } else {
		if (myPort == null) {
	      	logger.error("Cannot perform a bind operation; too many null parameters passed in");
    	  	throw new IllegalArgumentException(StorageExitCodes.TOO_MANY_NULL_PARMS+"="+SSUtil.getMessage(StorageExitCodes.TOO_MANY_NULL_PARMS));
		}
      }
	} else {
		if (id == null && wwn == null) {
	  		logger.error("Initiator port ID and hostID must not be null");
	  		throw new IllegalArgumentException(StorageExitCodes.NULL_HOSTID_AND_INITIATOR+"="+SSUtil.getMessage(StorageExitCodes.NULL_HOSTID_AND_INITIATOR));
		}
	}
  }

  /**
   * Bind a StorageVolume to a Host
   * 
   * @param disk The storage volume to be bound
   * 
   * @param inPort A FC port on which the initiator is expected to be connected to
   * 
   * @param inHostWWN The WWN of the host's Initiator Port ID (Host Bus Adapter)
   * 
   * @param hostID A non-empty string that represents the hostname
   * 
   * @param hostMode The hostmode
   * 
   * @param inLun Desired device number.  -1 = don't care.
   * 
   * @param inMinLunID Minimum device number desired.  -1 = don't care.
   * 
   * @return int The device number the disk is bound to
   * 
   * @exception StorageException Thrown whenever the bind cannot be done or verified
   * 
   * @exception IllegalArgumentException Thrown whenever an input parameter is invalid
   * such as an invalid hostmode or disk
   */
  @Override
  public int bindStorageVolume(String disk, String inPort, String inHostWWN,
	String hostID, int hostMode, int inLun, int inMinLunID)
    throws StorageException {
	// Flow: validate capabilities and inputs, find the view and hardware ID, pick an action with
	// determineAction, fill the ExposePaths vectors, settle device numbers against what is already
	// bound, expose (twice for a multi-path view), then verify. Action codes: 0 new view with the
	// hardware ID only, 1 new view with the volume, 2 add the volume to the host's view, 3 add the
	// hardware ID to a view, 4 add the hardware ID and then the volume, 5 add a port, 6 nothing to
	// do.
	int action = -1;
	int i = 0;
	int boundLunDevNumber = -1;
	int lun = inLun;
	int minLunID = inMinLunID;
	int newLun = -1;
	int override = -1;
	int intArr[] = new int[3];
	int boundDevNumbers[] = new int[2];
	boolean setDevNumber = false;
	String hostWWN = null;
	String realPort = null;
	String viewName = null;
	String[] strArr = new String[3];
	CIMObjectPath shwid = null;
	CIMObjectPath coSCS = null;
	CIMObjectPath spcForUnits = null;
	CIMObjectPath coSPC = null;
	CIMObjectPath coVol = null;
	CIMObjectPath[] spc = null;
	Vector<String> vVolume = new Vector<String>();
	Vector<String> vPort = new Vector<String>();
	Vector<String> vShwid = new Vector<String>();
	Vector<String> vDevNumber = new Vector<String>();
	Vector<CIMObjectPath> vSPC = new Vector<CIMObjectPath>();
    logger.enter("in SMIS11::BindStorageVolume");
	doClientCheck();
	cimClient = super.cimClient;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	//	Assume no SHWID is created during this operation
	SHWIDCreated = false;
	// Both flags persist in fields between calls, so they are reset first; a stale SHWIDCreated
	// would make a failure path delete a hardware ID this bind did not create.
	shwidsMatch = false;
	
	// Refuses to bind when the array lacks ExposePaths support, which also covers setup not having
	// run, since capabilities are then all false.
	if (capabilities[EXPOSE_PATHS] == false) {
		throw new StorageException(StorageExitCodes.NO_BINDING+"="+SSUtil.getMessage(StorageExitCodes.NO_BINDING));
	}
	// A named volume must exist before the other parameters are checked; an unknown name throws
	// NO_VOLUME_IN_ARRAY.
	if (disk != null) {
		coVol = volumes.getStorageVolume(cimClient, disk, true);
		logger.finest("getStorageVolume: {0}", SSUtil.doStringParm(disk));
		if (coVol == null) {
			logger.error("Did not find the volume");
	      	sMsg[0] = disk;
			throw new IllegalArgumentException(StorageExitCodes.NO_VOLUME_IN_ARRAY+"="+SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY,sMsg));
		}
	}

	checkParms(disk, inHostWWN, hostID, inPort);
	if ( inHostWWN != null ) { 
		// From here on the WWN is in collapsed form for every lookup and comparison.
		hostWWN = ct.collapseWWN(inHostWWN);
    }
	//	Given a hostmode, returns the path to the StorageClientSettingData that models it.
	coSCS = findHostMode(hostMode);
	// An unknown host mode is rejected before any view or hardware ID is touched.
	if (coSCS == null) {
		sMsg[0] = Integer.toString(hostMode);
    	logger.error("Invalid host mode {0}", SSUtil.doStringParm(sMsg[0]));
	    throw new IllegalArgumentException(StorageExitCodes.INVALID_HOSTMODE+"="+SSUtil.getMessage(StorageExitCodes.INVALID_HOSTMODE, sMsg));
	}
	logger.finest("coSCS is {0}", SSUtil.doStringParm(coSCS.toString()));
	// When all ports share the view the target port is dropped; otherwise a port is required.
	if (ALL_PORTS_SHARE_VIEW.equalsIgnoreCase(ppView)) {
		//	The port is not used when all ports share the view
		realPort = null;
	} else {
		if (inPort == null) {
			logger.error("You must specify at least one port");	    	
			throw new IllegalArgumentException(StorageExitCodes.NO_PORT_SPECIFIED+"="+SSUtil.getMessage(StorageExitCodes.NO_PORT_SPECIFIED));
		}
		realPort = inPort;
	}
	// findSPC runs first because getShwid needs to know whether the view exists: with a view, the
	// existing hardware ID's mode must match hostMode.
	coSPC = findSPC(hostID, hostWWN);
	shwid = getShwid(hostWWN, hostID, coSCS, hostMode, coSPC);
	if (shwid == null) {
	       	sMsg[0] = hostWWN;
			throw new IllegalArgumentException(StorageExitCodes.INITIATOR_PORT_BAD+"="+SSUtil.getMessage(StorageExitCodes.INITIATOR_PORT_BAD, sMsg));
	}
	// viewName here only feeds messages about an existing view; it is read again from the final
	// view after exposing.
	if (coSPC != null) {
		viewName = ct.getPropertyValueNoError(coSPC, "DeviceID");
		logger.finest("coSPC: {0} DeviceID: {1}", SSUtil.doStringParm2(coSPC.toString(), viewName));
	}
	//	Determine the work to do based on the input parameters
	boolean actParms[] = {false, false, false, false };
	if (disk != null) {
		actParms[DISK] = true;
	}
	if (coSPC != null) {
		actParms[SPC] = true;
	}
	if (shwidsMatch) {
		actParms[SHWIDS] = true;
	}
	// The port flag only matters when no volume is given and the view was not found through the
	// host's hardware ID.
	if (MULTIPLE_PORTS_PER_VIEW.equalsIgnoreCase(ppView)) {
		actParms[INPORTS] = true;
	}
	
	action = determineAction(actParms);
	logger.finest("Action is {0}", SSUtil.doStringParm(Integer.toString(action)));
	switch (action) {
		case 0 :
//			new view with the shwid only
			if (capabilities[NO_LUS] == false) {
				// Arrays that reject views without units need a volume for a new view; a hardware
				// ID made by this call is removed before the error.
				if (SHWIDCreated) {
					if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
						logger.error("Could not delete shwid: " + shwid.toString());
					}
				}
				sMsg[0] = "disk";
				logger.error("Array does not accept views with no disks. You must specify a disk");
				throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT+"="+SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
			}
			vShwid.add(hostWWN);
	      break;
	    // With no view in vSPC, ExposePaths is asked for a new view holding the volume, the port
	    // when one is used, and the initiator ID.
	    case 1 :
//	       new view with the shwid and the volume
	       	vVolume.add(disk);
			if (realPort != null) {
				vPort.add(realPort);
			}
			vShwid.add(hostWWN);
	    	break;
	    // The host's hardware ID is already in this view, so only the volume, the view and the
	    // port are sent.
	    case 2 :
//	    	add the volume to the existing view
			vVolume.add(disk);
			vSPC.add(coSPC);
			if (realPort != null) {
				vPort.add(realPort);
			}
	    	break;
	    case 3 :
	    case 4 :
	    	// Adding a second hardware ID to a view is refused when the array allows one hardware
	    	// ID per view. For action 4 this first expose carries only the hardware ID; the volume
	    	// follows in a second call further down.
	    	if (capabilities[ONE_HWID]) {
	    		logger.error("Multi-path views are not supported in this array, cannot create a multi-path view");
		    	throw new StorageException(StorageExitCodes.MULTIPATH_NOT_SUPPORTED+"="+SSUtil.getMessage(StorageExitCodes.MULTIPATH_NOT_SUPPORTED));
	    	}
	    	//add the shwid to the existing view
	    	vShwid.add(hostWWN);
	    	vSPC.add(coSPC);
			break;
	    case 5 :
	    	//add the port to the existing view
	       	vPort.add(realPort);
	       	vSPC.add(coSPC);
			break;
	    case 6 :
			logger.finest("No volume specified and view is already created");
			return 0;
	    default :
	    	break;
	}
	
	// Without client-selectable device numbers, any requested lun or minimum is dropped, and
	// verifyBind then skips the device number check.
	if (capabilities[SELECT_DEVICENUM] == false) {
		//The array does not support settable lun's or minimum lun's
		logger.finest("ignoring lun and minimumLunID because array does not support setting device numbers");
		lun = -1;
		minLunID = 0;
	}
	if (action == 1 || action == 2 || action == 4) {
		// Device number 0 is not accepted for volume actions, and an explicit lun clears the
		// minimum, so for these actions at most one of them is positive from here on.
		if (lun == 0) {
			logger.error("Invalid lun number specified: 0");
			sMsg[0] = "0";
			throw new IllegalArgumentException(StorageExitCodes.INVALID_LUN_NUMBER+"="+SSUtil.getMessage(StorageExitCodes.INVALID_LUN_NUMBER, sMsg));
		} else {
			if (lun > 0) {
				//an explicit lun overrides the minimum lun
				minLunID = -1;
			}
		}
	}
	if (action == 2) {
		// For action 2 the host's mode in the existing view is checked before anything is exposed.
		if (verifyView(hostWWN, hostMode, coSPC) == false) {
			logger.error("Cannot change hostmode");
            if (SHWIDCreated) {
              	if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
                  	logger.error("Could not delete shwid: {0}",SSUtil.doStringParm(shwid.toString()));
              	}
            }
			sMsg[0] = Integer.toString(hostMode);
			throw new IllegalArgumentException(StorageExitCodes.CANNOT_CHANGE_HOSTMODE+"="+SSUtil.getMessage(StorageExitCodes.CANNOT_CHANGE_HOSTMODE,sMsg));
		}
	}
	
	// A new view takes its device number in the first call. Example: lun 10 is sent as A, and
	// minLunID 16 as 10.
	if (action == 1 && (minLunID > 0 || lun > 0) ) {
		if (minLunID > 0) {
			vDevNumber.add(toDeviceNumber(minLunID));
		} else {
			vDevNumber.add(toDeviceNumber(lun));
		}
	}
	// For actions 2 and 4 the view may already hold the volume. isBound receives minLunID, so it
	// proposes a free number only when a minimum was asked for.
	if (action == 2 || action == 4) {
		intArr[0] = hostMode;
		intArr[1] = minLunID;
		intArr[2] = action;
		strArr[0] = disk;
		strArr[1] = hostWWN;
		strArr[2] = hostID;
		boundDevNumbers = isBound(coVol, intArr, strArr, shwid, coSPC);	
		boundLunDevNumber = boundDevNumbers[0];
		newLun = boundDevNumbers[1];

		// Already bound above 0: an explicit lun must equal the bound number, and a minimum must
		// not exceed it. Then action 2 has nothing left to do and returns, while action 4 becomes
		// 3 so only the hardware ID is added to the view.
		if (boundLunDevNumber > 0) {
			if (lun > 0) {
				//	User requested a specific lun that differs from the bound one
				if (lun != boundLunDevNumber) {
					logger.error("lun already bound to: {0}. Requested {1}", SSUtil.doStringParm2(Integer.toString(boundLunDevNumber), Integer.toString(lun)));
					sMsg2[0] = Integer.toString(boundLunDevNumber);
					sMsg2[1] = Integer.toString(lun);
					throw new StorageException(StorageExitCodes.LUN_ALREADY_BOUND+"="+SSUtil.getMessage(StorageExitCodes.LUN_ALREADY_BOUND, sMsg2));
				}
				if (action == 2) {
					logger.finest("lun already bound to view, no work to do");
					return lun;
				} else {
					action = 3;
				}
			} else if (minLunID > 0){
				if (boundLunDevNumber >= minLunID) {
					if (action == 2) {
						logger.finest("lun already bound to view, no work to do");
						return boundLunDevNumber;
					} else {
						action = 3;
					}
				} else if (boundLunDevNumber < minLunID) { 
					logger.error("lun already bound to: {0}. Wanted minimum device number {1}", SSUtil.doStringParm2(Integer.toString(boundLunDevNumber), Integer.toString(minLunID)));
					sMsg2[0] = Integer.toString(boundLunDevNumber);
					sMsg2[1] = Integer.toString(minLunID);
					throw new StorageException(StorageExitCodes.LUN_BOUND_MINIMUM+"="+SSUtil.getMessage(StorageExitCodes.LUN_BOUND_MINIMUM,sMsg2));
				}
			} else {
				if (action == 4) {
					action = 3;
				} else {
					//	LUN already bound, no lun range or explicit lun specified
					return boundLunDevNumber; 
				}
			}
		} else {
			// Not bound: the proposed or explicit number goes in now for action 2, but for action
			// 4 it is held in override because the first expose carries only the hardware ID.
			// Example: minimum 4 with 4 and 5 taken in the view gives 6, sent as hex 6.
			if (minLunID > 0 && newLun > 0) {
				if (action == 2) {
					vDevNumber.add(toDeviceNumber(newLun));
				} else {
					override = newLun;
				}
			} else if (lun > 0) {
				if (action == 2) {
					vDevNumber.add(toDeviceNumber(lun));
				} else {
					override = lun;
				}
			}
		}
	}
	// The vectors filled per action decide what ExposePaths does; a null or empty result fails the
	// bind after removing a hardware ID this call created.
	spc = exposePaths(vVolume, vPort, vShwid, vDevNumber, vSPC);
	if ( (spc ==  null) || (spc.length == 0) ) {
		//Case where exposePaths failed
		if (SHWIDCreated) {
	 		if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
				logger.error("Could not delete shwid: " + shwid.toString());
	 		}
		}
		throw new StorageException(StorageExitCodes.BIND_PASS_NOSPC+"="+SSUtil.getMessage(StorageExitCodes.BIND_PASS_NOSPC));
	}

	// Multi-path second step: confirm the hardware ID landed in the view returned by the first
	// call, then expose the volume in the original view with the held device number and the port,
	// and with no initiator IDs.
	if (action == 4) {
		spcForUnits = spc[0];
		if (spcForUnits == null) {
			sMsg[0] = viewName;
			logger.error("Cannot create multi-path view to {0}", SSUtil.doStringParm(viewName));
	      	 if (SHWIDCreated) { 
	      	  	if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
		  			logger.error("Could not delete shwid {0}", SSUtil.doStringParm(shwid.toString()));
	      	  	}
	      	 }
			throw new StorageException(StorageExitCodes.CANT_CREATE_MULTIPATH+"="+SSUtil.getMessage(StorageExitCodes.CANT_CREATE_MULTIPATH,sMsg));
		}
		if (checkView(spcForUnits, hostWWN) == false) {
		   sMsg[0] = viewName;
		   logger.error("Cannot create multi-path view to {0}", SSUtil.doStringParm(viewName));
		   if (SHWIDCreated) {
		     if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
		  	 	logger.error("Could not delete shwid {0}", SSUtil.doStringParm(shwid.toString()));
		     }
		   }
		   throw new StorageException(StorageExitCodes.CANT_CREATE_MULTIPATH+"="+SSUtil.getMessage(StorageExitCodes.CANT_CREATE_MULTIPATH,sMsg));
		}
		//The shwid is in the view, now expose the volume
		spcForUnits = null;
		vVolume.add(disk);
		if (override > 0) {
			vDevNumber.add(toDeviceNumber(override));
		}
		vSPC.add(coSPC);
		//reset these vectors for the next call in this case
		vShwid.clear();
		if (realPort != null) {
			vPort.add(realPort);
		}
		spc =  null;
		spc = exposePaths(vVolume, vPort, vShwid, vDevNumber, vSPC);
		if ( (spc ==  null) || (spc.length == 0) ) {
	      //Case where exposePaths failed
	      if (SHWIDCreated) {
	  	   	if (deleteSHWID(shwid, hostWWN, false, SHID) == false) {
		  		logger.error("Could not delete shwid {0}", SSUtil.doStringParm(shwid.toString()));
	       	}
	      }
		  throw new StorageException(StorageExitCodes.BIND_PASS_NOSPC+"="+SSUtil.getMessage(StorageExitCodes.BIND_PASS_NOSPC));
		}
	}
	// The first returned view is the one named and verified; for a new view this is the only place
	// its identity is learned.
	coSPC = spc[0];
	logger.finest("extract coSPC from exposePaths: {0}", SSUtil.doStringParm(coSPC.toString()));
	viewName = ct.getPropertyValueNoError(coSPC, "DeviceID");
	logger.finest("viewname: {0}", SSUtil.doStringParm(viewName));
	//	Verify
	int intParms[] = {hostMode, lun, minLunID, boundLunDevNumber, action};
	// The arrays follow the layout verifyBind unpacks; boundLunDevNumber stays -1 unless isBound
	// ran and found the volume, which tells verifyBind whether a rollback is allowed.
	String strParms[] = {disk, hostWWN, viewName, realPort};
	int res =  verifyBind(intParms, strParms, shwid, coSPC);
	// cleanup and clearing cimClient end the call, so the next public method starts again from
	// doClientCheck.
	cleanup();
	cimClient = null;
	return res;
  }

  /**
   * Retrieves all the Lun Info in the array
   * 
   * @param eController The controllers whose ports are listed
   * 
   * @return A CSV list of element name, LUN WWN, size, raid level, port and security entries
   * 
   * @exception StorageException Thrown whenever uexpected exceptions are encountered
   */
  @Override
  public String [] getAllLunInfo(Enumeration eController) throws StorageException {
  	// Builds one CSV row per volume, port and binding: element name, volume Name, size in MB, RAID
  	// level, port, then the four getLDiskSecLite fields, or four nulls when the volume has none.
  	// With no ports the port column is null and each volume still gets its rows. Example: 2 ports
  	// and 3 bindings give 6 rows for that volume. eController is consumed by this call.
  	CIMObjectPath copStorVol = null;
  	Enumeration eStorVol = null;
  	doClientCheck();
	cimClient = super.cimClient;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	String name = null;
	int i = 0, j = 0, len = 0, x = 0, len2 = 0;
	String raidLevel = null;
	String vSize = null;
	String[] portNames = null;
	String[] retList = null;
	String[] secLite = null;
	String [] propList = {"ElementName", "Name", "IntegerLUN", "BlockSize", "NumberOfBlocks"};
	CIMInstance cimi = null;
    ArrayList <String> portList = new ArrayList<String>();
	ArrayList <String> al = new ArrayList<String>();
	logger.finest("in getAllLunInfo {0}", SSUtil.doLongParm(System.currentTimeMillis()));
	CIMObjectPath controller = null;
	//Create port list
	if (eController == null || eController.hasMoreElements() == false) {
		logger.error("Cannot get AllLunInfo() because controllers are invalid");
		return null;
	}
	// Ports of every controller go into one list in colon-expanded form; controllers without FC
	// ports add nothing.
	for ( ; (eController != null) && (eController.hasMoreElements()); ) {
		controller = (CIMObjectPath) eController.nextElement();
		portNames = arrayPorts.getFCPorts(cimClient, controller);
		if (portNames == null) {
			continue;
		}
		len = portNames.length;
		for (i = 0; i < len; i++) {
			portList.add(ct.expandWWN(portNames[i], ":"));
		}
		portNames = null;
	}
	//Now go get ALL luns for the array
	eStorVol = ct.getEnumerationList(copArray, "CIM_SystemDevice", "CIM_StorageVolume");
	// A null enumeration of volumes returns null rather than an empty array.
	if (eStorVol == null) {
		return null;
	}
	for ( ; (eStorVol != null) && (eStorVol.hasMoreElements()); ) {
		copStorVol = (CIMObjectPath) eStorVol.nextElement();
  	  	try {
  			cimi = cimClient.getInstance(copStorVol, false, false, false, propList);
  	  		} catch (CIMException ce) {
  	  			// skip the volume that cannot be read
  	  			continue;
  	  		}
		if (copStorVol == null) {
			continue;
		}
		//This will only cache instance path name, not volume instance
		name = ct.getPropertyValueNoError(cimi, "Name");
		if (name != null) {
			volumes.addVolume(name, copStorVol);
		}
		String elementName = ct.getPropertyValueNoError(cimi, "ElementName");
		String lunWWN = ct.getPropertyValue(cimi, "Name");
		String bs = ct.getPropertyValue(cimi, "BlockSize");
		// Volumes without BlockSize or NumberOfBlocks are left out of the report.
		if (bs == null) {
			continue;
		}
		long blockSize = Long.parseLong(bs);
		String nb = ct.getPropertyValue(cimi,"NumberOfBlocks");
		if (nb == null) {
			continue;
		}
		long numBlocks = Long.parseLong(nb);
		// Size in MB is BlockSize times NumberOfBlocks, divided by BYTES_PER_MB with integer
		// division, computed in long.
		vSize = Long.toString((blockSize * numBlocks) / StorageConstants.BYTES_PER_MB);
		raidLevel = volumes.findRaidLevel(cimClient, copStorVol);
		secLite = getLDiskSecLite(copStorVol);
		j = 0;
		x = 0; 
		len = portList.size();
		if (secLite != null) {
			len2 = secLite.length;
		}
		// The do-while runs at least once, so a volume gets rows even with an empty port list; j
		// walks the ports.
		do {
			String temp = null;
			String sTemp = null;
			temp = elementName + "," + lunWWN + "," + vSize + "," + raidLevel + ",";
			if (len == 0) {
				temp = temp + "null,";
			} else {
				temp = temp + portList.get(j) + ",";
			}
			if (secLite == null) {
 				temp = temp + "null,null,null,null";
 				al.add(temp);
 			}  else {
			//iterate through the sec lite
				for (x = 0; x < len2; x++) {
					sTemp = temp + secLite[x];
					al.add(sTemp);
				}
			}
		}  while (++j < len);
	}
	if (al.isEmpty()) {
		return null;
	}
	len = al.size();
	retList = new String[len];
	for (i = 0; i < len; i++) {
		retList[i] = al.get(i);
	}
	logger.finest("leaving getAllLunInfo {0}", SSUtil.doLongParm(System.currentTimeMillis()));
	return retList;
  }

  /**
   * Get security details for a Lun for all hosts and all controllers
   */
  @Override
  public String [] getLDiskSecurity(Enumeration eController, String lunWWN) throws StorageException {
	// Lists every host that can reach one volume: one row per port in the list and per hardware ID
	// of each view exposing the volume, as port,scsiID,device number,volume
	// Name,hostWWN,hostID,hostMode, where hostID is the view's ElementName. An empty port list
	// still gives one row per hardware ID, starting with null. Returns null when no row is built;
	// eController is consumed.
	logger.enter("SMIS11::getLDiskSecurity");
	CIMInstance cimi = null;
	CIMInstance ciPCFU = null;
	CIMInstance ciPC = null;
	CIMProperty cimp = null;
	CIMObjectPath controller = null;
	CIMObjectPath coPCFU = null;
	CIMObjectPath coPC = null;
	CIMObjectPath coPriv = null;
	CIMObjectPath coSHWID = null;
	Enumeration ePC = null;
	Enumeration ePriv = null;
	Enumeration eSHWID = null;
	Enumeration eSCS = null;
	int len = 0;
	int i = 0;
	int iLun = -1;
	String [] propList2 = { "Name", "ElementName"};
	String [] propList = { "ElementName"};
	String[] portNames = null;
	String vol = null;
	// Fixed value written into the second column of every row; getLDiskLunPaths writes the same
	// value.
	String scsiID = "0F";
	String hostWWN = null;
	String hostID = null;
	String hostMode = null;
	String lun = null;
	String temp = null;
	Vector<String> sresult = new Vector<String>();
	Vector<String> portList = new Vector<String>();
	doClientCheck();
	cimClient = super.cimClient;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	CIMObjectPath coVol = volumes.getStorageVolume(cimClient, lunWWN, true);
	if (coVol == null) {
		logger.error("{0} Does not exist in array", SSUtil.doStringParm(lunWWN));
		String[] vMsg = { lunWWN };
		throw new IllegalArgumentException(StorageExitCodes.NO_VOLUME_IN_ARRAY+"="+SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, vMsg));
    }

	try {
  	  	cimi = cimClient.getInstance(coVol, false, false, false, propList2);
  	  	if (cimi == null) {
  	  		logger.error("Cannot get volume instance for {0}", SSUtil.doStringParm(lunWWN));
  	  		return null;
  	  	}
  	  	vol = cimi.getProperty("Name").getValue().getValue().toString();
  	  	
  	  	//Create port list
		if (eController == null || eController.hasMoreElements() == false) {
			logger.error("Cannot get lun disk security because we can't get the controllers");
			return null;
		}
		for ( ; (eController != null) && (eController.hasMoreElements()); ) {
			controller = (CIMObjectPath) eController.nextElement();
			portNames = arrayPorts.getFCPorts(cimClient, controller);
			if (portNames == null) {
				continue;
			}
			len = portNames.length;
			for (i = 0; i < len; i++) {
				portList.add(ct.expandWWN(portNames[i], ":"));
			}
			portNames = null;
		}

		// Each CIM_ProtocolControllerForUnit name of the volume leads to one unit, whose device
		// number comes from its hex DeviceNumber.
		ePC = cimClient.referenceNames(coVol, "CIM_ProtocolControllerForUnit", null);
		while ( (ePC != null) && (ePC.hasMoreElements()) ) {
			coPCFU = (CIMObjectPath) ePC.nextElement();
			// propList2 is reused: after the volume read it is rewritten to the unit's properties.
			propList2[0] = "DeviceNumber";
			propList2[1] = "Antecedent";
			ciPCFU = cimClient.getInstance(coPCFU, false, false, false, propList2);
			iLun = getDeviceNumber(ciPCFU);
			lun = Integer.toString(iLun);
			cimp = ciPCFU.getProperty("Antecedent");
			coPC = (CIMObjectPath) cimp.getValue().getValue();
			// propList[0] is rewritten before each read, to StorageID and ClientTypes further
			// down, so it is set back to ElementName at the top of every pass.
			propList[0] = "ElementName";
			ciPC = cimClient.getInstance(coPC, false, false, false, propList);
			if (ciPC == null) {
				continue;
			}
			hostID = ciPC.getProperty(propList[0]).getValue().getValue().toString();
			ePriv = ct.getEnumerationList(coPC, "CIM_AuthorizedTarget", "CIM_Privilege");
			while ( (ePriv != null) && (ePriv.hasMoreElements()) ) {
				coPriv = (CIMObjectPath) ePriv.nextElement();
				eSHWID = ct.getEnumerationList(coPriv, "CIM_AuthorizedSubject", "CIM_StorageHardwareID");
				while ( (eSHWID != null) && (eSHWID.hasMoreElements()) ) {
					coSHWID = (CIMObjectPath) eSHWID.nextElement();
					propList[0] = "StorageID";
					cimi = cimClient.getInstance(coSHWID, false, false, false, propList);
					hostWWN = cimi.getProperty("StorageID").getValue().getValue().toString();
					hostWWN = ct.expandWWN(hostWWN, ":");
					propList[0] = "ClientTypes";
					eSCS = ct.getInstanceList(coSHWID, "CIM_ElementSettingData", "CIM_StorageClientSettingData", propList);
					// Only the first setting data with a ClientTypes value sets hostMode; its
					// bracketed index, such as [3], picks the entry in SAL_HOSTMODE_STRINGS.
					while ( (eSCS != null) && (eSCS.hasMoreElements()) ) {
						cimi = (CIMInstance) eSCS.nextElement();
			        	String mode = ct.getPropertyValueNoError(cimi, "ClientTypes");
			          	if (mode == null) {
			        		continue;
			          	}
			          	if (mode.startsWith("[") && mode.endsWith("]")) {
			        		int begin = mode.indexOf("[");
			        		int end = mode.indexOf("]");
			        		mode = mode.substring(begin+1,end);
			          	}
			          	int iMode = Integer.parseInt(mode);
			          	hostMode = StorageConstants.SAL_HOSTMODE_STRINGS[iMode];
			          	break;
					}
			      	int j = 0;
					//one entry per port
					do {
						temp = null;
						//we don't always get back port information
						if ( portList.size() == 0) {
							temp = null;
						} else {
							temp = portList.get(j);
						}
						// Concatenating a null port gives the text null in the first column, as in
						// the other report methods.
						temp = temp + "," + scsiID;
						temp = temp + "," + lun;
						temp = temp + "," + vol;
						temp = temp + "," + hostWWN;
						temp = temp + "," + hostID;
						temp = temp + "," + hostMode;
						sresult.add(temp);
				    	j++;
					} while (j < portList.size());
				}
			}
		}		
	} catch (CIMException cexp) {
		logger.exception(cexp);
		sMsg[0]="SMIS11::getLDiskSecurity";
		logger.error("CIMException thrown in getLDiskSecurity");
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), cexp);
	}
	if (sresult.isEmpty()) {
		return null;
	}
    String[] retList = new String[sresult.size()];
    retList = sresult.toArray(retList);
    logger.exit("SMIS11::getLDiskSecurity");
    return retList;
  }

  /**
   * Get possible lun paths for a lun.
   */
  @Override
  public String [] getLDiskLunPaths(String lunWWN) throws StorageException {
	// Lists the distinct paths to one volume as port,scsiID,device number,volume Name, one per
	// port of each view that exposes it. The HashSet key joins port, scsiID and device number, so
	// a path reached through two views appears once. A view without ports gives one row with port
	// null. Returns null when nothing is found.
	ArrayList <String> sresult = new ArrayList<String>();
	HashSet <String> lunPathsFound = new HashSet <String>();
    CIMInstance cimi = null;
    CIMInstance ciPCFU = null;
    CIMProperty cimp = null;
    CIMObjectPath coPCFU = null;
    CIMObjectPath coSPC = null;
    Enumeration ePC = null;
	String [] propList = { "Name"};
	String [] pcfuPropList = { "DeviceNumber", "Antecedent"};
    String[] fcPorts = null;
    String[] retList = null;
    String vol = null;
    String scsiID = "0F";
    String lun = null;
    String temp = null;
    int len = 0;
    int j = 0;
    int iLun = -1;
	doClientCheck();
	cimClient = super.cimClient;
	logger.enter("SMIS11::getLDiskLunPaths");
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);		
	CIMObjectPath coVol = volumes.getStorageVolume(cimClient, lunWWN, true);
	if (coVol == null) {
		logger.error("{0} Does not exist in array", SSUtil.doStringParm(lunWWN));
		String[] vMsg = { lunWWN };
		throw new IllegalArgumentException(StorageExitCodes.NO_VOLUME_IN_ARRAY+"="+SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, vMsg));
    }
	try { 		
	  	cimi = cimClient.getInstance(coVol, false, false, false, propList);
	  	vol = ct.getPropertyValue(cimi, "Name");
		ePC = cimClient.referenceNames(coVol, "CIM_ProtocolControllerForUnit", null);
		while ( (ePC != null) && (ePC.hasMoreElements()) ) {
			coPCFU = (CIMObjectPath) ePC.nextElement();
			ciPCFU = cimClient.getInstance(coPCFU, false, false, false, pcfuPropList);
			iLun = getDeviceNumber(ciPCFU);
			lun = Integer.toString(iLun);
			cimp = ciPCFU.getProperty("Antecedent");
			coSPC = (CIMObjectPath) cimp.getValue().getValue();
			// Ports come from the view here rather than from controllers, and are used as
			// returned, without colon expansion.
			fcPorts = arrayPorts.getPCPorts(cimClient, coSPC);
			if (fcPorts == null) {
				logger.finest("no fcports");
				fcPorts = new String[0];
			}
			len = fcPorts.length;
			lunPathsFound.add(null);
			j = 0;
			// Example: view ports P1 and P2 at device number 3 give keys P10F3 and P20F3; a second
			// view with P1 at 3 adds nothing.
			do { 
				String keyString = (len == 0 ? null : fcPorts[j]) + scsiID + lun;
				temp = null;
				if (lunPathsFound.contains(keyString) == false) {
					if (len == 0) {
						temp = null + "," + scsiID + "," + lun + "," + vol;
					} else {
						temp = fcPorts[j] + "," + scsiID + "," + lun + "," + vol;
					}
					lunPathsFound.add(keyString);
					logger.finest("temp is {0}, j is {1}", SSUtil.doStringParm2(temp, Integer.toString(j)));
			   		sresult.add(temp);
				}
			} while (++j < len);
			fcPorts = null;
		}
    } catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0] = "SMIS11::getLdiskLunPaths";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
    }
    if (sresult.isEmpty()) {
	  	return null;
    }
	retList = new String[sresult.size()];
    retList = sresult.toArray(retList);
	logger.exit("SMIS::getLDiskLunPaths");
	return retList;
  }
	
  /**
   * Get security details for the specified LUN Path
   */
  @Override
  public String [] getLunPathSecurity(String lunPath, CIMObjectPath coVol) throws StorageException {
	// Returns the colon-expanded StorageIDs of hardware IDs allowed on one path of coVol. lunPath
	// reads port,scsiID,lun,disk; lun is decimal and is compared with each unit's hex-decoded
	// device number, with -1 matching every unit. The port must match a view port after both are
	// collapsed, unless all ports share the view. The disk field is only checked for being
	// non-empty, since coVol selects the volume. Duplicates are kept; returns null when none.
	String sPort = null;
	String sLun = null;
	String sDisk = null;
	String hostWWN = null;
	String realDeviceNumber = null;
	String [] pArray = new String[4];
	boolean noPort = false;
	int iLun = -1;
	int i = 0;
	int len = 0;
	int deviceNumber = -1;
	CIMObjectPath coPC = null;
	CIMObjectPath coPriv = null;
	CIMInstance cimi = null;
	CIMProperty cimp = null;
	Enumeration ePCFU = null;
	Enumeration ePriv = null;
	Enumeration eSHWID = null;
	ArrayList<String> outVector = new ArrayList<String>();
	boolean bFound = false;
	String[] temp = null;
	String[] propList =  { "Antecedent", "DeviceNumber", "Name", "StorageID", "PermanentAddress" };
	doClientCheck();
	cimClient = super.cimClient;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);		
	logger.enter("SMIS11::getLunPathSecurity");

	//	parse lunpath parameter: port,scsiID,lun,disk
    if (lunPath == null) {
		logger.error("Need to pass valid lunpath in");
		sMsg[0] = "lunPath";
		throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT+"="+SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));	    	
    }
	try {
	  	// Fewer than four fields makes the index access throw, reported as MALFORMED_LUNPATH; for
	  	// example port,0F,3 has no disk field.
	  	pArray = lunPath.split(",");
	  	sPort = pArray[0];
	  	sLun = pArray[2];
	  	sDisk = pArray[3];
    } catch (Exception cexp) {
		logger.exception(cexp);
	    sMsg[0] = lunPath;
	    throw new IllegalArgumentException(StorageExitCodes.MALFORMED_LUNPATH+"="+SSUtil.getMessage(StorageExitCodes.MALFORMED_LUNPATH, sMsg));
    }
	if (ALL_PORTS_SHARE_VIEW.equalsIgnoreCase(ppView)) {
		noPort = true;
		if (sLun == null || sDisk == null) {
			if (sLun == null) { 
				sMsg[0] = "lunID";
			} else {
				sMsg[0] = "lunWWN";
			}
		    logger.error("Null parameter for lunID or lunWWN");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT+"="+SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT,sMsg));	    	
		}
		if (sLun.length()  == 0 || sDisk.length() == 0) {
		    logger.error("Invalid Lun path for {0}", SSUtil.doStringParm(lunPath));
		    sMsg[0] = lunPath;
		    throw new IllegalArgumentException(StorageExitCodes.MALFORMED_LUNPATH+"="+SSUtil.getMessage(StorageExitCodes.MALFORMED_LUNPATH, sMsg));
		}
	} else {
	  	sPort = ct.collapseWWN(sPort);
		if (sPort == null || sLun == null || sDisk == null) {
		    logger.error("Null parameter for port, lunID, or lunWWN");
			if (sPort == null) {
				sMsg[0] = "port";
			} else if (sLun == null) {
				sMsg[0] = "lunID";
			} else if (sDisk == null) {
				sMsg[0] = "lunWWN";
			}
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT+"="+SSUtil.getMessage(StorageExitCodes.NULL_ARGUMENT,sMsg));	    	
		}
		if (sPort.length() ==0 || sLun.length()  == 0 || sDisk.length() == 0) {
   			logger.error("Invalid Lun path for {0}", SSUtil.doStringParm(lunPath));
			sMsg[0] = lunPath;
	    	throw new IllegalArgumentException(StorageExitCodes.MALFORMED_LUNPATH+"="+SSUtil.getMessage(StorageExitCodes.MALFORMED_LUNPATH, sMsg));
		}
	}
	// A lun field that is not a decimal number throws NumberFormatException from here, outside the
	// argument checks.
	iLun = Integer.parseInt(sLun);
	try {
		ePCFU = cimClient.references(coVol, "CIM_ProtocolControllerForUnit", null, false, false, propList);
		for ( ; (ePCFU != null) && (ePCFU.hasMoreElements()); ) {
			cimi = (CIMInstance) ePCFU.nextElement();
			logger.finest("PCFU: {0}", SSUtil.doStringParm(cimi.toString()));
	       	deviceNumber = getDeviceNumber(cimi);
			if (iLun != -1 && iLun != deviceNumber) { 
				logger.finest("iLun: {0} found: {1}", SSUtil.doStringParm2(Integer.toString(iLun), Integer.toString(deviceNumber)));
				continue;
			}
		    logger.finest("found device: {0}", SSUtil.doStringParm(Integer.toString(deviceNumber)));
			cimp = cimi.getProperty("Antecedent");
			if ( (cimp == null) || (cimp.getValue() == null) ) {
			    continue;
			}
			coPC = (CIMObjectPath) cimp.getValue().getValue();
			if (coPC == null) {
				continue;
			}
		    logger.finest("coPC: {0}", SSUtil.doStringParm(coPC.toString()));
			if (noPort == false) {
				temp = arrayPorts.getPCPorts(cimClient, coPC);
				len = (temp == null) ? 0 : temp.length;
				for (i = 0; i < len; i++) {
					// Both sides are collapsed before comparing, so they meet in the same form.
					bFound = temp[i] != null && (sPort.equalsIgnoreCase(ct.collapseWWN(temp[i])));
					if (bFound) {
					    break;
					}
				}
			}
			//	If we found a port we want
			if (noPort == true || bFound) {									
				ePriv = ct.getEnumerationList(coPC, "CIM_AuthorizedTarget", "CIM_Privilege");
				for ( ; (ePriv != null) && (ePriv.hasMoreElements()); ) {
					coPriv = (CIMObjectPath) ePriv.nextElement();
					if (coPriv == null) {
					    continue;
					}
					eSHWID = ct.getInstanceList(coPriv, "CIM_AuthorizedSubject", "CIM_StorageHardwareID", propList);
					for ( ; (eSHWID != null) && (eSHWID.hasMoreElements()); ) {
						cimi = (CIMInstance) eSHWID.nextElement();
						cimp = cimi.getProperty("StorageID");
						hostWWN = cimp.getValue().getValue().toString();
						hostWWN = ct.expandWWN(hostWWN, ":");
						outVector.add(hostWWN);
					}
				}
				// bFound is reset so the next unit has to match a port again.
				bFound = false;
			}
		}
	} catch (CIMException ce) {
		logger.exception(ce);
		logger.error("CIMException thrown in getLunPathSecurity");
		sMsg[0] = "SMIS11::getLunPathSecurity";
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
	}	
	if (outVector.isEmpty()) {
		return null;
	}
	String[] retList = new String[outVector.size()];
    retList = outVector.toArray(retList);
	logger.exit("leaving getLunPathSecurity");
	return retList;
  }

  /**
   * Indicate if a lun Disk is bound to a host
   * 
   * @param disk The name of the disk that we wish to find out if it's bound 
   * 
   * @return Device number  
   * 0 if the disk is not bound to a host,
   * non-zero device number that represents the device number the volume is bound
   * 
   * @exception StorageException Thrown whenever there was a searching error
   * 
   * @exception IllegalArgumentException Invalid Logical Disk or an invalid port
   */
  @Override
  public int isBound(String disk, String inPort, String inHostWWN) throws StorageException { 
	// Returns the device number of the first unit of disk whose view passes the port test and
	// grants hostWWN access, or 0 when none does. Units are walked through
	// CIM_ProtocolControllerForUnit; unless all ports share the view, the view must have an FC
	// port whose PermanentAddress equals inPort ignoring case. The WWN is collapsed before
	// matching, but inPort is compared as given.
	int deviceNumber = -1;
	String devN = null;
	boolean found = false;
	String [] propList = { "Antecedent", "Name", "StorageID", 
			"InstanceID", "DeviceNumber", "PermanentAddress", "ClientTypes"};
	String vStr = null;
	Enumeration ePCFU = null;
	Enumeration eFCPort = null;
	Enumeration ePriv = null;
	Enumeration eSID = null;
	CIMInstance cimi = null;
	CIMProperty cimp = null;
	CIMObjectPath coPC = null;
	CIMObjectPath coPriv = null;
	CIMObjectPath coSHWID = null;
	CIMObjectPath coPCFU = null;
	String hostWWN = null;
	logger.enter("in SMIS11::isBound");
	doClientCheck();
	cimClient = super.cimClient;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);		
	CIMObjectPath coVol = volumes.getStorageVolume(cimClient, disk, true);
	if (coVol == null) {
		logger.error("Did not find the volume");
	    sMsg[0] = disk;
		throw new IllegalArgumentException(StorageExitCodes.NO_VOLUME_IN_ARRAY+"="+SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY,sMsg));	    	
	}
	hostWWN = ct.collapseWWN(inHostWWN);
	try {
		ePCFU = cimClient.referenceNames(coVol, "CIM_ProtocolControllerForUnit", null);
	} catch (CIMException ce) {
		logger.exception(ce);
		sMsg[0] = "SMIS11::isBound";
		logger.error("CIMException thrown in verifyView");
		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
	}
	while ((null != ePCFU) && (ePCFU.hasMoreElements())) {
		deviceNumber = -1;
		found = false;
		coPCFU = (CIMObjectPath) ePCFU.nextElement();
		try {
			cimi = cimClient.getInstance(coPCFU, false, false, false, propList);
		} catch (CIMException ce) {
			logger.exception(ce);
			sMsg[0] = "SMIS11::isBound";
			logger.error("CIMException thrown in verifyView");
			throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
		}
		cimp = cimi.getProperty("Antecedent");
		coPC = (CIMObjectPath) cimp.getValue().getValue();
		if (coPC == null) {
			continue;
		}
	    logger.finest("coPC: {0}", SSUtil.doStringParm(coPC.toString()));
		devN = cimi.getProperty("DeviceNumber").getValue().getValue().toString();
		if (devN != null) { 
			deviceNumber = getDeviceNumber(cimi);
		}
		// The port requirement is checked per unit, so a volume with no units returns 0 even when
		// inPort is null.
		if (ALL_PORTS_SHARE_VIEW.equalsIgnoreCase(ppView) == false) {
			if (inPort == null) {
				logger.error("You must specify at least one port");	    	
				throw new IllegalArgumentException(StorageExitCodes.NO_PORT_SPECIFIED+"="+SSUtil.getMessage(StorageExitCodes.NO_PORT_SPECIFIED));
			}
			eFCPort = ct.getInstanceList(coPC, "CIM_ProtocolControllerForPort", "CIM_FCPort", propList);
			// The loop stops at the first port that matches.
			while ( (null != eFCPort) && (eFCPort.hasMoreElements()) && !found ){
				cimi = (CIMInstance) eFCPort.nextElement();
				String portWWN =  ct.getPropertyValueNoError(cimi, "PermanentAddress");
				if (portWWN == null) {
					continue;
				}
		    	logger.finest("found port: {0}", SSUtil.doStringParm(portWWN));
				//	Check the port to see if we have a match to what's bound
				found = portWWN != null && portWWN.equalsIgnoreCase(inPort);
			}
			if (found == false) {
				continue;
			}
		}
		ePriv = ct.getEnumerationList(coPC, "CIM_AuthorizedTarget", "CIM_Privilege");
		while ( (null != ePriv) && (ePriv.hasMoreElements()) ) {			
			coPriv = (CIMObjectPath) ePriv.nextElement();
			//	Check if the WWN matches one that is attached to the view
			eSID =  ct.getEnumerationList(coPriv, "CIM_AuthorizedSubject", "CIM_StorageHardwareID");
			while ( (null != eSID) && (eSID.hasMoreElements() ) ) {			
				coSHWID = (CIMObjectPath) eSID.nextElement();
			  	try {
				  	cimi = cimClient.getInstance(coSHWID, false, false, false, propList);
			  	} catch (CIMException ce) {
			  		logger.exception(ce);
			  		sMsg[0] = "SMIS11::isBound";
			  		throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,sMsg), ce);
			  	}
			  	cimp = cimi.getProperty("StorageID");
			  	vStr = cimp.getValue().getValue().toString();
			  	vStr = vStr.toUpperCase();
			  	if (vStr.equalsIgnoreCase(hostWWN)) {
					logger.finest("{0} is bound to {1}", SSUtil.doStringParm2(disk, devN));
					// cleanup and clearing cimClient happen on both return paths.
					cleanup();
					cimClient = null;
					logger.exit("SMIS11::isBound");
					return (deviceNumber);
				}
		   	}
		}
	}
	//	return 0 to denote that Logical disk is not bound
	cleanup();
	cimClient = null;
	logger.exit("SMIS11::isBound");
	return (0);
  }
	
  /**
   * Remove the pairing between the disk and the hostWWN.
   * 
   * @param inDisk The name of the disk to unbind
   * 
   * @param inPort The port to remove from the view
   * 
   * @param inHostWWN The WWN of the host's Initiator Port ID (Host Bus Adapter)
   * 
   * @return boolean true if the unbind succeeded
   * 
   * @exception StorageException Thrown whenever the unbind fails
   * 
   * @exception IllegalArgumentException Thrown if a null Initiator Port ID is passed in
   */
  @Override
  public boolean unbindStorageVolume(String inDisk, String inPort, String inHostWWN) 
	throws StorageException {
	// Hides from the host's view either a volume (action 1), a port (action 3, when several ports
	// share a view and a port is given) or, with neither, the host's initiator ID (action 2). A
	// volume name that does not exist, or no view for the host, counts as already unbound and
	// returns true. After HidePaths, removeView takes the view down if it has no units left, which
	// switches verification to action 5.
	String disk = null;
	String port = null;
	String hostWWN = null;
	String viewName = null;
	int action = -1;
	boolean res = false;
	CIMObjectPath coVol = null;
	CIMObjectPath view = null;
	CIMObjectPath[] spc = null;
	Vector<String> vVolume = new Vector<String>();
	Vector<String> vPort = new Vector<String>();
	Vector<String> vShwid = new Vector<String>();
	Vector<CIMObjectPath> vSPC = new Vector<CIMObjectPath>();
	doClientCheck();
	cimClient = super.cimClient;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	// Like bind, refuses when ExposePaths is unsupported, which is also the state before setup.
	if (capabilities[EXPOSE_PATHS] == false) {
		throw new StorageException(StorageExitCodes.NO_BINDING+"="+SSUtil.getMessage(StorageExitCodes.NO_BINDING));
	}
	if (inHostWWN == null) {
		logger.error("No viewname or Initiator Port ID was specified. You must specify a viewname or Initiator Port ID in order to do an unbind");
		throw new IllegalArgumentException(StorageExitCodes.VIEWNAME_NULL+"="+SSUtil.getMessage(StorageExitCodes.VIEWNAME_NULL));
	}
	hostWWN = ct.collapseWWN(inHostWWN);
	if (inDisk != null) {
		disk = inDisk;
		coVol = volumes.getStorageVolume(cimClient, disk, true);
		logger.finest("getStorageVolume: {0}", SSUtil.doStringParm(disk));
		if (coVol == null) {
			//If unable to find the volume, return
			return (true);
		}
	} 
	if (disk != null) {
		action = 1;
	} else {
		if ( (MULTIPLE_PORTS_PER_VIEW.equalsIgnoreCase(ppView)) && (inPort != null) ) {
			port = inPort;						
			action = 3;
		} else {
			action = 2;
		}				
	}
	// The WWN is passed as both host name and WWN, so a view is found by hardware ID, by a
	// DeviceID equal to the WWN, or by its WWNs list.
	view = findSPC(hostWWN, hostWWN);
	if (view == null) {
		//	If no view is found, there is no work to be done.
		return(true);
	}
	viewName = ct.getPropertyValueNoError(view, "DeviceID");
	logger.finest("Using View {0}", SSUtil.doStringParm(viewName));
	vSPC.add(view);
	switch (action) {
		case 1 :
			vVolume.add(disk);
			break;
		case 2 :
			vShwid.add(hostWWN);
			break;
		case 3 :
			vPort.add(port);
			break;				
		case 4 :
			vVolume.add(disk);
			vShwid.add(hostWWN);
			vPort.add(port);
			break;				
		default :
			break;
	}
    // hidePaths takes initiator IDs before ports, unlike exposePaths.
    spc = hidePaths(vVolume, vShwid, vPort, vSPC);
	if ( (spc == null) || (spc.length == 0) ) {			
		//	Case where hidePaths failed
		sMsg[0]="Unbind";
		throw new StorageException(StorageExitCodes.BIND_PASS_NOSPC+"="+SSUtil.getMessage(StorageExitCodes.BIND_PASS_NOSPC,sMsg));
	} 
	// Only the first returned view is checked for removal; when it was removed, verifyUnbind
	// checks that the view is gone instead of the original action.
	if (removeView(spc[0])) {
		action = 5;
	}
	res = verifyUnbind(action, disk, hostWWN, port, viewName, coVol, spc);
	cleanup();
	cimClient = null;
	logger.exit("SMIS11::unbindStorageVolume");
	return res;
  }

  /**
   * Reset array class and set the CIM client to null
   */
  @Override
  public void reset() {
	// super.reset cannot reach this class's private cimClient, so it is cleared here as well.
	super.reset();
	cimClient = null;
  }

	/**
	 * Setup the SMIS11 class
	 * 
	 */
	@Override
	public void setup()
		throws StorageException {
		// This local array hides the sMsg field inside setup.
		String[] sMsg = new String[1];
		// A client must exist before SHID and the capabilities can be read; one is created only
		// when none is held.
		super.setup();
		if (cimClient == null ) {
			super.createClient();
			cimClient = super.cimClient;
			if (cimClient == null) {
				 throw new StorageException(StorageExitCodes.CLIENT_NULL+"="+SSUtil.getMessage(StorageExitCodes.CLIENT_NULL));
			}
		}		
      	SHID = getServiceObject("CIM_StorageHardwareIDManagementService");
		if (SHID == null) {
		    sMsg[0] = "CIM_StorageHardwareIDManagementService";
		    throw new StorageException(StorageExitCodes.CANT_GET_CIMOBJECT+"="+SSUtil.getMessage(StorageExitCodes.CANT_GET_CIMOBJECT,sMsg));
		}
		//		initialize the capabilities properties
		checkPCCapabilities();
		// The client is released at the end; SHID, capabilities and ppView stay in fields for
		// later bind and unbind calls.
		super.cleanup();
		cimClient = null;
	}

  	/**
     * Get the device number of a ProtocolControllerForUnit; the provider reports it in hexadecimal
  	 * 
  	 * @param cimi The instance holding the DeviceNumber property
     * 
     * @return int representing the device number
     * 
     * @exception StorageException thrown when there is a hex conversion error
     */
	public int getDeviceNumber(CIMInstance cimi) throws StorageException {
		int lun = -1;
		String dn = null;
	   	try { 
	   		dn = cimi.getProperty("DeviceNumber").getValue().getValue().toString();
	   		// Parsed in base 16, so DeviceNumber 1F gives 31; text that is not hex becomes
	   		// INVALID_HEX_LUN_FORMAT.
	   		lun = Integer.parseInt(dn, 16);
	   		dn = Integer.toString(lun);
	   		return lun;
	   	} catch (NumberFormatException nfe) {
	   		logger.exception(nfe);
		    sMsg[0] = dn;
		    logger.error("Invalid Hex Lun format for {0}", SSUtil.doStringParm(dn));
		    throw new StorageException(StorageExitCodes.INVALID_HEX_LUN_FORMAT+"="+SSUtil.getMessage(StorageExitCodes.INVALID_HEX_LUN_FORMAT,sMsg), nfe);
	   	}
	}

	/**
	 * Give a device number as the provider reads it: hexadecimal, like getDeviceNumber
	 */
	protected String toDeviceNumber(int lun) {
		// Inverse of getDeviceNumber: 31 becomes 1F, with the lowercase digits from toHexString
		// upper-cased.
		return Integer.toHexString(lun).toUpperCase();
	}

	/**
     * Check ClientSelectableDeviceNumbers.
     * 
  	 * @return
     * boolean indicating if the array accepts a device number chosen by the client
     */
	@Override
	public boolean getSelectable() {
		// False until setup has read the capabilities.
		return capabilities[SELECT_DEVICENUM];
	}
}
