/*
 * Finds the Fibre Channel ports of one storage array through a CIM object manager and keeps a
 * cache of what it finds. The private getPorts walks CIM_SystemDevice to CIM_FCPort from a
 * controller or from the array path, keeps ports whose UsageRestriction is "2", and fills three
 * maps together: WWN to port path, port path to WWN, and controller path to its port paths.
 * findFCPort and getFCPorts answer from those maps first and check the entries before trusting
 * them. If a check fails they drop entries and query again. getPCPorts and matchFCPort read ports
 * of a protocol controller straight from the CIMOM, without using the cache.
 */
package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

public class ArrayPortsImpl implements ArrayPorts
{
	
    private DebugSubsystem logger = null;
	private static final String CVS_DATE = "$Date: 2006/08/14 22:29:50 $";
	
    // ports maps a port object path to its WWN, portPaths maps the WWN back to the path.
    // controllerPorts is a hashtable; the key to the hashtable
    // is the object path of the controller.
    // The data portion of the hashtable is a vector which contains
    // the object paths of the front end ports found under that controller.
	private Hashtable ports = new Hashtable();
	/**
	 * Keys here and values in ports are the PermanentAddress in upper case, not the colon-expanded
	 * form that getPorts hands back to callers.
	 */
	private Hashtable portPaths = new Hashtable();

	private Hashtable controllerPorts = new Hashtable();

	private String arrayID = null;
	private CIMObjectPath copArray = null;
	private String namespace = null;

	public ArrayPortsImpl(String arrayID, CIMObjectPath copArray, String namespace, DebugSubsystem logger)
	{
			super();
			this.arrayID = arrayID;
			this.copArray = copArray;
			this.namespace = namespace;
			this.logger = logger;
	}
	
	/**
	 * All three maps are cleared together so that no map keeps references the others no longer
	 * hold.
	 */
	public void clearCache()
	{
		ports.clear();
		portPaths.clear();
		controllerPorts.clear();
	}
	
	/**
	 * Returns the cached path for the port if its live PermanentAddress still matches. Otherwise
	 * it queries the given controllers one by one, filling the cache, and stops at the first that
	 * yields the port. Returns null with a warning if none does.
	 */
	public CIMObjectPath findFCPort(CIMOMHandle cimClient, Enumeration eController, String inportName)
		throws StorageException
	{
		String [] prop2 = {"CIM_SystemDevice","CIM_FCPort"};
		String [] propList = {"ElementName","PermanentAddress","UsageRestriction"};
		String pName = null;
		String portName = null;

		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

		portName = ct.collapseWWN(inportName);


		CIMObjectPath coFCP = null;
		
		portName = ct.collapseWWN(portName);
	
		// The cache is keyed by the collapsed name, so a cache hit needs inportName to collapse to
		// the same text that the private getPorts stored.
		coFCP = (CIMObjectPath)portPaths.get(portName);

		if (coFCP != null)
		{
			// A case-insensitive comparison against the live property guards against a path that
			// now belongs to a different port.
			pName = ct.getPropertyValueNoError(coFCP, "PermanentAddress");
			if (pName != null && pName.equalsIgnoreCase(portName))
			{
				return coFCP;
			}
			else
			{
				// cache is WRONG - drop the entry and rebuild the cache
				deleteCacheEntry(portName, coFCP, 1);
			}
		}

		CIMObjectPath newFCP = null;
		// look for the port in the list 
		while ((eController != null) && eController.hasMoreElements())
		{
			// The enumeration is consumed, so a caller cannot reuse it after this call.
			coFCP = (CIMObjectPath)eController.nextElement();
			if (getPorts(cimClient, coFCP, prop2, propList, true) == null)
				continue;
			// getPorts has just added this controller's front-end ports to portPaths, so a second
			// lookup is enough to see whether the port was among them.
			newFCP = (CIMObjectPath)portPaths.get(portName);
			if (newFCP != null)
			{
				return newFCP;
			}
		}
		logger.warning("port: {0} was not found",
			SSUtil.doStringParm(inportName));
		return null;
	}

	/**
	 * Returns the stored upper-case WWNs of a controller's cached ports when every entry checks
	 * out both ways. Otherwise it clears the whole cache and reloads just this controller. Returns
	 * null if the controller has no usable ports.
	 */
	public String[] getFCPorts(CIMOMHandle cimClient, CIMObjectPath controller)
		throws StorageException
	{
		boolean lookInCimom = false;
		CIMObjectPath obj = null;
		CIMObjectPath portObj = null;
		Vector v = new Vector();
		ArrayList aWWN = new ArrayList();
		String wwn = null;
		String[] prop2 = {"CIM_SystemDevice","CIM_FCPort"};
		String[] propList = {"ElementName","PermanentAddress","UsageRestriction"};

		// An empty controllerPorts means nothing is cached, so the CIMOM is queried directly.
		if (!controllerPorts.isEmpty())
		{
			v = (Vector)controllerPorts.get(controller);
			// does v have anything??
			if (v != null && !v.isEmpty())
			{
				Iterator it = v.iterator();
				while (it.hasNext())
				{
					obj = (CIMObjectPath)it.next();
					wwn = (String)ports.get(obj);
					if (wwn == null)
					{
						lookInCimom = true;
						break;
					}
					portObj = (CIMObjectPath)portPaths.get(wwn);
					// Each port must map back to the same path; if one entry is missing or the two
					// maps disagree, the cache is not used.
					if (portObj == null || !portObj.equals(obj))
					{
						// cache is FUBAR - rebuild it
						lookInCimom = true;
						break;
					}
					aWWN.add(wwn);
					wwn = null;
				}
				if ((!lookInCimom) && (!aWWN.isEmpty()))
				{
					String [] temp = new String[aWWN.size()];
					temp = (String[])aWWN.toArray(temp);
					return temp;
				}
			}
			// This line is also reached when the controller has no entry or an empty one, so a
			// plain miss discards the cached data of other controllers as well.
			clearCache();
		}

		// fill the cache for this controller, then answer from it as above
		if (getPorts(cimClient, controller, prop2, propList, true) == null)
			return null;
		aWWN.clear();	// drop what a stale cache gave before it was found wrong
		// The lookup cannot return null here, because getPorts returns non-null only after storing
		// a vector for this controller.
		Iterator it = ((Vector)controllerPorts.get(controller)).iterator();
		while (it.hasNext())
			aWWN.add(ports.get(it.next()));
		String [] temp = new String[aWWN.size()];
		return (String[])aWWN.toArray(temp);

	}

	/**
	 * Returns the colon-expanded WWNs of ports linked to the protocol controller through
	 * CIM_ProtocolControllerForPort. Returns null when none has a PermanentAddress.
	 */
	public String[] getPCPorts(CIMOMHandle cimClient, CIMObjectPath coPC)
		throws StorageException
	{
		Enumeration eFCList = null;
		CIMInstance cimi = null;
		String portWWN = null;
		ArrayList ap = new ArrayList();
		int len = 0;
		
		logger.finest("in getPCPorts");
		logger.finest("pc: {0}", SSUtil.doStringParm(coPC.toString()));
		
		String[] propList = {"PermanentAddress"};
		
		CIMTraversal ct = new CIMTraversal(cimClient,namespace, logger);
		eFCList = ct.getInstanceList(coPC,
			"CIM_ProtocolControllerForPort","CIM_FCPort", propList);

		while ((eFCList != null) && eFCList.hasMoreElements())
		{
			cimi= (CIMInstance)eFCList.nextElement();
			portWWN = ct.getPropertyValueNoError(cimi, "PermanentAddress");
			if (portWWN == null)
				continue;
			logger.finest("port: {0}",
				SSUtil.doStringParm(portWWN));
			ap.add(ct.expandWWN(portWWN, ":"));
		}
		if (ap.isEmpty())
		{
			logger.warning("did not find any ports");
			return null;
		}
		len = ap.size();
		String [] temp = new String[len];
		temp = (String[])ap.toArray(temp);
		return temp;
	}

	/**
	 * Rebuilds the cache from scratch for the given controllers and concatenates their results. If
	 * no controller gives any port, it asks the array path itself. Entries are "ElementName,WWN"
	 * when includeWWN is set, else just ElementName.
	 */
	public String[] getPorts(CIMOMHandle cimClient, Enumeration eController, boolean includeWWN)
		throws StorageException
	/*******************************************************************************************************
	*  get all the port ID's for this array.
	*******************************************************************************************************/
	{
		CIMObjectPath controller = null;
		Vector v = new Vector();
		String[] propList = {"ElementName","PermanentAddress","UsageRestriction"};
		String[] pName = null;
		String[] prop2 = {"CIM_SystemDevice","CIM_FCPort"};
		int i = 0;
	
		logger.enter("ArrayPorts::getPorts");

		clearCache();
		
		while ((eController != null) && eController.hasMoreElements())
		{
			controller = (CIMObjectPath)eController.nextElement();
			logger.finest("controller path: {0}", SSUtil.doStringParm(controller.toString()));
			pName = getPorts(cimClient, controller, prop2, propList, includeWWN);
			if (pName == null)
				continue;
		
			for (i=0;i<pName.length;i++)
				v.addElement(pName[i]);
			pName = null;
		
		}
		
		// Example: two controllers that each return nothing leave v empty, so the array object
		// path is queried instead. Only if that also yields nothing is an error logged and null
		// returned.
		if (v.isEmpty())
		{
			pName = getPorts(cimClient, copArray, prop2, propList, includeWWN);
			if (pName == null)
			{
				logger.error("no ports");
				return null;
			}
			return pName;
		}

		pName = new String[v.size()];
		pName = (String[])v.toArray(pName);
		return pName;

	}

	/**
	 * Tests portID against each raw PermanentAddress linked to the protocol controller, ignoring
	 * case. The address is not collapsed or expanded, so portID must use the same format.
	 */
	public boolean matchFCPort(CIMOMHandle cimClient, CIMObjectPath coPC, String portID)
		throws StorageException
	{
		Enumeration eFCList = null;
		CIMInstance cimi = null;
		String portWWN = null;
		
		logger.enter("ArrayPorts::matchFCPort");
		logger.finest("pc: {0}", SSUtil.doStringParm(coPC.toString()));
		
		String[] propList = {"PermanentAddress"};
		
		CIMTraversal ct = new CIMTraversal(cimClient,namespace, logger);

		eFCList = ct.getInstanceList(coPC,
			"CIM_ProtocolControllerForPort","CIM_FCPort", propList);

		while ((eFCList != null) && eFCList.hasMoreElements())
		{
			cimi= (CIMInstance)eFCList.nextElement();
			portWWN = ct.getPropertyValueNoError(cimi, "PermanentAddress");
			if (portWWN == null)
				continue;
			logger.finest("portWWN: {0} port to match: {1}",
				SSUtil.doStringParm2(portWWN, portID));
			if (portWWN != null && (portWWN.equalsIgnoreCase(portID)))
			{
				return true;
			}
		}
		return false;

	}

	/**
	 * Only cacheType 1 changes anything. It removes the WWN from both maps and then removes the
	 * whole entry of the first controller whose vector holds that path, so that controller is
	 * reloaded on the next lookup.
	 */
	private void deleteCacheEntry(String value, CIMObjectPath path, int cacheType)
	{
		CIMObjectPath cob = null;
		CIMObjectPath cob2 = null;
		CIMObjectPath key = null;

		Vector v = new Vector();

		Enumeration ePorts = null;
		Enumeration eKeys = null;

		switch (cacheType)
		{
			case 1: // port list
			
				cob = (CIMObjectPath)portPaths.get(value);
				portPaths.remove(value);
				if (cob == null)
					return;
					
				ports.remove(cob);
					
				// Keys and vectors are read through two separate enumerations that are advanced in
				// step, so the vector found is paired with the key read alongside it.
				eKeys = controllerPorts.keys();
				ePorts = controllerPorts.elements();
				while ((ePorts != null) && ePorts.hasMoreElements())
				{
					v = (Vector)ePorts.nextElement();
					if ((eKeys != null) && eKeys.hasMoreElements())
					{
						key = (CIMObjectPath)eKeys.nextElement();
						Iterator i = v.iterator();
						while (i.hasNext())
						{
							cob2 = (CIMObjectPath)i.next();
							if (cob2.equals(cob))
							{
								controllerPorts.remove(key);
								return;
							}
						}
					}
				}	
	
			return;
			
			case 2:
			return;

			default:
			return;
		}

	}

	/**
	 * Queries the ports associated with obj and caches each front-end port that has both a
	 * PermanentAddress and an ElementName. Returns their names, or null if none qualify. Other
	 * ports are skipped without an error.
	 */
	private String[] getPorts(CIMOMHandle cimClient, CIMObjectPath obj, String[] assocClasses, String[] propList, boolean includeWWN)
		throws StorageException
	{
		Enumeration ePorts = null;
		String frontPort = null;
		String portWWN = null;
		String pName = null;
		CIMInstance cimi = null;
		Vector portsVector = new Vector();

		// ports
		CIMObjectPath ppath = null;
		Vector vPorts = new Vector();

		String [] sMsg = new String[1];
		CIMTraversal ct = new CIMTraversal(cimClient, namespace, logger);

		// get the ports
		ePorts = ct.getInstanceList(obj,
		    assocClasses[0], assocClasses[1], propList);
		if ((ePorts != null) && (ePorts.hasMoreElements()))
		{
			while ((ePorts != null) && ePorts.hasMoreElements())
			{
				cimi = (CIMInstance)ePorts.nextElement();
				
				// is it a front end port??
				frontPort = ct.getPropertyValueNoError(cimi, "UsageRestriction");
				if (frontPort == null)
				{
					logger.finest("frontPort is null");
					continue;
				}
					
				// Ports with any other UsageRestriction value are skipped and neither cached nor
				// returned.
				if (frontPort.equals("2"))		// YES? continue
				{
					portWWN = ct.getPropertyValueNoError(cimi,"PermanentAddress");
					if (portWWN != null)
					{
						pName = ct.getPropertyValueNoError(cimi,"ElementName");
						if (pName != null)
						{
							portWWN = portWWN.toUpperCase();

							try
							{
								ppath = ct.getCIMObjectPath(cimi);
							}
							catch (CIMException ce)
							{
								logger.exception(ce);
								sMsg[0] = "getPorts";
								// A failure to build the port path is logged, then thrown as a
								// StorageException carrying the CIM exit code and its message
								// text.
								throw new StorageException(StorageExitCodes.CIMEXCEPTION_THROWN+"="+SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN, sMsg), ce);
							}

							portPaths.put(portWWN,ppath);
							ports.put(ppath,portWWN);
				
							// need to add to vector and put into controllerPorts
							portWWN = ct.expandWWN(portWWN,":");
							vPorts.addElement(ppath);
							// Putting the vector again on each port is harmless. Because vPorts is
							// new on each call, it replaces any earlier list stored for obj.
							controllerPorts.put(obj,vPorts);
							
							if (includeWWN)
								portsVector.addElement(pName+","+portWWN);
							else
								portsVector.addElement(pName);
							
						}
						else
						{
							logger.finest("pName is null");
						}
					}
					else
					{
						logger.finest("portWWN is null");
					}
				}
			}

			if (portsVector.isEmpty())
			{
				logger.finest("no ports in portsVector");
				return null;
			}
			else
			{
				String [] temp = new String[portsVector.size()];
				temp = (String[])portsVector.toArray(temp);
				return temp;
			}
		}
		else
		{
			logger.finest("did not find port instances");
		}

		return null;
	}
	
}
