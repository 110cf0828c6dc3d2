package com.mf.opr.farrago.util.api.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Falls back to the root bundle, rather than the default
 * locale's bundle, when no bundle matches the requested locale.
 *
 */
public class OprResourceBundleControl extends ResourceBundle.Control
{

    /**
     * Returning null for the root ends the candidate chain. For any other locale, the default
     * locale's bundle is never tried.
     */
    @Override
    public Locale getFallbackLocale(String name, Locale locale) {
        if (locale.equals(Locale.ROOT)) {
            return null;
        }
        return Locale.ROOT;
    }

}
