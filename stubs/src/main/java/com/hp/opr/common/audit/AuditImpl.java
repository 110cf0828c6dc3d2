// Stand-in for the platform's audit service implementation: appends the audit entries of the event
// tools (time, operation, category, user, text) to the file that the setting audit.file names,
// relative to the platform home (default log/opr-audit.log).
package com.hp.opr.common.audit;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.platform.api.PlatformEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuditImpl implements Audit {
    private Configuration m_configuration;
    private File m_auditFile;

    public AuditImpl() {
    }

    public void setConfiguration(Configuration configuration) {
        m_configuration = configuration;
    }

    public void init() {
        if (m_configuration == null) {
            throw new IllegalStateException("The audit has no configuration");
        }
        m_auditFile = new File(PlatformEnvironment.getPlatformHome(), m_configuration.getString("audit.file", "log/opr-audit.log"));
        File folder = m_auditFile.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Cannot create the audit folder " + folder);
        }
    }

    public synchronized void submitAuditEntry(String text, AuditOperation operation, AuditCategory category) {
        if (m_auditFile == null) {
            throw new IllegalStateException("The audit is not initialised");
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(new Date());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(m_auditFile, true), StandardCharsets.UTF_8)) {
            out.write(time + " " + operation + " " + category + " " + System.getProperty("user.name") + "\n");
            out.write(text.endsWith("\n") ? text : text + "\n");
            out.write("\n");
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write the audit file " + m_auditFile, e);
        }
    }
}
