package com.hp.opr.util.api.concurrent;

/**
 *   A 'write-end' of a  queue, that will allow adding elements into the queue 
 *   either as blocked or non blocking based on the queue implementation and also not
 *   allow reading elements from the queue. If designed for the producer-consumer usage, 
 *   a producer can further use the closable behavior to wake up any consumer blocked on 
 *   the queue as part of the resource cleanup flow.
 *   Calls on a 'write-end' of the queue when the queue has been closed would throw
 *   QueueClosedException. 
 * 
 */

public interface ClosableQueueWritersEnd<E> extends ClosableQueue<E> {

  /**
   * 
   * Insert element into the queue or to wait for the required capacity to be allocated.
   * 
   * @param e
   *          . element to be inserted into the queue.
   * 
   * @throws InterruptedException,  If thread carrying the call is interrupted while waiting.
   * @throws QueueClosedException , if queue has been closed.
   */
  void put(E e) throws InterruptedException, QueueClosedException;

  /**
   * For an UNRESTRICTED queue , the expectation is to be not blocked and to insert and return true immediately
   * For a RESTRICTED queue the expectation is to either block or return false immediately if queue is full
   * 
   * 
   * @param e element to be inserted into the queue.
   * 
   * @return true/false based on whether the element was inserted into the queue or not.
   * @throws QueueClosedException , if queue has been closed.
   */
  boolean offer(E e) throws  QueueClosedException;
}
