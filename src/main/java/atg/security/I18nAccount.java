package atg.security;

/**
 * An Account that adds the ability to translate attribute names for
 * display.
 **/
public interface I18nAccount extends Account{
    /**
     * Translation is per attribute name on the account itself.
     */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/security/I18nAccount.java#2 $$Change: 651448 $";

   // -------------------------------------

    /**
     * Attempts to translate pAttributeName.
     **/

    public String
	getDisplayNameForAttribute (String pAttributeName);

}
