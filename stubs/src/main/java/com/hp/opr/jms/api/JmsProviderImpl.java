// Stand-in for the platform's JMS provider implementation: connects to the platform's message bus.
package com.hp.opr.jms.api;

public class JmsProviderImpl implements JmsProvider {
    public JmsProviderImpl() {
    }
}
