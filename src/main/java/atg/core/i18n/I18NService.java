package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * I18NService interface. Implementors look up and format localized
 * messages from resource bundles and determine the locale of a user.
 */
public interface I18NService {

    /**
     * getFormat returns a MessageFormat, so keyed messages with arguments follow its syntax. {0}
     * is the first argument. A lone apostrophe starts quoted text, so a property must write it''s
     * {0} to print it's followed by the argument. An unescaped apostrophe silently hides the
     * placeholders after it.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/I18NService.java#2 $$Change: 651448 $";

    /**
    * Get the resource bundle used by the service.
    */
    public ResourceBundle getResourceBundle(Locale pLocale);

    /**
    * Use the passed key message property to get the message from
    * the resource bundle, passing along the locale to provide correct
    * message for the locale.
    */
    public String getString(String pKey, Locale pLocale);
    
    /**
    * Get the format that is used to format the message arguments
    */
    public MessageFormat getFormat(String pKey, Locale pLocale);
    
    /**
    * Return the formatted message based on the passed key and the Locale.
    */
    public String format(String pKey, Locale pLocale);
    
    /**
    * Replace the {0} in the key message property with the passed message
    * argument.
    */
    public String format(String pKey, Object pMsgArgument0, Locale pLocale);
    
    /**
     *  Fill in the message argument placeholders ({0}, {1}, ...) in the keyed property.
     */
    public String format(String pKey, Object pArguments[], Locale pLocale);
    
    /**
    * Get the Locale for the user.  The cookie can be used for this.
    */
    public Locale getUserLocale(DynamoHttpServletRequest pRequest, boolean pUseCookie);
      
    /**
     * If a cookie was specified, look in the request and grab the locale from it
     * (these need to be set and extracted manually on the client side).
     * If a cookie was not specified for the locale, or one could not be retrieved
     * from it, then get the locale directly from the request.
     * Once these are set, set up the locale and character encoding
     * and continue processing.  If no locale info was obtained locally (from a cookie
     * or from the request), check for appropriate values from the session.  If none
     * can be obtained from there, then set to to the default value.  Register the final
     * locale value in the session.  This needs to be done since the session may
     * be reused from another locale, and we need to correctly verify this.  If the 
     * locale can't be obtained from the session or the cookie (if specified), then 
     * get the locale from the request (it can still be in the request, even if the 
     * user is using the same session across various languages).  If the session locale 
     * matches an existing locale, get the locale from the session.  If this fails, then 
     * get the locale from the default system value.
     */    
    public void setBestLocaleAndCharset(ServletRequest pRequest, ServletResponse pResponse, 
        String pDefaultSessionParam);
      

}
