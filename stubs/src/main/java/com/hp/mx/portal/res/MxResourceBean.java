// Stand-in for HP SIM's resource bean (com.hp.mx.portal.res.MxResourceBean): a ResourceBundle look-up,
// with java.text.MessageFormat for parameters.
package com.hp.mx.portal.res;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MxResourceBean {

    private final ResourceBundle bundle;

    public MxResourceBean(Locale locale, String bundleBaseName) {
        bundle = ResourceBundle.getBundle(bundleBaseName, locale);
    }

    public String get(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    public String get(String key, Object[] args) {
        String s = get(key);
        return s == null ? null : MessageFormat.format(s, args);
    }
}
