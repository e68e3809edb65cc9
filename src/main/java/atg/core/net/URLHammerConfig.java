package atg.core.net;

/**
 * What a {@link URLHammer} run does: the URL (or script of URLs) to fetch,
 * by how many threads, how many times, with what pause, and so on.
 *
 * @version $Id: //product/DAS/Java/atg/core/net/URLHammerConfig.java $
 */
public class URLHammerConfig
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/net/URLHammerConfig.java $";

  /** the URL to fetch, or the name of a script file (one URL a line) */
  public String url;

  /** true if url names a script file */
  public boolean isScript;

  /** number of threads */
  public int numThreads = 1;

  /** requests each thread makes (each runs the whole script) */
  public int numRequests = 1;

  /** pause between requests in milliseconds; negative for none */
  public int pauseMillis = -1;

  /** true to print each request and its result */
  public boolean verbose;

  /** true to send back the cookies the server sets */
  public boolean useCookies;

  /** user and password for basic authentication, or null */
  public String user;
  public String password;

  //-------------------------------------
  public URLHammerConfig() {
  }

  //-------------------------------------
  public URLHammerConfig(String pURL, int pNumThreads, int pNumRequests, int pPauseMillis,
                         boolean pVerbose, boolean pUseCookies, boolean pIsScript) {
    url = pURL;
    numThreads = pNumThreads;
    numRequests = pNumRequests;
    pauseMillis = pPauseMillis;
    verbose = pVerbose;
    useCookies = pUseCookies;
    isScript = pIsScript;
  }
}
