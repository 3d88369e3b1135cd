/*
 * Represents one fabric port read from a CIM instance. The constructor only keeps the object path;
 * populateDetails later fills number, speeds, state, WWN and type from the instance's properties
 * and registers the port in the static portsByWWN map, which PortDumbImpl's constructor also
 * writes to. Until populateDetails runs, the WWN is null. Neighbors are kept in a set that
 * addNeighbor keeps to one entry per unexpanded WWN, and predictNeighborPortType uses that set's
 * size together with this port's own type.
 */
package com.hp.storageservices.fabric;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.UnsignedInt16;

/**
 * Our implementation of the Port interface.
 */
public class PortImpl implements Port
{
	/**
	 * Stays null until populateDetails runs, so getPortWWN(false) returns null before then.
	 */
	private String wwn = null;      // stored internally as the 16 character wwn
	private String number = null;     // number on this switch
	private String type = PORT_TYPE_UNKNOWN;         // the port type as reported by the CIMOM
	/**
	 * -1 means not yet read from the CIM instance; this differs from PortDumbImpl, which reports 0
	 * for unknown speeds.
	 */
	private long speed = -1;
	private long maxSpeed = -1;
	private boolean enabled = false;
	private HashSet neighbors = new HashSet();
	private boolean partiallyPopulated = false;
	private CIMObjectPath m_objectPath;

	/**
	 * Shared by every port in the process, keyed by the WWN string each class registers with; a
	 * later put under an equal key replaces the earlier port. Single get and put calls are
	 * synchronized on the map.
	 */
	static Map portsByWWN = Collections.synchronizedMap(new HashMap());
	private int enabledState;

	public PortImpl(CIMObjectPath cop)
	{
		m_objectPath = cop;
	}

	public String getPortWWN()
	{
		return getPortWWN(true);
	}

	public boolean isPartiallyPopulated()
	{
		return partiallyPopulated;
	}

	public String getPortNumber()
	{
		return number;
	}

	public String getPortType()
	{
		return type;
	}

	public long getPortSpeed()
	{
		return speed;
	}

	public long getMaxSpeed()
	{
		return maxSpeed;
	}

	public int getState()
	{
		return enabledState;
	}

	public Port[] getNeighbors()
	{
		return (Port[]) neighbors.toArray(new Port[0]);
	}

	public String predictNeighborPortType()
	{
		// With no neighbor there is nothing to predict from.
		if (neighbors.size() == 0)
		{
			return null;
		}
		else if (neighbors.size() == 1)
		{
			Port nPort = (Port) neighbors.iterator().next();
			// With exactly one neighbor, F and FL map to N and NL, N and NL map back to F and FL,
			// and E maps to E; for example a type of "F" returns PORT_TYPE_N.
			if (type.equals(PORT_TYPE_F))
			{
				return PORT_TYPE_N;
			}
			else if (type.equals(PORT_TYPE_FL))
			{
				return PORT_TYPE_NL;
			}
			else if (type.equals(PORT_TYPE_NL))
			{
				return PORT_TYPE_FL;
			}
			else if (type.equals(PORT_TYPE_N))
			{
				return PORT_TYPE_F;
			}
			else if (type.equals(PORT_TYPE_E))
			{
				return PORT_TYPE_E;
			}
		}
		else
		{
			// With several neighbors only FL and NL give a prediction; F, N and E fall through to
			// null.
			if (type.equals(PORT_TYPE_FL))
			{
				return PORT_TYPE_NL;
			}
			else if (type.equals(PORT_TYPE_NL))
			{
				return PORT_TYPE_FL;
			}
		}
		return null;
	}

	public CIMObjectPath getPath()
	{
		return m_objectPath;
	}

	public void populateDetails(CIMInstance portInstance)
	{

		// Each value is taken through its string form; MaxSpeed and Speed are parsed as Long, so a
		// non-numeric value throws NumberFormatException.
		number = portInstance.getProperty("PortNumber").getValue().toString();
		maxSpeed = new Long(portInstance.getProperty("MaxSpeed").getValue().toString()).longValue();
		speed = new Long(portInstance.getProperty("Speed").getValue().toString()).longValue();

		// EnabledState must hold an UnsignedInt16, otherwise the cast throws ClassCastException.
		enabledState = ((UnsignedInt16) portInstance.getProperty("EnabledState").getValue().getValue()).intValue();
		wwn = portInstance.getProperty("PermanentAddress").getValue().toString();
		// Registered under the raw PermanentAddress string, so getPortByWWN callers must pass that
		// same form.
		portsByWWN.put(wwn, this);
		type = portInstance.getProperty("PortType").getValue().toString();

	}

	public String toString()
	{
		String nwwn = "none";
		if (neighbors != null)
		{
			StringBuffer t = new StringBuffer(128);
			Iterator i = neighbors.iterator();
			while (i.hasNext())
			{
				Port port = (Port) i.next();
				t.append(port.getPortWWN() + ", ");
			}
			nwwn = t.toString();
		}
		return new StringBuilder().append("Port{").append("wwn='").append(getPortWWN()).append("'").append(", number='").append(number).append("'").append(", type='").append(type).append("'").append(", enabled=").append(enabled).append(", state='").append(enabledState).append("'").append(", neighborPort=").append(nwwn).append(", pp=").append(partiallyPopulated).append(", speed=").append(Long.toString(speed)).append(", maxSpeed=").append(Long.toString(maxSpeed)).append("}").toString();
	}

	/**
	 * Add a port as a neigbour for ourselves
	 */
	public void addNeighbor(Port port)
	{
		// PortImpl and PortDumbImpl don't override equals, so the HashSet alone would keep two
		// objects for one WWN; matching on getPortWWN(false) keeps one entry per WWN, with the
		// newest port kept.
		for (Iterator i = neighbors.iterator(); i.hasNext();)
			if (((Port) i.next()).getPortWWN(false).equals(port.getPortWWN(false))) i.remove(); // a full port replaces the dumb port held for its WWN
		neighbors.add(port);
	}

	public static Port getPortByWWN(String wwn)
	{
		// Returns null when no port was registered under exactly this string.
		return (Port) portsByWWN.get(wwn);
	}

	public String getPortWWN(boolean expanded)
	{
		if (expanded)
		{
			return FabricDataGrabber.expandWWN(wwn, ":");
		}
		else
		{
			return wwn;
		}
	}

	public boolean isMirror(Port inPort)
	{
		if (inPort != null)
		{
			String inWWN = inPort.getPortWWN(false);
			// Letter case is ignored, so "2a" and "2A" in a WWN count as the same port.
			if (inWWN != null && inWWN.equalsIgnoreCase(this.wwn))
			{
				return true;
			}
		}
		return false;
	}


}
