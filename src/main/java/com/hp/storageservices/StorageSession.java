package com.hp.storageservices;

import com.hp.storageservices.array.Array;
import com.hp.storageservices.fabric.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class StorageSession {

    private ArrayList arrays = new ArrayList();
    private HashMap fabricMap = new HashMap();		// keyed by fabric id
    private String logonToken = null;
    private String sessionID = null;
    private long creationTime = 0;	    // when was this session created
    private long lastTouchedTime = 0;	// when a session was last touched
    private long endTime = 0;		    // time that the session timer ends
    private long idleTime = 0;		    // how long a session may stay idle before it is killed
    

    /**
     * Constructs a StorageSession object with the session information.
     * @param lTok The logon token.
     * @param sId The session ID.
     * @param time The time when the logon creates a session.
     */
    public StorageSession( String lTok, String sId, long time ) {

        logonToken =    lTok;
        sessionID =     sId;
        creationTime =  time;
    }

    public void clearArrays() {
        arrays.clear();
    }

    public String getLogonToken() {
        return (logonToken);
    }
    
    public String getSessionID() {
        return (sessionID);
    }
    
    public long getCreationTime() {
        return (creationTime);
    }

    public long getTimeLastTouched() {
        return (lastTouchedTime);
    }
    
    public void setTimeLastTouched(long lTime) {
        lastTouchedTime = lTime;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public void setIdleTime( long it ) {
        idleTime = it;
    }

    public void setArray( Array arrayObject ) {
        arrays.add(arrayObject);
    }

    public Array getArray( int arrayIndex ) {
        return (Array)arrays.get(arrayIndex);
    }

    public void setFabric( String fabricId, Fabric fabric ) {
        fabricMap.put(fabricId, fabric);
    }

    public HashMap getFabricMap() {
        return fabricMap;
    }
    
    public void clearFabricMap() {
        fabricMap.clear();
    }
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime( long et ) {
        endTime = creationTime + et;
    }

}

/* end class StorageSession */
