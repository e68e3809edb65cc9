package atg.appassembly.util;

import java.io.File;
import java.io.FileFilter;

/**
 * This class simply ensures that a file is not accepted.
 * 
 * 
 */
public class SkipFileFilter implements FileFilter {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/"
    + "src/assemblerJar/atg/appassembly/util/SkipFileFilter.java#2"
    + " $$Change: 651448 $";

  String mFile = null;
  
  /**
   * @param pFile The name of the file to skip.
   */
  public SkipFileFilter (String pFile)
  {
    // Trimmed once here; names are then compared exactly, so case must match, and a null name
    // throws.
    mFile = pFile.trim();
  }
  
  /**
   * This is responsible for making the decision to include or exclude 
   * a file object. 
   */
  public boolean accept(File pFile)
  {
    // A null file is rejected rather than passed through.
    if(pFile == null)
      return false;
    
    if(mFile.equals(pFile.getName()))
      return false; 
    
    return true;
  }
}
