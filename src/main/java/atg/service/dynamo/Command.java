package atg.service.dynamo;

import atg.nucleus.BeanConfigurator;
import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.PropertyConfiguration;
import atg.nucleus.PropertyConfigurationFinder;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
  * A class deriving from Command represents a simple functional unit of
  * the Dynamo Server: when invoked with an
  * argument list it parses these arguments and possibly executes some code.
  * It will also return an integer status which should follow POSIX conventions
  * (0 for success, non-0 for failure).
 */
public abstract class Command
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/Command.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /**
   * Statuses follow the POSIX rule of 0 for success and nonzero for failure. Subclasses define
   * further codes starting at 2.
   */
  public static final int kSUCCESS = 0;
  public static final int kERROR = 1;

  /**
   * Variables to store output, input, and error streams for use within
   * other methods.
   */
  protected OutputStream mOut;
  protected InputStream mIn;
  protected OutputStream mError;
  protected PrintWriter mPrintOut;
  protected PrintWriter mPrintError;

  //-------------------------------------
  /**
   * Default constructor
   */
  public Command()
  {
  }

  //-------------------------------------

  public void setOutputStream(OutputStream pOut)
  {
    mOut = pOut;
    // output() relies on this writer, so this setter must be called before output() is used.
    mPrintOut = new PrintWriter(pOut);
  }

  public OutputStream getOutputStream()
  {
    return mOut;
  }

  public void setErrorStream(OutputStream pError)
  {
    mError = pError;
    // error() relies on this writer, so this setter must be called before error() or any usage
    // message.
    mPrintError = new PrintWriter(pError);
  }

  public OutputStream getErrorStream()
  {
    return mError;
  }

  public void setInputStream(InputStream pIn)
  {
    mIn = pIn;
  }

  public InputStream getInputStream()
  {
    return mIn;
  }

  public int checkArguments(String[] pArguments)
  {
    // By default any arguments are accepted. Subclasses override this to validate.
    return kSUCCESS;
  }

  public synchronized int execute(String[] pArguments)
  {
    return kSUCCESS;
  }

  public void usage(String pWhy)
  { }

  public void error(String pError)
  {
    mPrintError.println(pError);
    // Each line is flushed at once because nothing here ever closes or otherwise flushes the
    // writer.
    mPrintError.flush();
  }

  public void output(String pNotify)
  {
    mPrintOut.println(pNotify);
    mPrintOut.flush();
  }

  /**
    * read a property from a config path on the fly, without having to
    * instantiate anything.
    *
    * NOTE: this currently reads properties from one configuration file, as specified
    *  by the arguments to this method.  This may behave differently from the way
    *  properties are loaded in a complete Dynamo server.
    *
    * @param pConfigPath the configpath to use when searching for the
    *   configuration file
    * @param pConfigPathName the name of the config file to read from.
    * @param pPropertyName the name of the property to look for.
    *
    */
  public static String findProperty(String pConfigPath, String pConfigPathName,
                                    String pPropertyName) throws IOException
  {
    // Every call builds the file systems and searches the config path anew.
    VirtualFileSystem[] systems = ConfigurationFileSystems.createFromPath(pConfigPath).getFileSystems();
    PropertyConfigurationFinder pcf = new PropertyConfigurationFinder(systems, new BeanConfigurator());
    PropertyConfiguration configuration =
      (PropertyConfiguration)pcf.findConfiguration(pConfigPathName, false, null, null);

    // Returns null when the file does not set the property, and callers such as Integer.parseInt
    // then fail.
    return configuration.getProperties().getProperty(pPropertyName);
  }
}
