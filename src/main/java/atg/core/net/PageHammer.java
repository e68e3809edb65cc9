package atg.core.net;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

// PageHammer: measures web server performance under load.
// As specified by the configuration parameters, this class opens up
// a specifed number of simultaneous connections to web server and
// retrieves a list of URLs.  Results are written to an
// output file, either in normal or minimal detail, and at a specified
// interval.
public class PageHammer extends Thread implements PageHammerConsts {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/PageHammer.java#2 $$Change: 651448 $";

  /**
   * Shared by all worker threads and advanced only inside the synchronized getNextURL().
   */
  int		mCurrentUrlIndex = 0;
  String	mUrlList[];
  int 		mMaxConnections, mOutputLevel;
  PrintStream   mLogFile;
  int		mScale;

  public PageHammer(String[] pUrlList, int pMaxConnections,
	int pOutputLevel, PrintStream pLogFile, int pScale) {
    mUrlList = pUrlList;
    mMaxConnections = pMaxConnections;
    mOutputLevel = pOutputLevel;
    mLogFile = pLogFile;
    mScale = pScale;
    // The thread starts from the constructor, so every field must be assigned before this call.
    start();
  }

  public void run() { // Main procedure
    Date date;
    long totalTime, startTime;

    if (mOutputLevel >= kNormOutput) { mLogFile.println(); mLogFile.flush();}
    date = new Date(); // Start timer, LAUNCH!
    startTime = System.currentTimeMillis();

    UrlConnectionsThread threads[] = 
      new UrlConnectionsThread[mMaxConnections];
    // Create and start threads; main thread will wait for all to finish
    for (int i = 0; i < threads.length; i++)
      threads[i] = new UrlConnectionsThread(this,i,mOutputLevel,mLogFile);
    // UrlConnectionsThread.join waits through interrupts, so the stats use the final counts.
    for (int i = 0; i < threads.length; i++) threads[i].join();

    totalTime = (System.currentTimeMillis() - startTime);
    int numsuccess = 0, numerror = 0;
    // Determine the gross stats
    for (int i = 0; i < threads.length; i++)
      {numsuccess += threads[i].mNumSuccess; numerror += threads[i].mNumErrors;}
    int totalrequests = numsuccess + numerror;
    // Example: 50 requests in 2500 ms give 20.0 requests/sec. A total time of 0 gives Infinity or
    // NaN.
    double throughput = ((double)totalrequests / (double)totalTime) * 1000;
    long timeInSecs = totalTime / 1000;

    // Report results
    if (mOutputLevel >= kNormOutput) {
      mLogFile.println("\n============= Summary ============");
      mLogFile.println("Date: " + date);
      mLogFile.println("Max simultaneous connections: " + mMaxConnections);
      mLogFile.println("Number of successes: " + numsuccess);
      mLogFile.println("Number of errors: " + numerror);
      mLogFile.println("Total requests: " + totalrequests);
      mLogFile.println("Total time: " + timeInSecs + " sec");
      mLogFile.println("Throughput: " + throughput + " requests/sec");
      mLogFile.println();
    }
    else if (mOutputLevel == kMinOutput) {
      mLogFile.print(date + " [" + timeInSecs + " sec]\t");
      // One star per full mScale seconds, plus one for any remainder: 25 s at a scale of 10 gives
      // 3 stars. A scale of 0 throws ArithmeticException.
      for (int i = 0; i < timeInSecs/mScale; i++) mLogFile.print("*");
      if (timeInSecs%mScale != 0) mLogFile.print("*");
      mLogFile.println();
    }

  }

  // Returns the next URL in the list, for internal use by the
  // individual worker threads only.
  public synchronized String getNextURL() {
    // Null tells a worker the list is used up; each URL is handed out once per run.
    if (mCurrentUrlIndex == mUrlList.length) return null;
    return mUrlList[mCurrentUrlIndex++];
  }

  // Read in configuration file and begin testing
  public static void main(String[] pArgs) {
    if (pArgs.length < 1) {
      System.out.println("usage: PageHammer -v | <configFile> " +
                         "[<urlQueryStr>]");
      return;
    } 
    else if (pArgs[0].equalsIgnoreCase("-v")) {
      System.out.println(CLASS_VERSION);
    }
    else {
      String urlSuffix = "";
      // The second argument is appended to every URL as a query string.
      if (pArgs.length > 1) urlSuffix = "?" + pArgs[1];

      try {
	Properties config = new Properties();
	FileInputStream configIn = new FileInputStream(pArgs[0]);
	try {
	  config.load(configIn);
	} finally {
	  configIn.close();
	}
	int numConnections = Integer.parseInt(
		config.getProperty(kConnections).trim());
  	int outputLevel = Integer.parseInt(
		config.getProperty(kOutputLevel).trim());
	String outputFileStr = config.getProperty(kOutputFile);
	PrintStream logFile;
	// Without OutputFile, results go to standard output.
	if (outputFileStr == null) logFile = System.out;
	else {
	  FileOutputStream fos = new FileOutputStream(outputFileStr.trim());
	  logFile = new PrintStream(fos);
	}

        // Fractional minutes are allowed: 0.5 gives 30000 ms.
        long interval = (long)(
		Double.valueOf(config.getProperty(kInterval).trim()).
			doubleValue() * 60 * 1000);
	int scale = Integer.parseInt(
		config.getProperty(kScale).trim());

        // Sets up list of URLs to be tested (adds the specified URL query
	// string to each test URL)
	StringTokenizer urls = new StringTokenizer(config.getProperty(kURLs));
	// The URLs are separated by whitespace and counted first, so the array has exactly one slot
	// per URL.
	String[] urlList = new String[urls.countTokens()];
	for (int i = 0; urls.hasMoreTokens(); i++) 
		urlList[i] = urls.nextToken() + urlSuffix;

	// Infinitely run upper-level test loop with specified interval
	while (true) {
	  // Each run starts its own thread and is not waited for, so a run longer than the interval
	  // overlaps the next one.
	  new PageHammer(urlList, numConnections, outputLevel, logFile, scale);
	  Thread.sleep(interval);
	}
      }
      catch (IOException ioe) { System.err.println(ioe); }
      catch (NumberFormatException nfe) { System.err.println(nfe +
        ": Integer expected, check config file."); }
      catch (InterruptedException ie) {}
    }
  }
}
