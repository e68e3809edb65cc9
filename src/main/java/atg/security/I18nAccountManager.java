package atg.security;

/**
 * This interface is implemented by AccountManager that supports
 * internationalization (I18n) of their attributes.
 **/
public interface I18nAccountManager extends AccountManager{
    /**
     * Same translation call as I18nAccount, offered at the manager level.
     */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/security/I18nAccountManager.java#2 $$Change: 651448 $";

   // -------------------------------------

    /**
     * Attempts to translate pAttributeName.
     **/
    public String
	getDisplayNameForAttribute (String pAttributeName);

}
