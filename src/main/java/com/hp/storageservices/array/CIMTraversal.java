/*
 * Wraps a CIM client handle with helpers for storage-array code: reading single property values
 * from instances or object paths, flattening property vectors into strings, following associations
 * to get names or instances, reformatting WWNs, mapping RAID level names to redundancy goal pairs
 * and back, and polling jobs. Every method shares the client handle, namespace and logger set by a
 * constructor. Client failures are logged and then either become null or are wrapped in a
 * StorageException. The {data, package} redundancy pair built by getRaidGoals is the input that
 * checkRaidCapabilities and getStorageSetting compare against, and convertRaid maps such a pair
 * back to a level name.
 */
package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.StorageExitCodes;
import com.hp.storageservices.util.SSUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

/**
 * Holds no state beyond the three constructor fields, so each query goes straight to the client
 * with no caching of its own.
 */
public class CIMTraversal extends Object {

	private static final String CVS_DATE = "$Date: 2006/09/27 15:42:33 $";
	
	private CIMOMHandle cimClient = null;
	/**
	 * Stays null when the two-argument constructor is used; getCIMObjectPath and getStorageSetting
	 * then build object paths with a null namespace.
	 */
	private String namespace = null;
	private DebugSubsystem logger = null;

	CIMTraversal( CIMOMHandle cimClient, DebugSubsystem logger ) {
		this.cimClient = cimClient;
		this.logger = logger;
	}

	CIMTraversal( CIMOMHandle cimClient, String namespace, DebugSubsystem logger ) {
		this.cimClient = cimClient;
		this.namespace = namespace;
		this.logger = logger;
	}

	/**
	 * The CIMClient argument is stored in the CIMOMHandle field, so it is used exactly like the
	 * handle passed to the other constructors.
	 */
	CIMTraversal( CIMClient cimClient, String namespace, DebugSubsystem logger ) {
		this.logger = logger;
		this.cimClient = cimClient;
		this.namespace = namespace;
	}

	/**
	 * Validates a cached path by re-reading prop from the server and comparing it
	 * case-insensitively to key. For example, key "Pool1" whose path now reports "pool1" is
	 * returned. A missing or different value evicts the entry and returns null. Each hit costs one
	 * getInstance round trip.
	 */
	public CIMObjectPath checkCache( Hashtable ht, String key, String prop ) {
		CIMObjectPath temp = null; // temporary cache
		String name = null;        // name in cache

		if( ht.isEmpty() )
			return null;

		temp = (CIMObjectPath)ht.get( key );
		if( temp == null )
			return null;

		name = getPropertyValueNoError( temp, prop );

		if( name != null && name.equalsIgnoreCase( key ) ) {
			// matched cached item
			return temp;
		}
		// didn't match, remove key
		ht.remove( key );
		return null;
	}
	
	/**
	 * Maps each property's value to its text in the same position. A property with no value, or a
	 * value wrapping null, gives "" so positions stay aligned with propList. Elements must be
	 * non-null, and an empty vector gives null rather than an empty array.
	 */
	public String[] convertPropListToStringArray( Vector propList ) {

		if( propList.isEmpty() ) {
			// nothing to do here folks, move along
			return null;
		}

		String[] retval = new String[propList.size()];

		for( int i = 0; i < retval.length; i++ ) {
			CIMProperty cimP = (CIMProperty)propList.get( i );
			Object item = cimP.getValue() == null ? null : cimP.getValue().getValue();
			retval[i] = new String( item == null ? "" : item.toString() );
		}

		return retval;

	}

	/**
	 * Groups a flat property list into records of `fields` properties, joined by ",", with array
	 * values joined by ";". For example, 6 properties with fields = 3 give two strings "a,b,c" and
	 * "d,e,f". fields must be positive, because the modulo check below divides by it.
	 */
	public String[] convertPropListToStringArray( Vector info, int fields ) {

		// check for valid input
		if( info == null || info.isEmpty() ) {
			return null;
		}

		// A partial last record is rejected outright: 7 properties with fields = 3 leave 7 % 3 =
		// 1, so null is returned.
		if( info.size() % fields != 0 ) {
			logger.error( "convertPropListToStringArray() Error: invalid number of fields" );
			return null;
		}

		// allocate output values
		int numItems = info.size() / fields;
		String[] retval = new String[numItems];

		// Indexes the flat vector and advances `fields` times per record, ending each record on
		// the next record's first property.
		int counter = 0;
		for( int i = 0; i < numItems; i++ ) {
			StringBuffer item = new StringBuffer();

			// grab first item and start string
			CIMProperty cimp = (CIMProperty) info.get( counter );
			item.append( convertCIMValueToString( cimp, ";" ) );

			// add fields to current item
			for( int j = 1; j < fields; j++ ) {
				counter++;
				cimp = (CIMProperty)info.get( counter );
				// A null property after the first in a record is dropped together with its comma,
				// so that record comes out shorter, while a null first property is rendered as
				// "null".
				if( cimp != null ) {
					item.append( "," );
					item.append( convertCIMValueToString( cimp, ";" ) );
				}

			}
			
			retval[i] = item.toString();
			counter++;
		}

		return retval;
	}

	/**
	 * Builds "Name:value" strings, one per property, with array values joined by ",". A null
	 * element becomes "null:null", and an empty vector gives null.
	 */
	public String[] convertKeyValuePairs( Vector propList ) {

		String separator = ":";
		int vLen = propList.size();
		
		if( vLen <= 0 )
			return null;

		String[] outArray = new String[propList.size()];

		for( int i = 0; i < propList.size(); i++ ) {
			CIMProperty cimp = (CIMProperty)propList.get( i );
			if (cimp == null) {
				outArray[i] = "null" + separator + "null";
			} else {
				outArray[i] = cimp.getName();
				
				outArray[i] +=
					separator
						+ convertCIMValueToString( cimp, "," );
			}
		}

		return outArray;

	}

	/**
	 * Array-typed properties are rendered element by element, so {1,2,3} with ";" gives "1;2;3"
	 * and an empty array gives "". Scalars use the inner value's toString, and a null property or
	 * null CIMValue gives the text "null".
	 */
	public String convertCIMValueToString( CIMProperty cimp, String delimiter ) {

		String nullString = "null";

		if( cimp == null ) {
			return nullString;
		}

		CIMValue cimv = cimp.getValue();

		if( cimv == null ) {
			return nullString;
		}

		if( cimp.getType().isArrayType() ) {
			// convert array to string with delimeter
			StringBuffer item = new StringBuffer( "" );
			// For array types the inner value must be a Vector; any other object fails this cast.
			@SuppressWarnings(value="unchecked") Vector avector = (Vector) cimv.getValue();
			for( int cnt = 0; cnt < avector.size(); cnt++ ) {
				if( cnt > 0 )
					item.append( delimiter );
				item.append( avector.elementAt( cnt ).toString() );
			}

			return item.toString();
		} else {
			return cimv.getValue().toString();
		}

	}
	
	/**
	 * Asks the server for only propName on that path, then delegates to the instance overload. A
	 * CIMException is logged and becomes null.
	 */
	public String getPropertyValue(CIMObjectPath cop, String propName) {
		String[] propList = new String[] {propName};
		try {
			CIMInstance cimInst = cimClient.getInstance(cop, false, false, false, propList);
			return this.getPropertyValue(cimInst, propName);
		} catch (CIMException ce) {
			logger.error("Problems getting value of {0} property", SSUtil.doStringParm(propName));
			return null;
		}		
	}
	
	/**
	 * Uses the CIMValue's own toString. A missing property returns null silently, while any
	 * exception, such as a property without a value, is logged and also yields null.
	 */
	public String getPropertyValue( CIMInstance cimInst, String propName ) {

		try {
			CIMProperty cp = cimInst.getProperty( propName );

			if (cp == null)
				return null;

			return cp.getValue().toString();
		} catch( Exception e ) {
			logger.error( "Problems getting value of {0} property", SSUtil.doStringParm( propName ) );
			return null;
		}

	}

	/**
	 * Same single-property fetch as getPropertyValue, but it also logs the exception's stack
	 * before returning null. checkCache and checkRaidCapabilities rely on this method.
	 */
	public String getPropertyValueNoError( CIMObjectPath cop, String propName ) {

		String[] propList = new String[] {propName};
		try {
			CIMInstance cimInst = cimClient.getInstance(cop, false, false, false, propList);
			return (getPropertyValueNoError(cimInst, propName));

		} catch( CIMException ce ) {
			logger.exception(ce);
			logger.error( "Problems getting value of {0} property", SSUtil.doStringParm( propName ) );
			return null;
		}

	}

	/**
	 * Checks the instance, property and value in turn and returns null at the first missing one,
	 * without logging.
	 */
	public String getPropertyValueNoError( CIMInstance cimInst, String propName ) {
		if (cimInst == null)
			return null;

		CIMProperty cp = cimInst.getProperty(propName);
		if (cp == null)
			return null;

		CIMValue cv = cp.getValue();
		if (cv == null)
			return null;

		return cv.toString();
	}
	
	/**
	 * Rebuilds an addressable path from the instance's class name, this object's namespace and the
	 * identifying properties chosen by getInstanceIds.
	 */
	public CIMObjectPath getCIMObjectPath(CIMInstance cimi) throws CIMException {
		String className = cimi.getClassName();
		CIMObjectPath p = new CIMObjectPath(className, namespace);
		p.setKeys(getInstanceIds(cimi));
		
		return p;
	}

	/**
	 * Prefers properties marked as keys. Only when there are none does it fall back to every
	 * property with a name and a non-null value. For example, an instance with no keys and
	 * properties Name="x" and Size=null yields just [Name]. If the instance lists no properties,
	 * whatever getKeyValuePairs returned, null or empty, is passed back.
	 */
	public Vector getInstanceIds(CIMInstance inst) {
		Vector idProps = null;
		
		// First try to get any marked keys
		idProps = inst.getKeyValuePairs();
		if (idProps != null && !idProps.isEmpty())
			return idProps;
		
		Vector props = inst.getProperties();
		if (props == null)
			return idProps;

		if (idProps == null)
			idProps = new Vector();
			
		Iterator propsItr = props.iterator();
		while(propsItr.hasNext()) {
			CIMProperty prop = (CIMProperty)propsItr.next();
			if ((prop == null) || (prop.getName() == null))
				continue;
			CIMValue cvVal = prop.getValue();
			if ((cvVal == null) || (cvVal.getValue() == null))
				continue;
			
			idProps.add(prop);
		}
		
		return idProps;
	}
	
	/**
	 * Returns only object paths of instances reached through the sAssociation class and filtered
	 * to sType, with both role filters left open. A null base returns null without contacting the
	 * server.
	 */
	public Enumeration getEnumerationList(CIMObjectPath coBase, String sAssociation, String sType ) throws StorageException {

		// if parameter is null, return null
		if( coBase == null )
			return null;

		Enumeration enumList = null;

		try {
			enumList = cimClient.associatorNames( coBase,
			                                     sAssociation,
			                                     sType,
			                                     null,
			                                     null );
		} catch( CIMException cexp ) {
			logger.exception(cexp);
			logger.error( "SMI-S Error: Could not get associatorNames, throwing StorageException" );
			throw new StorageException( StorageExitCodes.ENUMERATION_LIST + "="
			                            + SSUtil.getMessage(StorageExitCodes.ENUMERATION_LIST),
			                            cexp);
		}

		return enumList;
	}

	/**
	 * Unlike the overload above, this one does not null-check cpath and also filters on
	 * resultRole. The failure message includes the path.
	 */
	public Enumeration getEnumerationList(CIMObjectPath cpath, String assoc, String sType, String resultRole)
	throws StorageException {
		Enumeration eAssocList;			//enumeration of associations

		try {
			eAssocList = cimClient.associatorNames(cpath,assoc,sType,null,resultRole);
		} catch( CIMException ce ) {
			logger.exception(ce);
			logger.error( "SMI-S Error: Could not get associatorNames for {0}, throwing StorageException", SSUtil.doStringParm(cpath.toString()) );
			String temp[] = new String[1];
			temp[0] = cpath.toString();
			throw new StorageException( StorageExitCodes.ENUMERATION_LIST_PARM + "="
			                            + SSUtil.getMessage(StorageExitCodes.ENUMERATION_LIST_PARM,temp), ce );
		}
		return eAssocList;
	}

	/**
	 * Returns full associated instances carrying only the sInstProps properties. A
	 * NullPointerException raised inside the call is wrapped the same way as a CIMException. A
	 * null result is passed back and noted only at finest level.
	 */
	public Enumeration getInstanceList(CIMObjectPath coBase, String sAssociation, String sType, String[] sInstProps) throws StorageException {

		// if parameter is null, return null
		if( coBase == null ) {
			logger.finest("null coBase");
			return null;
		}

		Enumeration enumList = null;

		try {
			enumList = cimClient.associators( coBase,
			                                  sAssociation,
			                                  sType,
			                                  null,
			                                  null,
			                                  true,
			                                  false,
			                                  sInstProps );
		} catch( CIMException cexp ) {
			logger.exception( cexp );
			throw new StorageException( StorageExitCodes.INSTANCE_LIST + "=" + SSUtil.getMessage( StorageExitCodes.INSTANCE_LIST ), cexp );
		} catch( NullPointerException np ) {
			logger.exception( np );
			throw new StorageException( StorageExitCodes.INSTANCE_LIST + "=" + SSUtil.getMessage( StorageExitCodes.INSTANCE_LIST ), np );
		}
		
		if( enumList == null ) {
			logger.finest("getInstanceList returned null");
		}

		return enumList;

	}
	
	/**
	 * Strips one separator kind from a WWN and uppercases it. For example,
	 * "50:00:1f:e1:50:0a:bc:de" becomes "50001FE1500ABCDE".
	 */
	public String collapseWWN( String inWWN ) {

		final int WWN_LENGTH = 16; // in hex digits
		String removeChar;
		int removeIndex = 0;
		StringBuffer outWWN = new StringBuffer( inWWN.toUpperCase() );
		removeChar = ":";

		// '-' is removed only when it appears after position 0; otherwise only ':' is removed. An
		// input mixing both separators therefore keeps one of them.
		removeIndex = inWWN.indexOf("-");
		if( removeIndex > 0 ) {
			removeChar = "-";
		}
		while( ( removeIndex = outWWN.indexOf( removeChar ) ) >= 0 ) {
			outWWN.deleteCharAt( removeIndex );
		}

		// A length other than 16 is only logged; the string is still returned.
		if( outWWN.length() != WWN_LENGTH ) { // sanity checking on length
			logger.error( "Invalid WWN length: {0}", SSUtil.doStringParm(outWWN.toString()) );
		}
		return outWWN.toString();

	}
	
	/**
	 * Expects exactly 16 characters, otherwise logs and returns null. inSeparator must be null,
	 * which is treated as ':', or non-empty, because its first character is read.
	 */
	public String expandWWN( String inWWN, String inSeparator ) {

		final int WWN_LENGTH = 16; // in hex digits
		if( inWWN.length() != WWN_LENGTH ) {
			logger.error( "{0} must have a length of {1}", SSUtil.doStringParm2(inWWN, Integer.toString(WWN_LENGTH) ) );
			return null;
		}
		StringBuffer outWWN = new StringBuffer( inWWN.toUpperCase() );
		int expandedLength = 0;
		int seplen = 0;
		int sepinsert = 0; // number of separators to insert
		char sepchar;

		// set parameters for output string based on input separator
		// ":" => xx:xx:xx:xx:xx:xx:xx:xx
		// "-" => xxxx-xxxx-xxxx-xxxx
		if( ( null == inSeparator ) || ( ':' == inSeparator.charAt( 0 ) ) ) {
			sepchar = ':';
			expandedLength = 23;
			seplen = 2;
			sepinsert = 7;
		} else if( '-' == inSeparator.charAt( 0 ) ) {
			sepchar = '-';
			expandedLength = 19;
			seplen = 4;
			sepinsert = 3;
		} else {
			logger.error( "Invalid WWN separator: {0}", SSUtil.doStringParm(inSeparator) );
			return null;
		}

		// insert separators into wwn
		int j = 0;
		// Each pass skips seplen characters, inserts the separator and steps past it. With ':' the
		// inserts land at 2, 5, 8, … giving 16 + 7 = 23 characters. With '-' they land at 4, 9 and
		// 14, giving 16 + 3 = 19.
		for( int i = 0; i < sepinsert; i++ ) {
			j += ( seplen );
			outWWN.insert( j, sepchar );
			j++;
		}

		if( outWWN.length() != expandedLength ) { // sanity checking on length
			logger.error( "Invalid WWN length: {0}", SSUtil.doStringParm(outWWN.toString()) );
		}

		return outWWN.toString();
	}
	
	/**
	 * Returns {data redundancy, package redundancy} as strings, matching names case-insensitively.
	 * For example, "raid5" gives {"1","1"} and "Raid10" gives {"2","1"}. An unknown name is logged
	 * and gives {"-1","-1"}, which matches no pair in convertRaid. raid must be non-null.
	 */
	public String[] getRaidGoals( String raid ) {

		String[] redundancy = new String[] {
		                                     "-1", "-1"
		                                   };

		if( raid.equalsIgnoreCase( "Raid0" ) ||
		    raid.equalsIgnoreCase( "vRaid0" ) ||
		    raid.equalsIgnoreCase( "JBOD" ) ||
		    raid.equalsIgnoreCase( "Raid0ON_DEMAND" ) ||
		    raid.equalsIgnoreCase( "vRaid0ON_DEMAND" ) ||
		    raid.equalsIgnoreCase( "Raid0FULLY_ALLOCATED" ) ||
		    raid.equalsIgnoreCase( "vRaid0FULLY_ALLOCATED" ) ) {

			redundancy[0] = "1";
			redundancy[1] = "0";

		} else if( raid.equalsIgnoreCase( "Raid1" ) ||
		           raid.equalsIgnoreCase( "vRaid1" ) ||
		           raid.equalsIgnoreCase( "Raid10" ) ||
		           raid.equalsIgnoreCase( "Raid0+1" ) ||
		           raid.equalsIgnoreCase( "Raid1ON_DEMAND" ) ||
		           raid.equalsIgnoreCase( "vRaid1ON_DEMAND" ) ||
		           raid.equalsIgnoreCase( "Raid1FULLY_ALLOCATED" ) ||
		           raid.equalsIgnoreCase( "vRaid1FULLY_ALLOCATED" ) ) {

			redundancy[0] = "2";
			redundancy[1] = "1";

		} else if( raid.equalsIgnoreCase( "Raid5" ) ||
		           raid.equalsIgnoreCase( "vRaid5" ) ||
		           raid.equalsIgnoreCase( "Raid3/5" ) ||
		           raid.equalsIgnoreCase( "Raid3" ) ||
		           raid.equalsIgnoreCase( "Raid4" ) ||
		           raid.equalsIgnoreCase( "Raid50" ) ||
		           raid.equalsIgnoreCase( "Raid5ON_DEMAND" ) ||
		           raid.equalsIgnoreCase( "vRaid5ON_DEMAND" ) ||
		           raid.equalsIgnoreCase( "Raid5FULLY_ALLOCATED" ) ||
		           raid.equalsIgnoreCase( "vRaid5FULLY_ALLOCATED" ) ) {

			redundancy[0] = "1";
			redundancy[1] = "1";

		} else if( raid.equalsIgnoreCase( "RaidADG" ) ||
		           raid.equalsIgnoreCase( "4DP" ) ||
		           raid.equalsIgnoreCase( "Raid6" ) ||
		           raid.equalsIgnoreCase( "adg" ) ||
		           raid.equalsIgnoreCase( "Raid5DP" ) ) {

			redundancy[0] = "1";
			redundancy[1] = "2";

		} else if( raid.equalsIgnoreCase( "Raid15" ) || raid.equalsIgnoreCase( "Raid51" ) ) {

			redundancy[0] = "2";
			redundancy[1] = "2";

		} else {
			logger.error( "invalid raid level: {0}", SSUtil.doStringParm(raid) );
		}

		return redundancy;

	}

	//Converts a raid goal to a user requested value.
	public String convertRaid( String dr, String pr ) {

		// Inverts getRaidGoals for five pairs, but always returns the canonical name. For example,
		// "vRaid1" maps to {"2","1"}, which comes back as "Raid1". A pair outside the table, such
		// as ("2","0"), is logged and gives null.
		String newRaid = null;

		if( dr.equals( "1" ) ) {

			if( pr.equals( "0" ) ) {

				newRaid = "Raid0";

			} else if( pr.equals( "1" ) ) {

				newRaid = "Raid5";

			} else if( pr.equals( "2" ) ) {

				newRaid = "RaidADG";

			}

		} else if( dr.equals( "2" ) ) {

			if( pr.equals( "1" ) ) {

				newRaid = "Raid1";

			} else if( pr.equals( "2" ) ) {

				newRaid = "Raid15";

			}

		}

		if( newRaid != null ) {
			return newRaid;
		} else {
			logger.error( "Invalid data redundancy and package redundancy goals: {0} {1}", SSUtil.doStringParm2( dr, pr ) );
			return null;
		}
	}
	
	/**
	 * Returns {requested goals fall in the pool's ranges, pool also reports no single point of
	 * failure}. userRaid must hold at least the data and package goals. An unreadable pool
	 * InstanceID raises IllegalArgumentException rather than StorageException.
	 */
	public boolean[] checkRaidCapabilities( CIMObjectPath copStorPool, String[] userRaid ) throws StorageException {
		CIMInstance cimi = null; // capabilities instance
		String poolDRMin = null;
		String poolDRMax = null;
		String poolPRMin = null;
		String poolPRMax = null;
		String poolNoSingle = null;

		// Output holders
		boolean[] caps = new boolean[]{false,false};

		// CIM Instance requested properties
		final String[] propList = {
									"NoSinglePointOfFailure",
									"DataRedundancyMin",
									"DataRedundancyMax",
									"PackageRedundancyMin",
									"PackageRedundancyMax",
									"InstanceID"
		};

		String poolName = null;
		String sPoolName = null;

		logger.finest( "in checkRaidCapabilities" );

		Enumeration eCap = null;
		logger.finest( "userRaid dr: " + userRaid[0] + " userRaid pr: " + userRaid[1] );
	
		// Get storage pool name for error messages
		sPoolName = getPropertyValueNoError( copStorPool, "InstanceID" );
		if( sPoolName == null ) {
			// Couldn't get storage pool name, throw exception
			logger.error( "Cannot get storage pool name for {0}. Throwing IllegalArgumentException", SSUtil.doStringParm( copStorPool.toString() ) );
			String[] pTemp = new String[] { copStorPool.toString() };
			throw new IllegalArgumentException( StorageExitCodes.NONEXISTENT_POOL + "=" + SSUtil.getMessage( StorageExitCodes.NONEXISTENT_POOL, pTemp ) );
		}

		// Get enumeration of capabilities
		eCap = getInstanceList( copStorPool, 
								"CIM_ElementCapabilities", 
								"CIM_Capabilities", 
								propList );

		// Only the first non-null capabilities instance of the pool is checked.
		while( ( eCap != null ) && ( eCap.hasMoreElements() ) ) {
			cimi = (CIMInstance) eCap.nextElement(); // next cap
			if( cimi == null ) {
				continue; // go to next cap
			}
			logger.finest( "cimi: {0}", SSUtil.doStringParm(cimi.toString()) );
			poolNoSingle = getPropertyValue( cimi, propList[0] );

			poolDRMin = getPropertyValue( cimi, propList[1] );

			poolDRMax = getPropertyValue( cimi, propList[2] );

			poolPRMin = getPropertyValue( cimi, propList[3] );

			poolPRMax = getPropertyValue( cimi, propList[4] );

			// If any of the five values is missing, caps stays {false,false}, and the break below
			// still ends the search.
			if( ( poolDRMin != null ) && ( poolDRMax != null ) && ( poolPRMin != null ) && ( poolPRMax != null ) && ( poolNoSingle != null ) ) {
				logger.finest( "pooldrmin: {0} pooldrmax: {1}", SSUtil.doStringParm2(poolDRMin, poolDRMax) );
				// check if pool supports requested raid min and max
				if( ( userRaid[0].compareTo( poolDRMin ) >= 0 ) && ( userRaid[0].compareTo( poolDRMax ) <= 0 ) && 
					( userRaid[1].compareTo( poolPRMin ) >= 0 ) && ( userRaid[1].compareTo( poolPRMax ) <= 0 ) ) {

					caps[0] = true;

					// The second flag is only ever set once the range check has passed, so
					// {false,true} is never returned.
					if( poolNoSingle.equalsIgnoreCase( "true" ) ) {

						caps[1] = true;

					}

				}// found cap        
			}
			break;
		}

		return caps;

	}
	
	/**
	 * Returns the first privilege path the server lists through CIM_HostedDependency, or null when
	 * there is none. The order depends on the server.
	 */
	public CIMObjectPath getDefaultPrivTemplate( CIMObjectPath PMS ) throws StorageException {

		Enumeration ePrivList;
		CIMObjectPath coPriv = null;

		ePrivList = getEnumerationList( PMS, "CIM_HostedDependency", "CIM_AuthorizedPrivilege" );

		if( ( ePrivList != null ) && ( ePrivList.hasMoreElements() ) ) {
			coPriv = (CIMObjectPath) ePrivList.nextElement();
			logger.finest( "coPriv is: {0}", SSUtil.doStringParm(coPriv.toString()) );
			return coPriv;
		} else {
			return coPriv;
		}
	}
	
	/**
	 * Returns the first property whose name matches field case-insensitively, skipping null
	 * entries. outParams must be non-null.
	 */
	public CIMProperty getPropertyOutParam( Vector outParams, String field ) {

		CIMProperty cimp = null;
		int len = outParams.size();

		for( int i = 0; i < len; i++ ) {

			cimp = (CIMProperty) outParams.elementAt( i );

			if( cimp != null && cimp.getName().equalsIgnoreCase( field ) ) {
				return cimp;
			}

		}

		return null; // couldn't find out parameter
	}

	/**
	 * Same search as getPropertyOutParam, but returns the property's value, which may itself be
	 * null.
	 */
	public CIMValue getInvokeOutParam( Vector vOutParams, String sFieldName ) {
		for( int i = 0; i < vOutParams.size(); i++ ) {
			CIMProperty cimp = (CIMProperty) vOutParams.elementAt( i );
			if( ( cimp != null ) && ( cimp.getName().equalsIgnoreCase( sFieldName ) ) ) {
				return cimp.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Scans every CIM_StorageSetting in the namespace, fetching each one's two goal properties. It
	 * returns the first setting whose goals equal userRaid case-insensitively, or null. There is
	 * one getInstance call per setting until a match.
	 */
	public CIMObjectPath getStorageSetting( String[] userRaid ) throws StorageException {

		CIMObjectPath ss = null;
		CIMInstance cimi = null;
		String drGoal = null;
		String pkgGoal = null;

		final String[] propList = {
		                            "DataRedundancyGoal",
		                            "PackageRedundancyGoal"
		                          };

		logger.finest( "in getStorageSetting" );
		try {
			CIMObjectPath cop = new CIMObjectPath( "CIM_StorageSetting", namespace );
			Enumeration eSS = cimClient.enumerateInstanceNames( cop );
			if( eSS == null ) {
				logger.finest( "No storage settings found" );
				return null;
			}

			while( eSS.hasMoreElements() ) {
				ss = (CIMObjectPath)eSS.nextElement();
				cimi = cimClient.getInstance( ss, false, true, false, propList );

				drGoal = getPropertyValue( cimi, "DataRedundancyGoal" );

				pkgGoal = getPropertyValue( cimi, "PackageRedundancyGoal" );

				if( ( drGoal != null ) && ( pkgGoal != null ) ) {
					if( drGoal.equalsIgnoreCase( userRaid[0] ) && pkgGoal.equalsIgnoreCase( userRaid[1] ) ) {
						return ss;
					}
				}
			}
		} catch( CIMException ce ) {
			logger.exception(ce);
			String[] temp = new String[1];
			temp[0] = "getStorageSetting";
			throw new StorageException( StorageExitCodes.CIMEXCEPTION_THROWN + "="
			                            + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,temp),
			                            ce );
		}

		return null;
	}

	/**
	 * Blocks until the referenced job reaches JobState 7, 8, 9 or 10, re-reading it every 5
	 * seconds with no cap on the number of polls. The property must be of REFERENCE type,
	 * otherwise a StorageException is thrown.
	 */
	public void waitForJob( CIMProperty cimProp ) throws StorageException {

		CIMObjectPath jobCop = null;
		String[] propList = new String[]{"JobState"};

		String errmsg = null;
		logger.finest( "in waitForJob" );

		if( cimProp.getType().getType() == CIMDataType.REFERENCE ) { // cimobjectpath
			jobCop = (CIMObjectPath) cimProp.getValue().getValue();
		}

		if( jobCop == null ) {
			logger.error( "Could not get job's CIMObjectPath" );
			throw new StorageException( StorageExitCodes.JOB_OBJECTPATH + "=" +
			                            SSUtil.getMessage(StorageExitCodes.JOB_OBJECTPATH));
		}

		try {
			CIMInstance jobInst = cimClient.getInstance( jobCop, false, false, false, null );
			cimProp = jobInst.getProperty( "JobState" );

			CIMValue cimVal = cimProp.getValue();
			// A JobState value that is not an integer raises NumberFormatException, which is not
			// caught here.
			int jobState = Integer.parseInt( cimVal.toString() );
			logger.finest( "jobState is: {0}", SSUtil.doStringParm( Integer.toString(jobState)) );

			while( !(jobState == 7 || jobState == 8 || jobState == 9 || jobState == 10) ) {

				// wait a bit, then check again...
				logger.finest( "jobState = {0}", SSUtil.doStringParm( Integer.toString( jobState ) ) );
				try {
					Thread.sleep( 5000 );
				} catch( InterruptedException ie ) {
					logger.exception(ie);
					// Restores the interrupt flag before wrapping, so callers further up can still
					// see that the thread was interrupted.
					Thread.currentThread().interrupt();
					throw new StorageException( StorageExitCodes.INTERRUPTED_EXCEPTION + "=" + SSUtil.getMessage(StorageExitCodes.INTERRUPTED_EXCEPTION), ie );
				}
				jobInst = cimClient.getInstance( jobCop, false, false, false, null );
				cimProp = jobInst.getProperty( "JobState" );
				cimVal = cimProp.getValue();
				jobState = Integer.parseInt( cimVal.toString() );
			}
		} catch( CIMException ex ) {
			logger.exception(ex);
			String[] temp = new String[1];
			temp[0] = "waitForJob";
			throw new StorageException( StorageExitCodes.CIMEXCEPTION_THROWN + "="
			                            + SSUtil.getMessage(StorageExitCodes.CIMEXCEPTION_THROWN,temp),
			                            ex );

		}

	}
	
	/**
	 * Each range is tested independently. The trailing else belongs only to the 32768–65535 test,
	 * so "Other" is chosen just when no earlier test matched. For example, 4096 gives "Method
	 * parameters checked--Job started", while -1 or 70000 give "Other".
	 */
	public String decodeRetVal( int retVal ) {

		String retStrDecode = null;

		if( retVal == 0 )
			retStrDecode = "Job completed with no error";
		if( retVal == 1 )
			retStrDecode = "Not supported";
		if( retVal == 2 )
			retStrDecode = "Unknown";
		if( retVal == 3 )
			retStrDecode = "Timeout";
		if( retVal == 4 )
			retStrDecode = "Failed";
		if( retVal == 5 )
			retStrDecode = "Invalid parameter";
		if( retVal == 6 )
			retStrDecode = "In use";
		if( retVal >= 7 && retVal <= 4095 )
			retStrDecode = "DMTF Reserved";
		if( retVal == 4096 )
			retStrDecode = "Method parameters checked--Job started";
		if( retVal == 4097 )
			retStrDecode = "Size Not Supported or Method Reserved";
		if( retVal >= 4098 && retVal <= 32767 )
			retStrDecode = "Method Reserved";
		if( retVal >= 32768 && retVal <= 65535 )
			retStrDecode = "Vendor Specific";
		else if( retStrDecode == null )
			retStrDecode = "Other";
		return retStrDecode;
	}
}
