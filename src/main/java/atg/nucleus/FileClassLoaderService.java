package atg.nucleus;

import atg.service.dynamo.LangLicense;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

/**
 * This class loads classes from a set of source files.  By default, the 
 * parent class loader is first in line for loading classes, but this
 * behavior may be modified by setting parentFirst.
 *
 *
 */

public class FileClassLoaderService extends ClassLoaderService {
  public static String CLASS_VERSION="$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/FileClassLoaderService.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /** Name of the resource bundle **/

  final static String MY_RESOURCE_NAME="atg.nucleus.NucleusResources";
  
  static private ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------

  //-----------------------------------
  // Property: classpathFiles

  /** Files providing the classpath for this FileClassLoaderService **/

  File[] mClasspathFiles;

  //-------------------------------------
  /**
   * Set the array of files providing the classpath for this file 
   * classloader service.
   **/

  public void setClasspathFiles( File[] pClasspathFiles ) {
    // The array is kept as given; its order is the search order of the loader's URLs.
    mClasspathFiles = pClasspathFiles;
  }

  //-------------------------------------
  /**
   * @return the path of files providing the classpath for this file 
   * classloader service.
   **/

  public File[] getClasspathFiles() {
    return mClasspathFiles;
  }

  //-----------------------------------
  // Property: parentFirst

  /** Indicates whether parent class loader preference should be given
   *  before the URL class loader;  default is to give priority to the parent
   **/

  boolean mParentFirst = true;

  //-------------------------------------
  /**
   * Set the boolean that controls whether the parent class loader preference
   *  is given before the URL class loader
   **/

  public void setParentFirst( boolean pParentFirst ) {
    mParentFirst = pParentFirst;
  }

  //-------------------------------------
  /**
   * @return paret first preference (true) or not (false)
   **/

  public boolean isParentFirst() {
    return mParentFirst;
  }

  //-------------------------------------

  protected ClassLoader createClassLoader() throws ServiceException {

    // Required, since there is no default classpath.
    if ( mClasspathFiles == null ) {
      throw new ServiceException ("Cannot start a FileClassLoaderService without first configuring property classpathFiles");
    }

    ClassLoader parentClassLoader = null;

    // Without a parent service, the Nucleus class loader becomes the parent.
    if ( mParentClassLoaderService == null )  {
      getNucleus();
      parentClassLoader = Nucleus.getClassLoader();
    }

    else {
      parentClassLoader = mParentClassLoaderService.getClassLoader();
    }

    // One URL per file, in array order. An empty array gives a loader that finds classes only
    // through its parent.
    URL[]     urls = new URL[ mClasspathFiles.length ];

    for ( int i=0; i < urls.length; ++i ) {
      try {
        urls[i] = mClasspathFiles[i].toURL();
      }
      catch ( MalformedURLException malex ) {
        // The failing file is named in the message, and the original exception is kept as the
        // cause.
        throw new ServiceException( "Could not create URL for file " + mClasspathFiles[i] + ".", malex );
      }
    }

    // Loads parent first unless parentFirst was set to false.
    return( new FileClassLoader( urls, parentClassLoader, isParentFirst() ) );
  }


}
