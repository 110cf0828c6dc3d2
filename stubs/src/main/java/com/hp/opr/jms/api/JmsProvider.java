// Stand-in for the platform's JMS provider: the message bus connection of the event services.
package com.hp.opr.jms.api;

public interface JmsProvider {
}
