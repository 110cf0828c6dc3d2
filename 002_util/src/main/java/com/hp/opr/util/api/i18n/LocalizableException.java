package com.hp.opr.util.api.i18n;

import java.util.Locale;

/**
 * Base class for all exceptions that maintain a language-independent message
 * (MessageKey)
 */
public class LocalizableException extends Exception {
    /**
     * serialVersionUID Long
     *
     * Is used for serialization.
     */
    private static final long serialVersionUID = 8522263628097455399L;

    /**
     * The message key
     */
    private final MessageKey m_msgKey;

    /**
     * The message key arguments
     */
    private final Object[] m_args;

    /**
     * Create a new exception with the specified message.
     *
     * @param msg
     *            the exception message string
     */
    public LocalizableException(String msg) {
        super(msg);
        m_msgKey = null;
        m_args = null;
    }

    /**
     * Create a new exception with the specified message and cause.
     *
     * @param msg
     *            the exception message string
     * @param throwable
     *            the throwable
     */
    public LocalizableException(String msg, Throwable throwable) {
        super(msg, throwable);
        m_msgKey = null;
        m_args = null;
    }

    /**
     * Create a new exception with the specified MessageKey
     *
     * @param msgKey
     *            the message key
     * @param cause
     *            the cause
     * @param args
     *            the message key arguments
     */
    public LocalizableException(MessageKey msgKey, Throwable cause, Object... args) {
        // super(cause) makes the plain message cause.toString(), or null for a null cause;
        // getMessage ignores it while a key is set.
        super(cause);
        m_msgKey = msgKey;
        m_args = args;
    }

    /**
     * Create a new exception with the specified MessageKey
     *
     * @param msgKey
     *            the message key
     * @param args
     *            the message key arguments
     */
    public LocalizableException(MessageKey msgKey, Object... args) {
        // No plain message or cause here, so all text comes from msgKey; with a null msgKey
        // getMessage returns null.
        m_msgKey = msgKey;
        m_args = args;
    }

    /**
     * Returns the language specific message string
     *
     * @return the language specific message string
     */
    @Override
    public String getLocalizedMessage() {
        if (m_msgKey == null) {
            return super.getLocalizedMessage();
        } else {
            // Formats with the JVM default locale.
            return m_msgKey.getMessage(m_args);
        }
    }

    /**
     * Returns the language independent message string
     *
     * @return the language independent message string
     */
    @Override
    public String getMessage() {
        if (m_msgKey == null) {
            return super.getMessage();
        } else {
            // A null locale makes MessageKey use Locale.ROOT, so this is the root-bundle text,
            // independent of the default locale.
            return m_msgKey.getMessage(null, m_args);
        }
    }

    /**
     * Returns the language specific message string for the specified locale
     *
     * @return the language specific message string
     */
    public String getLocalizedMessage(Locale locale) {
        if (m_msgKey == null) {
            // Without a key the locale is ignored and the plain message is returned.
            return super.getLocalizedMessage();
        } else {
            return m_msgKey.getMessage(locale, m_args);
        }
    }

    /**
     * Returns the message key of this localizable exception
     * 
     * @return MessageKey
     */
    public MessageKey getMessageKey() {
        return m_msgKey;
    }

    /**
     * Returns the arguments of this localizable exception
     * 
     * @return the message key arguments
     */
    public Object[] getArgs() {
        // Returns the stored array itself, not a copy, so changes made through it alter later
        // messages.
        return m_args;
    }
}
