package atg.webservice;

import java.io.File;

/**
 * Generates web services into an EAR laid out on disk. Holds the
 * description of that layout, which the WSDL generators are given.
 */
public class WebServiceGeneratorImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/WebServiceGeneratorImpl.java#1 $";

  //-------------------------------------
  /**
   * Where the parts of a web service go inside an unpacked EAR: the EAR
   * directory, the web application in it, and the WEB-INF directories
   * the WSDL and the compiled classes are written to.
   */
  public static class EARDirectoryInfo
  {
    File mEARDirectory;
    String mWebAppName;

    public EARDirectoryInfo (File pEARDirectory, String pWebAppName) {
      mEARDirectory = pEARDirectory;
      mWebAppName = pWebAppName;
    }

    /** The unpacked EAR directory */
    public File getEARDirectory () { return mEARDirectory; }

    /** The web application directory inside the EAR */
    public File getWebAppDirectory () { return new File(mEARDirectory, mWebAppName); }

    /** The directory the WSDL files are written to */
    public File getWSDLDirectory () { return new File(getWebAppDirectory(), "WEB-INF/wsdl"); }

    /** The directory the compiled classes are written to */
    public File getClassesDirectory () { return new File(getWebAppDirectory(), "WEB-INF/classes"); }
  }
}
