// Stand-in for the platform's audit log: appends each audit item as one line to log/audit.log of the
// platform home (time, item kind, outcome, user, operation, reporter, text).
package com.mercury.topaz.tmc.bizprocess.audit;

import com.hp.opr.platform.api.PlatformEnvironment;
import com.mercury.topaz.tmc.bizobjects.audit.AuditItem;
import com.mercury.topaz.tmc.bizobjects.audit.MessageStatusAuditItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class Audit {

    private Audit() {
    }

    public static synchronized void write(AuditItem item) {
        String status = item instanceof MessageStatusAuditItem && ((MessageStatusAuditItem) item).getMessageStatus() != null
                ? ((MessageStatusAuditItem) item).getMessageStatus().name() : "-";
        String line = String.format("%s %s %s user=%s operation=%d reporter=%d: %s%n",
                LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), item.getClass().getSimpleName(),
                status, item.getUserId(), item.getOperation(), item.getReporterEntityType(), item.getText());
        File file = new File(PlatformEnvironment.getPlatformHome(), "log/audit.log");
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(line);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write the audit log " + file, e);
        }
    }
}
