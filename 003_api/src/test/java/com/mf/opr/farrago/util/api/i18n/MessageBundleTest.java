/*
 * Checks MessageBundle lookup: the text comes from the named bundle when it is there and falls
 * back to the default when the bundle is missing, and a null argument array leaves the
 * placeholders unformatted.
 */
package com.mf.opr.farrago.util.api.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MessageBundleTest
{
    static final class TestMessages extends MessageBundle
    {
        TestMessages(String name)
        {
            super(name);
        }

        MessageKey key(String key, String defaultMsg)
        {
            return makeKey(key, defaultMsg);
        }
    }

    @Test
    public void textComesFromTheBundleOrFallsBackToTheDefault()
    {
        TestMessages bundle = new TestMessages("TestMessages");
        // The bundle's text "Hello {0}" wins over the default "Hi {0}", as the null-argument test
        // below confirms.
        assertEquals("Hello world", bundle.key("greeting", "Hi {0}").getMessage(Locale.ENGLISH, "world"));
        assertEquals("Bye", bundle.key("farewell", "Bye").getString(Locale.ENGLISH));
        assertEquals("Hi {0}", new TestMessages("Missing").key("greeting", "Hi {0}").getString());
    }

    @Test
    public void aNullArgumentArrayFormatsWithoutArguments()
    {
        MessageKey key = new TestMessages("TestMessages").key("greeting", "Hi {0}");
        // The cast passes a null array itself, not an array that holds one null.
        assertEquals("Hello {0}", key.getMessage(Locale.ENGLISH, (Object[]) null));
    }
}
