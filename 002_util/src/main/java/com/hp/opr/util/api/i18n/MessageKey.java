/*
 * Subclasses supply the raw text for a locale, and these methods fill in arguments with
 * MessageFormat.
 */
package com.hp.opr.util.api.i18n;

import java.text.MessageFormat;
import java.util.Locale;

public abstract class MessageKey {
    public abstract String getString(Locale locale);

    public abstract String getKey();

    public String getString() {
        return getString(Locale.getDefault());
    }

    /**
     * The default locale is used for both the text and the number and date formatting.
     */
    public String getMessage(Object... arguments) {
        return new MessageFormat(getString()).format(arguments);
    }

    public String getMessage(Locale locale, Object... arguments) {
        Locale msgLocale = locale;
        // A null locale means root text and root formatting.
        if (msgLocale == null) {
            msgLocale = Locale.ROOT;
        }
        return new MessageFormat(getString(msgLocale), msgLocale).format(arguments);
    }
}
