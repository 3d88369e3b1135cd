/*
 * Hands out one read-write lock per resource id so callers can guard shared resources by id. Each
 * lock/release method looks up the id's lock through getLock, then acquires or releases its read
 * or write side. Callers must pair each acquire with a release on the same id and side, and block
 * until the lock is granted.
 */
package com.hp.storageservices.util;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import com.hp.mx.utilities.DebugSubsystem;

import java.util.HashMap;

public class StorageServicesReadWriteLockManager
{
	private static DebugSubsystem logger = null;
	
	/**
	 * Maps each resource id to its lock, matched by equals and hashCode. Entries are added on
	 * first use and never removed.
	 */
	private static HashMap waiters = null;
	
	/**
	 * Both fields are static, so each new instance replaces the map and logger that every instance
	 * shares.
	 */
	public StorageServicesReadWriteLockManager()
	{
		waiters = new HashMap();
		logger = new DebugSubsystem(StorageServicesReadWriteLockManager.class);
	}
	
	/**
	 * Writer preference means that once a writer waits, new readers wait behind it.
	 */
	public void writeLock(Object resourceId)
		throws InterruptedException
	{
		ReadWriteLock lock = getLock(resourceId);
		lock.writeLock().acquire();
		logger.finest("in writeLock, got writeLock for resource {0}", new Object[]{resourceId.toString()});
	}
	
	public void readLock(Object resourceId)
		throws InterruptedException
	{
		ReadWriteLock lock = getLock(resourceId);
		lock.readLock().acquire();
		logger.finest("in readLock, got readLock for resource {0}", new Object[]{resourceId.toString()});
	}
	
	/**
	 * Releases whatever lock the id maps to now, so it relies on the same map that served the
	 * acquire.
	 */
	public void releaseWriteLock(Object resourceId)
	{
		ReadWriteLock lock = getLock(resourceId);
		lock.writeLock().release();
		logger.finest("in releaseWriteLock, released writeLock for resource {0}", new Object[]{resourceId.toString()});
	}
	
	public void releaseReadLock(Object resourceId)
	{
		ReadWriteLock lock = getLock(resourceId);
		lock.readLock().release();
		logger.finest("in releaseReadLock, released readLock for resource {0}", new Object[]{resourceId.toString()});
	}
	
	/**
	 * Synchronized so two threads asking for a new id at once get the same lock rather than two.
	 */
	private synchronized ReadWriteLock getLock(Object resourceId)
	{
		ReadWriteLock lock = (ReadWriteLock) waiters.get(resourceId);
		if (lock == null)
		{
			lock = new WriterPreferenceReadWriteLock();
			waiters.put(resourceId, lock);
		}
		return lock;
	}
}
