package atg.service.preview;

import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * <pre>
 * The PreviewURLManager is responsible for registering the available 
 * PreviewURLs.
 * </pre>
 *
 */
public class PreviewURLManager extends GenericService {
  // class version
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/preview/PreviewURLManager.java#2 $$Change: 651448 $";
  
  // resource bundle
  static final String RESOURCE_BUNDLE = "atg.service.preview.PreviewResources";
  // resource bundle
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

  
  /////////////////////////////////////////////////////////////////
  //
  // previewURLs Property
  //
  /////////////////////////////////////////////////////////////////
  // variables
  private PreviewURL[] mPreviewURLs = null;
  
  // getter/setter methods
  /** 
   * <pre>
   * returns the value of previewURLs property 
   * </pre>
   *
   * @return PreviewURL[] 
   */
  public PreviewURL[] getPreviewURLs() {
    // Null until the setter is called. Otherwise it holds only non-null entries, in configured
    // order.
    return  mPreviewURLs;
  } // end method getPreviewURLs()
  
  /** 
   * <pre>
   * sets the value of previewURLs property, dropping null entries
   * </pre>
   *
   * @param pPreviewURLs PreviewURL[] 
   * @return void 
   */
  public void setPreviewURLs(PreviewURL[] pPreviewURLs) {
    // A null array throws NullPointerException at length.
    List<PreviewURL> urls = new ArrayList<PreviewURL>(pPreviewURLs.length);
    for(PreviewURL url : pPreviewURLs){
      // Null entries are dropped and the order of the rest is kept. For example, {a, null, b}
      // becomes {a, b}.
      if(url != null){
        urls.add(url);
      }
    }
    mPreviewURLs = urls.toArray(new PreviewURL[0]);
  } // end method setPreviewURLs()
  
} // end class PreviewURLManager
