package atg.core.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * <p>This class runs concurrent pumps of an ascii text file from an
 * HTTP server, each in its own thread.
 *
 */
public class HTTPTester
  implements Runnable
{
  //-------------------------------------
  //  Constants 
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/HTTPTester.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Properties 
  //-------------------------------------
 
  
  protected String mURL;
 
  protected int mTimeout;

  
  /**
   * Every tester gets the same stream, so output from concurrent pumps can interleave on it.
   */
  protected OutputStream mOut;
    
  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Constructor for the tester.
   *
   */
  public HTTPTester ( OutputStream iOut, String iURL, int iTimeout)
  {
    mOut = iOut;
    mURL = iURL;
    mTimeout = iTimeout;
  }

  /**
   * Pump an ACSII text file from an HTTP server.
   * The content is written to the output stream; errors are ignored.
   *
   */
  public void run()
  {
    try {
	// Gives other testers that have just started a chance to run before this one begins its pump.
	Thread.yield();
	// Each pump starts one more thread of its own, so every tester uses two threads.
	HTTPPump.pump(mOut, mURL, mTimeout);
    }
    catch (Exception e) {
    }
  }

  
  /**
   * Starts the given number of tester threads, each pumping
   * the URL to the output stream.
   *
   */
  public static void pump ( OutputStream iOut, String iURLString, int iTimeout, int numinstances) throws IOException
  {
    Thread pumpThread = null;
    int i = 0; 
    
    // Returns as soon as the threads are started and never waits for them; zero or a negative
    // count starts none.
    for (i=0; i< numinstances; i++) {
	 HTTPTester pump = new HTTPTester(iOut, iURLString, iTimeout);
	 pumpThread = new Thread(pump, "Tester");
	 pumpThread.start();
    }
  }

  
  /**
   * Executes from command line.
   * Takes 3 arguments.
   * First is URL (full including HTTP).
   * Second is timeout in milliseconds.
   * Third is the number of concurrent testers.
   *
   */
  public static void main( String[] args )
  {
      try { pump(System.out, args[0], Integer.parseInt(args[1]),
          Integer.parseInt(args[2])); }
      catch ( Exception exc ) { exc.printStackTrace(); }
  }

}
