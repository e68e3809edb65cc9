package atg.core.util.commandline;

/**
 * This interface is used by the  
 * <code>atg.core.util.commandline.ArgumentParser</code>
 * parser to map java program arguments to information
 * that the calling program can understand.
 *
 */

public interface Argument {
  String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/commandline/Argument.java#2 $$Change: 651448 $";
	public
	String getName();

	public
	String getDescription();

	/**
	 * pParams holds the tokens after the switch up to the next dash token; it may be empty but is
	 * never null.
	 */
	public
	void performAction(String[] pParams);	
}
