package atg.service.dynamo;

import atg.core.net.URLUtils;

/**
 * <p>
 * This abstract class collects various J2EE Commands.
 */

public abstract class J2EECommands {
    static public String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/J2EECommands.java#2 $" +
        "$Change: 651448 $";
    /**
     * Nucleus path of the J2EE container admin page; each command sets one of its properties
     * through a query string.
     */
    public static final String J2EE_ADMIN_URI =
	"/nucleus/atg/dynamo/service/j2ee/J2EEContainer/";



    /**
     * This command loads a DAR file.
     */
    static public class LoadApplicationCommand extends AdminPortCommand {

	/**
	 * Set by handleRegularArguments; buildURL relies on it being set first.
	 */
	String mDarPath;

	/**
	 * Return the usage string
	 **/
	@Override
	public String getUsageString() {
	    return "loadDarFile {[server-name]} [-configPath configPath] {[-user user] [-password password]} darfilepath";
	}

        /**
         * Handle regular (non-flag) arguments.
         **/
	@Override
	public boolean handleRegularArguments(String [] pArgs) {
	    // Exactly one positional argument, the DAR file path, is accepted.
	    if (pArgs.length != 1) {
		usage("Incorrect number of arguments");
		return false;
	    }

	    mDarPath = pArgs[0];
	    return true;
	}

	/**
	 *
	 * Builds url of the admin servlet
	 **/
	@Override
	public String buildURL(int pPort) {
	    String strURL = "http://localhost:" + pPort +
		J2EE_ADMIN_URI+
		"?propertyName=loadDarFile"+
		"&newValue=" + URLUtils.escapeUrlString(mDarPath)+
		"&change=" + URLUtils.escapeUrlString("Change Value");

	    return strURL;
	}
    }


    /**
     * This command stops all J2EE Application defined in the DAR file.
     */
    static public class StopApplicationCommand extends AdminPortCommand {

	String mDarPath;

	/**
	 * Return the usage string
	 **/
	@Override
	public String getUsageString() {
	    return "stopDarFileApps {[server-name]} [-configPath configPath] {[-user user] [-password password]} darfilepath";
	}

        /**
         * Handle regular (non-flag) arguments.
         **/
	@Override
	public boolean handleRegularArguments(String [] pArgs) {
	    if (pArgs.length != 1) {
		usage("Incorrect number of arguments");
		return false;
	    }

	    mDarPath = pArgs[0];
	    return true;
	}

	/**
	 *
	 * Builds url of the admin servlet
	 **/
	@Override
	public String buildURL(int pPort) {
	    // Same request as loading, except that propertyName is stopDarFileApplications.
	    String strURL = "http://localhost:" + pPort +
		J2EE_ADMIN_URI+
		"?propertyName=stopDarFileApplications"+
		"&newValue=" + URLUtils.escapeUrlString(mDarPath)+
		"&change=" + URLUtils.escapeUrlString("Change Value");

	    return strURL;
	}
    }

    /**
     * This command reloads the J2EE applications from the DAR file.
     */

    static public class ReloadApplicationCommand extends AdminPortCommand {

	String mDarPath;

	/**
	 * Return the usage string
	 **/
	@Override
	public String getUsageString() {
	    return "reloadDarFile {[server-name]} [-configPath configPath] {[-user user] [-password password]} darfilepath";
	}

        /**
         * Handle regular (non-flag) arguments.
         **/
	@Override
	public boolean handleRegularArguments(String [] pArgs) {
	    if (pArgs.length != 1) {
		usage("Incorrect number of arguments");
		return false;
	    }

	    mDarPath = pArgs[0];
	    return true;
	}

	/**
	 *
	 * Builds url of the admin servlet
	 **/
	@Override
	public String buildURL(int pPort) {
	    // Same request as loading, except that propertyName is reloadDarFile.
	    String strURL = "http://localhost:" + pPort +
		J2EE_ADMIN_URI+
		"?propertyName=reloadDarFile"+
		"&newValue=" + URLUtils.escapeUrlString(mDarPath)+
		"&change=" + URLUtils.escapeUrlString("Change Value");

	    return strURL;
	}
    }
}
