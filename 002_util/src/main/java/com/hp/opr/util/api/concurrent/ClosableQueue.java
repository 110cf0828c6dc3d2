package com.hp.opr.util.api.concurrent;

/**
 *
 * An interface for closeable queues with support for read and write calls from multiple threads
 * Can be used to manage blocking queue access in Producer/ Consumer design implementations
 *
 */
public interface ClosableQueue<E> {
  
  /**
   * Once closed, writes fail.
   */
  void close();
  /**
   * Reports whether close() has been called.
   */
  boolean isClosed();
  /**
   * 
   * Returns the current size of the queue.
   * 
   * @return size of the queue.
   */
  int size();

  /**
   * 
   * Returns a boolean value for checking if there are messages in the queue.
   * 
   * @return true if the queue is empty.
   */
  boolean isEmpty();

  /**
   * 
   * Returns the remaining queue capacity.
   * 
   * @return remaining capacity, Integer.MAX_VALUE in case of no limit.
   */
  public int remainingCapacity();

}
