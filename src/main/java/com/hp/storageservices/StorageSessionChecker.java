package com.hp.storageservices;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.util.SSUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

/**
 * This class will be run by a Timer to identify any session objects that have 
 * become idle, expired, or have a bad entry and remove the entry from the sessionHash.
 */
public class StorageSessionChecker extends TimerTask {

    Hashtable sessionHash = null;           // The session hashtable  
    private DebugSubsystem logger = null;
    private SSUtil ssutil = new SSUtil();   // for log message parameters
    /**
     * Constructs a StorageSessionChecker object
     * @param sessionHash Hash table for StorageSessionS
     * @param logger Tracing class
     */
    public StorageSessionChecker( Hashtable sessionHash, DebugSubsystem logger ) {
        this.sessionHash = sessionHash;
        this.logger = logger;
    }

    
    
    /**
     * Default run method for TimerTask which will check for expired and idle Keys in the 
     * hashTable.
     */
    public void run() {
        long idleTime = 0;
        long maxTime = 0;
        long timeLastTouched = 0;
        long cTime = System.currentTimeMillis();
        Enumeration keys = null;
        StorageSession ss = null;
        String id = null;
        int i = 0;
        int len = 0;

	// Synchronize the session hash table routine with any check
	// for the logon token
	synchronized (sessionHash) {
	    keys = sessionHash.keys();
	    if( keys == null )
		return;

	    // for each entry in the session table, check for time values
	    while( keys.hasMoreElements() ) {
		id = (String)keys.nextElement();
		ss = (StorageSession)sessionHash.get(id);

		if( ss != null ) {
		    
		    // get the session time values that govern session removal
		    idleTime = ss.getIdleTime();
		    timeLastTouched = ss.getTimeLastTouched();
		    maxTime = ss.getEndTime();
        
		    // If the current time is 'ok' then go check the next session
		    if (cTime <= (idleTime + timeLastTouched) && (cTime <= maxTime) )  {
			continue;
		    }
		    
		    // Session must be killed, remove from hashtable
		    ss = null;
		    sessionHash.remove(id);
        
		    if (cTime > maxTime) {
			logger.finest("Current time: {0} max time: {1}", ssutil.doLongParm2(cTime, maxTime));
			logger.warning("Session {0} has been open too long. Ending session", ssutil.doStringParm(id));
		    } else {
			logger.warning("Session {0} has been idle too long. Ending session", ssutil.doStringParm(id));
		    }
		    
		} else {
		    logger.warning("Bad hash table entry for session {0}. Removing session", ssutil.doStringParm(id));
		    sessionHash.remove(id);
		}
	    }
	}   // synch sessionhash

    }   // run
    

}
