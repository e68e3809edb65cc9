package atg.eai.framework.toolkit;

import atg.eai.framework.EAIGlobalServices;
import atg.eai.framework.EAIInputChannel;
import atg.eai.framework.InputStub;
import atg.nucleus.GenericService;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This service can poll for modifications a flat file in the file system, and deliver that
 * file to the routing layer for processing.
 * <p>
 * In order to use this, set the <code>file</code> property to a <code>java.io.File</code>
 * of the file to be watched. Also, set the <code>schedule</code> property to specify how
 * often the file will be checked.
 * </p>
 * <Br>
 * A FileReader is only a source - you will need to register it as an input channel for
 * your application:
 * <pre>
 *  myFileReader.register ("com.my.company.inboundFile")
 * </pre>
 * Then create a route accepting that route name as an input.
 *
 */

public class FileReader
  extends GenericService
  implements Schedulable, EAIInputChannel
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/FileReader.java#2 $$Change: 651448 $";

  //-------------------------------------
  // 
  // Property registeredRouteName 
  // 
  //-------------------------------------

  String mRouteName;

  
  /**
   * Returns the route that will be signalled when the file is loaded.
   *
   * @return the route
   *
   *
   */

  public String getRegisteredRouteName ()
  {
    return mRouteName;
  }

  
  /**
   * Sets the route that will be signalled when a file is loaded.
   * <pre>
   *   myFileReader.register ("com.my.company.inboundFile")
   *    </pre>
   *
   * @param pRouteName the route to register
   *
   *
   */
  
  public void register (String pRouteName)
  {
    mRouteName = pRouteName;
  }
  

  //-------------------------------------
  // 
  // Property framework 
  // 
  //-------------------------------------

  EAIGlobalServices mFramework;

  
  /**
   * Set the EAIGlobalServices that will receive the file when it is modified.
   *
   * @param pFramework the EAIGlobalServices.
   *
   *
   */
  
  public void setFramework (EAIGlobalServices pFramework)
  {
    mFramework = pFramework;
  }
  
  /**
   * Get the EAIGlobalServices that will receive the file when it is modified.
   *
   * @return - the EAIGlobalServices.
   *
   *
   */

  public EAIGlobalServices getFramework ()
  {
    return mFramework;
  }



  //-------------------------------------
  // 
  // Property file 
  // 
  //-------------------------------------

  File mFile;

  
  /**
   * Set the file that this service will look for modifications to.
   *
   * @param pFile the file.
   *
   *
   */

  public void setFile (File pFile)
  {
    mFile = pFile;
  }

  /**
   * Get the file that this service will look for modifications to.
   *
   * @return - the file.
   *
   *
   */

  public File getFile ()
  {
    return mFile;
  }



  //-------------------------------------
  // 
  // Property schedule 
  // 
  //-------------------------------------

  Schedule mSchedule;

  
  /**
   * Set the Schedule that this service uses when looking
   * for modified files.
   *
   * @param pSchedule the Schedule that this service uses when looking
   * for modified files.
   *
   *
   */

  public void setSchedule (Schedule pSchedule)
  {
    mSchedule = pSchedule;
  }

  /**
   * Get the Schedule that this service uses when looking
   * for modified files.
   *
   * @return  the Schedule that this service uses when looking
   * for modified files.
   *
   *
   */

  public Schedule getSchedule ()
  {
    return mSchedule;
  }



  //-------------------------------------
  // 
  // Property scheduler 
  // 
  //-------------------------------------

  Scheduler mScheduler;


  /**
   * Sets the Scheduler that will handle requests to look for file modifications.
   *
   * @param pScheduler the Scheduler instance.
   *
   *
   */

  public void setScheduler (Scheduler pScheduler)
  {
    mScheduler = pScheduler;
  }

  /**
   * Gets the Scheduler that will handle requests to look for file modifications.
   *
   * @return the Scheduler instance.
   *
   *
   */

  public Scheduler getScheduler ()
  {
    return mScheduler;
  }



  //-------------------------------------
  // 
  // Property fileLastModified (read-only)
  // 
  //-------------------------------------

  long mLastModified = 0L;

  
  /**
   * Returns the epoch time in milliseconds of the last modification
   * to the watched file.
   *
   * @return the file modification time.
   *
   *
   */
  
  public long getFileLastModified ()
  {
    return mFile.lastModified ();
  }

  int mJobId = 0;


  //----------------------------------------------------
  // methods
  //----------------------------------------------------


  /**
   * Service lifecycle method. Sets up the initial file modification and the registers this
   * service with the Scheduler.
   *
   */
  
  public void doStartService ()
  {
    // set the initial modification time to the current modification
    // time - we only want to process updates, not the current file.
    
    mLastModified = mFile.lastModified ();
    ScheduledJob j = new ScheduledJob ("",
				       "",
				       getName (),
				       mSchedule,
				       this,
				       false);
    mJobId = mScheduler.addScheduledJob (j);
  }

  
  /**
   * Service lifecycle method. Tells the scheduler to stop looking for
   * file modifications.
   *
   */
  
  public void doStopService ()
  {
    mScheduler.removeScheduledJob (mJobId);
  }

  
  /**
   * The method that actually looks to see if the watched file has been
   * modified.  If so, it wraps the file in a FileInputStub and feeds
   * it to the EAIGlobalServices.
   *
   * @param pScheduler the Scheduler that triggered this call. This is null
   *  if a call to trigger() triggered it.
   * @param pJob the ScheduledJob object that was triggered. This is null
   *  If a call to trigger() triggered it.
   *
   *
   */
    
  public void performScheduledTask (Scheduler pScheduler,
                                    ScheduledJob pJob)
  {
    long currentMod = mFile.lastModified ();
    if (currentMod > mLastModified) {
      // target file updated!
      mLastModified = mFile.lastModified ();
      try {
        FileInputStub fis = new FileInputStub (new FileInputStream (mFile));
        mFramework.handleIncomingMessage (fis, mRouteName);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      
    }
    
  }

  /**
   * Touches the watched file and checks it right away, simulating a
   * modification event.
   *
   */
  
  public void trigger ()
  {
    mFile.setLastModified (System.currentTimeMillis ());
    performScheduledTask (null, null);
    
  }
  
  class FileInputStub
    implements InputStub
  {
    FileInputStream mStream;
    
    FileInputStub (FileInputStream pFile)
    {
      mStream = pFile;
    }


    
    public InputStream getInputStream ()
    {
      return mStream;
    }

    
    public void releaseInputStream ()
    {
      try {
        mStream.close ();
      }
      catch (IOException e) {
      }
    }
    
  }
  
}
