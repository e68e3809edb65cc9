package atg.service.datacollection;

import atg.nucleus.GenericService;

import java.io.File;

public class DWDataCollectionConfig
  extends GenericService
{
  //-------------------------------------
  /**
   * class version string
   **/
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/DWDataCollectionConfig.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /**
   * Set to true to enable DW Data collection
   **/
  boolean mEnabled;
  public boolean isEnabled() { return mEnabled; }
  public void setEnabled(boolean pFlag) { mEnabled = pFlag; }

  //-------------------------------------
  /** 
   * the default root directory to write files to
   **/
  protected File mDefaultRoot;
  public void setDefaultRoot(File pRoot) { mDefaultRoot = pRoot; }
  /**
   * An unset root falls back to the filesystem root and is stored. Later calls then return that
   * same File until setDefaultRoot replaces it.
   */
  public File getDefaultRoot(){
    if (mDefaultRoot==null) {
      mDefaultRoot = new File("/");
    }
    return mDefaultRoot;
  }

}
