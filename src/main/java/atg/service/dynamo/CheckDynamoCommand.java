package atg.service.dynamo;

import atg.server.http.HttpServerTester;

/**
  * Command line utility to check a dynamo HTTP serving port.
 */
public class CheckDynamoCommand extends Command
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/CheckDynamoCommand.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /** the name of the server */
  private String mServerName;

  /** The URL to use to access dynamo. */
  private String mUrl;

  /** a timeout for the test, -1 if not specified. */
  private int mTimeout = -1;

  /** if specified, a regex that the HTTP response is checked against */
  private String mRegex;

  public static final int kCHECK_FAILED = 2;

  public int checkArguments(String[] pArgs)
  {
    // Requiring two arguments guarantees that pArgs[0] exists. "-url u" alone is enough to pass.
    if (pArgs.length < 2) {
      usage("Too few arguments"); //$NON-NLS-1$
      return kERROR;
    }

    // Process the server name argument
    if (!pArgs[0].startsWith("-")) { //$NON-NLS-1$
        mServerName = pArgs[0];
    }

    // Scanning restarts at 0. A leading server name is not a flag and is passed over here, and so
    // is any other non-flag argument.
    for (int i = 0; i < pArgs.length; i++)
    {
      if (pArgs[i].startsWith("-")) { //$NON-NLS-1$
        if (pArgs[i].equalsIgnoreCase("-url")) { //$NON-NLS-1$
          // The flag's value is consumed here, so the loop's i++ moves on to the next flag.
          if (++i >= pArgs.length) {
            usage("Missing value for " + pArgs[i - 1]); //$NON-NLS-1$
            return kERROR;
          }
          mUrl = pArgs[i];
        }
        else if (pArgs[i].equalsIgnoreCase("-timeout")) { //$NON-NLS-1$
          if (++i >= pArgs.length) {
            usage("Missing value for " + pArgs[i - 1]); //$NON-NLS-1$
            return kERROR;
          }
          try {
            mTimeout = Integer.parseInt(pArgs[i]);
          }
          catch (NumberFormatException e) {
            usage("Invalid timeout: " + pArgs[i]); //$NON-NLS-1$
            return kERROR;
          }
        }
        else if (pArgs[i].equalsIgnoreCase("-regex")) { //$NON-NLS-1$
          if (++i >= pArgs.length) {
            usage("Missing value for " + pArgs[i - 1]); //$NON-NLS-1$
            return kERROR;
          }
          mRegex = pArgs[i];
        }
        else {
            usage("Unrecognized option: " + pArgs[i]);  //$NON-NLS-1$
            return kERROR;
        }
      }
    }
    if (mUrl == null) {
      usage("-url option was missing"); //$NON-NLS-1$
        return kERROR;
    }
    return kSUCCESS;
  }

  public void usage(String pWhy)
  {
    if (pWhy != null) {
        error(pWhy);
    }
    error("checkDynamo {[server]} [-url url] {-timeout timeout} {-regex regexpression}"); //$NON-NLS-1$
  }

  public synchronized int execute(String[] pArgs)
  {
    int argumentCheck = checkArguments(pArgs);
    if (argumentCheck == kERROR) {
        return kERROR;
    }

    HttpServerTester tester = new HttpServerTester();
	tester.setTestURL(mUrl);
    
    if (mRegex != null) {
      tester.setHTTPResponseRegexStr(mRegex);
    }

    // -1 means no -timeout was given, so the tester keeps its own timeout.
    if(mTimeout != -1) {
      tester.setTimeout(mTimeout);
    }

    // The tester's result becomes the exit status as it is.
    return tester.performTest();
  }
}
