package atg.service.prefetch;

import atg.nucleus.ComponentEvent;
import atg.nucleus.ComponentListener;
import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/** <DL>
  * <DT><B>Description:</B>
  * <DD>
  * Records and predicts what configurations will be loaded on the next startup and
  * configures them in a separate thread while the rest of the
  * nucleus starts. 
  * </DL>
 */
public class ComponentConfigurationPrefetcher extends GenericService 
                                              implements ComponentListener
{
   //-------------------------------------
   // Class version string

   public static String CLASS_VERSION = 
       "$Id: //product/DAS/version/10.0.3/Java/atg/service/prefetch/ComponentConfigurationPrefetcher.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------
  
   public final static String FILE_ENCODING = "utf-8";
   //-------------------------------------------------------------------
  protected File mNewStartRecordFile;
  protected boolean mVirtualFileSystemsCreated = false;
   protected ArrayList<String> mComponentNames;
  protected volatile String  mLastCommandLineModules;
  /**
   * Written by the playback thread and read under the lock by the finishing thread, hence
   * volatile.
   */
  protected volatile int     mComponentPrefetchCount;
 
  /**
   * If enabled, then the prefetcher records all the configurations
   * to take otherwise does nothing.
   */
  boolean mEnabled;
  public void setEnabled (boolean pEnabled)
  {
    mEnabled=pEnabled;
  }
  public boolean isEnabled ()
  {
    return mEnabled;
  }
  
  /**
   * This is the suffix appended to the startRecordFile path for the file
   * a new recording is written to. Once written, that file replaces
   * the startRecordFile.
   */
  String mNewFileSuffix=".new";
  public void setNewFileSuffix (String pNewFileSuffix)
  {
    mNewFileSuffix=pNewFileSuffix;
  }
  
  public String getNewFileSuffix ()
  {
    return (mNewFileSuffix);
  }
  
  //-------------------------------------
  // A flag indicating if we're in recording mode, or on
  // the contrary - replaying...
  boolean mRecording;
  
  public synchronized void setRecording (boolean pRecording)
  { 
    mRecording=pRecording;  
  }

  public synchronized boolean isRecording ()
  { 
    return mRecording;
  }
  
  // --------------------------------------------------------------------------

  /**
   * This is the file recording the previous startup. It must be set
   * when the prefetcher is enabled.
   * @beaninfo
   *   expert: true
   */
  File mStartRecordFile;
  public void setStartRecordFile (File pStartRecordFile)
  { 
    mStartRecordFile=pStartRecordFile;
  }
  public File getStartRecordFile ()
  {
    return mStartRecordFile;
  }

  protected File getNewStartRecordFile ()
  {
    return mNewStartRecordFile;
  }
  
  //-------------------------------------------------------------------
  // Listeners
  public void componentActivated (ComponentEvent pComponentEvent)
  { 
    // When disabled, mComponentNames is never created, so this test must come before any use of
    // it.
    if(!isEnabled())
      return;
    String strPath = pComponentEvent.getPath();
    
    synchronized (this)
    {
      if (isRecording ()) {
        // Playback and recording start together, on the first activation after the config file
        // systems exist. Components activated earlier are neither recorded nor waited for.
        if (   (!mVirtualFileSystemsCreated)
              && (getNucleus ().isConfigFileSystemsCreated ()))
        {
          mVirtualFileSystemsCreated = true;
          (new ConfigPlaybackThread ()).start ();
        } /* we have file systems now*/
        if (mVirtualFileSystemsCreated) 
        {
          // Paths are kept in activation order. That order is written out and replayed on the next
          // startup.
          mComponentNames.add (strPath);
        } /* we have file systems now */
      } /* we are recording */
    }
  }
  
  /** Just ignore this, the component is already activated.
    * We only want to record the components we start at ...
    */
  public void componentDeactivated (ComponentEvent e)
  { 
  }

  //-------------------------------------------------------------------
  // Service Methods
  public void doStartService () throws ServiceException
  {
    if(isEnabled())
    {
      if (getStartRecordFile () == null)
      {
        throw new ServiceException ("Enabled, but no startRecordFile value.");
      }
      mComponentNames = new ArrayList<String> (300);
      mNewStartRecordFile = new File (getStartRecordFile ().getPath () + 
                                      getNewFileSuffix ());
      // Removes a leftover file from an earlier run before a new recording is written.
      if (mNewStartRecordFile.exists ())
      {
        mNewStartRecordFile.delete ();
      }
      // Recording must be true before the finishing thread starts, or finishRecording would do
      // nothing.
      setRecording (true);
      (new FinishRecodingThread ()).start ();
    }/* if enabled*/
  }
  //-------------------------------------------------------------------
  // Helper functions
  /** Override this if you would like to provide a way to serialize
    * different modules.
    */
  public String getCommandLineModules ()
  { 
    // Compared with the first line of the record file. If the property is unset this returns null,
    // so a previous recording never matches and prefetching never runs.
    return DynamoEnv.getProperty ("atg.dynamo.modules");
  }

  /** This Trims \n and \r\n for the end of this line. This is to 
    * handle different line termination styles the same way.
    */
  protected String trimLine (String pLine)
  {
    String strLine=pLine;
    if(null == strLine)
    {
      return null;
    }
    // BufferedReader.readLine already drops line terminators. This step matters only for other
    // callers. For example, "a\r\n" becomes "a", while a lone trailing "\r" is kept.
    if (strLine.endsWith ("\n"))
    {
      if (strLine.endsWith ("\r\n"))
      {
        strLine = strLine.substring (0, strLine.length () - 2);
      } else
      {
        strLine = strLine.substring (0, strLine.length () - 1);
      }
    }
    return strLine;
  } /* trim line */
 
  /** This handles the actual prefetching of the configurations 
    */
  public void performPlayback () throws IOException
  { 
    // A missing or unreadable file skips playback. The count stays 0, so finishRecording writes a
    // new file.
    if (getStartRecordFile ().canRead ())
    { 
      if (isLoggingDebug ())
        logDebug ("Starting prefetching.");
      BufferedReader reader= 
          new BufferedReader (new InputStreamReader (new FileInputStream (getStartRecordFile ()), FILE_ENCODING));
      try
      {
        String strLine = trimLine (reader.readLine ());
        // Stored even on mismatch, so that finishRecording can decide whether to re-record.
        mLastCommandLineModules = strLine;
        if ((strLine == null) ||
            !strLine.equals (getCommandLineModules ()))
        {
          if (isLoggingDebug ())
          {
            logDebug ("Command line modules don't match,"+
                " abandoning prefetching.");
          }
          return ;
        }
        else
        {
          int count = 0;
          while (null != (strLine = reader.readLine ()))
          {
            strLine = trimLine (strLine);
            getNucleus ().getConfigurations (strLine,false);
            count ++;
          }
          // Set only after a full replay. An exception partway through leaves the count at 0 and
          // forces re-recording.
          mComponentPrefetchCount = count;
          if (isLoggingDebug ())
          {
            logDebug ("Finished prefetching "+count+" configurations");
          }
        } /* we prefetched these components */
      } finally
      {
        reader.close ();
      }
    } /* if we can read the startRecordFile*/
  } /* performPlayback */
  protected synchronized void finishRecording ()
  {
    if (isRecording ())
    {
      setRecording (false);
      // The rewrite is skipped only when the modules match and the number of recorded paths equals
      // the number replayed. A different set of the same size counts as unchanged.
      if ((mLastCommandLineModules != null) &&
          (mLastCommandLineModules.equals (getCommandLineModules ())) &&
          (mComponentPrefetchCount == mComponentNames.size ()))
      {
        if (isLoggingDebug ())
        {
          logDebug ("Skipping re-recording, because not change in command line modules.");
        }
        return ;
      }
      /** We are done waiting, lets record the components used */
      PrintWriter outputWriter=null;

      try
      {
        outputWriter =new PrintWriter(new OutputStreamWriter(new FileOutputStream(getNewStartRecordFile()),
          ComponentConfigurationPrefetcher.FILE_ENCODING));
        // File format: the module line comes first, then one component path per line, which is
        // what performPlayback reads.
        outputWriter.println (getCommandLineModules ());
        Iterator <String> iterNames = mComponentNames.iterator ();
        while (iterNames.hasNext ())
        { String  strName = iterNames.next ();
          outputWriter.println (strName);
        } /* for each name */
        outputWriter.close ();
        
        // rename the file
        File fileTarget=getStartRecordFile();
        // File.renameTo can fail when the target exists on some platforms, so the old record is
        // deleted first. If the rename still fails, no record remains for the next start.
        if (fileTarget.exists ())
        {
          fileTarget.delete ();
        } /* if target already exists */
        if (!getNewStartRecordFile ().renameTo (fileTarget))
        {
          if (isLoggingWarning ())
          {
            logWarning ("Failed to rename "+
                getNewStartRecordFile ()+" to "+
                fileTarget);
          }
        } /* if could not rename */
      }
      catch (IOException e)
      {
        if(isLoggingError())
          logError(e);
      } finally
      {
        if (outputWriter != null)
          outputWriter.close ();
        // Runs only on the write path. The early return above keeps the list, but recording is
        // already off, so nothing is added to it.
        mComponentNames = null; // no longer  needed
      }
    }
  } /* finishRecording */
  
  //-------------------------------------------------------------------
  // Inner Classes
  protected class ConfigPlaybackThread extends Thread
  { 
    public void run ()
    {
      try
      {
        // IOException is logged. Any unchecked exception ends the thread and prefetching stops.
        performPlayback ();
      } catch (IOException e)
      {
        if (isLoggingError ())
        {
          logError (e);
        }
      }
    } /* run */
  } /* ConfigPlaybackThread */

  //-------------------------------------------------------------------
  protected class FinishRecodingThread extends Thread
  {
    public void run ()
    {
      // Blocks until Nucleus has initialized, so that every startup activation is recorded before
      // the list is written.
      getNucleus ().waitForInitialization ();
      finishRecording ();       
    } /*run*/
  } /* FinishRecodingThread */


} /* ComponentConfigurationPrefetcher */
