// Stand-in for the platform's JMS provider: the message bus connection of the event services.
package com.hp.opr.jms.api;

public interface JmsProvider {
    /** Sends a text message to a topic of the bus. */
    void send(String topic, String message) throws JmsException;
}
