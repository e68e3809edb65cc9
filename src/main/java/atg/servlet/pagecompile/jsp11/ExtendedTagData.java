package atg.servlet.pagecompile.jsp11;

import java.util.Hashtable;

import javax.servlet.jsp.tagext.TagData;

/**
 * The attributes of a JSP tag found in a page.
 * 
 */
public class ExtendedTagData
  extends TagData
{ 
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/ExtendedTagData.java#2 $$Change: 651448 $";
  
  /**
   * The class loader travels with the tag data. It is null until setWebClassLoader is called.
   */
  protected ClassLoader mWebClassLoader;

  
  public ExtendedTagData(Hashtable pHashtable) {
    super(pHashtable);
  }


  public ExtendedTagData(Object[][] pAtts) {
    super(pAtts);
  }


  /**
   * Returns the web class loader.
   */
  public ClassLoader getWebClassLoader() {
    return mWebClassLoader;
  }

  /**
   * Sets the web class loader.
   */
  public void setWebClassLoader(ClassLoader pWebClassLoader) {
    mWebClassLoader = pWebClassLoader;
  }

}
