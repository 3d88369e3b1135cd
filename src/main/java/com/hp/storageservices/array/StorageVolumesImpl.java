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
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;

/**
 * The class keeps a per-array table of volume paths keyed by WWN, filled by getLDisks and by
 * successful WWN lookups. A new CIMTraversal is built from the caller's handle on every call.
 */
public class StorageVolumesImpl implements StorageVolumes
{

	private static final String		CVS_DATE	= "$Date: 2006/08/03 15:31:24 $";

	/**
	 * This is 2^20 bytes per MB.
	 */
	private static final long		BYTES_PER_MB	= 1048576;
	
	/** Hashtable of logical disk volume instances of the form (lun WWN, CIMObjectPath) */
	private Hashtable<String,CIMObjectPath>		diskVols	= new Hashtable<String,CIMObjectPath>();
	/** Array CIMObjectPath */
	private CIMObjectPath						copArray	= null;
	/** Namespace containing the CIM instances */
	private String								namespace	= null;
	/** String representation of the VPD array ID */
	private String								arrayID = null;
	/** The logger to use. */
	private DebugSubsystem						logger		= null;

	/**
     * Creates an instance of StorageVolumes for the given array.
     * 
     * @param arrayID
     *            The String representation of the VPD array ID
     * @param copArray
     *            CIMObjectPath of the current array's representation
     * @param namespace
     *            The namespace where the volumes are stored
     * @param logger
     *            The logger to use.
     */
	public StorageVolumesImpl(String arrayID, CIMObjectPath copArray,
	                          String namespace, DebugSubsystem logger)
	{
		this.arrayID = arrayID;
		this.copArray = copArray;
		this.namespace = namespace;
		this.logger = logger;

	}

	/**
     * Returns the CIMObjectPath corresponding to the logical volume with the
     * given lun wwn. If wwn flag is false, treat lunWWN as user friendly name
     * or element name
     * 
     * @param cimClient
     *            The CIMOMHandle to use.
     * @param lunWWN
     *            WWN of the LDisk received from the UI
     * @param wwn
     *            Is this argument a WWN or element name.
     * @return the CIMObjectPath of the logical disk volume.
     * @throws StorageException
     *             on error
     */
	public CIMObjectPath getStorageVolume(CIMOMHandle cimClient, String lunWWN,
	                                      boolean wwn) throws StorageException
	{
		CIMObjectPath copStorVol = null;
		String name = null;
		CIMInstance cimi = null;

		String[] propList = new String[]
		{
			"DeviceID", "ElementName", "Name"
		};

		// create CIMTraversal inside every method, not initialize in constructor
		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

		// The table is only consulted for WWN lookups, and only once it holds entries;
		// element-name lookups always enumerate the array.
		if (wwn && diskVols.size() > 0)
		{
			// Volume is locally "cached"
			copStorVol = diskVols.get(lunWWN);
			if (copStorVol != null)
			{
				// This method assumes that the "cache" can be mis-aligned with the actual state of array volumes.
				// If the cached path does not get CIM data, then we will update the cached hashtable.
				try
				{
					// A cached path is checked against the array before it is returned, because
					// the table can lag behind volumes created or deleted on the array. The match
					// ignores case because getLDisks stores uppercase keys.
					name = ct.getPropertyValueNoError(copStorVol, "Name");
					if ( (name != null) && (name.equalsIgnoreCase(lunWWN)))
						return copStorVol;
				}
				catch (Exception e)
				{
					logger.exception(e);
				}
				// Reached when the cached path reads back a different name, no name, or throws.
				// The entry is dropped and the full enumeration below runs.
				diskVols.remove(lunWWN);
				// fall through for iteration;
			}
		}

		logger.finest("volume not in cache");

		// Volume not "cached"
		Enumeration eStorVol = ct.getEnumerationList(copArray,
		    "CIM_SystemDevice", "CIM_StorageVolume");

		// A null enumeration means the array exposes no volumes.
		if (eStorVol == null)
			return null;
		// iterate through properties looking for lun; either WWN or ElementName check
		while ( (eStorVol != null) && (eStorVol.hasMoreElements()))
		{
			copStorVol = (CIMObjectPath) eStorVol.nextElement();
			try
			{
				cimi = cimClient.getInstance(copStorVol, false, false, false,
				    propList);
			}
			catch (CIMException ce)
			{
			}
			// enumeration entry may be null
			if (copStorVol == null)
				continue;
				
			if (wwn)
			{
				name = ct.getPropertyValueNoError(cimi, "Name");
				if ( (name != null) && (name.equalsIgnoreCase(lunWWN)))
				{
					// The entry is stored under the Name exactly as the array reports it, not
					// under the caller's lunWWN.
					diskVols.put(name, copStorVol);
					return copStorVol;
				}
			}
			else
			{
				// In element-name mode any ElementName containing lunWWN as a substring matches,
				// so the first such volume is returned and it is not added to the table.
				name = ct.getPropertyValueNoError(cimi, "ElementName");
				if ( (name != null) && (name.indexOf(lunWWN) > -1))
					// possible match; may be more than one
					return copStorVol;
			}
		} // end while

		// Null means no volume matched in either mode.
		return null;
	}

	/*
     * Retrieves the standard volume information that is required for
     * other module functionality - softlinks or HW calls.
     * Basic information is stored as a comma separated string of the
     * LDisk properties below. If not found, acceptable default values are
     * inserted.
     * 
     * ElementName LDisk is assigned within SSI. For VP back end array, 
     * this is the user friendly name.
     * Name LDisk name for VP, or device ID for other arrays
     * ElementName,Name,N/A,N/A,Size in MB,RaidLevel,StoragePool,PreferredPath
     * If storPoolOnly is set, only StoragePool,Name is returned.
     * 
     * @param cimClient The CIMOMHandle to use.
     * @param copStorVol CIMObjectPath of volume to find information for
     * @param storPoolOnly Whether to only retrieve the storage pool and name
     * 
     * @return a comma separated String describing the volume, or null
     * @throws StorageException on error
     */
	private String getStorVolInfo(CIMOMHandle cimClient,
	                              CIMObjectPath copStorVol, boolean storPoolOnly)
	        throws StorageException
	{

		String raidLevel = null;
		String[] propList1 = new String[]
		{
			"Name", "ElementName", "InstanceID"
		};

		String[] propList2 = new String[]
		{
			"ElementName", "Name", "InstanceID", "BlockSize",
	                "NumberOfBlocks", "PreferredPath"
		};
		String[] sMsg = new String[1];
		String storagePool = null;

		CIMObjectPath pool = null;

		// create CIMTraversal inside every method, not initialize in constructor
		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

		String[] propList = propList2;
		// Pool-only mode reads fewer properties. propList1 is also reused for the pool instance.
		if (storPoolOnly)
			propList = propList1;

		CIMInstance cimInst = null;
		try
		{
			cimInst = cimClient.getInstance(copStorVol, false, false, false,
			    propList);
		}
		catch (CIMException ce)
		{
			logger.exception(ce);
			sMsg[0] = "getStorVolInfo";
			throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "="
		            + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
		}

		if (cimInst == null)
		{
			logger.error("Cannot get information for volume");
			return null;
		}

		String elementName = ct.getPropertyValue(cimInst, "ElementName");
		if (elementName == null)
		{
			sMsg[0] = "ElementName";
			logger.error("Could not get value for CIMProperty ElementName");
			throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "="
		            + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE, sMsg));
		}

		String lunWWN = ct.getPropertyValue(cimInst, "Name");
		if (lunWWN == null)
		{
			sMsg[0] = "Name";
			logger.error("Could not get value for CIMProperty Name");
			throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "="
		            + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE, sMsg));
		}

		// Only the first pool is used
		try
		{
			Enumeration eStorPool = ct.getEnumerationList(copStorVol,
			    "CIM_AllocatedFromStoragePool", "CIM_StoragePool");

			// Only the first associated pool is read. When the volume has no pool, storagePool
			// stays null in the result.
			if ( (eStorPool != null) && (eStorPool.hasMoreElements()))
			{
				pool = (CIMObjectPath) eStorPool.nextElement();
				CIMInstance sPoolInst = cimClient.getInstance(pool, false,
				    false, false, propList1);
				storagePool = ct.getPropertyValue(sPoolInst, "InstanceID");
				if (storagePool == null)
				{
					sMsg[0] = "InstanceID";
					logger.error("Could not get value for CIMProperty StoragePool Instance ID");
					throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "="
				            + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE, sMsg));
				}
			}
		}
		catch (CIMException ce)
		{
			logger.exception(ce);
			sMsg[0] = "getStorVolInfo";
			throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "="
		            + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
		}

		// The pool-only format is StoragePool,Name, which is not the field order of the full
		// format.
		if (storPoolOnly)
			return storagePool + "," + lunWWN;

		String bSize = ct.getPropertyValue(cimInst, "BlockSize");
		if (bSize == null)
		{
			sMsg[0] = "BlockSize";
			logger.error("Could not get value for CIMProperty BlockSize");
			throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "="
		            + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE, sMsg));
		}
		// BlockSize and NumberOfBlocks must parse as longs; a non-numeric value throws
		// NumberFormatException to the caller.
		long blockSize = Long.parseLong(bSize);

		String nBlocks = ct.getPropertyValue(cimInst, "NumberOfBlocks");
		if (nBlocks == null)
		{
			sMsg[0] = "NumberOfBlocks";
			logger.error("Could not get value for CIMProperty NumberOfBlocks");
			throw new StorageException(StorageExitCodes.CIMPROP_VALUE + "="
		            + SSUtil.getMessage(StorageExitCodes.CIMPROP_VALUE, sMsg));
		}
		long numBlocks = Long.parseLong(nBlocks);

		String preferredPath = null;

		preferredPath = ct.getPropertyValue(cimInst, "PreferredPath");
		// PreferredPath is the only optional property and defaults to N/A. ElementName, Name,
		// BlockSize and NumberOfBlocks throw when absent.
		if (preferredPath == null)
			preferredPath = "N/A";

		// This is null when either redundancy property is missing.
		raidLevel = findRaidLevel(cimClient, copStorVol);
		// Size in MB with integer division, for example BlockSize 512 and NumberOfBlocks 2097152
		// give 1073741824 bytes, which is 1024. Anything under 1 MB reports 0.
		return elementName + "," + lunWWN + "," + "N/A" + "," + "N/A" + ","
		        + ( (blockSize * numBlocks) / BYTES_PER_MB) + "," + raidLevel
		        + "," + storagePool + "," + preferredPath;
	}

	/**
     * Gets a list of all volumes in the given array.
     * 
     * @param cimClient
     *            handle to the array
     * @param freeOnly
     *            Whether to only retrieve LUNs not presented to any host
     * @return Array of Strings containing the ldisks present in the array.
     * @throws StorageException
     *             on error.
     */
	public String[] getLDisks(CIMOMHandle cimClient, boolean freeOnly)
	        throws StorageException
	{

		String[] propList = new String[]
		{
			"ElementName", "Name"
		};

		CIMInstance cimi = null;
		CIMProperty cimProp = null;
		Vector<String> ldiskNames = new Vector<String>();
		String name = null;

		// create CIMTraversal inside every method, not initialize in constructor
		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

		// Collect and build the disk volumes for the current array
		diskVols.clear(); // clear before repopulating

		// The table was cleared just above. On a CIMException it keeps only the volumes read
		// before the failure.
		try
		{
			Enumeration eStorVol = ct.getEnumerationList(copArray,
			    "CIM_SystemDevice", "CIM_StorageVolume");
			if (eStorVol == null)
			{
				logger.finest("No volumes in array");
				return null;
			}

			while ( (eStorVol != null) && (eStorVol.hasMoreElements()))
			{
				CIMObjectPath copStorVol = (CIMObjectPath) eStorVol
				        .nextElement();
				cimi = cimClient.getInstance(copStorVol, false, false, false,
				    propList);

				// Filter out all volumes that are already used
				if (freeOnly)
				{
					// A volume with any CIM_ProtocolControllerForUnit reference is presented to a
					// host and is skipped. It is also left out of the table, so after a freeOnly
					// call the table holds only free volumes.
					Enumeration ePCFU = cimClient.referenceNames(copStorVol,
					    "CIM_ProtocolControllerForUnit", null);
					if ( (ePCFU != null) && (ePCFU.hasMoreElements()))
						continue; // deviceID is being used, filter
				}

				cimProp = cimi.getProperty("Name");
				name = (String) cimProp.getValue().getValue();
				// Keys are uppercased, and getLunWWN uppercases its result, so both agree on the
				// key form.
				name = name.toUpperCase(); // convention
				diskVols.put(name, copStorVol);
				ldiskNames.addElement(name);
			}
		}
		catch (CIMException ce)
		{
			logger.exception(ce);
			String[] sMsg = new String[]
			{
				"getLDisks"
			};

			throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN + "="
		            + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg));
		}

		int len = ldiskNames.size();
		// An array with no volumes, or no free ones, yields null rather than an empty array.
		if (ldiskNames.isEmpty() || (len == 0))
		{
			logger.error("No volumes for array: {0}", SSUtil.doStringParm(
			    arrayID));
			return null;
		}
		String[] temp = new String[len];
		temp = ldiskNames.toArray(temp);
		return temp;
	}

	/*
     * Retrieves the standard volume information for one volume that is
     * required for other module functionality - softlinks or HW calls.
     * The information is stored as a comma separated String as built by
     * getStorVolInfo. If not found, acceptable default values are inserted.
     * 
     * @param cimClient
     *            The handle to the array
     * @param lunWWN
     *            The LUN's WWN.
     * @return A one element array containing the information about the volume.
     * @throws StorageException
     *             on error.
     */
	public String[] getLDiskInfo(CIMOMHandle cimClient, String lunWWN)
	        throws StorageException
	{
		String[] sMsg = new String[1];

		// Find the desired volume CIMOP
		CIMObjectPath coVol = getStorageVolume(cimClient, lunWWN, true);
		if (coVol == null)
		{
			sMsg[0] = lunWWN;
			logger.error("{0} does not exist in array",
			    SSUtil.doStringParm(lunWWN));
			// This is unchecked and is not a StorageException, so callers catching only
			// StorageException will not see it.
			throw new IllegalArgumentException(StorageExitCodes.NO_VOLUME_IN_ARRAY + "="
		            + SSUtil.getMessage(StorageExitCodes.NO_VOLUME_IN_ARRAY, sMsg));
		}

		// The single element is null when the volume instance cannot be read.
		return new String[]
		            { getStorVolInfo(cimClient, coVol, false) };
	}

	/*
     * Retrieves the standard volume information for all volumes of the array
     * that is required for other module functionality - softlinks or HW calls.
     * Each entry is a comma separated String as built by getStorVolInfo.
     * If not found, acceptable default values are inserted.
     * 
     * @param cimClient
     *            The handle of the array to query
     * @param storPoolOnly
     *            Whether to only retrieve the storage pool and name.
     * @return An array containing the information about all the volumes in the
     *         array.
     * @throws StorageException
     *             on error.
     */
	public String[] getAllLDiskInfo(CIMOMHandle cimClient, boolean storPoolOnly)
	        throws StorageException
	{
		Enumeration eVols = null;
		CIMObjectPath path = null;

		Vector<String> v = new Vector<String>();

		logger.enter("getAllDiskInfo");

		// create CIMTraversal inside every method, not initialize in constructor
		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

		eVols = ct.getEnumerationList(copArray,
	        "CIM_SystemDevice", "CIM_StorageVolume");
		while ( (eVols != null) && (eVols.hasMoreElements()))
		{
			path = (CIMObjectPath) eVols.nextElement();
			// Elements can be null when getStorVolInfo cannot read a volume. A StorageException
			// for any one volume aborts the whole listing.
			v.add(getStorVolInfo(cimClient, path, storPoolOnly));
		}

		if (v.isEmpty())
		{
			logger.warning("No volumes for array: {0}", SSUtil.doStringParm(
			    arrayID));
			return null;
		}
		else
		{
			// Convert from collection back to simple array
			int len = v.size();
			String[] temp = new String[len];
			temp = v.toArray(temp);
			return temp;
		}
	}

	/**
     * Returns the WWN of the logical disk volume represented by the given
     * CIMObjectPath.
     * 
     * @param cimClient
     *            The CIMOMHandle to use.
     * @param path
     *            the CIMObjectPath of the desired volume.
     * @return the Name property of the CIM volume object.
     */
	public String getLunWWN(CIMOMHandle cimClient, CIMObjectPath path)
	{

		String lunWWN = null;
		String[] propList = new String[]
		{
			"Name"
		};

		boolean bLocalOnly = false;
		boolean bIncludeQualifiers = false;
		boolean bIncludeClassOrigin = false;

		CIMObjectPath temp = null;

		// First, look in the table
		if (diskVols.containsValue(path))
		{
			Enumeration<String> keys = diskVols.keys();
			while ( (keys != null) && (keys.hasMoreElements()))
			{
				lunWWN = keys.nextElement();
				temp = diskVols.get(lunWWN);
				if (temp.equals(path))
					// found match
					return lunWWN;
			}
		}

		// If we get here, the path has not yet been stored.
		try
		{
			// A WWN read here is returned but not stored in the table.
			CIMInstance cimInst = cimClient.getInstance(path, bLocalOnly,
			    bIncludeQualifiers, bIncludeClassOrigin, propList);

			CIMValue cimVal = cimInst.getProperty("Name").getValue();
			lunWWN = ( (String) cimVal.getValue());
			if (lunWWN == null)
				return null;

			lunWWN = lunWWN.toUpperCase();
			return lunWWN;
		}
		catch (CIMException ce)
		{
			logger.exception(ce);
			logger.error("Problem getting lun WWN");
			return null;
		}
	}

	/**
     * Returns String for raid type
     * @param cimClient
     *            The CIMOMHandle to use.
     * @param copStorVol
     *            The storVolume instance object path.
     * @return String of raid type
     */
	public String findRaidLevel(CIMOMHandle cimClient,
	                            CIMObjectPath copStorVol)
	{

		String drGoal = null, pkgGoal = null;

		// create CIMTraversal inside every method, not initialize in constructor
		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

		String[] propList = new String[]
		{
			"DataRedundancy", "PackageRedundancy"
		};

		// Both redundancy properties are read directly from the volume path, and conversion needs
		// both.
		drGoal = ct.getPropertyValue(copStorVol, propList[0]);
		pkgGoal = ct.getPropertyValue(copStorVol, propList[1]);
		
		if ( (drGoal == null) || (pkgGoal == null))
			return null;

		return ct.convertRaid(drGoal, pkgGoal);
	}

	/**
     * Gets enumeration of hash table of lun WWN/CIMObjectPaths. If the table
     * is initially empty, ie., no refresh has been done, the table will be 
     * re-initialized here.
     *
     * @param handle a CIMOMHandle
     * @return An enumeration object.
     * @throws StorageException
     *             on error.
     */
	public Enumeration getEnumVolumes(CIMOMHandle handle)
	        throws StorageException
	{

		Enumeration eVols = null;

		// A non-empty table is returned as is, with no check against the array. It may also hold
		// only free volumes if the last getLDisks call used freeOnly.
		if (!diskVols.isEmpty())
		{
			eVols = diskVols.elements();
			return eVols;
		}

		// re-populate hash table
		getLDisks(handle, false);
		if (!diskVols.isEmpty())
		{
			eVols = diskVols.elements();
			return eVols;
		}

		// Null here means the array reported no volumes, or the refresh found none.
		return null;
	}

	/**
     * Adds volume to the disk volumes table
     * @param key     The key to associate with value
     * @param path    The value to add to the table.
     */
	public void addVolume(String key, CIMObjectPath path)
	{
		// The key is stored as given and is not uppercased, while getStorageVolume looks keys up
		// case-sensitively. Hashtable throws NullPointerException for a null key or path.
		diskVols.put(key, path);
	}

	/**
     * Deletes given volume from the table
     * @param key   The value matching this key will be deleted
     */
	public void deleteVolume(String key)
	{
		// Removing a key that is not present does nothing.
		diskVols.remove(key);
	}

}
