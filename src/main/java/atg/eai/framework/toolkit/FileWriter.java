package atg.eai.framework.toolkit;

import atg.eai.framework.EAISendStreamChannel;
import atg.eai.framework.OutputStub;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A FileWriter is an EAISendStreamChannel that opens its target file and returns the output
 * stream, flushing it when the output stream is released.
 *
 *
 */

public class FileWriter 
  extends GenericService
  implements EAISendStreamChannel
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/FileWriter.java#2 $$Change: 651448 $";


  //-------------------------------------
  // 
  // Property file 
  // 
  //-------------------------------------

  File mFile;

  
  /**
   * Sets the file that this component will write to.
   *
   * @param pFile the file that this component will write to.
   *
   *
   */
  
  public void setFile (File pFile)
  {
    mFile = pFile;
  }

  
  /**
   * Gets the file that this component will write to.
   *
   * @return the file that this component will write to.
   *
   *
   */
  
  public File getFile ()
  {
    return mFile;
  }


  //-------------------------------------
  // 
  // Property append 
  // 
  //-------------------------------------

  boolean mAppend;

  
  /**
   * Sets whether this component will append to an existing file.  The component
   * will check the value of this property every time it needs to open the
   * output file.
   *
   *
   * @param pAppend if the component should append to a file.
   *
   *
   */
  
  public void setAppend (boolean pAppend)
  {
    mAppend = pAppend;
  }

  /**
   * Gets whether this component will append to an existing file.  The component
   * will check the value of this property every time it needs to open the
   * output file.
   *
   * @return if the component should append to a file.
   *
   *
   */

  public boolean isAppend ()
  {
    return mAppend;
  }

  //-------------------------------------
  // 
  // Property fileLastModified (read-only)
  // 
  //-------------------------------------

  long mLastModified = 0L;


  /**
   * Returns the epoch time in milliseconds when the target file
   * was last modified.
   *
   * @return the epoch time.
   *
   *
   */
  
  public long getFileLastModified ()
  {
    return mFile.lastModified ();
  }


  String mRouteName;
  

  //----------------------------------
  // methods
  //----------------------------------


  /**
   * Simply stores the route name. Registration services must be handled
   * by another component.
   *
   * @param pRouteName registered route name.
   *
   *
   */
  
  public void register (String pRouteName)
  {
    mRouteName = pRouteName;
  }

  
  /**
   * Required by the interface. Creates a new FileOutputStub, which is just an
   * EAI wrapper for OutputStream.
   *
   *
   * @return a FileOutputStub instance.
   *
   *
   */
  
  public OutputStub send (EAIRoutingContext pContext)
  {
    try {

      boolean shouldAppend = false;
      if (mFile.exists ())
        shouldAppend = mAppend;
      
      return new FileOutputStub (new FileOutputStream (mFile.getPath (), shouldAppend));
    }
    catch (FileNotFoundException e) {
      logError ("File not found: " + mFile.getPath ());
      return null;
    }
  }
  
  class FileOutputStub
    implements OutputStub
  {
    FileOutputStream mStream;

    
    FileOutputStub (FileOutputStream pStream)
    {
      mStream = pStream;
    }


    
    public OutputStream getOutputStream ()
    {
      return mStream;
    }

    
    public void releaseOutputStream ()
    {
      try {
        mStream.flush ();
        mStream.close ();
      }
      catch (IOException e) {
        logError (e);
      }
    }
    
  }
  
}
