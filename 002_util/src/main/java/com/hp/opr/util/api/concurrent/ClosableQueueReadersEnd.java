package com.hp.opr.util.api.concurrent;

import java.util.Collection;

/**
 *   
 *   A 'read-end' of a  queue, that will allow reading elements from the queue 
 *   as blocked or non blocking based on the queue implementation and also not
 *   allow adding elements into the queue. The queue can also be closed from
 *   the read-end.
 *   Taking from the queue when it has been closed and is empty would throw
 *   QueueClosedException. 
 * 
 */

public interface ClosableQueueReadersEnd<T> extends ClosableQueue<T> {
  /**
   * 
   * Retrieve the element from the queue.
   * 
   * @return element retrieved from the queue.
   * 
   * @throws QueueClosedException , if queue has been closed.
   * @throws InterruptedException , if waiting for queue data is being interrupted.
 
   */
  T take() throws InterruptedException, QueueClosedException;

  /**
   * Removes all available elements from the queue and adds them to the given collection.
   * @param c the collection to transfer elements into
   * @return the number of elements transferred
   */
  int drainTo(Collection<? super T> c);

  /**
   * Removes at most the given number of available elements from the queue and adds them
   * to the given collection.
   * @param c the collection to transfer elements into
   * @param maxElements the maximum number of elements to transfer
   * @return the number of elements transferred
   */
  int drainTo(Collection<? super T> c, int maxElements);

}
