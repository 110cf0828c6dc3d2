package com.hp.opr.util.api.concurrent;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *   A thread safe blocking queue that can be closed. Once closed, writers
 *   get a QueueClosedException and blocked readers and writers are woken up;
 *   readers can still take the remaining elements before they get a
 *   QueueClosedException.
 *   
 *   Suited for a producer-consumer flow, where the producer adds objects
 *   into the queue and the consumer takes them off the queue, and the
 *   shutdown of the flow has to be handled in a clean manner.
 * 
 */

public class ClosableBlockingQueue<T> implements ClosableQueueReadersEnd<T>,
                                             ClosableQueueWritersEnd<T> {
  /**
   * A single lock guards every change to the inner queue and to m_isClosed, so a check and the
   * action that follows it cannot interleave with another thread.
   */
  private final Lock m_lock = new ReentrantLock();
  private final Condition m_notEmpty = m_lock.newCondition();
  private final Condition m_notFull = m_lock.newCondition();
  private final BlockingQueue<Object> m_blockingQueue;
  private boolean m_isClosed = false;
  
  /**
   * Creates a ClosableBlockingQueue with a capacity of
   * {@link Integer#MAX_VALUE}.
   */
  public ClosableBlockingQueue() {
    m_blockingQueue = new LinkedBlockingQueue<Object>();
  }

  /**
   * Creates a ClosableBlockingQueue that has the elements of the given collection.
   * 
   * @param c
   *          the collection of elements to initially contain
   * @throws NullPointerException
   *           if the specified collection or any of its elements are null
   */
  public ClosableBlockingQueue(Collection<? extends Object> c) {
    m_blockingQueue = new LinkedBlockingQueue<Object>(c);
  }

  /**
   * Creates a ClosableBlockingQueue with the given (fixed) capacity.
   * 
   * @param capacity
   *          the capacity of the queue
   */
  public ClosableBlockingQueue(int capacity) {
    // LinkedBlockingQueue rejects a capacity below 1 with IllegalArgumentException.
    m_blockingQueue = new LinkedBlockingQueue<Object>(capacity);
  }

  /**
   * Reads the inner queue without m_lock, so the value may already be out of date when returned.
   */
  @Override
  public int size() {
    return m_blockingQueue.size();
  }

  @Override
  public boolean isEmpty() {
    return m_blockingQueue.isEmpty();
  }

  /**
   * Never waits: a full queue gives false, while a closed queue throws even when there is room.
   */
  @Override
  public boolean offer(T e) throws QueueClosedException {
    m_lock.lock();
    try {
      if (m_isClosed) throw new QueueClosedException("Queue has been closed");
      boolean offered = m_blockingQueue.offer(e);
      if (offered) {
        // signalAll so that every blocked reader wakes, not only one.
        m_notEmpty.signalAll();
      }
      return offered;
    } finally {
      m_lock.unlock();
    }
  }

  /**
   * Ignores the closed state and returns null when empty, whether or not the queue is closed.
   */
  public T poll() {
    m_lock.lock();
    try {
      @SuppressWarnings("unchecked")
      T elem = (T) m_blockingQueue.poll();
      if (elem != null) {
        m_notFull.signalAll();
      }
      return elem;
    } finally {
      m_lock.unlock();
    }
  }

  @Override
  public void put(T e) throws InterruptedException, QueueClosedException {
    m_lock.lockInterruptibly();
    try {
      // After close, writers stop waiting and throw, even if room has appeared.
      while (m_blockingQueue.remainingCapacity() == 0 && ! m_isClosed) {
        m_notFull.await();        
      }
      if (m_isClosed) throw new QueueClosedException("Queue has been closed");
      m_blockingQueue.put(e);
      m_notEmpty.signalAll();
    } finally {
      m_lock.unlock();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public T take() throws InterruptedException, QueueClosedException {
    m_lock.lockInterruptibly();
    try {
      // Readers keep taking after close until the queue is empty, and only then throw.
      while (m_blockingQueue.isEmpty() && ! m_isClosed) {
        m_notEmpty.await();  
      }
      if (m_blockingQueue.isEmpty()) {
        m_notFull.signalAll();
        throw new QueueClosedException("Queue has been closed");
      } else {
      m_notFull.signalAll();
       // Cannot block, because the queue is non-empty and every removal path holds m_lock.
       return (T) m_blockingQueue.take();
      }
    } finally {
      m_lock.unlock();
    }
  }

  @Override
  public int remainingCapacity() {
    return m_blockingQueue.remainingCapacity();
  }

  @Override
  public int drainTo(Collection<? super T> c) {
   m_lock.lock();
    try {
      @SuppressWarnings("unchecked")
      int elementsRemoved = m_blockingQueue.drainTo((Collection<? super Object>) c);
      //notify the writers in case the queue was full and writers are blocked
      m_notFull.signalAll();
      return elementsRemoved;
    } finally {
      m_lock.unlock();
    }
  }

  @Override
  public int drainTo(Collection<? super T> c, int maxElements) {
    m_lock.lock();
    try {
      @SuppressWarnings("unchecked")
      int elementsRemoved = m_blockingQueue.drainTo((Collection<? super Object>) c,maxElements);
      //notify the writers in case the queue was full and writers are blocked
      m_notFull.signalAll();
      return elementsRemoved;
    } finally {
      m_lock.unlock();
    }
  }
  
  @Override
  public void close() {
    m_lock.lock();
    try {
      // Wakes both conditions so that no reader or writer stays parked after close.
      m_isClosed = true;
      //notify just in case readers are blocked on empty queue and writers 
      //are blocked on full queue
      m_notFull.signalAll();
      m_notEmpty.signalAll();        
    } finally {
      m_lock.unlock();
    }
  }
  
  @Override
  public boolean isClosed() {
    m_lock.lock();
    try {
      return m_isClosed;
    } finally {
      m_lock.unlock();
    }
  }
}
