package com.mf.opr.farrago.util.api.i18n;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Keys used by a MessageBundle.  MessageKeys know how
 * to produce the string represented by the key for a
 * particular locale.
 */
public abstract class MessageKey {

    /**
     * Get the message string that represents this key
     * for a specified locale.
     *
     * @param locale The locale
     * @return The string representing this key
     */
    public abstract String getString(Locale locale);

    /**
     * Get the String key associated with this MessageKey.
     * @return The key
     */
    public abstract String getKey();

    public String getString()
    {
        return getString(Locale.getDefault());
    }

    public String getMessage(Object... arguments)
    {
        return getMessage(Locale.getDefault(), arguments);
    }

    /**
     * Localizable arguments are rendered in the same locale before formatting, so nested messages
     * match the outer language. Other arguments go to MessageFormat unchanged, e.g. "{0} of {1}"
     * with 3 and "x" gives "3 of x". A null locale means root; a null argument array means none.
     */
    public String getMessage(Locale locale, Object ... arguments)
    {
        Locale msgLocale = locale;
        if (msgLocale == null) {
            msgLocale = Locale.ROOT;
        }
        Object[] locArgs = new Object[arguments == null ? 0 : arguments.length];
        Object arg;
        for (int i = 0; i < locArgs.length; i++) {
            arg = arguments[i];
            if (arg instanceof Localizable) {
                arg = ((Localizable)arg).localizedString(msgLocale);
            }
            locArgs[i] = arg;
        }

        MessageFormat format = new MessageFormat(this.getString(msgLocale), msgLocale);
        return format.format(locArgs);
    }

}
