/*
 * Looks up localized texts in the terms.messages bundle; init must run first, and a missing key
 * comes back as !key!.
 */
package terms;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "terms.messages"; //$NON-NLS-1$

	private static ResourceBundle RESOURCE_BUNDLE = null;

	private Messages() { }

	public static void init(Locale curLoc) {
		// The no-fallback control skips the default locale when the requested one has no bundle.
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, curLoc, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES) );
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
