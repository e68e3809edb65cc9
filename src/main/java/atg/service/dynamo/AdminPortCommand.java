package atg.service.dynamo;

import atg.core.net.URLHammer;
import atg.core.net.URLHammerConfig;
import atg.core.net.URLHammerStats;

import java.io.IOException;
import java.util.Vector;

/**
  * Abstract superclass for command line utilities which operate off the
  * admin port.
  *
  *<p>Common arguments are server name, the config-path for the server, and
  *user and password for cases when the connectionClientCallback is being
  *enforced.
 */
public abstract class AdminPortCommand extends Command
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/AdminPortCommand.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /** the name of the server */
  String mServerName;

  /** The configpath for the server this is to be used to determine the admin port */
  String mConfigPath;

  /** A password to be used in server requests.  Set together with mUser */
  String mPassword;

  /** a user name to be used for server requests */
  String mUser;

  /** If true, more data output about the server's actions */
  boolean mVerbose;
  /**
   * Handle a flag argument.  Return the number of arguments used in processing.
   * if -1 is returned, the argument was not recognized.
   */
  public int handleFlagArgument(String pArgument, String pNextArg)
  {
    // Most flags consume only themselves. The flags that take a value raise this to 2 so the
    // caller skips over that value.
    int cArgsUsed = 1;

    if (pArgument.equalsIgnoreCase("-configPath")) //$NON-NLS-1$
    {
      // pNextArg is null when the flag is the last argument, which leaves the field null. For
      // -configPath, checkArguments then rejects the command.
      mConfigPath = pNextArg;
      cArgsUsed = 2;
    }
    else if (pArgument.equalsIgnoreCase("-user")) //$NON-NLS-1$
    {
      mUser = pNextArg;
      cArgsUsed = 2;
    }
    else if (pArgument.equalsIgnoreCase("-password")) //$NON-NLS-1$
    {
      mPassword = pNextArg;
      cArgsUsed = 2;
    }
    else if (pArgument.equalsIgnoreCase("-verbose")) //$NON-NLS-1$
    {
      mVerbose = true;
    }
    else {
        usage("Unrecognized option: " + pArgument);  //$NON-NLS-1$
        // -1 makes checkArguments stop with kERROR. usage has already reported the reason.
        cArgsUsed = -1;
    }
    return cArgsUsed;
  }

  /**
   * Get the minimum number of allowed arguments.  The default of two is intended
   * to check for just the server name (always the first argument) and one additional
   * argument.
   */
  public int getMinArguments()
  {
    return 2;
  }

  /**
   * Handle the regular arguments (non-flags) passed into the checkArguments
   * method.  If any problems are found, this should return false, after
   * notifying the user.
   *
   * This implementation just disallows additional args.
   */
  public boolean handleRegularArguments(String[] pArgs)
  {
    if (pArgs.length > 0) {
        usage("Too many arguments"); //$NON-NLS-1$
        return false;

    }
    return true;
  }

  public int checkArguments(String[] pArgs)
  {
    // Passing this check also guarantees that pArgs[0] exists for the server-name test below.
    if (pArgs.length < getMinArguments()) {
      usage("Too few arguments"); //$NON-NLS-1$
      return kERROR;
    }

    // Process the arguments
    int cArg = 0;

    // Get server name if present
    if (!pArgs[cArg].startsWith("-")) { //$NON-NLS-1$
        // The server name is optional and is taken only from the first position. "srv -configPath
        // c" sets it, but "-configPath c srv" passes srv to handleRegularArguments instead.
        mServerName = pArgs[cArg];
        cArg++;
    }

    // List of non-flag arguments (in the order they occurred)
    Vector vecNonFlagArguments = null;

    for (int i = cArg; i < pArgs.length; i++)
    {
      if (pArgs[i].startsWith("-")) { //$NON-NLS-1$
          String pNextArg = (i + 1 < pArgs.length) ? pArgs[i + 1] : null;
          // derived classes will handle flag arguments
          int cArgsUsed = handleFlagArgument(pArgs[i], pNextArg);
          if (cArgsUsed == -1){
             return kERROR;
          } else if (cArgsUsed > 1) {
              // Together with the loop's own i++, this steps past the consumed value. For
              // cArgsUsed 2, i advances by 2 in total.
              i += (cArgsUsed - 1);
          }
      }
      else {
          // The argument is not a flag, we will remember those separately for
          // the subclass to interpret.
          if (vecNonFlagArguments == null) {
              vecNonFlagArguments = new Vector();
          }
          vecNonFlagArguments.addElement(pArgs[i]);
      }
    }

    // Build an array of non-flag arguments for the subclass.
    String[] rgArgs;
    if (vecNonFlagArguments != null) {
        rgArgs = new String[vecNonFlagArguments.size()];
        vecNonFlagArguments.copyInto(rgArgs);
    }
    else {
        // handleRegularArguments always gets an array, which is empty rather than null when there
        // were no plain arguments.
        rgArgs = new String[0];
    }

    // Allow handeling of the non-flag arguments
    if (!handleRegularArguments(rgArgs)) {
        return kERROR;
    }

    // Common checks for config-path, user and password.
    if (mConfigPath == null) {
      usage("-configpath option was missing"); //$NON-NLS-1$
        return kERROR;
    }

    // Either both user and password are given, or neither.
    if (mUser == null ^ mPassword == null) {
        // The XOR above is true when exactly one of user and password was given.
        usage("Both -password or -user must be provided, or neither"); //$NON-NLS-1$
        return kERROR;
    }

    return kSUCCESS;
  }

  /** Get the message suffix for the usage statement. */
  public abstract String getUsageString();

  public void usage(String pWhy)
  {
    if (pWhy != null) {
        error(pWhy);
    }
    error(getUsageString());
  }

  /**
   * Construct the URL to be opened, using the given port number.
   */
  public abstract String buildURL(int pPort);

  public synchronized int execute(String[] pArgs)
  {
    int argumentCheck = checkArguments(pArgs);
    if (argumentCheck == kERROR) {
        return kERROR;
    }

    int port = -1;
    try {
      // A missing or non-numeric adminPort makes Integer.parseInt throw NumberFormatException.
      // This catch turns that into kERROR.
      port = findAdminPort(mConfigPath);
    } catch (Exception e) {
      e.printStackTrace();
      return kERROR;
    }

    URLHammerConfig config = new URLHammerConfig();
    config.user = mUser;
    config.password = mPassword;
    // With one thread issuing one request, the hammer makes a single HTTP call that carries the
    // optional credentials.
    config.numThreads = 1;
    config.numRequests = 1;
    config.verbose = mVerbose;
    config.url = buildURL(port);

    URLHammer hammer = new URLHammer(config);
    hammer.run();

    URLHammerStats stats = hammer.mStats;

    // Any error or failure counted during the run makes the whole command fail.
    if (stats.hasErrors() || stats.hasIOFailures() || stats.hasOtherFailures()) {
        return kERROR;
    }
    return kSUCCESS;
  }


  /** Read the config-path for the server and return the admin port.
   */
  protected int findAdminPort(String pConfigPath) throws IOException
  {
    String portProperty = findProperty(pConfigPath, "/atg/dynamo/Configuration", "adminPort"); //$NON-NLS-1$ //$NON-NLS-2$
    int port = Integer.parseInt(portProperty);
    return port;
  }
}
