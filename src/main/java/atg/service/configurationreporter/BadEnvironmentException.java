/*
 * Checked exception carrying an optional message; it adds nothing beyond Exception but a version
 * string.
 */
package atg.service.configurationreporter;

public class BadEnvironmentException extends Exception {
	static public String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/BadEnvironmentException.java#2 $$Change: 651448 $";

 	/**
     	  *Constructor for BadEnvironmentException
     	  *@param pMsg Message String
	*/
    	public BadEnvironmentException(String pMsg) {
		// The message goes unchanged to Exception, where getMessage() returns it.
		super(pMsg);
	}

	public BadEnvironmentException(){
		super();
	}

}
