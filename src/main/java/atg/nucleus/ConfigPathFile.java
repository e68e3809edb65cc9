package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

/** This class is a specialized variable that refers to a file
 * found through the configuration file systems.
 **/

public class ConfigPathFile
  implements Serializable
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigPathFile.java#2 $$Change: 651448 $";

  /**
   * The same name is used to load the bundle and to look up messages in getFile.
   */
  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

  /** Resource bundle */
  protected static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  private String mFilePath;
  private VirtualFile mConfigPathFile;
  
  

  //---------------------------------------------------------
  // Properties
  //---------------------------------------------------------

  //---------------------------------------------------------
  // property: FilePath
  //---------------------------------------------------------
  public void setFilePath(String pFilePath) {
    // in case this gets called twice, clear out mConfigPathFile.
    mConfigPathFile = null;
    // The cached file is cleared so the next read resolves the new path instead of the old one.
    mFilePath = pFilePath;
  }

  public String getFilePath () 
  {
    return mFilePath;
  }

  //---------------------------------------------------------
  // Virtual File System
  //---------------------------------------------------------
  
  /** get virtual file **/
  private VirtualFile getConfigPathFile()
    throws ConfigPathFileException
  {
    // A null result, meaning there are no configuration file systems, is not cached, so the lookup
    // is retried on every call. A found file is cached and reused even if the file systems change
    // later.
    if(mConfigPathFile == null) {
        mConfigPathFile = getFile();
      }
    return mConfigPathFile;
  }
  //---------------------------------------------------------
  // Constructor
  //---------------------------------------------------------

  public ConfigPathFile(String pFilePath) {
    mFilePath = pFilePath;
  }

  //---------------------------------------------------------
  // Property retrieval
  //---------------------------------------------------------

  /** Return the property as an input stream.
     */
  public InputStream getAsStream() 
    throws ConfigPathFileException
  {
    try {
      if ( getConfigPathFile() == null )
	return null;
            
      return getConfigPathFile().getInputStream();
    }
    catch(IOException io) {
      throw new ConfigPathFileException(io);
    }
  }


  /** Return the property as a byte array.
   */
  public byte[] getAsBytes() 
    throws ConfigPathFileException
  {
    int numToRead, numRead;
    byte[] ret;
    InputStream fin = null;
    VirtualFile vFile = getConfigPathFile();
    if ( vFile == null )
      return null;
    try{ 
      fin = vFile.getInputStream();
      // The buffer is sized from the file's reported length. The loop keeps reading until that
      // many bytes have arrived, because a single read may return fewer.
      ret = new byte[(int)vFile.length()];
      numToRead = ret.length;
      while(numToRead > 0) {
	numRead = fin.read(ret, ret.length - numToRead, numToRead);
	if(numRead < 0)
	  throw new EOFException();
	numToRead -= numRead;
      }
      return ret;
    } catch(IOException ioe) {
      throw new ConfigPathFileException(ioe);
    } finally {
      try {
	if(fin != null)
	  fin.close();
      } catch(IOException exc) {
	// ignore
      }
    }
  }

  /** Return the property as a string.
   */
  public String getAsString() 
    throws ConfigPathFileException
  {
    return getAsString( null );
  }

 /** Return the property as a string using specific encoding.
  *  The platform default encoding is used if no encoding is specified.
   */
  public String getAsString( String pEncoding ) 
    throws ConfigPathFileException
  {
    if ( getConfigPathFile() == null )
      return null;

    // With no encoding given, the platform default charset decodes the bytes.
    if( pEncoding == null )
      return new String (getAsBytes() );
    try{ 
      return new String(getAsBytes(), pEncoding);
    }
    catch(UnsupportedEncodingException e) {
      throw new ConfigPathFileException(e);
    }
  }


  /**
   * Get all the configuration file systems
   */
  protected VirtualFileSystem[] getConfigurationFileSystems() {
    // With no global Nucleus or no configuration file systems this returns null, and getFile then
    // returns null instead of throwing.
    Nucleus n = Nucleus.getGlobalNucleus();
    if(n == null)
      return null;
    ConfigurationFileSystems cfs = n.getConfigurationFileSystems();
    if(cfs == null)
      return null;
    return cfs.getFileSystems();
  }
  /**
   * Looks up the file path in each configuration file system; the last
   * file system that contains the file wins. Returns null if there are
   * no configuration file systems, and throws if the file is not found.
   */
  protected VirtualFile getFile()
    throws ConfigPathFileException
  {
    // The file path is split into components on "/".
    VirtualPath path = new VirtualPath(mFilePath, "/");
    VirtualFileSystem[] vfss = getConfigurationFileSystems();
    if(vfss == null) {
      return null;
    }
    VirtualFile configPathFile = null;
    // The loop never stops early, so a later file system overrides an earlier one. For example, if
    // the first and third both contain the path, the third one's file is used.
    for(int i = 0; i < vfss.length; i++) {
      VirtualFile vf = vfss[i].getFile(path);
      if(vf.exists()) {
	configPathFile = vf;
      }
    }
    if(configPathFile == null) {
      String args[] = { mFilePath };
      String error = ResourceUtils.getMsgResource("cantFindConfigPathFile",
	MY_RESOURCE_NAME,
	sResourceBundle,
	args);
      throw new ConfigPathFileException(error);
    }
    return configPathFile;
  }
  public String toString() {
    return "ConfigPathFile(" + mFilePath + ")";
  }

}
