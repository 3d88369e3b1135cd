package com.hp.storageservices;

import static com.hp.storageservices.util.SSUtil.doStringParm;
import static com.hp.storageservices.util.SSUtil.doStringParm2;

import com.hp.mx.soap.v5_1.server.MxpiAttribute;
import com.hp.mx.soap.v5_1.server.MxpiCredential;
import com.hp.mx.soap.v5_1.server.MxpiEZNode;
import com.hp.mx.soap.v5_1.server.MxpiFilter;
import com.hp.mx.soap.v5_1.server.MxpiFilterOperation;
import com.hp.mx.soap.v5_1.server.MxpiFilterOperationEquals;
import com.hp.mx.soap.v5_1.server.MxpiLogonSession;
import com.hp.mx.soap.v5_1.server.MxpiLogonSessionStore;
import com.hp.mx.soap.v5_1.server.MxpiMain;
import com.hp.mx.soap.v5_1.server.MxpiManagementAgent;
import com.hp.mx.soap.v5_1.server.MxpiManagementRoute;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.XERand;
import com.hp.storageservices.array.Array;
import com.hp.storageservices.array.ArrayImpl;
import com.hp.storageservices.array.CIMOMCredentials;
import com.hp.storageservices.array.EVA102;
import com.hp.storageservices.array.EVA11;
import com.hp.storageservices.array.MSA102;
import com.hp.storageservices.array.SMIS11;
import com.hp.storageservices.fabric.Fabric;
import com.hp.storageservices.fabric.FabricServices;
import com.hp.storageservices.fabric.Port;
import com.hp.storageservices.fabric.Switch;
import com.hp.storageservices.fabric.Zone;
import com.hp.storageservices.util.SSUtil;
import com.hp.storageservices.util.StorageServicesReadWriteLockManager;

import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import org.apache.catalina.util.HexUtils;
import org.snia.wbem.cim.CIMObjectPath;

/** 
 * StorageServices SOAP API layer
 */
public class StorageServicesSoapBindingImpl implements StorageServices {
	private static DebugSubsystem logger = 
        new DebugSubsystem(StorageServicesSoapBindingImpl.class);
 	/**
 	 * Shared by every binding instance and keyed by the session ID string. Hashtable accepts
 	 * neither null keys nor null values.
 	 */
 	private static Hashtable sessionHash = new Hashtable();
    /**
     * The timer runs on a daemon thread, so it does not keep the JVM alive.
     */
    private static Timer sessionTimer = new Timer(true);
	private static boolean firstSession = false;
	private static SSUtil ssutil = new SSUtil();
	/**
	 * 600000 ms is ten minutes.
	 */
	private static final long lockTimeOut = 600000;
	/**
	 * A single lock manager serves all instances. It is keyed by array durable name or fabric
	 * unique name, so changes to one array or fabric are serialized while others proceed.
	 */
	private static final StorageServicesReadWriteLockManager lockManager = new StorageServicesReadWriteLockManager();
	
	/**
	 * Creates a session that can be used for subsequent StorageServices API calls.  
	 * Can throw RemoteException if unable to retrieve the MxpiMain class from 
	 * the logon token.
	 * Sessions should be closed with a call to endSession() when no longer needed.
	 * 
	 * @param	logonToken	a valid logon token
	 * @return	a sessionID that can now be passed into subsequent StorageServices API calls
	 * @throws	RemoteException if there is a problem creating the session
	 */
	public synchronized String createSession(String logonToken) throws RemoteException 
	{
		String id = null;
		StorageSession newSession = null;
		MxpiMain mxpiMain=null;
		String eTime=null, iTime=null;
		long endTime=0;
		long idleTime=0;
		long cTime = 0;
		
		logger.enter("in createSession");
		
		// The flag is static, so the sweep is scheduled only once. The first sweep runs with no
		// delay and walks the same static sessionHash shared by every instance.
		if (firstSession == false) // Create thread to look for expired sessions and clean them up periodically
		{
			sessionTimer.schedule(new StorageSessionChecker(sessionHash, logger), 0, 300000); // run every 5 minutes
			firstSession = true;
		}
		
		try 
		{	
			// getMxpiMain throws a RemoteException for an unknown token rather than returning
			// null. An invalid token therefore reaches the catch below and is reported as
			// PROBLEM_CREATING_SESSION.
			mxpiMain = getMxpiMain(logonToken); 
			if (mxpiMain == null)
			{
				logger.error("Invalid logon token, cannot create session");
				return null;
			}
			else 
			{
				id = createSessionID();
				logger.finest("Session ID: {0}",  doStringParm(id));
				
				cTime = System.currentTimeMillis(); 
				newSession = new StorageSession(logonToken, id, cTime);
				
				// end and idle time come from the storage config
				eTime = StorageConfig.getSessionTimeout(); 
				// parseLong throws NumberFormatException for a missing or non-numeric config
				// value. The catch below turns that into a RemoteException, and no session is
				// stored.
				endTime = Long.parseLong(eTime);
				logger.finest("endTime: {0}", doStringParm(eTime));
				newSession.setEndTime(endTime);
				
				iTime = StorageConfig.getIdleTime();
				idleTime = Long.parseLong(iTime);
				logger.finest("idle time: {0}", doStringParm(iTime));
				newSession.setIdleTime(idleTime);

				newSession.setTimeLastTouched(cTime); // start the idle countdown
				// The entry becomes visible only after all its fields are set. Any failure before
				// this line leaves the table unchanged.
				sessionHash.put(id, newSession);
				logger.exit("leaving createSession");
				return id;
			}
		}
		catch (Exception e)
		{
			logger.error("Problem creating session, throwing RemoteException");
			logger.error(e.getMessage());
			throw new RemoteException(StorageExitCodes.PROBLEM_CREATING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_CREATING_SESSION), e);
		}
	}

	/**
	 * Removes a session.
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method that should no longer be used
	 * @return  true on successfully termination of the session or if no session exists for this sessionID.
     *          false if we had a major problem removing the session.
	 */
	public synchronized boolean endSession(String sessionID) 
	{
		StorageSession ss = null;
		boolean flag = false;
		
		if (sessionHash.containsKey(sessionID))
		{
			ss = (StorageSession) sessionHash.get(sessionID);
			if (ss != null)
				ss = null; // kill the storage session for the GC
			
			if (sessionHash.remove(sessionID) == null)
			{
				logger.error("Cannot remove: {0} from session table",  doStringParm(sessionID));
			}
            else
            {
                flag = true;
            } 
		}
		else
		{
			logger.warning("{0} is not a valid session, no session to end",  doStringParm(sessionID));
            flag = true;
		}
		return flag;
	}

	
	
	/**
	 * Discovers attributes about an array.
	 * 
	 * @param sessionID	a sessionID that was returned from a StorageServices.createSession() method that is used to 
	 * 		  look up a StorageSession previous had created.
	 * @param sa	the storage array to query
	 * @param option 	the discovery option
	 * @return  a String array of values based on the discovery option specified
   	 */	
	public String[] discover(String sessionID, StorageArray sa, int option) throws RemoteException 
	{
		// A null sessionID or StorageArray is a caller error and throws IllegalArgumentException.
		// A StorageArray with no durable name, or one that does not match the array kept in the
		// session, yields null instead.
		Array arr = null;
		String dName;
		String[] sMsg = new String[1];
		
		logger.enter("impl::discover");
		if (sessionID == null)
		{
			logger.error("in discover for option {0}, sessionID is null. Throwing IllegalArgumentException",  doStringParm(Integer.toString(option)));
			sMsg[0] = "sessionID";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sa == null)
		{
			logger.error("in discover for option {0}, StorageArray is null. Throwing IllegalArgumentException",  doStringParm(Integer.toString(option)));
			sMsg[0] = "StorageArray";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		
		dName = sa.getDurableName();
		if (dName == null)
		{
			logger.error("Something is wrong, cannot get durablename for array");
			return null;
		}
		
		// initArray resolves the array through the index set by discoverArrays, so discoverArrays
		// must have run in this session first.
		arr = initArray(sessionID, dName, sa.getArrayIndex());
		if (arr == null)
		{
			logger.error("discover failed for {0}",  doStringParm(Integer.toString(option)));
			return null;
		}
		else
		{
            String[] retValue = null;

            try
            {
                // Discovery only reads, so it takes the shared read lock on the durable name.
                // Concurrent discovers on one array run together, while bind, create, delete and
                // unbind wait.
                lockManager.readLock(dName);

				try
				{
                    retValue = arr.discover(option);
				}
				catch (StorageException se)
				{
					throw new RemoteException(se.getMessage(), se);
				}
				catch (Exception e)
				{
					throw new RemoteException(e.getMessage(), e);
				}
            }
			catch (InterruptedException ie)
			{
				// This handler sees only an interruption while waiting for the lock. Anything
				// thrown by the array call, InterruptedException included, has already been
				// wrapped by the inner catch.
				logger.error("In discover, got exception getting read lock on array {0}",  doStringParm(dName));
				logger.exception(ie);
				throw new RemoteException(ie.getMessage(), ie);
			}
            finally
            {
                // This runs on every path, so the lock is released whether the array call returns
                // or throws.
                lockManager.releaseReadLock(dName);
            }
        
            return retValue;
		}
	}

	
	
	/**
	 * Discovers attributes about an array for a given target.
	 * 
	 * @param sessionID	a sessionID that was returned from a StorageServices.createSession() method that is used to 
	 * 		  look up a StorageSession previous had created.
	 * @param sa	the storage array to query
	 * @param target	the target of the discovery
	 * @param option 	the discovery option
	 * @return  a String array of values based on the discovery option specified
   	 */	
	public String[] discover(String sessionID, StorageArray sa, String target, int option) throws RemoteException 
	{
		// Same flow as the option-only discover, with target passed through to the array.
		Array arr = null;
		String dName;
		String[] sMsg = new String[1];
		
		logger.enter("impl::discover");
		if (sessionID == null)
		{
			logger.error("in discover for option {0}, sessionID is null. Throwing IllegalArgumentException",  doStringParm(Integer.toString(option)));
			sMsg[0] = "sessionID";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sa == null)
		{
			logger.error("in discover for option {0}, StorageArray is null. Throwing IllegalArgumentException",  doStringParm(Integer.toString(option)));
			sMsg[0] = "StorageArray";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		
		dName = sa.getDurableName();
		if (dName == null)
		{
			logger.error("Something is wrong, cannot get durablename for array");
			return null;
		}
		
		arr = initArray(sessionID, dName, sa.getArrayIndex());
		if (arr == null)
		{
			logger.error("discover failed");
			return null;
		}
		else
		{
            String[] retValue = null;

            try
            {
                lockManager.readLock(dName);

				try
				{
                    retValue = arr.discover(target, option);
				}
				catch (StorageException se)
				{
					throw new RemoteException(se.getMessage(), se);
				}
				catch (Exception e)
				{
					throw new RemoteException(e.getMessage(), e);
				}
            }
			catch (InterruptedException ie)
			{
				logger.error("In discover, got exception getting read lock on array {0}",  doStringParm(dName));
				logger.exception(ie);
				throw new RemoteException(ie.getMessage(), ie);
			}
            finally
            {
                lockManager.releaseReadLock(dName);
            }
        
            return retValue;
        }
	}

	
	
	/**
	 * Binds a storage volume to a host on the given array.
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	sa	the storage array
	 * @param	inDisk	the storage volume to bind
	 * @param	inPort	the array port
	 * @param	inHostWWN	the host WWN
	 * @param	inHostID	the host identifier
	 * @param	inHostMode	the host mode
	 * @param	inLun	the requested LUN
	 * @param	inMinLunID	the minimum LUN ID
	 * @return  the value returned by the array's bind operation, -1 if the array could not be found
	 */	
    public int bindStorageVolume(String sessionID, StorageArray sa, String inDisk, String inPort, String inHostWWN, String inHostID, int inHostMode, int inLun, int inMinLunID) throws RemoteException 
	{
		// -1 is returned without contacting the array when the durable name is missing or the
		// array cannot be resolved. A null sessionID or StorageArray throws
		// IllegalArgumentException instead.
		Array arr = null;
		String dName;
        int retValue = -1;
		String[] sMsg = new String[1];
		
		logger.enter("impl::bindStorageVolume");
		if (sessionID == null)
		{
			logger.error("in bindStorageVolume, sessionID is null. Throwing IllegalArgumentException");
			sMsg[0] = "sessionID";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sa == null)
		{
			logger.error("in bindStorageVolume, StorageArray is null. Throwing IllegalArgumentException");
			sMsg[0] = "StorageArray";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		
		dName = sa.getDurableName();
		if (dName == null)
		{
			logger.error("Something is wrong, cannot get durablename for array");
			return retValue;
		}
		
		arr = initArray(sessionID, dName, sa.getArrayIndex());
		if (arr == null)
		{
			logger.error("bindStorageVolume failed for {0}",  doStringParm(dName));
			return retValue;
		}
        else
        {
			try
			{
				// Binding changes the array, so it takes the exclusive write lock and waits for
				// all readers and writers on the same durable name.
				lockManager.writeLock(dName);

				try
				{
                    retValue = arr.bindStorageVolume(inDisk, inPort, inHostWWN, inHostID, inHostMode, inLun, inMinLunID);
				}
				catch (StorageException se)
				{
					throw new RemoteException(se.getMessage(), se);
				}
				catch (Exception e) 
				{
					throw new RemoteException(e.getMessage(), e);
				}
			}
            catch (InterruptedException ex)
			{
				logger.error("In bindStorageVolume, got exception getting write lock on array {0}",  doStringParm(dName));
				logger.exception(ex);
				throw new RemoteException(ex.getMessage(), ex);
			}
            finally
			{
				lockManager.releaseWriteLock(dName);
			}
		
			return retValue;
		}
	}


	
	/**
	 * Creates a new storage volume on the given array.
	 * 
	 * @param sessionID	a sessionID that was returned from a StorageServices.createSession() method that is used to 
	 * 		  look up a StorageSession previous had created.
	 * @param	sa	the storage array
	 * @param	diskVolIDs	the disk volume IDs
	 * @param	storagePool	the storage pool in which the volume is created
	 * @param	inSize	size of the volume
	 * @param	raidLevel	the RAID level
	 * @return   the value returned by the array's create operation, null if the array could not be found
   	 */	
 	public String createStorageVolume(String sessionID, StorageArray sa, String[] diskVolIDs, String storagePool, long inSize, String raidLevel) throws RemoteException 
	{
		// Returns null without contacting the array when the durable name is missing or the array
		// cannot be resolved.
		Array arr = null;
		String dName;
		String[] sMsg = new String[1];
		String returnValue = null;
		
		logger.enter("impl::createStorageVolume");
		if (sessionID == null)
		{
			logger.error("in createStorageVolume, sessionID is null. Throwing IllegalArgumentException");
			sMsg[0] = "sessionID";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sa == null)
		{
			sMsg[0] = "StorageArray";
			logger.error("in createStorageVolume, StorageArray is null. Throwing IllegalArgumentException");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		
		dName = sa.getDurableName();
		if (dName == null)
		{
			logger.error("Something is wrong, cannot get durablename for array");
			return returnValue;
		}
		
		arr = initArray(sessionID, dName, sa.getArrayIndex());
		if (arr == null)
		{
			logger.error("createStorageVolume failed for {0}",  doStringParm(dName));
			return returnValue;
		}
        else
        {
			try 
			{
				// Creating a volume changes the array, so it needs the exclusive write lock.
				lockManager.writeLock(dName);
				try
				{
					returnValue = arr.createStorageVolume(diskVolIDs, storagePool, inSize, raidLevel); 
 				}
				catch (StorageException se)
				{
					throw new RemoteException(se.getMessage(), se);
				}
				catch (Exception e) 
				{
					throw new RemoteException(e.getMessage(), e);
				}
			}
            catch (InterruptedException ex)
			{
				logger.error("In createStorageVolume, got exception getting write lock on array {0}",  doStringParm(dName));
				logger.exception(ex);
				throw new RemoteException(ex.getMessage(), ex);
			}
            finally
			{
				lockManager.releaseWriteLock(dName);
			}
		
			return returnValue;
		}
	}


	
	/**
	 * Deletes a storage volume from the given array.
	 *
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method that is used to 
	 * 		  look up a StorageSession previous had created.
	 * @param	sa	the storage array
	 * @param	lunWWN	the WWN for the LUN that will be removed from the array
     * @return  true if the storage volume was deleted, false otherwise
	 */

    public boolean deleteStorageVolume(String sessionID, StorageArray sa, String lunWWN)  throws RemoteException 
	{
		// Returns false without contacting the array when the durable name is missing or the array
		// cannot be resolved.
		Array arr = null;
		String dName;
		String[] sMsg = new String[1];
		boolean returnValue = false;
		
		logger.enter("impl::deleteStorageVolume");
		if (sessionID == null)
		{
			logger.error("in deleteStorageVolume, sessionID is null. Throwing IllegalArgumentException");
			sMsg[0] = "sessionID";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sa == null)
		{
			logger.error("in deleteStorageVolume, StorageArray is null. Throwing IllegalArgumentException");
			sMsg[0] = "StorageArray";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		
		dName = sa.getDurableName();
		if (dName == null)
		{
			logger.error("Something is wrong, cannot get durablename for array");
			return returnValue;
		}
		
		arr = initArray(sessionID, dName, sa.getArrayIndex());
		if (arr == null)
		{
			logger.error("deleteStorageVolume failed for {0}",  doStringParm(dName));
			return false;
		}
        else
        {
			try
			{
				lockManager.writeLock(dName);

				try
				{
					returnValue = arr.deleteStorageVolume(lunWWN);
				}
				catch (StorageException se)
				{
					throw new RemoteException(se.getMessage(), se);
				}
				catch (Exception e) 
				{
					throw new RemoteException(e.getMessage(), e);
				}
			}
            catch (InterruptedException ex)
			{
				logger.error("In deleteStorageVolume, got exception getting write lock on array {0}",  doStringParm(dName));
				logger.exception(ex);
				throw new RemoteException(ex.getMessage(), ex);
			}
            finally
            {
	            lockManager.releaseWriteLock(dName);
            }

            return returnValue;
		}
	}
        
	
	
	/**
	 * Return an array of StorageArrays.
	 *
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method that is used to 
	 * 		  look up a StorageSession previous had created.
     *
	 * @return  the supported storage arrays with their array indices set, or null if none were found
	 */	
	public StorageArray[] discoverArrays(String sessionID) throws RemoteException 
	{
		// Rebuilds the session's array list from scratch. Every storage node is probed for
		// credentials and profiles, and only arrays that set up cleanly are kept. Those are
		// returned indexed from 0 in the order kept.
		ArrayList arrays = null;
		Array tempArray = null;
		ArrayImpl arrayI = null;
		ArrayList al = null;
		CIMObjectPath arrayPath = null;
		boolean badArray = false;
		CIMOMCredentials[] credentials = null;
		String logonToken = null;
		String durableName = null;
		StorageSession ss = null;
		int i = 0, type = -1, len = 0, model = -1;
		StorageArray[] storArray = null;
		ArrayList v = new ArrayList();
		MxpiMain mxpiMain = null;
		boolean SEInstalled		=	false;

		logger.enter("impl::discoverArrays");

		try
		{
			// An unknown session ID returns null. A null one fails inside checkSession, and the
			// catch below turns that into a RemoteException. A valid session with no storage nodes
			// also returns null.
			ss = checkSession(sessionID);
			if (ss == null)
			{
				logger.error("discoverArrays failed");
				return null;
			}
			else
			{
				logonToken = ss.getLogonToken();
				mxpiMain = getMxpiMain(logonToken);
				if (mxpiMain == null)
				{
					throw new RemoteException(StorageExitCodes.BAD_LOGIN + "=" + ssutil.getMessage(StorageExitCodes.BAD_LOGIN));
				}

				logger.finest("in discoverArrays, logonToken: {0}",  doStringParm(logonToken));
				SEInstalled			=	true;
				storArray 			= getArrays(logonToken, mxpiMain);

				if (storArray == null || storArray.length == 0)
				{
					logger.error( "No arrays discovered");
					return null;
				}		
			}	
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
				
		len = storArray.length;

		// The array list is cleared before any array is probed. From here on, the session's old
		// array indices are gone, even if this call ends up returning null.
		ss.clearArrays();

		for (i = 0; i < len; i++)
		{
			durableName = storArray[i].getDurableName();
			logger.finest("working on {0}",  doStringParm(durableName));

			model = storArray[i].getModel();
			
			try 
			{
				// A node without usable credentials is skipped, and discovery moves on to the next
				// node.
				credentials = getDeviceCredentials(logonToken, mxpiMain, durableName, storArray[i].getGUID());
			}
			catch (StorageException se)
			{
				logger.exception(se);
				logger.warning("Ran into StorageException getting credentials for {0}, ignoring array",  doStringParm(durableName));
				continue;
			}
			catch (Exception e)
			{
				logger.exception(e);
				logger.warning("Ran into Exception getting credentials for {0}, ignoring array",  doStringParm(durableName));
				continue;
			}
			

			// This ArrayImpl only probes the profiles. The object kept in the session is the
			// model-specific class built below.
			arrayI = new ArrayImpl(durableName, credentials, logger, null);

			try 
			{
				al = arrayI.getProfiles(model);
			}
			catch (StorageException se)
			{
				logger.exception(se);
				logger.warning("Ran into StorageException getting profiles for {0}, ignoring array",  doStringParm(durableName));
				continue;
			}
			
			if (al == null || al.isEmpty())
			{
				logger.finest("Skipping {0}",  doStringParm(durableName));
				continue;
			}
			else
			{
				arrayPath = (CIMObjectPath)al.get(0);
				// getProfiles returns the CIM object path at index 0 and an Integer type code at
				// index 1, where -1 marks an unsupported array.
				type = ((Integer)al.get(1)).intValue();
				tempArray = null;

				try 
				{
					// model 1: EVA/HSV, model 2: MSA
					switch (type)
					{
						case -1:
							logger.error("Unsupported array: {0}",  doStringParm(durableName));
							badArray = true;
							break;
						// For type 1, the model from filterNodes chooses between EVA102 and
						// MSA102. Types 2 to 4 ignore the model.
						case 1:
							if (model == 1)
							{
								tempArray = new EVA102(durableName, credentials, logger, arrayPath);
								tempArray.setup();
							}
							else if (model == 2)
							{
								tempArray = new MSA102(durableName, credentials, false, logger, arrayPath);
								tempArray.setup();
							}
							break;
						case 2:
							tempArray = new MSA102(durableName, credentials, true, logger, arrayPath);
							tempArray.setup();
							break;
						case 3:
							tempArray = new SMIS11(durableName, credentials, logger, arrayPath);
							tempArray.setup();
							break;
						case 4:
							tempArray = new EVA11(durableName, credentials, logger, arrayPath);
							tempArray.setup();
							break;
						default:
							logger.error("unknown array found...skipping: {0}",  doStringParm(durableName));
							badArray = true;
							break;
					}
				}
				catch (StorageException se)
				{
					logger.exception(se);
					logger.warning("Ran into StorageException for {0}, ignoring array",  doStringParm(durableName));

					badArray = true;
				}
				catch (Exception e)
				{
					logger.exception(e);
					logger.warning("Ran into StorageException for {0}, ignoring array",  doStringParm(durableName));		
					badArray = true;
				}

				if (badArray)
				{
					// badArray is declared outside the loop, so it must be reset here. Otherwise
					// every later array would be skipped as well.
					badArray = false;
					continue;
				}
				
				logger.finest("adding {0} to vector",  doStringParm(tempArray.getName()));
				// v gains an entry exactly when ss.setArray is called, and in the same order. The
				// indices set below rely on this pairing, because initArray passes them to
				// ss.getArray.
				v.add(storArray[i]);
				ss.setArray(tempArray);
			}
		}
		
		if (v.isEmpty())
		{
		  logger.finest("No valid arrays found");
		  
		  return null;
		}
		
		synchronized(sessionHash)
		{
			// ss is the object already stored under this ID, so this changes nothing unless the
			// entry was removed meanwhile, in which case it is restored. The lock taken is the
			// Hashtable's own monitor, not this instance's.
			sessionHash.put(sessionID, ss); // save new data about the arrays in the StorageSession object
		}

		StorageArray[] sa = new StorageArray[v.size()]; 
		sa = (StorageArray[])v.toArray(sa);
		
		len = sa.length;

        // These indices are what initArray uses to find the array in the session. Callers must
        // send these StorageArray objects back with the index unchanged.
        for (i = 0; i < len; i++)
        {
		    sa[i].setArrayIndex(i); // index starts at 0
        }

 	    logger.exit("impl::discoverArrays");
        return sa;
 	}

	
	
	/**
	 * Unbinds a storage volume from a host on the given array.
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method that is used to 
	 * 		  look up a StorageSession previous had created.
	 * @param	sa	the storage array
	 * @param	inDisk	the storage volume that will be unbound from the host
	 * @param	inPort	the array port
	 * @param	inHostWWN	the host WWN
     * @return  true if successfully unbound, false otherwise
   	 */
	public boolean unbindStorageVolume(String sessionID, StorageArray sa, String inDisk, String inPort, String inHostWWN) throws RemoteException 
	{
		// Returns false without contacting the array when the durable name is missing or the array
		// cannot be resolved. The write lock below serializes this with other changes to the same
		// array.
		Array arr = null;
		String dName;
 		boolean returnValue = false;
		String[] sMsg = new String[1];
		
		logger.enter("impl::unbindStorageVolume");
		if (sessionID == null)
		{
			logger.error("in unbindStorageVolume, sessionID is null. Throwing IllegalArgumentException");
			sMsg[0] = "sessionID";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sa == null)
		{
			logger.error("in unbindStorageVolume, StorageArray is null. Throwing IllegalArgumentException");
			sMsg[0] = "StorageArray";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		
		dName = sa.getDurableName();
		if (dName == null)
		{
			logger.error("Something is wrong, cannot get durablename for array");
			return returnValue;
		}
		
		arr = initArray(sessionID, dName, sa.getArrayIndex());
		if (arr == null)
		{
			logger.error("unbindStorageVolume failed for {0}",  doStringParm(dName));
			return returnValue;
		}
        else
		{
			try 
			{
				lockManager.writeLock(dName);

				try
				{
					returnValue = arr.unbindStorageVolume(inDisk, inPort, inHostWWN);
				}
				catch (StorageException se)
				{
					throw new RemoteException(se.getMessage(), se);
				}
				catch (Exception e)
				{
					throw new RemoteException(e.getMessage(), e);
				}
			}
            catch (InterruptedException ie)
			{
				logger.error("In unbindStorageVolume, got exception getting write lock on array {0}",  doStringParm(dName));
				logger.exception(ie);
				throw new RemoteException(ie.getMessage(), ie);
			}
            finally
            {
	            lockManager.releaseWriteLock(dName);
            }
	
			return returnValue;
		}
	}

	
	
	/**
	 * Tests whether a particular disk is currently bound to a host
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method that is used to 
	 * 		  look up a StorageSession previous had created.
	 * @param	sa	the storage array
	 * @param	inDisk	the storage volume to check
	 * @param	inPort	the array port
	 * @param	inHostWWN	the host WWN
	 * @return  the value returned by the array's isBound operation, -1 if the array could not be found
   	 */
	public int isBound(String sessionID, StorageArray sa, String inDisk, String inPort, String inHostWWN) throws RemoteException 
	{
		// inDisk is checked before sessionID, so a call with both null reports the disk. inPort is
		// not checked and goes to the array as given.
		Array arr = null;
 		String dName;
		String[] sMsg = new String[1];
		int returnValue = -1;
		
		logger.enter("impl::isBound");
		if (inDisk == null)
		{
			logger.error("Need to pass a non null volume into isBound(). Throwing IllegalArgumentException");
			sMsg[0] = "disk";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sessionID == null)
		{
			logger.error("in isBound, sessionID is null. Throwing IllegalArgumentException");
			sMsg[0] = "sessionID";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (sa == null)
		{
			logger.error("in isBound, StorageArray is null. Throwing IllegalArgumentException");
			sMsg[0] = "StorageArray";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		if (inHostWWN == null)
		{
			logger.error("in isBound, hostWWN is null. Throwing IllegalArgumentException");
			sMsg[0] = "hostWWN";
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, sMsg));
		}
		
		dName = sa.getDurableName();
		if (dName == null)
		{
			logger.error("Something is wrong, cannot get durablename for array");
			return returnValue;
		}
		
		arr = initArray(sessionID, dName, sa.getArrayIndex());
		if (arr == null)
		{
			logger.error("isBound failed for {0}",  doStringParm(dName));
			return returnValue;
		}
        else
        {	
			try
			{
 				// Reading binding state needs only the shared read lock.
 				lockManager.readLock(dName);
				
				try
				{
					returnValue = arr.isBound(inDisk, inPort, inHostWWN);
				}
				catch (StorageException se)
				{
					throw new RemoteException(se.getMessage(), se);
				}
				catch (Exception e)
				{
					throw new RemoteException(e.getMessage(), e);
				}
			}
            catch (InterruptedException ie)
			{
				logger.error("In isBound, got exception getting read lock on array {0}",  doStringParm(dName));
				logger.exception(ie);
				throw new RemoteException(ie.getMessage(), ie);
			}
            finally
            {
	            lockManager.releaseReadLock(dName);
            }
		
			return returnValue;
		}
	}

	
	// -------- SwitchServices -----------------------
	
	/**
	 * Discover all the fabrics and their switches
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @return The storage fabrics and their switches
	 */	
	public StorageFabric[] discoverFabrics(String sessionID) throws RemoteException, IllegalArgumentException
	{
		// A null sessionID throws IllegalArgumentException. An unknown or expired one throws
		// RemoteException with PROBLEM_GETTING_SESSION. A successful call replaces the session's
		// whole fabric map.
		if (sessionID == null)
		{
			logger.error("in discoverFabrics, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in discoverFabrics, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		String logonToken = ss.getLogonToken();
		if (logonToken == null)
		{
			logger.error("in discoverFabrics, logonToken is null");
			throw new RemoteException(StorageExitCodes.NULL_LOGON_TOKEN + "=" + ssutil.getMessage(StorageExitCodes.NULL_LOGON_TOKEN));
		}

		MxpiMain mxpiMain = null;
		try 
		{
			mxpiMain = getMxpiMain(logonToken);
		}
		catch (Exception e)
		{
			logger.error("in discoverFabrics, got exception getting MpxiMain");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		return getStorageFabrics(logonToken, mxpiMain, ss);		
	}

    public StorageFabric discoverFabric(String sessionID, String fabricId) throws RemoteException, IllegalArgumentException
    {
        // Refreshes only the named fabric in the session's map and leaves the others as they are.
        if (sessionID == null)
        {
			logger.error("in discoverFabric, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
        }

        if (fabricId == null)
        {
			logger.error("in discoverFabric, fabricId is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"fabricId"}));
        }

        StorageSession ss = checkSession(sessionID);

        if (ss == null)
        {
			logger.error("in discoverFabric, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
        }

        String logonToken = ss.getLogonToken();

        if (logonToken == null)
        {
			logger.error("in discoverFabric, logonToken is null");
			throw new RemoteException(StorageExitCodes.NULL_LOGON_TOKEN + "=" + ssutil.getMessage(StorageExitCodes.NULL_LOGON_TOKEN));
        }

        MxpiMain mxpiMain = null;

        try 
        {
            mxpiMain = getMxpiMain(logonToken);
        }
        catch (Exception e)
        {
			logger.error("in discoverFabric, got exception getting MpxiMain");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
        }

        return getStorageFabric(logonToken, mxpiMain, ss, fabricId);   
    }


	/**
	 * Discover all the switches of a fabric
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @return The storage switches of a fabric, or null if it doesn't exist
	 */	
	public StorageSwitch[] getSwitches(String sessionID, StorageFabric storageFabric) throws RemoteException, IllegalArgumentException
	{
		// Reads the fabrics cached in the session. If the map is still empty, getBaseFabric
		// rediscovers the requested fabric on demand.
		if (sessionID == null)
		{
			logger.error("in getSwitches, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in getSwitches, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
	
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in getSwitches, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		return getStorageSwitches(ss, storageFabric);
	}


    public StorageZone[] getZones(String sessionID, StorageFabric storageFabric, boolean active) throws RemoteException, IllegalArgumentException
    {
        if (sessionID == null)
        {
			logger.error("in getZones, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
        }

        if (storageFabric == null)
        {
			logger.error("in getZones, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
        }

        StorageSession ss = checkSession(sessionID);

        if (ss == null)
        {
			logger.error("in getZones, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
        }

        return getStorageZones(ss, storageFabric);
    }


	/**
	 * Discover all the member ports of a zone
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @param	storageZone
	 * @return The storage ports of a zone, or null if they don't exist
	 */	
	public StoragePort[] getZoneMembers(String sessionID, StorageFabric storageFabric, StorageZone storageZone) throws RemoteException, IllegalArgumentException
	{
		if (sessionID == null)
		{
			logger.error("in getZoneMembers, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in getZoneMembers, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
        if (storageZone == null)
		{
			logger.error("in getZoneMembers, storageZone is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageZone"}));
		}
	
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in getZoneMembers, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		return getStorageZoneMembers(ss, storageFabric, storageZone);
	}


	
	/**
	 * Discover the ports of a switch of a fabric, or return null if they don't exist
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @param	storageSwitch
	 * @return The storage ports of a switch from a fabric
	 */	
	public StoragePort[] getPorts(String sessionID, StorageFabric storageFabric, StorageSwitch storageSwitch) throws RemoteException, IllegalArgumentException
	{
		if (sessionID == null)
		{
			logger.error("in getPorts, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in getPorts, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
        if (storageSwitch == null)
		{
			logger.error("in getPorts, storageSwitch is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageSwitch"}));
		}
	
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in getPorts, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		return getStoragePorts(ss, storageFabric, storageSwitch);
	}


	
	/**
	 * Discover the neighborPorts of a switch from a fabric
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @param	storageSwitch
	 * @param	storagePort
	 * @return The storage switch neighborPorts from a fabric, or null if they don't exist
	 */	
	public StoragePort[] getNeighborPorts(String sessionID, StorageFabric storageFabric, StorageSwitch storageSwitch, StoragePort storagePort) throws RemoteException, IllegalArgumentException
	{
		if (sessionID == null)
		{
			logger.error("in getNeighborPorts, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in getNeighborPorts, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
        if (storageSwitch == null)
		{
			logger.error("in getNeighborPorts, storageSwitch is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageSwitch"}));
		}
        if (storagePort == null)
		{
			logger.error("in getNeighborPorts, storagePort is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storagePort"}));
		}
	
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in getNeighborPorts, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		return getNeighborStoragePorts(ss, storageFabric, storageSwitch, storagePort);
	}


	/**
	 * Create switch zone
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @param	zoneName
	 * @param	memberIds
	 * @param	memberTypes
	 * @return The created switch zone, or null if it wasn't created
	 */	
	public StorageZone createZone(String sessionID, StorageFabric storageFabric, String zoneName, String[] memberIds, String[] memberTypes) throws RemoteException, IllegalArgumentException
	{
		if (sessionID == null)
		{
			logger.error("in createZone, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in createZone, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
		if (zoneName == null)
		{
			logger.error("in createZone, zoneName is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"zoneName"}));
		}
		// memberIds must be non-null but may be empty here, unlike addZoneMembers and
		// removeZoneMembers, which reject an empty list.
		if (memberIds == null)
		{
			logger.error("in createZone, memberIds is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"memberIds"}));
		}
		
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in createZone, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		return createStorageZone(ss, storageFabric, zoneName, memberIds);
	}


	/**
	 * Deletes a switch zone from a fabric
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @param	storageZone The zone to delete
	 * @throws	RemoteException
	 * @throws	IllegalArgumentException
	 */	
	public void deleteZone(String sessionID, StorageFabric storageFabric, StorageZone storageZone) throws RemoteException, IllegalArgumentException
	{
		if (sessionID == null)
		{
			logger.error("in deleteZone, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in deleteZone, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
		if (storageZone == null)
		{
			logger.error("in deleteZone, storageZone is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageZone"}));
		}
		
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in deleteZone, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		deleteStorageZone(ss, storageFabric, storageZone);
	}
	
	
	/**
	 * Add member ports to a zone
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @param	storageZone
	 * @param	memberIds to add to the zone
	 * @param	memberTypes	parallel array to memberIds
	 * @throws	RemoteException if the member could not be added
	 * @throws	IllegalArgumentException if no member id was specified
	 */	
	public void addZoneMembers(String sessionID, StorageFabric storageFabric, StorageZone storageZone, String[] memberIds, String[] memberTypes) throws RemoteException, IllegalArgumentException
	{
		if (sessionID == null)
		{
			logger.error("in addZoneMembers, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in addZoneMembers, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
		if (storageZone == null)
		{
			logger.error("in addZoneMembers, storageZone is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageZone"}));
		}
		// An empty list is rejected with the same NULL_ARGUMENT code as null.
		if (memberIds == null || memberIds.length < 1)
		{
			logger.error("in addZoneMembers, memberIds is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"memberIds"}));
		}
		
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in addZoneMembers, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		addStorageZoneMembers(ss, storageFabric, storageZone, memberIds);
	}


	
	/**
	 * Removes member ports from a switch zone
	 * 
	 * @param	sessionID	a sessionID that was returned from a StorageServices.createSession() method
	 * @param	storageFabric
	 * @param	storageZone
	 * @param	memberIds to remove from the zone (can be multiple memberIds)
	 * @throws	RemoteException if the member could not be removed
	 * @throws	IllegalArgumentException if no member id was specified
	 */	
	public void removeZoneMembers(String sessionID, StorageFabric storageFabric, StorageZone storageZone, String[] memberIds) throws RemoteException, IllegalArgumentException
	{
		if (sessionID == null)
		{
			logger.error("in removeZoneMembers, sessionID is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"sessionID"}));
		}
		if (storageFabric == null)
		{
			logger.error("in removeZoneMembers, storageFabric is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageFabric"}));
		}
		if (storageZone == null)
		{
			logger.error("in removeZoneMembers, storageZone is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"storageZone"}));
		}
		
		if (memberIds == null || memberIds.length < 1)
		{
			logger.error("in removeZoneMembers, memberIds is null");
			throw new IllegalArgumentException(StorageExitCodes.NULL_ARGUMENT + "=" + ssutil.getMessage(StorageExitCodes.NULL_ARGUMENT, new String[] {"memberIds"}));
		}
		
		StorageSession ss = checkSession(sessionID);
		if (ss == null)
		{
			logger.error("in addZoneMembers, StorageSession is null");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}
		
		removeStorageZoneMembers(ss, storageFabric, storageZone, memberIds);
	}
	
	
	/**
	 * Get the array kept in the session at the given index.
	 * 
	 * @param sessionID
	 * @param durableName
	 * @param index
	 * @return the Array (an instance for a particular array)
	 */	
	private Array initArray (String sessionID, String durableName, int index)
	{
		// Resolves the session's array by index and accepts it only if its name equals the durable
		// name, ignoring case. A StorageArray kept from an earlier discoverArrays call is
		// therefore rejected once the list has changed underneath it. Any miss returns null, which
		// callers turn into their own failure value. The lookup also touches the session through
		// checkSession.
		StorageSession ss = null;
		Array arr = null;

		logger.enter("impl::initArray");
		logger.finest("looking for {0} at {1}",  doStringParm2(durableName, Integer.toString(index)));

        ss = checkSession(sessionID);

		if (ss == null)
		{
			return null;
		}
        else
        {
	        arr = ss.getArray(index);

	        if (arr == null)
	        {
		        logger.error("No array found for {0}. Invalid StorageArray object passed in", doStringParm(durableName));
		        return null;
	        }
            else if (!arr.getName().equalsIgnoreCase(durableName)) // this should never happen but let's be safe
	        {
		        logger.error("Corrupt StorageArray parameter passed in. Expected {0}, found: {1}", doStringParm2(durableName, arr.getName()));
		        return null;
	        }
            else
	        {
		        return arr;
			}
        }
	}


	/**
	 * Returns 16 random bytes as hex, two digits per byte, giving a 32-character session ID.
	 */
	private String createSessionID() 
	{
		SecureRandom random = XERand.newRNG(false);
		byte[] b = new byte[16];
		random.nextBytes(b);
		return HexUtils.convert(b);
	}


	/**
	 * The logon session store is used only to validate the token. The MxpiMain returned is a fresh
	 * object, and the token is passed again on every later MxpiMain call. An unknown token throws
	 * rather than returning null.
	 */
	private MxpiMain getMxpiMain(String logonToken) throws RemoteException 
	{
		MxpiMain mxpiMain = new MxpiMain();
		MxpiLogonSession logonSession = MxpiLogonSessionStore.getStore().getLogonSession(logonToken);

        if (logonSession != null)
		{
			logonSession.setSSLMutualAuthenticationRequired(false); // pass in param equal to true if we want to require client certs
			return mxpiMain;
		}
		else
		{
			logger.error("in getMxpiMain, could not get logonSession from MxpiLogonSessionStore");
			throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
		}		
	}

	
	/**
	 * Performs the same check as getMxpiMain, but also extends the logon session's expiration
	 * time.
	 */
	private boolean verifyLogonToken(String logonToken) throws RemoteException 
	{
        MxpiLogonSession logonSession = MxpiLogonSessionStore.getStore().getLogonSession(logonToken);

        if (logonSession != null)
        {
			logonSession.setSSLMutualAuthenticationRequired(false); // pass in param equal to true if we want to require client certs
            logonSession.extendExpirationTime();
            return true;
        }
        else
        {
            logger.error("in verifyLogonToken, could not get logonSession from MxpiLogonSessionStore");
            throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
        }		
 	}


	/**
	 * Builds one CIMOMCredentials per management route of the node. Namespace and agent GUID come
	 * from the route. Host, protocol, port and interop namespace come from the agent, and login
	 * and password from the agent's credential. Attribute names are matched ignoring case, and
	 * unknown names are ignored.
	 */
	private CIMOMCredentials[] getDeviceCredentials(String logonToken, MxpiMain mxpiMain, String durableName, String GUID) throws Exception 
	{
		CIMOMCredentials[] credentials;
		MxpiAttribute[] attrib = null;
		MxpiManagementRoute[] mmr = null;
		MxpiCredential credential = null;
		MxpiManagementAgent mao = null;
		String maGUID = null; 
		String name = null, value = null;
		int i = 0, x = 0, len = 0;

		if (mxpiMain == null)
		{
			logger.error("mxpiMain is null!");
			return null; // shouldn't happen
		}
		
		mmr = mxpiMain.getManagementRoutesForNode(logonToken, GUID);
		// A node with no routes has no credentials. Callers treat null as a reason to skip the
		// device.
		if (mmr == null || mmr.length == 0) 
		{
			logger.error( "Error: No credential data for {0}",  doStringParm(durableName));
			return null;
		}

		len = mmr.length;
		credentials = new CIMOMCredentials[len];

		for (i = 0; i < len; i++)
		{
			credentials[i] = new CIMOMCredentials(); 
			attrib = mmr[i].getAttributes(); 
			if (attrib == null)
			{
				logger.error("no attributes found");
				// A route without attributes discards the whole result, including routes already
				// filled in.
				return null;
			}

			for (x = 0; x < attrib.length; x++)
			{
				name = attrib[x].getName();
				value = attrib[x].getValue();

				if (name.equalsIgnoreCase("Namespace"))
				{
					credentials[i].setNamespace(value); // pull from mmr
				}
				else if (name.equalsIgnoreCase("ManagementAgentGUID"))
				{
					maGUID = value;
					credentials[i].setMaoGuid(value);
				}
			}

			mao = mxpiMain.getManagementAgent(logonToken, maGUID);
			attrib = mao.getAttributes(); 
			for (x = 0; x < attrib.length; x++)
			{
				// Agent attribute names and values are trimmed, while route attributes are used as
				// given.
				name = attrib[x].getName().trim();
				value = attrib[x].getValue().trim();

				if (name.equalsIgnoreCase("IPAddress"))
				{
					credentials[i].setHost(value); // pull from mao
				}
				else if (name.equalsIgnoreCase("Protocol"))
				{
					credentials[i].setProtocol(value);
				}
				else if (name.equalsIgnoreCase("PortNumber"))
				{
					credentials[i].setPortnumber(value);
				}
				else if (name.equalsIgnoreCase("InteropNameSpace"))
				{
					credentials[i].setInteropNameSpace(value);
				}
			}

			credential = mao.getCredential();
			credentials[i].setLogin(credential.getUsername()); 
			credentials[i].setPassword(credential.getPassword());
		}

		return credentials;
	}


	/**
	 * Gets and returns all elements matching the device type provided.
	 * 
	 * @param	mxpiMain
	 * @param	devType	specifies which type of device to return: 1 switches and arrays, 2 arrays, 3 switches
	 * @return  all of the elements matching this device type
	 */
	private MxpiEZNode[] getEZNodes(String logonToken, MxpiMain mxpiMain, int devType) throws Exception
	{
		MxpiEZNode[] r = null;
		MxpiFilter[] filters = null;
		MxpiFilterOperation[] switchOps = {new MxpiFilterOperationEquals()};

		switchOps[0].setName("DeviceType");
		switchOps[0].setValue("Switch");

		MxpiFilterOperation[] storageOps = {new MxpiFilterOperationEquals()};

		storageOps[0].setName("DeviceType");
		storageOps[0].setValue("Storage");

		MxpiFilterOperation[] essentialsOps = {new MxpiFilterOperationEquals()};

		essentialsOps[0].setName("DeviceSubType");
		essentialsOps[0].setValue("StorageEssentials");

		MxpiFilterOperation[] smiOps = {new MxpiFilterOperationEquals()};

		smiOps[0].setName("DeviceSubType");
		smiOps[0].setValue("SMI");

		logger.enter("impl::getEZNodes");
		
		// The filter set depends on devType. 1 gives four single-operation filters, 2 gives three,
		// and 3 gives one filter carrying three operations. Any other value leaves filters null
		// and passes that null on to getFilteredNodeList.
		switch(devType)
		{
			case 1:
			{
				MxpiFilter[] allFilters = {new MxpiFilter(), new MxpiFilter(), new MxpiFilter(), new MxpiFilter()};

				allFilters[0].setOperations(switchOps);
				allFilters[1].setOperations(storageOps);
				allFilters[2].setOperations(essentialsOps);
				allFilters[3].setOperations(smiOps);
				filters = allFilters;
				break;
			}
			
			case 2:
			{
				MxpiFilter[] afilters = {new MxpiFilter(), new MxpiFilter(), new MxpiFilter()};

				afilters[0].setOperations(storageOps);
				afilters[1].setOperations(essentialsOps);
				afilters[2].setOperations(smiOps);
				filters = afilters;
				break;
			}
			
			case 3:
			{
				MxpiFilterOperation[] swtchFiltOps = {new MxpiFilterOperationEquals(), new MxpiFilterOperationEquals(), new MxpiFilterOperationEquals()};

				swtchFiltOps[0].setName("DeviceType");
				swtchFiltOps[0].setValue("Switch");

				swtchFiltOps[1].setName("DeviceSubType");
				swtchFiltOps[1].setValue("SMI");

				swtchFiltOps[2].setName("DeviceSubType");
				swtchFiltOps[2].setValue("Storage");
				
				MxpiFilter[] swtchFilters = {new MxpiFilter()};

				swtchFilters[0].setOperations(swtchFiltOps);
				filters = swtchFilters;
			}
			// Case 3 continues into default, which only breaks, so the filters set above stand.
			default:
				break;
		}
		
		r = mxpiMain.getFilteredNodeList(logonToken, filters);		

		if (r == null)
		{
			logger.finest( "EZNodes: none");
			return null;
		}
		else
		{
			logger.exit("impl::EZNodes");
			return  r;
		}
	}


	/**
	 * Classifies one node from its attributes. It returns a StorageArray only for a storage device
	 * whose model names an EVA, HSV or MSA. The checks run again after every attribute, so
	 * DeviceType, DurableName and Model may arrive in any order, and the node is accepted at the
	 * first attribute where all three are known. A DeviceType other than Storage or Switch rejects
	 * the node at once. A node with no DeviceType attribute is never accepted.
	 */
	private StorageArray filterNodes(MxpiAttribute[] attrib, String GUID, int devType)
	{
		String name = null, value = null, model = null, dName = null;
		int i = 0, len = 0;
		boolean foundArray = false, foundSwitch = false;
		StorageArray sa = null;
		
		if (attrib == null || attrib.length == 0)
		{
			logger.warning("no attributes!");
			return null;
		}

		len = attrib.length;
		logger.enter("impl::filterNodes");
		
		for (i = 0; i < len; i++)
		{
			name = attrib[i].getName();
			value = attrib[i].getValue();

			if (name.equalsIgnoreCase("DeviceType")) // interesting attribute
			{
 				if (value.equalsIgnoreCase("Storage"))
 				{
					if (devType == 3) // switch only search
					{
						return null;
					}
					foundArray = true;
				}
				else if (value.equalsIgnoreCase("Switch"))
				{
					if (devType == 2) // array only search
					{
						return null;
					}
					foundSwitch = true;
				}
				else
				{
						return null;
				}
			}
			else if (name.equalsIgnoreCase("DurableName")) // interesting attribute
			{
				dName = value;
			}
			else if (name.equalsIgnoreCase("Model")) // interesting attribute
			{
				model = value.toLowerCase();
			}

			if (dName == null) // Need first before we can get model
			{
				continue;
			}

			// A switch is rejected only after its durable name has been seen. In an array-only
			// search (devType 2) it was already rejected at its DeviceType attribute.
			if (foundSwitch)
			{
				return null; // short circuit and check next GUID
			}
			
			// Models are matched by substring on the lower-cased value. "HSV200" becomes "hsv200"
			// and maps to model 1, and "MSA1000" maps to model 2. "hsv" and "eva" are tested
			// before "msa", so a value containing both kinds is model 1.
			if (foundArray && model != null && (model.indexOf("hsv") != -1 || model.indexOf("eva") != -1 || model.indexOf("msa") != -1))
			{
				sa = new StorageArray();

				if (model.indexOf("hsv") != -1 || model.indexOf("eva") != -1) 
				{
					sa.setModel(1);
				}
				else if (model.indexOf("msa") != -1)
				{
					sa.setModel(2);
				}

				sa.setDurableName(dName);
				sa.setGUID(GUID);
				return sa;
			}
		} // for loop
	
		return null;
	}


	/**
	 * Returns only the storage nodes that filterNodes accepts, in node-list order, or null when
	 * there are none. This order becomes the probing order in discoverArrays.
	 */
	private StorageArray[] getArrays(String logonToken, MxpiMain mxpiMain) throws RemoteException
	{
		MxpiEZNode[] ezNodes = null;
		StorageArray sa = null;
		MxpiAttribute[] attrib = null;
		int i = 0, len = 0;
		Vector v = null;
		StorageArray[] sar = null;

		logger.enter("impl::getArrays");
		try
		{
			ezNodes = getEZNodes(logonToken, mxpiMain, 2);
		}
		catch (Exception e)
		{
			logger.exception(e);
			String[] sMsg = new String[1];
			sMsg[0] = "getEZNodes";
			// Failing to list nodes is fatal for array discovery. The failure is wrapped with
			// EXCEPTION_THROWN, naming getEZNodes.
			throw new RemoteException(StorageExitCodes.EXCEPTION_THROWN + "=" + ssutil.getMessage(StorageExitCodes.EXCEPTION_THROWN, sMsg), e);
		}
		
		if (ezNodes == null || ezNodes.length == 0)
		{
			logger.error( "No nodes found");
			return null;
		}

		len = ezNodes.length;
		v = new Vector();

		for (i = 0; i < len; i++)
		{	
			attrib = ezNodes[i].getAttributes();
			sa = filterNodes(attrib, ezNodes[i].getGuid(), 2);
			if (sa != null)
				v.addElement(sa);
		}

		if (v.isEmpty())
		{
			return null;
		}

		sar = new StorageArray[v.size()];
		sar = (StorageArray[])v.toArray(sar);
		return sar;
	}


	/**
	 * Check to see if the session is valid and mark it as used if so.
     *
	 * @param	id		a string representing the sessionID
	 * @return	the corresponding storage session object
	 */	
	private synchronized StorageSession checkSession(String id) 
	{
		StorageSession ss = null;
		long cTime = 0;

		// id must not be null, because Hashtable rejects null keys and containsKey(null) throws
		// NullPointerException. Every public entry that reaches here either checks sessionID first
		// or runs this inside a try that turns the failure into a RemoteException.
		if (sessionHash.containsKey(id))
		{
			ss = (StorageSession) sessionHash.get(id);
			// Hashtable never stores null values, so null here can only mean the entry was removed
			// between containsKey and get. endSession then finds no entry and still returns true.
			if (ss == null) 
			{
				logger.error("Corrupt session. Closing session");
				endSession(id);
				return null;
			}

			// Touching the session restarts its idle countdown. Every API call that passes through
			// here therefore keeps the session alive.
			cTime = System.currentTimeMillis();
			ss.setTimeLastTouched(cTime);
			sessionHash.put(id, ss);
			return ss; 
		}
		else 
		{
			logger.error("Invalid session ID: {0}",  doStringParm(id));
			return null;
		}		
	}


	/**
	 * Get all the fabrics reachable through the switch CIMOMs. Return null if there are no fabrics.
	 *
	 * @param	logonToken
	 * @param	mxpiMain
	 * @param	ss	the storage session in which the fabrics are kept
	 * @return	an array of relevant storage fabrics
	 */	
	private StorageFabric[] getStorageFabrics(String logonToken, MxpiMain mxpiMain, StorageSession ss) throws RemoteException
	{
		// Rebuilds the session's fabric map by asking every unique switch CIMOM in turn. A failing
		// CIMOM is logged and skipped. The result is null only if no CIMOM returned a fabric.
		long taskTime = System.currentTimeMillis();
		
		StorageFabric[] storageFabrics = null;
		Vector fabricVector = new Vector();
		ss.clearFabricMap(); // if getStorageFabrics called again, don't want for example
							 // partially populated Switch[]'s from first method call hanging around
		
		
		// get unique switch cimoms in system
		ArrayList cimoms = getSwitchCimoms(logonToken, mxpiMain);
		
		logger.finest("in getStorageFabrics, cimom hashmap contains this many unique cimoms: {0}", new Object[] {Long.toString(cimoms.size())});
		
		if (cimoms != null) {
			CIMOMCredentials cimom = null;
			Iterator cimomIterator = cimoms.iterator();
			
			while (cimomIterator.hasNext()) {
				cimom = (CIMOMCredentials)cimomIterator.next();
							
				if (cimom != null) {						
					Fabric[] fabrics;
					try {
						fabrics = discoverBaseFabrics(cimom, ss.getFabricMap(), ss.getSessionID());
						if (fabrics != null) {
							Fabric fabric = null;
							for (int i=0; i<fabrics.length; i++) {
								fabric = fabrics[i];	
								// A fabric already in the map was reported by an earlier CIMOM in
								// this same call, because the map was cleared above. For each
								// switch of the earlier copy with a non-empty model, that switch
								// replaces the same-named switch of the new copy. This keeps
								// detail gathered through one CIMOM when a later CIMOM reports the
								// same fabric with less.
								if (ss.getFabricMap().containsKey(fabric.getUniqueName())) {
									logger.finest("In getStorageFabrics: storageSession already contains the same fabric");
									Fabric origFabric = (Fabric)ss.getFabricMap().get(fabric.getUniqueName());
									Switch[] origSwitches = origFabric.getSwitches();
									Switch[] switches = fabric.getSwitches();
									for (int j=0; j<origSwitches.length; j++) {
										logger.finest(origSwitches[j].toString());
										if (origSwitches[j].getModel().length() != 0) {
											String sName = origSwitches[j].getSwitchName();
											for (int k=0; k<switches.length; k++) {
												if (sName.equals(switches[k].getSwitchName())) {
													// Switch names are matched exactly, and only the
													// first same-named switch in the new copy is
													// replaced.
													switches[k] = origSwitches[j];
													break;
												}
											}
										}
									}
			   
									logger.finest("New switches: ");
									for (int j=0; j<switches.length; j++) {
										logger.finest(switches[j].toString());
									}
									fabric.setSwitches(switches);
													  
								}							
								ss.setFabric(fabric.getUniqueName(), fabric);
								logger.finest("in StorageServicesSoapBindingImpl::getStorageFabrics, we have {0} fabrics now", new Object[] {Integer.toString(ss.getFabricMap().size())});
		
								StorageFabric storageFabric = initStorageFabric(fabric);
								// The returned list holds one entry per unique name, compared
								// ignoring case. An entry from a later CIMOM replaces the earlier
								// one.
								StorageFabric oldFabric = getDuplicateFabric(fabricVector, storageFabric);
								if (oldFabric != null) {
									fabricVector.removeElement(oldFabric);
								}
								fabricVector.addElement(storageFabric);												
							}
						}
						else {
							logger.error("in getStorageFabrics, could not get any fabrics through this CIMOM: {0}", new Object[] {cimom.toString()});
						}
					}
					catch(Exception e) {
						// going to try another cimom
						logger.error("Got exception retrieving fabrics.  Keep trying other cimoms");
						logger.exception(e);
					}
				}
				else {
					logger.error("in getStorageFabrics, CIMOMCredentials were null");
				}
			}
		}
		else {
			logger.error("in getStorageFabrics, could not find any switch MAOs, values null");
		}
		
		// Timing is logged at finest level whether or not any fabric was found.
		logTime(taskTime, "getStorageFabrics");
		
		if (!fabricVector.isEmpty()) {
			storageFabrics = new StorageFabric[fabricVector.size()];
			storageFabrics = (StorageFabric[])fabricVector.toArray(storageFabrics);
			return storageFabrics;
		}
		else {
			return null;
		}		
	}

    /**
     * Rediscovers a single fabric by ID through every switch CIMOM. If more than one CIMOM returns
     * it, the last one wins both in the session map and in the returned value. null means no CIMOM
     * returned it.
     */
    private StorageFabric getStorageFabric(String logonToken, MxpiMain mxpiMain, StorageSession ss, String fabricId) throws RemoteException
    {
        long taskTime = System.currentTimeMillis();

        StorageFabric storageFabric = null;

        HashMap fabricMap = ss.getFabricMap();

        // The cached copy is dropped first. If rediscovery fails, the session no longer holds the
        // fabric, and later lookups report FABRIC_DOES_NOT_EXIST.
        fabricMap.remove(fabricId);


        // get unique switch cimoms in system
        ArrayList cimoms = getSwitchCimoms(logonToken, mxpiMain);

        logger.finest("in getStorageFabrics, cimom hashmap contains this many unique cimoms: {0}", new Object[] {Long.toString(cimoms.size())});

        if (cimoms != null) {
            CIMOMCredentials cimom = null;
            Iterator cimomIterator = cimoms.iterator();

            while (cimomIterator.hasNext()) {
                cimom = (CIMOMCredentials)cimomIterator.next();

                if (cimom != null) {						
                    Fabric fabric;

                    try {
                        fabric = discoverBaseFabric(cimom, ss.getFabricMap(), fabricId);

                        if (fabric != null) {

                            ss.setFabric(fabric.getUniqueName(), fabric);

                            logger.finest("in StorageServicesSoapBindingImpl::getStorageFabrics, we have {0} fabrics now", new Object[] {Integer.toString(ss.getFabricMap().size())});

                            storageFabric = initStorageFabric(fabric);
                        }
                        else {
                            logger.error("in getStorageFabrics, could not get any fabrics through this CIMOM: {0}", new Object[] {cimom.toString()});
                        }
                    }
                    catch(Exception e) {
                        // going to try another cimom
                        logger.error("Got exception retrieving fabrics.  Keep trying other cimoms");
                        logger.exception(e);
                    }
                }
                else {
                    logger.error("in getStorageFabrics, CIMOMCredentials were null");
                }
            }
        }
        else {
            logger.error("in getStorageFabrics, could not find any switch MAOs, values null");
        }

        logTime(taskTime, "getStorageFabric");

        return storageFabric;
    }

	/**
	 * Get all of the switches for this fabric.
	 *
	 * @param	storageFabric
	 * @return	a List of the switches for this fabric
	 */	
	private StorageSwitch[] getStorageSwitches(StorageSession ss, StorageFabric storageFabric) throws RemoteException
	{		
		// Returns null, not an empty array, when the fabric has no switches. A missing fabric
		// throws from getBaseFabric. Zones, zone members, ports and neighbor ports follow the same
		// null-for-empty rule.
		Vector v = new Vector();		
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Switch[] switches = fabric.getSwitches();
			int switchlen = switches.length;
			for (int j=0; j<switchlen; j++)
			{
				StorageSwitch storageSwitch = initStorageSwitch(switches[j]);
				v.addElement(storageSwitch);
			}
		}
		else {
			logger.error("in getStorageSwitches, could not get switches because fabric was null!");
		}
		
		if (!v.isEmpty()) {
			StorageSwitch[] storageSwitches = new StorageSwitch[v.size()];
			storageSwitches = (StorageSwitch[])v.toArray(storageSwitches);
			return storageSwitches;
		}
		else {
			return null;
		}
	}


	/**
	 * Get all of the zones for this fabric.
	 *
	 * @param	storageFabric
	 * @return	a List of the zones for this fabric
	 */	
	private StorageZone[] getStorageZones(StorageSession ss, StorageFabric storageFabric) throws RemoteException
	{		
		Vector v = new Vector();		
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Zone[] zones = fabric.getZones();
			if (zones != null) {
				int zonelen = zones.length;
				for (int j=0; j<zonelen; j++)
				{
					StorageZone storageZone = initStorageZone(zones[j]);
					v.addElement(storageZone);
				}
			}
			else {
				logger.error("in StorageServicesSoapBindingImpl:: getStorageZones, there were no zones returned for fabric {0}", new Object[] {storageFabric.getUniqueName()});
			}
		}
		else {
			logger.error("in getStorageZones, could not get zone because fabric was null!");
		}
		
		if (!v.isEmpty()) {
			StorageZone[] storageZones = new StorageZone[v.size()];
			storageZones = (StorageZone[])v.toArray(storageZones);
			return storageZones;
		}
		else {
			return null;
		}
	}


	/**
	 * Get all of the ports from this zone.
	 *
	 * @param	storageFabric
	 * @param	storageZone
	 * @return	a List of the ports from this zone
	 */	
	private StoragePort[] getStorageZoneMembers(StorageSession ss, StorageFabric storageFabric, StorageZone storageZone) throws RemoteException
	{		
		Vector v = new Vector();		
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Zone zone = getBaseZone(fabric, storageZone);
			if (zone != null) {
				Port[] ports = zone.getMembers();
				// A zone with null or no members yields null.
				int portlen = ports == null ? 0 : ports.length;
				if (ports !=null && portlen > 0) {
					StoragePort storagePort = null;
					for (int j=0; j<portlen; j++)
					{
						storagePort = initStoragePort(ports[j]);
						v.addElement(storagePort);
					}
				}
			}
			else {
				logger.warning("in getStorageZoneMembers, could not get zone memberIds because zone was null!");
			}
		}
		else {
			logger.error("in getStorageZoneMembers, could not get zone memberIds because fabric was null!");
		}
		
		if (!v.isEmpty())
		{
			StoragePort[] storagePorts = new StoragePort[v.size()];
			storagePorts = (StoragePort[])v.toArray(storagePorts);
			return storagePorts;
		}
		else {
			return null;
		}
	}


	/**
	 * Get all of the ports from this switch.
	 *
	 * @param	storageFabric
	 * @param	storageSwitch
	 * @return	a List of the ports from this switch
	 */	
	private StoragePort[] getStoragePorts(StorageSession ss, StorageFabric storageFabric, StorageSwitch storageSwitch) throws RemoteException
	{		
		Vector v = new Vector();		
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Switch baseSwitch = getBaseSwitch(fabric, storageSwitch);
			
			if (baseSwitch != null) {
				Port[] ports = baseSwitch.getPorts();
				StoragePort storagePort = null;
				if (ports != null) {
					int portlen = ports.length;
					for (int j=0; j<portlen; j++)
					{
						storagePort = initStoragePort(ports[j]);
						v.addElement(storagePort);
					}
				}
				else {
					logger.error("in getStoragePorts, Port[] is null; cannot find any ports");
				}
			}
			else {
				logger.error("in getStoragePorts, could not find switch!");
			}
		}
		else {
			logger.error("in getStoragePorts, could not find fabric!");
		}
		
		if (!v.isEmpty())
		{
			StoragePort[] storagePorts = new StoragePort[v.size()];
			storagePorts = (StoragePort[])v.toArray(storagePorts);
			return storagePorts;
		}
		else {
			return null;
		}
	}


	/**
	 * Get the neighbor ports of a port on this switch.
	 *
	 * @param	storageFabric
	 * @param	storageSwitch
	 * @param	storagePort
	 * @return	a List of the neighbor ports of this port
	 */	
	private StoragePort[] getNeighborStoragePorts(StorageSession ss, StorageFabric storageFabric, StorageSwitch storageSwitch, StoragePort storagePort) throws RemoteException
	{		
		Vector v = new Vector();		
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Switch baseSwitch = getBaseSwitch(fabric, storageSwitch);
			
			if (baseSwitch != null) {
				Port port = getBasePort(baseSwitch, storagePort);
				
				if (port != null) {
					Port[] neighborPorts = port.getNeighbors();
					
					int nportlen = neighborPorts.length;
					StoragePort neighborPort = null;
					for (int j=0; j<nportlen; j++)
					{
						neighborPort = initStoragePort(neighborPorts[j]);
						v.addElement(neighborPort);
					}
				}
				else {
					logger.error("in getNeighborStoragePorts, could not find port!");
				}			
			}
			else {
				logger.error("in getNeighborStoragePorts, switch does not exist!");
			}
		}
		else {
			logger.error("in getNeighborStoragePorts, fabric does not exist!");
		}
		
		if (!v.isEmpty())
		{
			StoragePort[] neighborPorts = new StoragePort[v.size()];
			neighborPorts = (StoragePort[])v.toArray(neighborPorts);
			return neighborPorts;
		}
		else {
			return null;
		}
	}


	/**
	 * Create a zone in the fabric.
	 *
	 * @param	storageFabric
	 * @param	zoneName
	 * @param	memberIds
	 * @return  the corresponding storageZone that was created
	 */	
	private StorageZone createStorageZone(StorageSession ss, StorageFabric storageFabric, String zoneName, String[] memberIds) throws RemoteException
	{		
		// Returns null if the fabric call yields no zone, and exceptions from that call are
		// wrapped in RemoteException. An interruption while waiting for the lock is reported with
		// INTERRUPTED_EXCEPTION.
		StorageZone storageZone = null;
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Zone zone = null;
			try
			{
				lockManager.writeLock(fabric.getUniqueName());
				try
				{
					zone = fabric.createZone(zoneName, memberIds);	
				}
				catch (Exception e) {
					logger.error("in createStorageZone, got exception creating zone");
					logger.exception(e);
					throw new RemoteException(e.getMessage(), e);
				}
			}
			catch (InterruptedException le)
			{
				logger.error("in createStorageZone, got exception getting lock on fabric");
				logger.exception(le);
				throw new RemoteException(StorageExitCodes.INTERRUPTED_EXCEPTION + "=" + ssutil.getMessage(StorageExitCodes.INTERRUPTED_EXCEPTION));
			}
			finally
			{
				lockManager.releaseWriteLock(fabric.getUniqueName());
			}

			if (zone != null) {
				storageZone = initStorageZone(zone);
			}
			else
			{
				logger.error("in createStorageZone, could not create zone!");
			}
		}
		else {
			logger.error("in createStorageZone, fabric does not exist!");
		}
		
		return storageZone;
	}


	/**
	 * Delete a zone from the fabric.
	 *
	 * @param	storageFabric
	 * @param	storageZone
	 */	
	private void deleteStorageZone(StorageSession ss, StorageFabric storageFabric, StorageZone storageZone) throws RemoteException
	{
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		Zone zone = null;
		
		if (fabric != null) {	
			
			// getBaseZone throws when the zone is absent. Catching that here makes deleting a
			// missing zone a silent no-op.
			try
			{
				zone = getBaseZone(fabric, storageZone);
			}
			catch (Exception e)
			{
				// This is OK
				logger.warning("in StorageServicesSoapBinding::deleteStorageZone, storageZone does not exist; ignoring request");
				return;			
			}
			
			if (zone != null) {
				try
				{
					// Zone changes lock on the fabric's unique name, so create, delete, add and
					// remove on one fabric run one at a time.
					lockManager.writeLock(fabric.getUniqueName());
					try
					{
						fabric.deleteZone(zone);
					}
					catch (Exception e) {
						logger.error("in deleteStorageZone, got exception deleting zone");
						logger.exception(e);
						throw new RemoteException(e.getMessage(), e);
					}
				}
				catch (InterruptedException le)
				{
					logger.error("in deleteStorageZone, got exception getting lock");
					logger.exception(le);
					throw new RemoteException(StorageExitCodes.INTERRUPTED_EXCEPTION + "=" + ssutil.getMessage(StorageExitCodes.INTERRUPTED_EXCEPTION));
				}
				finally
				{
					lockManager.releaseWriteLock(fabric.getUniqueName());
				}
			}
			else {
				// This is not really an error
				logger.error("in StorageServicesSoapBinding::deleteStorageZone, zone does not exist!");
			}
		}
		else {
			// This is not really an error
			logger.error("in StorageServicesSoapBinding::deleteStorageZone, fabric does not exist!");
		}
	}


	/**
	 * Add zone members to the zone.
	 *
	 * @param	storageFabric
	 * @param	storageZone
	 * @param	memberIds
	 */	
	private void addStorageZoneMembers(StorageSession ss, StorageFabric storageFabric, StorageZone storageZone, String[] memberIds) throws RemoteException
	{		
		// Unlike deleteStorageZone, a missing fabric or zone here propagates as a RemoteException
		// from getBaseFabric or getBaseZone.
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Zone zone = getBaseZone(fabric, storageZone);
			
			if (zone != null) {
				try
				{
					lockManager.writeLock(fabric.getUniqueName());
					try
					{
						zone.addMembers(memberIds);
					}
					catch (Exception e) {
						logger.error("in addStorageZoneMembers, got exception adding member");
						logger.exception(e);
						throw new RemoteException(e.getMessage(), e);
					}
				}
				catch (InterruptedException le)
				{
					logger.error("in addStorageZoneMembers, got exception getting lock");
					logger.exception(le);
					throw new RemoteException(StorageExitCodes.INTERRUPTED_EXCEPTION + "=" + ssutil.getMessage(StorageExitCodes.INTERRUPTED_EXCEPTION));
				}
				finally
				{
					lockManager.releaseWriteLock(fabric.getUniqueName());
				}
			}
			else {
				logger.error("in addStorageZoneMembers, zone does not exist!");
			}
		}
		else {
			logger.error("in addStorageZoneMembers, fabric does not exist!");
		}
	}


	/**
	 * Remove zone members from the zone.
	 *
	 * @param	storageFabric
	 * @param	storageZone
	 * @param	memberIds
	 */	
	private void removeStorageZoneMembers(StorageSession ss, StorageFabric storageFabric, StorageZone storageZone, String[] memberIds) throws RemoteException
	{		
		Fabric fabric = getBaseFabric(ss, storageFabric);	
		
		if (fabric != null) {
			Zone zone = getBaseZone(fabric, storageZone);
			
			if (zone != null) {
				try
				{
					lockManager.writeLock(fabric.getUniqueName());
					try
					{
						zone.removeMembers(memberIds);
					}
					catch (Exception e) {
						logger.error("in removeStorageZoneMembers, got exception removing member");
						logger.exception(e);
						throw new RemoteException(e.getMessage(), e);
					}
				}
				catch (InterruptedException le)
				{
					logger.error("in removeStorageZoneMembers, got exception getting lock");
					logger.exception(le);
					throw new RemoteException(StorageExitCodes.INTERRUPTED_EXCEPTION + "=" + ssutil.getMessage(StorageExitCodes.INTERRUPTED_EXCEPTION));
				}
				finally
				{
					lockManager.releaseWriteLock(fabric.getUniqueName());
				}
			}
			else {
				logger.error("in removeStorageZoneMembers, zone does not exist!");
			}
		}
		else {
			logger.error("in removeStorageZoneMembers, fabric does not exist!");
		}
	}


	/**
	 * Discover all the base fabrics based on the CIMOM connection info.
	 *
	 * @param	creds
	 * @return	an array of relevant fabrics
	 */	
	private Fabric[] discoverBaseFabrics(CIMOMCredentials creds, HashMap fabricMap, String sessionID) 
		throws RemoteException {
		
		Fabric[] fabrics = null;	
		logger.finest("in discoverBaseFabrics, cimomCreds: {0}", new Object[] {creds.toString()});
		
		// A populate error is logged, and the fabrics gathered so far are still returned. This
		// method throws only if FabricServices cannot be created or its fabrics cannot be read.
		try {
			FabricServices fabricServices = new FabricServices(logger, creds);
			
			try {
				fabricServices.populateFabrics(fabricMap);
			}
			catch (Exception e) {
				logger.error("in discoverBaseFabrics, got exception");
				logger.exception(e);
				// we may have partial data
			}
			
			fabrics = fabricServices.getFabrics();			
		}
		catch (Exception e) {
			logger.error("in StorageServicesSoapBindingImpl::discoverBaseFabrics, got exception");
			logger.exception(e);
			throw new RemoteException(e.getMessage(), e);
		}
		
		return fabrics;
	}

    private Fabric discoverBaseFabric(CIMOMCredentials creds, HashMap fabricMap, String fabricId) 
        throws RemoteException {

        // Unlike discoverBaseFabrics, a populate failure throws here. Only the first fabric
        // returned is used.
        Fabric fabric = null;	
        logger.finest("in discoverBaseFabric, fabric: {0}, cimomCreds: {1}", new Object[] {fabricId, creds.toString()});

        try {
            FabricServices fabricServices = new FabricServices(logger, creds);

            fabricServices.populateFabric(fabricMap, fabricId);			

            Fabric[] fabrics = fabricServices.getFabrics();	
            if ((fabrics != null) && (fabrics.length > 0)){
                fabric = fabrics[0];
            }
        }
        catch (Exception e) {
            logger.error("in StorageServicesSoapBindingImpl::discoverBaseFabric, got exception");
            logger.exception(e);
            throw new RemoteException(e.getMessage(), e);
        }

        return fabric;
    }

	/**
	 * Return the corresponding base fabric.
	 *
	 * @param	storageFabric
	 * @return	the corresponding base fabric
	 */	
	private Fabric getBaseFabric(StorageSession ss, StorageFabric storageFabric) throws RemoteException
	{
		// Maps a client StorageFabric to the session's Fabric by unique name, and a null or empty
		// name throws. An empty map, such as after createSession but before discoverFabrics,
		// triggers rediscovery of just this fabric.
		Fabric fabric = null;
		String uniqueName = storageFabric.getUniqueName();
		
		if (uniqueName == null || uniqueName.equals("")) {
			logger.error("in getBaseFabric, cannot find fabric because could not get StorageFabric's unique name");
			throw new RemoteException(StorageExitCodes.STORAGEFABRIC_UNIQUENAME_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.STORAGEFABRIC_UNIQUENAME_NOT_EXIST));
		}
		
		HashMap fabricMap = ss.getFabricMap();
		if (fabricMap == null || fabricMap.size() < 1) {
			// The session has no fabrics yet, so discover this fabric again
			logger.fine("in getBaseFabric, cannot find fabric because session fabricMap is null or has no memberIds.  Discovering fabrics again.");
			String logonToken = ss.getLogonToken();
			MxpiMain mxpiMain = null;

			try 
			{
				mxpiMain = getMxpiMain(logonToken);
			}
			catch (Exception e)
			{
				logger.error("in getBaseFabric, got exception getting MpxiMain");
				throw new RemoteException(StorageExitCodes.PROBLEM_GETTING_SESSION + "=" + ssutil.getMessage(StorageExitCodes.PROBLEM_GETTING_SESSION));
			}

			// The lookup below still uses the uniqueName captured above, not the reassigned
			// storageFabric.
			storageFabric = getStorageFabric(logonToken, mxpiMain, ss, uniqueName);
			fabricMap = ss.getFabricMap(); // need refreshed version for next if		
			if (fabricMap == null) { 
				logger.error("in getBaseFabric, tried to discover fabric {0} again but cannot discover any fabrics.", new Object[] {uniqueName});
				throw new RemoteException(StorageExitCodes.FABRIC_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.FABRIC_DOES_NOT_EXIST, new String[] {uniqueName}));
			}					
		}
		
		// Map keys are compared exactly, so the name must match the case used at discovery.
		fabric = (Fabric)fabricMap.get(uniqueName);
		
		if (fabric == null) {
			logger.error("in getBaseFabric, cannot find fabric {0} in this session's fabricMap", new Object[] {uniqueName});
			throw new RemoteException(StorageExitCodes.FABRIC_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.FABRIC_DOES_NOT_EXIST, new String[] {uniqueName}));
		}
		
		return fabric;
	}


	/**
	 * Return the corresponding base zone.
	 *
	 * @param	fabric
	 * @param	storageZone	
	 * @return	the corresponding base zone
	 * @throws 	RemoteException if the zone doesn't exist
	 */	
	private Zone getBaseZone(Fabric fabric, StorageZone storageZone) throws RemoteException
	{
		// Zone names are matched ignoring case, and the first match wins. Throws
		// ZONE_DOES_NOT_EXIST when the fabric has no zones or none match. A null zone name on
		// either side never matches.
		Zone zone = null;
		Zone[] zones = fabric.getZones();
		String storageZoneName = storageZone.getZoneName();
		
		if (zones != null) {
			int zonelen = zones.length;
			String zoneName = null;
			
			for (int j=0; j<zonelen; j++) {
				zoneName = zones[j].getName();
				if (zoneName != null && storageZoneName != null && zoneName.equalsIgnoreCase(storageZoneName))
				{
					zone = zones[j];
					break;
				}
			}
		}
		else {
			logger.error("in getBaseZone, no Zones for fabric: {0}", new Object[] {fabric.getUniqueName()});
			throw new RemoteException(StorageExitCodes.ZONE_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.ZONE_DOES_NOT_EXIST, new String[] {storageZoneName}));
		}
		
		if (zone == null) {
			logger.error("in getBaseZone, could not get base zone {0} for fabric {1}", new Object[] {storageZoneName, fabric.getUniqueName()});
			throw new RemoteException(StorageExitCodes.ZONE_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.ZONE_DOES_NOT_EXIST, new String[] {storageZoneName}));
		}
					
		return zone;
	}


	/**
	 * Return the corresponding base switch.
	 *
	 * @param	fabric
	 * @param	storageSwitch	
	 * @return	the corresponding base switch
	 * @throws 	RemoteException if the switch doesn't exist
	 */	
	private Switch getBaseSwitch(Fabric fabric, StorageSwitch storageSwitch) throws RemoteException
	{
		// Switches are matched by node WWN, ignoring case. A null or empty WWN throws
		// SWITCH_DOES_NOT_EXIST before the fabric is searched.
		Switch baseSwitch = null;
		String storageSwitchWWN = storageSwitch.getNodeWWN();
		
		if (storageSwitchWWN == null || storageSwitchWWN.equals("")) {
			logger.error("in getBaseSwitch, StorageSwitch WWN is not available.");
			throw new RemoteException(StorageExitCodes.SWITCH_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.SWITCH_DOES_NOT_EXIST, new String[] {storageSwitchWWN}));
		}
		
		Switch[] switches = fabric.getSwitches();
		
		if (switches != null) {
			int switchlen = switches.length;
			String switchWWN = null;
			
			for (int i=0; i<switchlen; i++) {
				switchWWN = switches[i].getNodeWWN();
				if (switchWWN != null && storageSwitchWWN.equalsIgnoreCase(switchWWN))
				{
					baseSwitch = switches[i];
					break;
				}
			}
		}
		else {
			logger.error("in getBaseSwitch, no switches were returned for this fabric: {0}", new Object[] {fabric.toString()});
			throw new RemoteException(StorageExitCodes.SWITCH_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.SWITCH_DOES_NOT_EXIST, new String[] {storageSwitchWWN}));			
		}
		
		if (baseSwitch == null) {
			logger.error("in getBaseSwitch, could not get base switch {0} for fabric {1}", new Object[] {storageSwitchWWN, fabric.getUniqueName()});
			throw new RemoteException(StorageExitCodes.SWITCH_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.SWITCH_DOES_NOT_EXIST, new String[] {storageSwitchWWN}));
		}
		
		return baseSwitch;
	}


	/**
	 * Return the corresponding base port.
	 *
	 * @param	baseSwitch
	 * @param	storagePort
	 */	
	private Port getBasePort(Switch baseSwitch, StoragePort storagePort) throws RemoteException
	{
		// Ports are matched by WWN, ignoring case. The loop does not stop at a match, so if two
		// ports share a WWN the last one is returned.
		Port port = null;
		Port[] ports = baseSwitch.getPorts();
		String portWWN = storagePort.getPortWWN();
		
		if (portWWN == null || portWWN.equals("")) {
			logger.error("in getBasePort, wwn of StoragePort was null!");		
			throw new RemoteException(StorageExitCodes.PORT_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.PORT_DOES_NOT_EXIST, new String[] {portWWN}));	
		}
		
		if (ports != null) {
			int portlen = ports.length;
			
			for (int i=0; i<portlen; i++)
			{
				if (portWWN.equalsIgnoreCase(ports[i].getPortWWN()))
					port = ports[i];
			}
			
			if (port == null) {
				logger.error("in getBasePort, could not get base port {0} for switch {1}", new Object[] {portWWN, baseSwitch.getNodeWWN()});
				throw new RemoteException(StorageExitCodes.PORT_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.PORT_DOES_NOT_EXIST, new String[] {portWWN}));	
			}
		}
		else {
			logger.error("in getBasePort, could not find any ports for this switch");
			throw new RemoteException(StorageExitCodes.PORT_DOES_NOT_EXIST + "=" + ssutil.getMessage(StorageExitCodes.PORT_DOES_NOT_EXIST, new String[] {portWWN}));	 
		}
		
		return port;
	}


	
	/**
	 * Initialize a StorageFabric.
	 *
	 * @param	baseFabric
	 * @return	the corresponding StorageFabric
	 */	
	private StorageFabric initStorageFabric(Fabric baseFabric)
	{
		// Only the unique name is copied, because that name is all getBaseFabric needs to find the
		// session's Fabric again.
		StorageFabric storageFabric = new StorageFabric();
        storageFabric.setUniqueName(baseFabric.getUniqueName());
		return storageFabric;
	}
	

	/**
	 * Initialize a StorageSwitch.
	 *
	 * @param	baseSwitch
	 * @return	the corresponding StorageSwitch
	 */	
	private StorageSwitch initStorageSwitch(Switch baseSwitch)
	{
		// The node WWN copied here is the key getBaseSwitch later matches on.
		StorageSwitch storageSwitch = new StorageSwitch();
		storageSwitch.setNodeWWN(baseSwitch.getNodeWWN());
        storageSwitch.setSwitchName(baseSwitch.getSwitchName());
		storageSwitch.setDomainId(baseSwitch.getDomainId());
		storageSwitch.setIP(baseSwitch.getIP());		
		storageSwitch.setManufacturer(baseSwitch.getManufacturer());
		storageSwitch.setModel(baseSwitch.getModel());
		storageSwitch.setVersion(baseSwitch.getVersion());
        storageSwitch.setOperationalStatus(baseSwitch.getOperationalStatus());
		return storageSwitch;
	}


	/**
	 * Initialize a StorageZone
	 *
	 * @param	zone
	 * @return	the corresponding StorageZone
	 */	
	private StorageZone initStorageZone(Zone zone)
	{	
		// Returns null for a null zone. The zone name set here is the key getBaseZone matches on.
		StorageZone storageZone = new StorageZone();			
		
		if (zone == null) {
			logger.finest("zone is null!");
			return null;
		}
		storageZone.setZoneName(zone.getName());
        
		return storageZone;
	}


	/**
	 * Initialize a StoragePort
	 *
	 * @param	port
	 * @return	the corresponding StoragePort
	 */	
	private StoragePort initStoragePort(Port port)
	{
		// The port WWN set here is the key getBasePort matches on.
		StoragePort storagePort = new StoragePort();
		storagePort.setPortWWN(port.getPortWWN());
        storagePort.setUnfriendlyPortWWN(port.getPortWWN(false));
        storagePort.setIsPartiallyPopulated(port.isPartiallyPopulated());
		storagePort.setPortNumber(port.getPortNumber());
		storagePort.setPortType(port.getPortType());
		storagePort.setPortSpeed(port.getPortSpeed());
		storagePort.setMaxSpeed(port.getMaxSpeed());
		storagePort.setState(port.getState());			
		return storagePort;
	}


	/**
	 * Discover all the base switch Management Agents.
	 *
	 * @param	logonToken
	 * @param	mxpiMain
	 * @return	an array of all the relevant CIMOMCredentials
	 */	
	private ArrayList getSwitchCimoms(String logonToken, MxpiMain mxpiMain) 
		throws RemoteException {
		
		// Collects credentials for every switch node, keeping one per host, interop namespace and
		// namespace. A switch whose credentials cannot be read is logged and skipped; only failing
		// to list the nodes throws. Returns an empty list rather than null when no switches are
		// found.
		logger.enter("getSwitchCimoms");
		ArrayList cimoms = new ArrayList();
		CIMOMCredentials[] cimomCreds = null;
		
		MxpiEZNode[] ezNodes = null;
		int deviceType = 3; // switches only
				
		try {
			ezNodes = getEZNodes(logonToken, mxpiMain, deviceType);	
		}
		catch (Exception e) {
			logger.error("in getSwitchCimoms, got error getting ezNodes");
			logger.exception(e);
			throw new RemoteException(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER));
		}
		
		if (ezNodes != null) { 
			if (ezNodes.length > 0) {			
				for (int i=0; i <ezNodes.length; i++) {
					try {
						cimomCreds = getCIMOMCredentials(logonToken, mxpiMain, ezNodes[i]);
					}
					catch (Exception e) {
						logger.error("in getSwitchCimoms, got exception getting credentials");
						logger.exception(e);
					}										
					if (cimomCreds != null) {		
						for (int j=0; j<cimomCreds.length; j++) {
							// iterate through array and add each one
							if (!isDuplicateCimom(cimomCreds[j], cimoms)) {
								cimoms.add(cimomCreds[j]);
							}
						}																				
					}
					else {
						logger.warning("in getSwitchCimoms: could not get MAO credentials for switch {0}", new Object[] {ezNodes[i].getName()});
					}
				}
			}
			else {
				logger.fine("in getSwitchCimoms: ezNodes had no memberIds, no switch CIMOMs");
			}
		}
		else {
			logger.fine("in getSwitchCimoms: ezNodes was null, no switch CIMOMs");
		}
		
		logger.exit("getSwitchCimoms");
		return cimoms;
	}


	/**
	 * Get the CIMOMCredentials from the ezNode.
	 * 
	 * @param	mxpiMain
	 * @param	ezNode
	 * @return	the MAO CIMOM credentials for this ezNode
	 */
	private CIMOMCredentials[] getCIMOMCredentials(String logonToken, MxpiMain mxpiMain, MxpiEZNode ezNode) 
		throws RemoteException {
		
		// Requires a non-empty DurableName attribute and a non-empty GUID. If either is missing,
		// or reading credentials fails, it throws ERROR_GETTING_SWITCH_PROVIDER. It may return
		// null when the node has no management routes.
		CIMOMCredentials[] cimomCreds = null;

		if (ezNode != null) {
			MxpiAttribute[] attrib = null;	
			String guid = null;
			String durableName = null;
			
			attrib = ezNode.getAttributes();
			guid = ezNode.getGuid();	
			if (attrib != null && attrib.length != 0)
			{				
				int attriblen = attrib.length;
				String name = null;
				String value = null;		
				
				for (int j=0; j<attriblen; j++) {
					name = attrib[j].getName();
					value = attrib[j].getValue();
					if (name != null && value != null && !value.equals("") && name.equalsIgnoreCase("DurableName")) {
						durableName = value;
						break;
					}	
				}		
			}
			else {
				logger.error("in getCIMOMCredentials, no attributes found for switch");
				throw new RemoteException(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER));
			}	
			if (durableName != null && guid != null && !guid.equals("")) {
				try {
					cimomCreds = getDeviceCredentials(logonToken, mxpiMain, durableName, guid);
					if (cimomCreds == null || cimomCreds.length == 0) {
						logger.warning("in getCIMOMCredentials: no Management Agent for switch {0}", new Object[] {durableName});
					}
				}
				catch (Exception e) {
					logger.error("in getCIMOMCredentials, got exception retrieving credentials");
					logger.exception(e);
					throw new RemoteException(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER));
				}
			}
			else {
				logger.warning("in getCIMOMCredentials: durableName or GUID for switch is null, cannot continue with this switch");
				throw new RemoteException(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER));
			}
		}
		else {
			logger.error("in getCIMOMCredentials, ezNode is null!");
			throw new RemoteException(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER + "=" + ssutil.getMessage(StorageExitCodes.ERROR_GETTING_SWITCH_PROVIDER));
		}		
		
		return cimomCreds;
	}


	/**
	 * Check that this CIMOM credential does not already exist in the list.
	 * 
	 * @param	newCimomCreds	the CIMOM credentials we're testing for
	 * @param	cimoms	an ArrayList of all the CIMOMCredentials
	 * @return	true if duplicate exists, false otherwise
	 */
	private boolean isDuplicateCimom(CIMOMCredentials newCimomCreds, ArrayList cimoms) {
		
		// Two credentials count as the same CIMOM when host, interop namespace and namespace all
		// match, ignoring case. Port, protocol and login are not compared, so the first credential
		// collected is kept. All three compared fields must be non-null on both sides.
		if (cimoms!=null) {
			Iterator cimomIterator = cimoms.iterator();
			CIMOMCredentials oldCimomCreds = null;
	
			while (cimomIterator.hasNext()) {
				oldCimomCreds = (CIMOMCredentials)cimomIterator.next();
			
				if (oldCimomCreds != null) {					
					if (oldCimomCreds != null && (oldCimomCreds.getHost().equalsIgnoreCase(newCimomCreds.getHost())) &&
						oldCimomCreds.getInteropNameSpace().equalsIgnoreCase(newCimomCreds.getInteropNameSpace()) && 
						oldCimomCreds.getNamespace().equalsIgnoreCase(newCimomCreds.getNamespace())) {
						// equals
						logger.finest("in StorageServicesSoapBindingImpl::isDuplicateCimom, found duplicate cimom cred: {0}", new Object[] {newCimomCreds.toString()});
						return true;
					}
				}
			}
		}
		return false;
	}	

	
	/**
	 * Check that this fabric does not already exist in the vector.
	 * 
	 * @param	fabricVector - the vector of fabrics we're hoping to not have a duplicate in
	 * @param	newStorageFabric - the new fabric we're testing for
	 * @return	the duplicate fabric from the vector, null if none exists
	 */
	private StorageFabric getDuplicateFabric(Vector fabricVector, StorageFabric newStorageFabric) {
										
		// Returns the first entry whose unique name matches ignoring case, or null. Both unique
		// names must be non-null.
		Iterator fabricIter = fabricVector.iterator();
		StorageFabric oldStorageFabric = null;
		while (fabricIter != null && fabricIter.hasNext()) {
			
			oldStorageFabric = (StorageFabric)fabricIter.next();
			if (oldStorageFabric.getUniqueName().equalsIgnoreCase(newStorageFabric.getUniqueName())) {
				// found a duplicate fabric
				logger.finest("in StorageServicesSoapBindingImpl::getDuplicateFabric, found duplicate fabric {0}", new Object[] {oldStorageFabric.getUniqueName()});
				return oldStorageFabric;
			}
		}
		
		return null;
	}	

	
	private void loggertest() 
	{
		logger.panic( "DebugSubsystem.panic(): 0");			/*0*/
		logger.severe( "DebugSubsystem.severe(): 3");		/*3*/
		logger.error(  "DebugSubsystem.error(): 5");		/*5*/
		logger.warning(  "DebugSubsystem.warning(): 9");	/*9*/
		logger.fine(  "DebugSubsystem.fine(): 15");			/*15*/
		logger.finer(  "DebugSubsystem.finer(): 20");		/*20*/
		logger.finest(  "DebugSubsystem.finest(): 40");		/*40*/

		try 
		{
			loggerExceptionTest();
		}
		catch (Exception e) 
		{
			logger.exception(e);
		}
	}


	private void loggerExceptionTest() throws Exception 
	{
		throw new Exception(  "DebugSubsystem.exception");
	}


	
	// measures time from start time to current sysTime, prints out the          
	// number of elapsed milliseconds along with the method name
	private void logTime(long taskTime, String methodName) {
	    // Turns the start time into elapsed milliseconds. Started at 1000 and called at 1250, it
	    // logs 250 ms.
	    taskTime = System.currentTimeMillis() - taskTime;
	    logger.finest("===>in StorageServicesSoapBindingImpl, method {0} took {1} ms", new Object[] {methodName, Long.toString(taskTime)});
	}

}
