/*
 * Shared assembler constants: the bootstrap context parameter name, the bootstrap war URI, and
 * usage and error messages loaded from the atg.appassembly.Resources bundle.
 */
package atg.appassembly;

import java.util.Locale;
import java.util.ResourceBundle;

/**
* Constants
*/
public interface Constants
{

    static String CLASS_VERSION =
	    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/Constants.java#2 $$Change: 651448 $";

    String BOOTSTRAP_CONTEXT_PARAM = "atg.dafear.bootstrapContextName";
   	String ATG_BOOTSTRAP_WAR_URI = "atg_bootstrap.war";


	/**
	 * The bundle is loaded once, when the interface initializes, for the JVM default locale. A
	 * missing bundle or key throws MissingResourceException during that initialization.
	 */
	public static final ResourceBundle sResourceBundle = ResourceBundle.getBundle("atg.appassembly.Resources", Locale.getDefault());

	public static final String ASSEMBLER_MAIN_USAGE = sResourceBundle.getString("ASSEMBLER_MAIN_USAGE");
	
	public static final String ASSEMBLER_MAIN_MUST_DEFINE_DYNAMOROOT = sResourceBundle.getString("ASSEMBLER_MAIN_MUST_DEFINE_DYNAMOROOT");
	
	public static final String BOOTSTRAP_CONTEXT_PARAM_DESCRIPTION = sResourceBundle.getString("BOOTSTRAP_CONTEXT_PARAM_DESCRIPTION");

}
