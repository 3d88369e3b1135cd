package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.client.CIMOMHandle;

/**
 * Reads facts about one array over a CIM client: its config properties, make, model or serial,
 * summed pool space, firmware versions and views. Each method builds its own CIMTraversal from the
 * stored client, namespace and logger.
 */
public class ArrayDiscover {
    
    /** CVS information */
    private static final String CVS_DATE = "$Date: 2006/10/04 16:39:22 $";
    private CIMOMHandle cimClient = null;
    private CIMObjectPath copArray = null;
    private DebugSubsystem logger = null;
    private String arrayID = null;
    private String namespace = null;

    public ArrayDiscover( String durableName, CIMOMHandle cimClient, 
			    DebugSubsystem logger, CIMObjectPath arrayPath, String namespace ) {
	arrayID = durableName;
	this.cimClient = cimClient;
	this.logger = logger;
	copArray = arrayPath;
	this.namespace = namespace;
    }   // ArrayDiscover


    // Get the array configuration information for this array
    //
    public String[] getArrayConfig() throws StorageException {
	// Returns the array instance's properties as key/value strings, or null if the instance has no
	// property list. A CIMException is logged and rethrown with a message that starts with
	// CIMEXCEPTION_THROWN and "=".
	CIMInstance	cimInst = null;
	Vector		vRetList = null;
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

	try {
	    // Get the array instance
	    //
	    cimInst = cimClient.getInstance(copArray, false, false, false, null);
	    vRetList = cimInst.getProperties();
	    if (vRetList == null) {
		return(null);
	    }
	    return( ct.convertKeyValuePairs(vRetList) );

	} catch (CIMException ce) {
	    logger.exception(ce);
	    String sMsg[] = {"getArrayConfig"};
	    logger.error("CIMException thrown in getArrayConfig");
	    throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce );	    
	}


    }


    // get either the make, the model or the serial number of the array
    public String[] getArrayMakeModel( boolean model, boolean serial ) throws StorageException {
	// Returns a one-element array, or null if there is no physical package or no product. Only the
	// first package and the first product are read.
	CIMObjectPath		copPhyPkg = null;
	String[]		retList = new String[1];   // only a single value returned
	String			sn = null;
	String			makemodel = null;
	Enumeration		ePhyPkg = null;
	Enumeration		eProd = null;
	CIMObjectPath		copProd = null;
	

	logger.enter("in getArrayMakeModel");
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);
	logger.finest("copArray: {0}", SSUtil.doStringParm(copArray.toString()));

	// Get physical package
	ePhyPkg = ct.getEnumerationList(
	    copArray,
	    "CIM_ComputerSystemPackage",
	    "CIM_PhysicalPackage");
	if (ePhyPkg != null && ePhyPkg.hasMoreElements()) {
	    copPhyPkg = (CIMObjectPath)ePhyPkg.nextElement();

	    if (serial) {
		// get Serial Number property
		sn = ct.getPropertyValue(copPhyPkg, "SerialNumber");
		// "Not available", in any case, counts as no serial, so the product's IdentifyingNumber is
		// tried next.
		if (sn != null && !sn.equalsIgnoreCase("Not available")) {
		    retList[0] = sn;
		    return(retList);
		}
	    }

	    // Get the product or prod components
	    eProd = ct.getEnumerationList(
				copPhyPkg,
				"CIM_ProductPhysicalComponent",
				"CIM_Product");
	    if (eProd != null && eProd.hasMoreElements()) {
		// Get product instance
		copProd = (CIMObjectPath)eProd.nextElement();
		// Get desired attribute
		if (model) {	// return model number
		    // If model and serial are both true, model wins here; serial was only tried on the
		    // package. If both are false, Vendor is returned.
		    makemodel = ct.getPropertyValue(copProd, "Name");
		} else if (serial) {	// return serial number
		    makemodel = ct.getPropertyValue(copProd, "IdentifyingNumber");
		} else {		// return Vendor/Make
		    makemodel = ct.getPropertyValue(copProd, "Vendor");
		}
		retList[0] = makemodel;
		return( retList );
	    }
	}
	return( null );
    }  // getArrayMakeModel


    /**
     * Return the space of the given type for all pools of an array in bytes
     */
    public String[] getArraySpace( StoragePools sPools, int type ) throws StorageException {
	// Sums the per-pool value of the given type into one decimal string. Pools reporting "1000"
	// and "2500" give {"3500"}. No pool list gives null, and an empty list gives {"0"}.
	String		pools[] = null;
	String[]	space = null;
	long		total = 0;
	int		i = 0;

	pools = sPools.getStoragePools(cimClient,false);
	if (pools != null) {
	    for (i=0; i<pools.length; i++) {
		space = sPools.getPoolSpace(cimClient,pools[i],type,false);
		// Long.parseLong throws NumberFormatException if a pool reports a non-numeric value.
		total = total + Long.parseLong(space[0]);
	    }
	    String[] tmp = { Long.toString(total) };
	    return(tmp);
	}
	return(null);
    }	// getArraySpace()



    /**
     * Retrieve the firmware version of given array to array instance object
     *
     * Need to find all the version strings in controller instances and only
     * return them if there is no version in the system instance
     */
    public String[] getFirmwareVersion( Enumeration eController ) throws StorageException {
	Enumeration		enumList = null;
	CIMInstance		cimi = null;
	ArrayList<String>	version = new ArrayList<String>();
	CIMObjectPath		controller = null;
	String			tempVersion = null;
	String			propString[] = { "PartComponent", "InstalledSoftware"  };


	logger.finest("in getFirmwareVersion");
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);


	// Get list of InstalledSoftware
	enumList = ct.getInstanceList(
		copArray,
		"CIM_InstalledSoftwareIdentity",
		"CIM_SoftwareIdentity",
		propString);
	// Versions on the array system win. Controller software is read only when the system has none.
	// The result is null when no version is found at all.
	if( enumList != null && enumList.hasMoreElements() ) {
	    // set the version string
	    while (enumList.hasMoreElements()) {
		cimi = (CIMInstance) enumList.nextElement();
		// Instances without a VersionString are skipped, so the result can be shorter than the
		// instance list.
		tempVersion = ct.getPropertyValueNoError( cimi, "VersionString" );
		if (tempVersion != null) {
		    version.add(tempVersion);
		}
	    }
	} else {

	    // get the controllers
	    while (eController != null && eController.hasMoreElements()) {
		// This drains the caller's enumeration, so it cannot be iterated again after this call.
		controller = (CIMObjectPath) eController.nextElement();
		// Get list of InstalledSoftware
		enumList = ct.getInstanceList(
		    controller,
		    "CIM_InstalledSoftwareIdentity",
		    "CIM_SoftwareIdentity",
		    propString);
		while (enumList != null && enumList.hasMoreElements()) {
		    // set the version string
		    cimi = (CIMInstance) enumList.nextElement();
		    tempVersion = ct.getPropertyValueNoError( cimi, "VersionString" );
		    if (tempVersion != null) {
		    	version.add(tempVersion);
		    }
		}
	    }
	}

	int len = version.size();

	if (len == 0) {
	    logger.warning("No firmware version found");
	    return( null );
	} else {
	    String[] temp = new String[len];
	    temp = version.toArray(temp);
	    return( temp );
	}
    }	// getFirmwareVersion()




    /**
     * Retrieve the views from the array
     */
    public String[] getViews( CIMOMHandle cimClient, String host ) throws StorageException {
	// With a host, returns {viewName} for the first protocol controller whose HostSystem or WWNs
	// match, otherwise null. Without a host, returns one "viewName,wwn[,wwn...]" string per
	// controller, with WWNs expanded using ":", or null if there are none. Uses the cimClient
	// parameter, not the field.
	boolean		notFirstTime = false;
	boolean		firstShwid = true;
	int			begin = -1;
	int			end = -1;
	String 		id = null;
	String 		name = null;
	String 		tempWWN = null;
	String 		viewName = null;
	String 		temp = null;
	String 		hostWWN = null;
	String[] 	result = null;	// return array
	String[] 	propList = { "WWNs", "DeviceID", "HostSystem"};	// desired properties
	String[]	sMsg = new String[1];
	StringTokenizer tok = null;
	StringTokenizer tok2 = null;
	Enumeration	ePC = null;
	CIMInstance 	cimi = null;
	CIMProperty 	cimp = null;
	CIMObjectPath	spc = null;
	ArrayList<String>	v = new ArrayList<String>();
	CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);


	try {

	    // get SCSI Protocol Controller (ProtocolController)
	    ePC = ct.getEnumerationList(
		copArray,
		"CIM_SystemDevice",
		"CIM_SCSIProtocolController");

	    // if host not null then host param is a hardware addr
	    if (host != null) {
		// Collapsed once so it compares case-insensitively with the collapsed controller WWNs
		// below.
		hostWWN = ct.collapseWWN(host).trim();
	    }

	    while (ePC != null && ePC.hasMoreElements()) {
		spc = (CIMObjectPath)ePC.nextElement();

		// Get the protocol controller instance
		cimi = cimClient.getInstance(spc, false, false, false, propList);

		// get view name
		viewName = cimi.getProperty("DeviceID").getValue().getValue().toString().trim();

		// Try HostSystem first, else WWNs
		cimp = cimi.getProperty("HostSystem");
		// HostSystem takes precedence; WWNs are read only when HostSystem is absent. A controller
		// with neither adds nothing.
		if ( cimp == null ) {
		    // no host system, look at WWNs
		    cimp = cimi.getProperty("WWNs");
		    if( cimp != null ) {
			// A WWNs property with no value skips this controller.
			Object objId = (cimp.getValue() == null) ? null : cimp.getValue().getValue();
			if( objId == null )
			    continue;
			else
			    id = objId.toString();

			/* We have something in the WWNs array */

			// Comes back as a string for some arrays and 
			// the array for some
			// Convert the string to an array
			temp = null;
			// WWNs may arrive as a plain comma list or as a bracketed list. Splitting on commas
			// and then trimming the brackets handles both: "[50-01, 50-02]" yields "5001" and
			// "5002".
			tok = new StringTokenizer(id, ",");
			firstShwid = true;
			while (tok.hasMoreTokens()) {
			    tempWWN = tok.nextToken();
			    name = tempWWN.replaceAll( " ", "" );
			    // need to parse the names incase the wwns are wrapped in []
			    tok2 = new StringTokenizer(name, "-");
			    // remove the dashes from the name
			    notFirstTime = false;
			    // Rejoins the dash-separated pieces without dashes, so "ab-cd" becomes "abcd".
			    while( tok2.hasMoreTokens() ) {
				if( notFirstTime )
				    name += tok2.nextToken();
				else {
				    name = tok2.nextToken();
				    notFirstTime = true;
				}
			    }

			    if( name.startsWith("[") && name.endsWith("]") ) {
				begin = name.indexOf("[");
				end = name.indexOf("]" );
				name = name.substring(begin + 1, end );
			    } else if( name.startsWith("[") ) {
				begin = name.indexOf("[");
				name = name.substring(begin + 1);
			    } else if( name.endsWith("]") ) {
				// The "]" check handles the last token of a bracketed list.
				end = name.indexOf("]" );
				name = name.substring(0, end );
			    }
			    if (hostWWN != null) {
				if (name.equalsIgnoreCase(hostWWN)) {
				    // found a match, view name was what we want
				    String[] tmp = { viewName };
				    return( tmp );	//return the match
				}
			    } else {
				// expand the collapsed wwn value
				name = ct.expandWWN(name, ":");
				// The first WWN starts the list; each later one is appended after a comma.
				if (firstShwid) {
				    temp = name;
				    firstShwid = false;
				    continue;
				} 
				temp += "," + name;
			    }

			}	// while tokens


			// if never have a name
			if (temp == null)  {
			    // temp stays null when no token was found, or in host-matching mode; in the latter
			    // case v is never returned.
			    v.add(viewName + "," + id);
			} else {
			    temp = viewName + "," + temp;
			    v.add(temp);
			}
		    }	// cimp not null 
		} else {
		    // We have a HostSystem array, model after WWNs code
		    id = ct.getPropertyValueNoError(cimi, "HostSystem");
		    // A controller whose HostSystem cannot be read is skipped.
		    if( id == null )
			continue;
		    id = ct.collapseWWN(id.trim());
		    if (hostWWN != null) {
			if (id.equalsIgnoreCase(hostWWN)) {
			    String[] tmp = { viewName };
			    return( tmp );	//return the match
			}

		    } else {
			// expand the collapsed wwn value
			tempWWN = ct.expandWWN(id, ":");
			v.add(viewName + "," + tempWWN);
		    }
		}   // cimp has hostsystem
	    }   // ePC has elements

	} catch (CIMException ce) {
	    logger.exception(ce);
	    sMsg[0] = "getView";
	    throw new StorageException( StorageExitCodes.CIMEXCEPTION_THROWN + "=" + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce );
	}


	// In host-matching mode, reaching here means no match, so null is returned even if views were
	// collected.
	if (hostWWN != null) {
	    logger.finest("Did not find view to match hostwwn");
	    return( null );
	} else if (!v.isEmpty()) {
	    // return a list of views
	    result = new String[v.size()];
	    result = v.toArray(result);
	    return( result );
	}
	logger.warning("No views in this array");
	return( null );

    }

} // ArrayDiscover
