/*
 * Gives a subclass a localized message bundle named after its own package. The subclass creates
 * MessageKey objects through makeKey; each key looks up its text through getMessage and getBundle
 * every time it is asked, and falls back to its default string when the bundle or the key is
 * missing. Every key made is also stored by its key string, so that lookupMessageKey can find it
 * again and fillProperties can write out all keys with their defaults.
 */
package com.hp.opr.util.api.i18n;

import com.hp.opr.util.api.logger.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Generic base class for classes which represent and provide access to a
 * localized message bundle
 */
public class MessageBundle {
    /**
     * One control object is shared by all bundles. It makes a failed locale lookup fall back to
     * the root bundle instead of the JVM default locale.
     */
    private static final OprResourceBundleControl BUNDLE_CONTROL = new OprResourceBundleControl();

    private static final Logger s_log = Logger.get(MessageBundle.class);

    /**
     * Maps a key string to its key. A second makeKey call with the same key string replaces the
     * earlier entry here.
     */
    private final Map<String, Key> m_reverseLookupMap = new HashMap<>();
    private final String m_baseName;

    /**
     * The key holds no text of its own, so every getString call goes back to the owning bundle for
     * the requested locale.
     */
    private static class Key extends MessageKey {
        private final MessageBundle m_bundle;
        private final String m_key;
        private final String m_defaultString;

        public Key(MessageBundle bundle, String key, String defaultString) {
            m_bundle = bundle;
            m_key = key;
            m_defaultString = defaultString;
        }

        @Override
        public String getString(Locale locale) {
            String s = m_bundle.getMessage(m_key, locale);
            if (s == null) {
                // A key missing from every bundle gives the default as it is.
                s = m_defaultString;
            }
            return s;
        }

        @Override
        public String getKey() {
            return m_key;
        }
    }

    protected MessageBundle(String bundleName) {
        // Example: bundleName "messages" in a subclass in package a.b gives "a.b.messages", so the
        // properties files must sit in the subclass's package.
        m_baseName = this.getClass().getPackage().getName() + "." + bundleName;
    }

    protected MessageKey makeKey(String key, String defaultMsg) {
        final Key msgKey = new Key(this, key, defaultMsg);
        addToReverseLookupMap(msgKey);
        return msgKey;
    }

    private void addToReverseLookupMap(Key msgKey) {
        m_reverseLookupMap.put(msgKey.m_key, msgKey);
    }

    protected String getBaseName() {
        return m_baseName;
    }

    protected ResourceBundle getBundle(Locale locale) {
        ResourceBundle bundle = null;
        Locale useLocale = locale;
        // A null locale means the root bundle.
        if (useLocale == null) {
            useLocale = Locale.ROOT;
        }
        try {
            // The subclass's class loader is used, so bundles packaged with the subclass are
            // found. A missing bundle is logged and gives null, not an exception.
            bundle = ResourceBundle.getBundle(m_baseName, useLocale, this.getClass().getClassLoader(), BUNDLE_CONTROL);
        } catch (MissingResourceException e) {
            s_log.debug("Failed to get resource bundle '" + m_baseName + "' for '" + useLocale.toString() + "'");
        }
        return bundle;
    }

    /**
     * Returns null when either the bundle or the key is missing; Key.getString turns that null
     * into its default string.
     */
    public String getMessage(String key, Locale locale) {
        ResourceBundle bundle = getBundle(locale);
        String s = null;
        try {
            if (bundle != null) {
                s = bundle.getString(key);
            }
        } catch (MissingResourceException e) {
            s_log.debug("Failed to get resource '" + key + "' from '" + m_baseName + "'");
        }
        return s;
    }

    /**
     * Fills the specified properties object with all keys and default strings
     * from this bundle.
     * 
     * @param props
     */
    public void fillProperties(Properties props) {
        // Writes the default strings, not any translated text.
        for (Key key : m_reverseLookupMap.values()) {
            props.put(key.m_key, key.m_defaultString);
        }
    }

    /**
     * Returns the message key of this message bundle for the specified message
     * key string.
     * 
     * @param key
     *            String
     * @return MessageKey
     */
    public MessageKey lookupMessageKey(String key) {
        return m_reverseLookupMap.get(key);
    }
}
