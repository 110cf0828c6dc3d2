// Stand-in for the platform's usage section: an optional title and the usage lines under it.
package com.hp.opr.cliutils.api;

public class UsageSection {
    private final String m_title;
    private final String[] m_lines;

    public UsageSection(String title, String[] lines) {
        m_title = title;
        m_lines = lines;
    }

    public String getTitle() {
        return m_title;
    }

    public String[] getLines() {
        return m_lines;
    }
}
