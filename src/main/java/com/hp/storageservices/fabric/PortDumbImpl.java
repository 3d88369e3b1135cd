package com.hp.storageservices.fabric;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A port that knows about it's wwn and neighbor and nothing else
 */
public class PortDumbImpl implements Port
{
	private String wwn;           // stored internally in its simple form
	/**
	 * Nothing in this class ever clears this, so a dumb port always reports itself as partially
	 * populated.
	 */
	private boolean partialPopulated = true;

	/**
	 * We've detected a neighbor for ourselves. Add it to the set.
	 * @param port a neighbor port
	 */
	public void addNeighbor(Port port) {
		neighbors.add(port);
	}

	/**
	 * Neither port class overrides equals, so this set skips only the same object added twice, not
	 * a second object with the same WWN.
	 */
	private HashSet neighbors = new HashSet(5); // ports we're attached to

	/**
	 * Create a new port object.
	 * @param wwn the wwn of this port
	 */
	public PortDumbImpl(String wwn)
	{
		// Normalised before it is stored and registered, so the shared registry key matches
		// getPortWWN(false). A later put for the same key replaces this entry.
		wwn = FabricImpl.makeSimple(wwn);
		this.wwn = wwn;
		PortImpl.portsByWWN.put(wwn, this);
	}


	/**
	 * Get the ports unique identifier
	 */
	public String getPortWWN()
	{
		return getPortWWN(true);
	}

	/**
	 * Get the ports unique identifier
	 *
	 * @param expanded true if it wants the wwn as xx:xx:xx:xx:xx:xx:xx:xx false if it wants it all together as a long string
	 */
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

	/**
	 * Tells if the data for this object has been completed or not.
	 * Sometimes a Port is only partially populated because we can detect it via links but it's not ready to be interogated yet
	 *
	 * @return True if there may be data missing
	 */
	public boolean isPartiallyPopulated()
	{
		return partialPopulated;
	}

	/**
	 * The physical port number, unknown for this port
	 */
	public String getPortNumber()
	{
		return null;
	}

	/**
	 * The port type, always "0" for this port
	 */
	public String getPortType()
	{
		return PORT_TYPE_UNKNOWN;
	}

	/**
	 * The port's speed, unknown for this port
	 */
	public long getPortSpeed()
	{
		return 0;
	}

	/**
	 * The ports's maximum speed, unknown for this port
	 */
	public long getMaxSpeed()
	{
		return 0;
	}

	/**
	 * The enabled state of this port.
	 */
	public int getState()
	{
		return STATE_UNKNOWN;
	}

	/**
	 * An array of the ports we are connected to
	 */
	public Port[] getNeighbors()
	{
		// Order follows the HashSet and is not stable between calls.
		Port[] rtn = (Port[]) neighbors.toArray(new Port[0]);
		return rtn;
	}

	/**
	 * What kind of port do we expect to find on the other end of this connector.
	 */
	public String predictNeighborPortType()
	{
		return null;
	}

	public boolean isMirror(Port inPort)
	{
		if (inPort != null)
		{
			String inWWN = inPort.getPortWWN(false);
			// This is an exact, case-sensitive match on the simple form. A null WWN from the other
			// port never matches.
			if (inWWN != null && inWWN.equals(this.wwn))
			{
				return true;
			}
		}
		return false;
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
				// Every neighbor, including the last, is followed by ", ". An empty set prints as
				// an empty string, never "none".
				t.append(port.getPortWWN() + ", ");
			}
			nwwn = t.toString();
		}
		return new StringBuilder().append("Port{").append("wwn='").append(getPortWWN()).append("'").append(", pp=").append(partialPopulated).append(", neighbors=").append(nwwn).append("}").toString();
	}

}
