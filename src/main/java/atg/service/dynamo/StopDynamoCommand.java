package atg.service.dynamo;

/**
 * This class handles the command which tells the dynamo
 * server to shutdown.
 */
public class StopDynamoCommand extends AdminPortCommand
{

    //-------------------------------------
    // Class Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/StopDynamoCommand.java#2 $$Change: 651448 $";
    private boolean mRestart, mStopSessions;

    //-------------------------------------
    // override methods
    //-------------------------------------

    /**
     * Allows subclasses to do special argument handling by examining the argument.
     * @returns the number of arguments consumed (either 1 or 2)
     */
    @Override
    public int handleFlagArgument(String pArgument, String pNextArg) {
        // Each flag handled here consumes only itself. Only the superclass may also consume
        // pNextArg.
        int cArgsUsed = 1;
        
	// Flags match case-insensitively. -kill is accepted so it is not passed on, but it has no
	// effect.
	if (pArgument.equalsIgnoreCase("-restart"))
            mRestart = true;
	else if (pArgument.equalsIgnoreCase("-stopsessions")) 
            mStopSessions = true;
        else if (pArgument.equalsIgnoreCase("-kill"))
            ;  // just consume, not used
        else
            cArgsUsed = super.handleFlagArgument(pArgument, pNextArg);

        return cArgsUsed;
    }

    /**
     * returns a usage string for this command
     */
    @Override
    public String getUsageString() {
        return "stopDynamo {[server-name]} "+
            "[-configPath configPath] "+
            "{[-user user] [-password password]} {-restart} {-stopsessions} {-verbose}";
    }

    /**
     * Return the admin URL corresponding to this Command's configuration
     */
    @Override
    public String buildURL(int pPort) {
        String strURL;
	// -restart takes precedence over -stopsessions, so giving both restarts. With neither flag the
	// server shuts down. Every URL targets localhost on the given port.
	if (mRestart)
	    strURL = "http://localhost:"+pPort+"/nucleus/?op=restart";
	else if (mStopSessions)
	    strURL = "http://localhost:"+pPort+"/atg/dynamo/admin/en/stop-sessions.jhtml";
	else
	    strURL = "http://localhost:"+pPort+"/nucleus/?op=shutdown";
        return strURL;
    }

}
