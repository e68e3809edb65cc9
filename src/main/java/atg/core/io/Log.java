package atg.core.io;

import atg.core.util.GovernorQueue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * <P>This class provides a simple, scrollable error log where all the
 * messages show up on the same log.</P>
 */
public class Log
  implements Runnable
{
  //-------------------------------------
  /** Generated field(s) ID **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/Log.java#2 $$Change: 651448 $";
  //-------------------------------------
  /////////////////////////////////////////
  //  Fields
  /////////////////////////////////////////

  private OutputStream       mLogStream;
  /**
   * Holds the RandomAccessFile whose file descriptor the buffered stream writes through; it is set
   * only by init, so it stays null for a Log built on a caller's stream.
   */
  private RandomAccessFile   mRAF;
  /** <P>Tag used for warning entries.</P> */
  protected String mWarningTag = "*** Warning";
  /** <P>Tag used for error entries.</P> */
  protected String mErrorTag   = "*** Error";
  /** <P>Tag used for infromational entries.</P> */
  protected String mInfoTag   = "*** Info";
  /** <P>Value used to separate the fields of each log entry.</P> */
  protected String sDelimiter = "\t";

  /**
   * These counters are raised only by addWarningEntry, addErrorEntry and addInfoEntry. Entries
   * from addEntry or getEntryStream are not counted.
   */
  private int mNumErrorEntries = 0;
  private int mNumWarningEntries = 0;
  private int mNumInfoEntries   = 0;
  private GovernorQueue mEntryQueue = null;
  /**
   * The next five values go to the GovernorQueue in startEntryThread and are read only there.
   */
  private int mMinActive = 1;
  private int mMaxNormal = 50;
  private volatile Thread mEntryThread   = null;
  private int    mNormalPriority = 3;
  private int    mActivePriority = 6;
  private String     mLogName       = null;

  /**
   * Scratch buffer shared by every getAndWriteEntry call for entries under 1024 chars.
   */
  private byte[] mByteArray = new byte[1024];
  /////////////////////////////////////////
  //  Constructors
  /////////////////////////////////////////

  /**
   * <P>Creates a log.</P>
   *
   * @param pLogStream The OutputStream to which log entries will be
   *                   written.
   * @param pLogName The name of this log.
   */
  public Log(OutputStream pLogStream, String pLogName)
  {
    // The stream must be set before the thread starts, since run writes to it.
    mLogStream = pLogStream;
    mLogName = pLogName;
    startEntryThread();
  }

  /**
   * <P>Creates a Log based on a File that can handle multiple Writers
   * writing to the same file with no corruption.</P>
   *
   * @param pDir The directory in which to create the Log.
   * @param pFile The file to which to write data.
   */
  public Log(String pDir, String pFile) throws IOException
  {
    this(pDir, pFile, true);
  }

  /**
   * <P>Creates a Log based on a File that can handle multiple Writers
   * writing to the same file with no corruption.</P>
   *
   * @param pFile The file to which to write data.
   */
  public Log(String pFile) throws IOException
  {
    this(null, pFile, true);
  }

  /**
   * <P>Creates a Log based on a File that can handle multiple Writers
   * writing to the same file with no corruption.</P>
   *
   * @param pDir The directory in which to create the Log.
   * @param pFile The file to which to write data.
   * @param pAppend If true, appends the new data
   */
  public Log(String pDir, String pFile, boolean pAppend)
    throws IOException
  {
    // init sets mLogName, which startEntryThread uses as the thread name.
    init(pDir, pFile, pAppend);
    startEntryThread();
  }

  /**
   * <P>Creates a Log based on a File that can handle multiple Writers
   * writing to the same file with no corruption.  New data is appended
   * to the log file if it already exists.</P>
   *
   * @param pDir The directory in which to create the Log.
   * @param pFile The file to which to write data.
   */
  public static Log createLog(String pDir, String pFile)
    throws IOException
  {
    return new Log(pDir, pFile);
  }

  /**
   * <P>Initializatizes the object.</P>
   *
   * @param pFile The file to which to write data.
   * @param pAppend If true, appends the new data
   */
  private void init(String pDir, String pFile, boolean pAppend)
    throws IOException
  {
    File f;

    if (pDir == null) {
      // With no directory, pFile is resolved as given, relative paths against the working
      // directory.
      f = new File(pFile);
    }
    else {
      f = new File(pDir, pFile);
    }

    mLogName = f.getPath();

    // RandomAccessFile picks up the new file descriptor
    RandomAccessFile logFile = new RandomAccessFile(f, "rw");

    if (pAppend) {
      // "rw" mode keeps existing bytes, so the end-of-file seek is what makes writes append. With
      // pAppend false, writing starts at offset 0 over the old content.
      logFile.seek(logFile.length());
    }

    // This stream shares the descriptor, and so the file position, with logFile, which is why the
    // seek above carries over to it.
    FileOutputStream fs = new FileOutputStream(logFile.getFD());
    mLogStream = new BufferedOutputStream(fs);      // Buffer the output stream.
    mRAF = logFile;
  }

  //---------------------------------------------------------------------------
  ///////////////////////////////////////////
  // Log Management
  ///////////////////////////////////////////

  /**
   * Close this object.  Flushes the data to the file and closes the
   * stream.
   */
  public void close()
    throws IOException
  {
    // Order matters: stop the entry thread first so the drain below is not competing with it for
    // the queue and the shared byte buffer, then write what is queued, then close.
    stopThread();
    flushAvailableEntries();
    closeLogStream();
  }

  /**
   * <P>Starts the thread that reads log entries.</P>
   */
  private void startEntryThread()
  {
    // The thread is named after the log, so a null pLogName makes this Thread constructor throw
    // NullPointerException.
    mEntryThread = new Thread(this, mLogName);
    // The queue is created before start(), so run never sees a null queue.
    mEntryQueue = new GovernorQueue(mEntryThread,
                                    mMinActive, mMaxNormal,
                                    mNormalPriority, mActivePriority);
    mEntryThread.start();
  }

  /**
   * <P>Stops the thread that reads log entries without flushing the
   * queue: the thread ends once the batch it is writing is done, and
   * this waits for it.</P>
   */
  public synchronized void stopThread()
  {
    Thread thread = mEntryThread;
    if (thread != null) {
      // Nulled so later calls from close or finalize do nothing, and so the thread's loop ends.
      mEntryThread = null;
      thread.interrupt();
      try {
        thread.join();
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * <P>Closes the log stream.</P>
   */
  public synchronized void closeLogStream()
  {
    try {
      if (mLogStream != null) {
        mLogStream.close();
      }
    }
    catch (IOException exc) {}

    // After this, flush() and queued writes have no stream until setLogStream supplies one.
    mLogStream = null;
  }

  /**
   * <P>Same as getDelimiter.</P>
   */
  public String getDelimitor()
  {
    return sDelimiter;
  }

  /**
   * <P>Returns the delimiter used to separate the fields of each log
   * entry.</P>
   */
  public String getDelimiter()
  {
    return sDelimiter;
  }

  /**
   * <P>Same as setDelimiter.</P>
   */
  public String setDelimitor(String iDelimiter)
  {
    String rtnStr = sDelimiter;

    sDelimiter = iDelimiter;

    return rtnStr;

  }

  /**
   * <P>Sets the delimiter used to separate the fields of each log
   * entry and returns the previous one.</P>
   */
  public String setDelimiter(String iDelimiter)
  {
    // Returns the previous delimiter; behaves exactly like setDelimitor.
    String rtnStr = sDelimiter;

    sDelimiter = iDelimiter;

    return rtnStr;

  }

  /**
   * <P>Returns the OutputStream to which log entries are written.</P>
   */
  public OutputStream getLogStream()
  {
    return mLogStream;
  }

  /**
   * <P>Sets the OutputStream to which log entries will be written.</P>
   */
  public synchronized void setLogStream(OutputStream iNewStream)
  {
    mLogStream = iNewStream;
  }


  ///////////////////////////////////////////
  // Statistics.
  ///////////////////////////////////////////

  /**
   * <P>Returns the number of error entries.</P>
   */
  public int numErrorEntries()
  {
    return mNumErrorEntries;
  }

  /**
   * <P>Returns the number of warning entries.</P>
   */
  public int numWarningEntries()
  {
    return mNumWarningEntries;
  }

  /**
   * <P>Returns the number of informational entries.</P>
   */
  public int numInfoEntries()
  {
    return mNumInfoEntries;
  }

  ///////////////////////////////////////////
  // Tag Management
  ///////////////////////////////////////////

  /**
   * <P>Returns the current warning tag.</P>
   */
  public String getWarningTag()
  {
    return mWarningTag;
  }

  /**
   * <P>Sets the warning tag to a new value.</P>
   */
  public synchronized void setWarningTag(String iNewTag)
  {
    mWarningTag = iNewTag;
  }

  /**
   * <P>Returns the current error tag.</P>
   */
  public String getErrorTag()
  {
    return mErrorTag;
  }

  /**
   * <P>Sets the error tag to a new value.</P>
   */
  public synchronized void setErrorTag(String iNewTag)
  {
    mErrorTag = iNewTag;
  }

  /**
   * <P>Returns the current info tag.</P>
   */
  public String getInfoTag()
  {
    return mInfoTag;
  }

  /**
   * <P>Sets the info tag to a new value.</P>
   */
  public void setInfoTag(String iNewTag)
  {
    mInfoTag = iNewTag;
  }

  ///////////////////////////////////////////
  // Entry Management
  ///////////////////////////////////////////

  /**
   * <P>Adds a vanilla entry without a tag.</P>
   */
  public void addEntry(String iMessage)
  {
    // With an empty tag the entry begins with the delimiter.
    addEntry("", iMessage);
  }

  /**
   * <P>Adds a warning entry to the log.</P>
   */
  public synchronized void addWarningEntry(String iMessage)
  {
    mNumWarningEntries++;
    addEntry(mWarningTag, iMessage);
  }

  /**
   * <P>Adds a warning entry to the log.</P>
   *
   * @param iMessage The Exception's Message.
   * @param iThrowable The exception thrown.
   */
  public synchronized void addWarningEntry(String iMessage, Throwable iThrowable)
  {
    // The counter rises once for the message, not for each line of the trace that follows.
    addWarningEntry(iMessage);
    addStackTrace(iThrowable, mWarningTag);
  }

  /**
   * <P>Adds an error entry to the log.</P>
   */
  public synchronized void addErrorEntry(String iMessage)
  {
    mNumErrorEntries++;
    addEntry(mErrorTag, iMessage);
  }

  /**
   * <P>Adds an error entry to the log.</P>
   *
   * @param iMessage The Exception's Message.
   * @param iThrowable The exception thrown.
   */
  public synchronized void addErrorEntry(String iMessage, Throwable iThrowable)
  {
    addErrorEntry(iMessage);
    addStackTrace(iThrowable, mErrorTag);
  }

  /**
   * <P>Adds an informational entry to the log.</P>
   */
  public synchronized void addInfoEntry(String iMessage)
  {
    mNumInfoEntries++;
    addEntry(mInfoTag, iMessage);
  }

  /**
   * <P>Adds a stack trace to the log.</P>
   */
  public synchronized void addStackTrace(Throwable t, String iTag)
  {
    // Each line printed by printStackTrace becomes its own entry under iTag.
    t.printStackTrace(getEntryStream(iTag));
  }

  /**
   * <P>Adds an entry to the log.</P>
   */
  public void addEntry(String iTag, String iMessage)
  {
    // The timestamp is taken when queued, not when written.
    String entry = formatEntry(iTag, iMessage, new Date());
    mEntryQueue.put(entry);
  }

  /**
   * <P>Formats a log entry.</P>
   */
  public String formatEntry(String iTag, String iMessage, Date iTimestamp)
  {
    // Fields are tag, Date.toString(), milliseconds, message, each followed by the delimiter; a
    // timestamp at 1000 ms puts "1000" in the third field.
    StringBuffer result = new StringBuffer(128);
    result.append(iTag);
    result.append(sDelimiter);
    result.append(iTimestamp.toString());
    result.append(sDelimiter);
    result.append(iTimestamp.getTime());
    result.append(sDelimiter);

    // Replace line breaks with spaces so each entry stays on one line.
    int messageLen = iMessage.length();
    // "\r\n" becomes two spaces.
    for (int i = 0; i < messageLen; ++i) {
      char c = iMessage.charAt(i);
      if ((c != '\n') &&
        (c != '\r')) {
        result.append(c);
      }
      else {
        result.append(' ');
      }
    }

    return result.toString();
  }

  /**
   * <P>Returns a PrintStream that adds entries to the log under a
   * specific tag.</P>
   */
  public PrintStream getEntryStream(String iTag)
  {
    return LogOutputStream.getPrintStream(this, iTag);
  }

  /**
   * <P>Flushes all of the contents cached for the log to the file.</P>
   */
  public void flush()
    throws IOException
  {
    mLogStream.flush();
  }

  /**
   * <P>Reads all of the available log entries and writes them to the
   * output stream.</P>
   */
  private void flushAvailableEntries()
  {
    // The size is read once, so entries added during the drain are left for a later call and the
    // loop always ends.
    int size = mEntryQueue.size();

    for (int i = 0; i < size; ++i) {
      getAndWriteEntry();
    }

    try {
      // Flush failures go to System.err and do not stop the drain.
      flush();
    }
    catch (IOException exc) {
      exc.printStackTrace();
    }
  }


  ///////////////////////////////////////////
  // Thread
  ///////////////////////////////////////////

  /**
   * <P>This is the main logic of the log's thread.</P>
   */
  public void run()
  {
    // Only stopThread ends the loop, by clearing mEntryThread and interrupting a wait for an
    // entry; the batch under way is finished.
    while (mEntryThread == Thread.currentThread()) {
      // One entry is taken first, then whatever else is queued is written, and the stream is
      // flushed once per batch.
      getAndWriteEntry();
      flushAvailableEntries();
    }
  }

  /**
   * <P>Gets an entry from the queue of entries to log and writes it.</P>
   */
  private void getAndWriteEntry()
  {
    String entry = (String)mEntryQueue.get();
    // Null when stopThread interrupts the wait for an entry.
    if (entry == null)
      return;

    int len = entry.length();
    try {
      // Entries under 1024 chars reuse mByteArray, whose length is also 1024. This getBytes keeps
      // only the low eight bits of each char.
      if (len < 1024) {
        entry.getBytes(0, len, mByteArray, 0);
        mLogStream.write(mByteArray, 0, len);
        // Each entry ends in one newline. formatEntry has already turned embedded breaks into
        // spaces, so one entry is one line.
        mLogStream.write('\n');
      }
      else {
        byte[] buffer = new byte[len];
        entry.getBytes(0, len, buffer, 0);
        mLogStream.write(buffer, 0, len);
        mLogStream.write('\n');
      }
    }
    catch (IOException exc) {
      // A failed write drops that entry and the thread keeps running.
      exc.printStackTrace();
    }
  }
  /////////////////////////////////////////
  // Other methods
  /////////////////////////////////////////

  protected void finalize()
    throws Throwable
  {
    // Stops the entry thread without draining queued entries.
    stopThread();

    super.finalize();
  } // finalize
} // Log
