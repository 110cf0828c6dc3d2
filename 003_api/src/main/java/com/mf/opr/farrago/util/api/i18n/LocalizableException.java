/*
 * Exception whose text comes either from a plain message string or from a MessageKey plus format
 * arguments. When a key is set, every message accessor formats that key with the stored arguments;
 * otherwise each one falls back to the standard Exception text.
 */
package com.mf.opr.farrago.util.api.i18n;

import java.util.Locale;

public class LocalizableException
    extends Exception
    implements Localizable
{

    private static final long serialVersionUID = 8522263628097455399L;

    private final MessageKey m_msgKey;
    private final Object[]   m_args;

    public LocalizableException(String msg)
    {
        super(msg);
        m_msgKey = null;
        m_args = null;
    }

    public LocalizableException(String msg, Throwable throwable)
    {
        super(msg, throwable);
        m_msgKey = null;
        m_args = null;
    }

    public LocalizableException(MessageKey msgKey, Throwable cause,
                                Object... args)
    {
        super(cause);
        m_msgKey = msgKey;
        m_args = args;
    }

    public LocalizableException(MessageKey msgKey, Object... args)
    {
        super();
        m_msgKey = msgKey;
        m_args = args;
    }

    /**
     * With a key, the message is formatted in the JVM default locale.
     */
    public String getLocalizedMessage()
    {
        if (m_msgKey == null) {
            return super.getLocalizedMessage();
        }
        return m_msgKey.getMessage(m_args);
    }

    public String getMessage()
    {
        if (m_msgKey == null) {
            return super.getMessage();
        }
        // A null locale makes the key format in the root locale, so getMessage stays
        // language-neutral while getLocalizedMessage follows the default locale.
        return m_msgKey.getMessage(null, m_args);
    }

    public String getLocalizedMessage(Locale locale)
    {
        // Without a key the locale argument is ignored and the plain message is returned.
        if (m_msgKey == null) {
            return super.getLocalizedMessage();
        }
        return m_msgKey.getMessage(locale, m_args);
    }

    public MessageKey getMessageKey()
    {
        return m_msgKey;
    }

    public Object[] getArgs()
    {
        return m_args;
    }

    public String localizedString()
    {
        return getLocalizedMessage();
    }

    public String localizedString(Locale locale)
    {
        return getLocalizedMessage(locale);
    }


}
