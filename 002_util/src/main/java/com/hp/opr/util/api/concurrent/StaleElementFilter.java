package com.hp.opr.util.api.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class is used to filter out stale objects: an object is passed on to the listener only if it is not
 * older than the last object cached for the same key. A cached object is dropped after matureTime has passed
 * without a newer object for its key.
 * 
 * Note: It is up to the listener to send the state to the next processing queue.
 * 
 * @param <T> the type of the filtered elements
 */

public class StaleElementFilter<T extends Element<T>> {

    /**
     * A single thread runs all cleanup tasks in schedule order. After destroy(), put() fails when
     * it tries to schedule.
     */
    private final ScheduledExecutorService     m_scheduler    = Executors.newSingleThreadScheduledExecutor();
    private final long                         m_matureTime;
    private final TimeUnit                     m_unit;
    /**
     * These are ConcurrentHashMaps, so getElementKey() must not return null.
     */
    private final Map<String, T>               m_elementCache = new ConcurrentHashMap<String, T>();
    private final Map<String, ReadWriteLock>   m_locks        = new ConcurrentHashMap<String, ReadWriteLock>();
    private final Map<String, ScheduledFuture<?>>   m_schedules = new ConcurrentHashMap<String, ScheduledFuture<?>>();
    private final FilteredElementListener<T>   m_listener;
    /**
     * Makes the get-or-create of a per-key lock atomic, so that two puts for the same key share
     * one lock.
     */
    private final ReadWriteLock             m_mapGuard     = new ReentrantReadWriteLock();

    /**
     * @param listener The listener which will be notified of objects that are not stale
     * @param matureTime The time a cached object is kept
     * @param unit The unit of the wait
     */
    public StaleElementFilter(FilteredElementListener<T> listener, long matureTime, TimeUnit unit) {
        this.m_listener = listener;
        this.m_matureTime = matureTime;
        this.m_unit = unit;
    }

    /**
     * Should call this for a clean shutdown
     */
    public void destroy() {
        m_scheduler.shutdown();
    }

    /**
     * Each time an object is processed for synchronize, put the object in the cache. If it is not older than the
     * cached object with the same key, the listener is notified and the object replaces the cached one as the
     * latest state. The cached object is removed once matureTime passes without it being replaced.
     * 
     * Note: Notification will be done under object lock.
     * 
     * @param elem the element to filter
     */
    public void put(T elem) {
        String elementKey = elem.getElementKey();
        ReadWriteLock lock = getOrCreateLock(elementKey);
        lock.writeLock().lock();
        try {
            // Elements that compare equal to the cached one are passed on as well.
            if (cachedElementIsNotYoungerOrDoesNotExist(elem, elementKey)) {
                try {
                    m_listener.filteredElement(elem);
                }
                finally {
                    // Runs even if the listener throws, so the element is still cached and its
                    // timer restarted; the exception then propagates.
                    m_elementCache.put(elementKey, elem);
                    // A cleanup may have dropped this key's lock from the map after it was
                    // fetched. Re-inserting it makes later puts use the lock held here.
                    updateLock(elementKey, lock);
                    reschedule(elem.getElementKey());
                }
            }
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Restarts the expiry countdown from this put. With matureTime 5 s, puts at t=0 and t=3 drop
     * the entry at t=8.
     */
    private void reschedule(String elemKey) {

        ScheduledFuture<?> scheduledFuture = m_schedules.get(elemKey);

        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }

        Runnable command = new CacheCleanupTask(elemKey);
        ScheduledFuture<?> schedule = m_scheduler.schedule(command, m_matureTime, m_unit);

        m_schedules.put(elemKey, schedule);
    }

    /**
     * True when there is no cached element or the cached one compares less than or equal to elem.
     */
    private boolean cachedElementIsNotYoungerOrDoesNotExist(T elem, String elementKey) {
        return m_elementCache.get(elementKey) == null // if first element with this key
                || m_elementCache.get(elementKey).compareTo(elem) <= 0; // if current element is not older
    }

    private ReadWriteLock getOrCreateLock(String elementKey) {
        m_mapGuard.writeLock().lock();
        try {
            ReadWriteLock lock = m_locks.get(elementKey);
            if (lock == null) {
                lock = new ReentrantReadWriteLock();
                m_locks.put(elementKey, lock);
            }
            return lock;

        }
        finally {
            m_mapGuard.writeLock().unlock();
        }
    }

    private void removeLock(String elementKey) {
        m_mapGuard.writeLock().lock();
        try {
            m_locks.remove(elementKey);
        }
        finally {
            m_mapGuard.writeLock().unlock();
        }
    }

    private void updateLock(String elementKey, ReadWriteLock lock) {
        m_mapGuard.writeLock().lock();
        try {
            m_locks.put(elementKey, lock);
        }
        finally {
            m_mapGuard.writeLock().unlock();
        }

    }

    private final class CacheCleanupTask implements Runnable {
        private final String m_key;

        public CacheCleanupTask(String key) {
            this.m_key = key;
        }

        @Override
        public void run() {
            ReadWriteLock lock = getOrCreateLock(m_key);
            try {
                lock.readLock().lockInterruptibly(); // wait while a put for this key holds the write lock
            }
            catch (InterruptedException e) {
                // cancelled by a newer put, which now owns the entry and its lock: hold nothing, remove nothing
                return;
            }
            try {
                m_elementCache.remove(m_key);
                m_schedules.remove(m_key);
                removeLock(m_key);
            }
            finally {
                lock.readLock().unlock();
            }
        }
    }
}
