// Stand-in for the platform's JMS provider implementation: the platform's message bus is a file,
// log/jms-messages.log of the platform home, to which each message is appended as one line
// (time, topic, text).
package com.hp.opr.jms.api;

import com.hp.opr.platform.api.PlatformEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JmsProviderImpl implements JmsProvider {
    private final File m_bus;

    public JmsProviderImpl() {
        m_bus = new File(PlatformEnvironment.getPlatformHome(), "log/jms-messages.log");
    }

    public synchronized void send(String topic, String message) throws JmsException {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(new Date());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(m_bus, true), StandardCharsets.UTF_8)) {
            out.write(time + " " + topic + " " + message.replace('\n', ' ') + "\n");
        } catch (IOException e) {
            throw new JmsException("Cannot send to " + topic + " (" + m_bus + ")", e);
        }
    }
}
