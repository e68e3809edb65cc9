package atg.versionmanager.util;

import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *	Version Manager message formatter
 *
 *	Wrapper for ResourceBundle from which localized error
 *	messages may be retrieved, using the licensed default locale.
 */
public class Messages {

 	public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/util/Messages.java#2 $$Change: 651448 $";

	private ResourceBundle m_resourceBundle;

    /**
     *	Create a new formatter for the given ResourceBundle
     */
    public Messages(String resourceBundleName) {

		// The bundle uses the licensed default locale, not the JVM default. A missing bundle makes
		// getBundle throw MissingResourceException out of this constructor.
		m_resourceBundle = ResourceBundle.getBundle(
			resourceBundleName, LangLicense.getLicensedDefault());

	}

    /**
     *	Format key(s) into the loaded ResourceBundle
     */
    public String format(String key) {

		return format(key, new String[] { });

    }
 
    /**
     *	Format key(s) into the loaded ResourceBundle
     */
    public String format(String key, String one) {

		return format(key, new Object[] { one });

    }
  
    /**
     *	Format key(s) into the loaded ResourceBundle
     */
    public String format(String key, String one, String two) {

		return format(key, new Object[] { one, two });

    }

    /**
     *	Format key(s) into the loaded ResourceBundle
     */
    public String format(String key, Object one, Object two) {

		return format(key, new Object[] { one, two });

    }

    /**
     *	Format key(s) into the loaded ResourceBundle
     */
    public String format(String key, Object one, Object two, Object three) {

		return format(key, new Object[] { one, two, three });

    }

    /**
     *	Format key(s) into the loaded ResourceBundle
     */
	public String format(String key, Object[] args) {

		String fmtString = null;
		
		// A missing key yields the key wrapped in exclamation marks instead of an exception. For
		// example, key "x" gives "!x!".
		try { fmtString = m_resourceBundle.getString(key); }
	    catch (MissingResourceException e) { return '!' + key + '!'; } 

		// Every pattern goes through MessageFormat, even with no arguments. Single quotes in
		// bundle text must therefore be doubled, and a placeholder with no matching argument stays
		// as written.
		return MessageFormat.format(fmtString, args);

	}

} // end of class definition
