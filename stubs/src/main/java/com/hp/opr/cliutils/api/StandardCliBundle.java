// Stand-in for the platform's standard command-line messages: message texts shared by the command-
// line tools.
package com.hp.opr.cliutils.api;

import java.text.MessageFormat;

public final class StandardCliBundle {

    public static final Message ERROR_PERMISSION = new Message("error.permission",
            "You do not have permission to access the database.");

    private StandardCliBundle() {
    }

    public static final class Message {
        private final String m_key;
        private final String m_text;

        private Message(String key, String text) {
            m_key = key;
            m_text = text;
        }

        public String getKey() {
            return m_key;
        }

        public String getMessage(Object... args) {
            return MessageFormat.format(m_text, args);
        }
    }
}
