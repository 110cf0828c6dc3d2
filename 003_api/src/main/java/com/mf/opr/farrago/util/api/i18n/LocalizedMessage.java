package com.mf.opr.farrago.util.api.i18n;

import java.util.Locale;

/**
 * Wraps a MessageKey and args so that it can be used
 * wherever Localizable is used.
 *
 */
public class LocalizedMessage implements Localizable {

    private final MessageKey m_msgKey;
    private final Object[]   m_args;

    /**
     * Package-private, so only code in this package creates instances. Args that are Localizable
     * are rendered in the requested locale.
     */
    LocalizedMessage(MessageKey msgKey, Object... args)
    {
        m_msgKey = msgKey;
        m_args = args;
    }

    @Override
    public String localizedString()
    {
        return m_msgKey.getMessage(m_args);
    }

    @Override
    public String localizedString(Locale locale)
    {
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

}
