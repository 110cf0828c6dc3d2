package com.hp.opr.util.api.concurrent;

/**
 * Queue closed exception is thrown when an operation is requested on an already closed
 * queue instance.
 *
 */
public class QueueClosedException extends Exception {

  /**
   * Changing this value breaks deserialization of previously serialized instances.
   */
  private static final long serialVersionUID = -4766615555791447207L;

  public QueueClosedException(String msg) {
    super(msg);
  }
  
}
