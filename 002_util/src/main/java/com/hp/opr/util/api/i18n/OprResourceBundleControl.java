/*
 * Ends every bundle search at the root locale instead of the JVM default locale. Null is returned
 * for the root locale itself, which stops the fallback there.
 */
package com.hp.opr.util.api.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class OprResourceBundleControl extends ResourceBundle.Control {
    /*
     * (non-Javadoc)
     * 
     * @see java.util.ResourceBundle.Control#getFallbackLocale(java.lang.String,
     * java.util.Locale)
     */
    @Override
    public Locale getFallbackLocale(String baseName, Locale locale) {
        if (locale.equals(Locale.ROOT)) {
            return null;
        } else {
            return Locale.ROOT;
        }
    }
}
