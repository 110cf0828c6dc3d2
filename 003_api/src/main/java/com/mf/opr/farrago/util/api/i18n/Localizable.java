package com.mf.opr.farrago.util.api.i18n;

import java.util.Locale;

/**
 * Use this interface to define Objects that are convertible
 * into a localized string, e.g., an exception representing a
 * user-friendly message.
 *
 */
public interface Localizable {

    /**
     * Return a string in the default locale.
     */
    public String localizedString();

    /**
     * Return a string in the specified locale,
     * or the default if locale is null.
     */
    public String localizedString(Locale locale);

}
