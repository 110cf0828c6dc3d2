/*
 * Holds a bundle base name and a registry of message keys created through makeKey, each of which
 * remembers its default text. A key's string is looked up in the ResourceBundle for the requested
 * locale, loaded with the subclass's class loader and a shared control that falls back to root.
 * When no bundle or entry is found, the lookups return null and the key falls back to its default
 * text. The registry also lets callers find keys by string and copy all default texts into a
 * Properties object.
 */
package com.mf.opr.farrago.util.api.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * A named set of localized messages, each key created with a default string.
 *
 */
public class MessageBundle {

    private static final Logger s_log = Logger.getLogger(MessageBundle.class.getName());
    private static final OprResourceBundleControl BUNDLE_CONTROL  = new OprResourceBundleControl();

    private final String m_baseName;

    /**
     * 1-1 mapping between String keys and MessageKeys
     */
    private final Map<String,Key> m_reverseLookupMap =
        new HashMap<String,Key>();

    private static class Key extends MessageKey {
        private final MessageBundle m_bundle;
        private final String m_key;
        private final String m_defaultString;

        Key(MessageBundle bundle, String key, String defaultString) {
            m_bundle = bundle;
            m_key = key;
            m_defaultString = defaultString;
        }

        /**
         * A null result from the bundle, whether the bundle or only the entry is missing, becomes
         * the default text given to makeKey.
         */
        @Override
        public String getString(Locale locale) {
            String s = m_bundle.getMessage(m_key, locale);
            if (s == null) {
                s = m_defaultString;
            }
            return s;
        }

        @Override
        public String getKey() {
            return m_key;
        }
    }

    protected MessageBundle(String bundleName)
    {
        this(bundleName, true);
    }


    /**
     * getClass() is the runtime subclass, so with includePackage a subclass in package com.x built
     * with "Msgs" gets the base name com.x.Msgs.
     */
    protected MessageBundle(String bundleName, boolean includePackage)
    {
        if (includePackage) {
            m_baseName = this.getClass().getPackage().getName() + "." + bundleName;
        } else {
            m_baseName = bundleName;
        }
    }

    /**
     * Registering the same key string twice replaces the earlier entry in the lookup map, though
     * the key object returned first still resolves its text.
     */
    protected MessageKey makeKey(String key, String defaultMsg) {
        Key msgKey = new Key(this, key, defaultMsg);
        addToReverseLookupMap(msgKey);
        return msgKey;
    }

    private void addToReverseLookupMap(Key msgKey)
    {
        m_reverseLookupMap.put(msgKey.m_key, msgKey);
    }

    protected String getBaseName()
    {
        return m_baseName;
    }

    protected ResourceBundle getBundle(Locale locale)
    {
        ResourceBundle bundle = null;
        Locale useLocale = locale;
        // A null locale loads the root bundle instead of the default locale's bundle.
        if (useLocale == null) {
            useLocale = Locale.ROOT;
        }
        try {
            // Load with this class's loader and a control that falls back to the root bundle
            bundle = ResourceBundle.getBundle
                (m_baseName,
                 useLocale,
                 this.getClass().getClassLoader(),
                 BUNDLE_CONTROL);
        } catch (MissingResourceException e) {
            // A missing bundle is logged only at fine level and returned as null, which getMessage
            // treats as no message.
            s_log.fine("Failed to get resource bundle '" + m_baseName + "' for '" +
                       useLocale.toString()+"'");
        }
        return bundle;
    }

    /**
     * Return the message String or null if not found
     */
    public String getMessage(String key, Locale locale)
    {
        ResourceBundle bundle = getBundle(locale);
        String s = null;
        try {
            if (bundle != null) {
                s = bundle.getString(key);
            }
        } catch (MissingResourceException e) {
            s_log.fine("Failed to get resource '" + key + "' from '" + m_baseName + "'");
        }
        return s;
    }

    /**
     * Return the message String or defaultMsg if no message exists
     */
    public String getMessage(String key, Locale locale, String defaultMsg)
    {
        String msg = getMessage(key, locale);
        if (msg == null) {
            return defaultMsg;
        }
        return msg;
    }

    public void fillProperties(Properties props)
    {
        // Writes each registered key's default string, not its translated text; a key string
        // registered twice appears once, with the later default.
        for (Key key : m_reverseLookupMap.values()) {
            props.put(key.m_key, key.m_defaultString);
        }
    }

    /**
     * Look up a MessageKey from a String key
     */
    public MessageKey lookupMessageKey(String key)
    {
        return m_reverseLookupMap.get(key);
    }
}
