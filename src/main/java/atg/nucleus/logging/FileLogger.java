package atg.nucleus.logging;

import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Formats and prints log messages to a log file.
 * If a <i>logFilePath</i> is not provided, the local directory will be used.
 *
 * <P><code>logFileName</code>: the filename for the log file.
 *
 * <P><code>logFilePath</code>: the location of the log file.
 *
 * 
 */

public class FileLogger extends DisplayLogger {
  //-------------------------------------
  // class Version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/FileLogger.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: LogFileName
  public String mLogFileName=null;

  public void setLogFileName(String pLogFileName) {
    mLogFileName = pLogFileName; }
  public String getLogFileName() { return mLogFileName; }

  //-------------------------------------
  // property: LogFilePath
  public File mLogFilePath=null;

  public void setLogFilePath(File pLogFilePath) {
    mLogFilePath = pLogFilePath; }
  public File getLogFilePath() { return mLogFilePath; }

  //-------------------------------------
  //-------------------------------------
  /**
   * Method doStartService(). This method causes the FileLogger 
   * to attempt to open a file to log messages to.
   * @exception ServiceException
   */
  public void doStartService() throws ServiceException {
    // The file name is required, and the path is optional. Without a path the name is resolved
    // against the working directory.
    if (mLogFileName == null)
      throw new ServiceException ("log file name not specified");
    
    // The written-event count restarts at zero on every start.
    mWrittenEvents = 0;

    try {
      open();
    } catch(IOException ioe) {
      throw new ServiceException(ioe);
    }
  }

  //-------------------------------------
  //-------------------------------------
  /**
   * Method doStopService(). This method causes the FileLogger 
   * to attempt to close it's log file.
   * @exception ServiceException
   */
  public void doStopService() throws ServiceException {
    try { 
      close();
    } catch(IOException ioe) {
      throw new ServiceException(ioe);
    }
  }
    
    
  //-------------------------------------
  //-------------------------------------
  /**
   * Attempts to open a file to print all log messages to.  Throws 
   * IOException if it can't complete its task.
   */
  public synchronized void open() throws IOException {
    // Does nothing if a stream is already open, so calling open twice keeps the first file.
    if ( mLogStream == null ) {
      File f = null;
      if ( mLogFilePath==null ) {
        f = new File(mLogFileName);
      } else {
        if ( ! mLogFilePath.isDirectory() ) {
          // The mkdirs result is not checked. If the directory is still missing, the
          // FileOutputStream below throws an IOException, which doStartService wraps.
          mLogFilePath.mkdirs();
        }
        f = new File(mLogFilePath, mLogFileName);
      }
      // Opens in append mode, so a restart adds to the existing file instead of truncating it.
      mLogStream = new PrintStream(new FileOutputStream(f.getPath(), true));
      mPrefixLogStream = new LogPrintStream(mLogStream);
    }
  }

  //-------------------------------------
  //-------------------------------------
  /**
   * Attempts to close the log file.  If it can't throws IOException.
   */
  public synchronized void close() throws IOException {
    if ( mLogStream != null ) {
      mLogStream.flush();
      mLogStream.close();
      // Cleared so that a later open creates a new stream.
      mLogStream = null;
    }
  }

  //-------------------------------------
  //-------------------------------------
  /**
   * Flushes the log file stream, if it is open.
   */
  public synchronized void flush() throws IOException {
    if ( mLogStream != null ) {
      mLogStream.flush();
    }
  }
}
