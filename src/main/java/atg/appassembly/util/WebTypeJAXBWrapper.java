/*
 * Adapts the web-module entry of application.xml across the Java EE 5, J2EE 1.4 and 1.3 JAXB
 * models, so callers can set its context root and web URI without knowing which model they hold.
 * The constructor stores the object in the field that matches its runtime type. Each setter picks
 * its branch by which field is non-null, testing 5 before 1.4 and using the 1.3 model when both
 * are null. It then builds a new value object through that model's own ObjectFactory and sets it,
 * replacing any earlier value.
 */
package atg.appassembly.util;

import atg.xml.descriptors.application.ContextRootType;
import atg.xml.descriptors.application.WebType;
import atg.xml.descriptors.application.WebUriType;
import atg.xml.javaee5.application.ObjectFactory;
import atg.xml.javaee5.application.PathType;

import javax.xml.bind.JAXBException;

/**
 * This class handles some discrepancies between 1.3 and 1.4 JAXB
 * application.xml implementations.  In particular it wraps around a javaee 5
 * jaxb, a j2ee14 jaxb, and as a proxy for the j2ee13 jaxb, which is
 * an xjc bound index parsed jaxb implementation.
 */
public class   WebTypeJAXBWrapper {

  //-------------------------------------
  /** Class version string * */
  public static String CLASS_VERSION="$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/WebTypeJAXBWrapper.java#2 $$Change: 651448 $";

  /**
   * At most one model field is non-null; the setters test these fields, not the boolean flags.
   */
  WebType mWebType13=null;
  atg.xml.j2ee14.application.WebType mWebType14=null;
  boolean mIs14=false;
  atg.xml.javaee5.application.WebType  mWebType5 = null;
  boolean mIs5 = false;
  /** Constructor.
   *  Wraps around either a jaxbified application.xml or a application-1.4.xml
   */
  public WebTypeJAXBWrapper(Object pWebType) {
    if (pWebType instanceof atg.xml.javaee5.application.WebType) {
      mWebType5 = (atg.xml.javaee5.application.WebType) pWebType;
      mIs5 = true;
    } else if (pWebType instanceof atg.xml.j2ee14.application.WebType) {
      mWebType14 = (atg.xml.j2ee14.application.WebType) pWebType;
      mIs14 = true;
    } else {
      // Any other type fails this cast with ClassCastException; null leaves all fields null, and
      // the setters then take the 1.3 branch.
      mWebType13 = (WebType) pWebType;
      mIs14 = false;
    }
  }

  public void setContextRoot(String pContextRoot) throws JAXBException
  {
    if(mWebType5 != null)
    {
      // Java EE 5 holds the context root in the model's own String class rather than
      // java.lang.String, so the value is set on a factory-made instance.
      atg.xml.javaee5.application.String s = new ObjectFactory().createString();
      s.setValue(pContextRoot);
      mWebType5.setContextRoot(s);
    }
    else if(mWebType14 != null)
    {
      atg.xml.j2ee14.application.String s = new atg.xml.j2ee14.application.ObjectFactory().createString();
      s.setValue(pContextRoot);
      mWebType14.setContextRoot(s);
    } else
    {
      ContextRootType crtype=new atg.xml.descriptors.application.ObjectFactory().createContextRootType();
      crtype.setValue(pContextRoot);
      mWebType13.setContextRoot(crtype);

    }
  }

  public void setWebUri(String pModuleURI) throws JAXBException
  {
    if(mWebType5 != null) {
      PathType path = new ObjectFactory().createPathType();
      path.setValue(pModuleURI);
      mWebType5.setWebUri(path);
    }
    else if(mWebType14!=null)
    {
      atg.xml.j2ee14.application.PathType path = new atg.xml.j2ee14.application.ObjectFactory().createPathType();
      path.setValue(pModuleURI);
      mWebType14.setWebUri(path);
    }
    else {
      // The 1.3 model has its own web-uri type instead of the shared path type used by the other
      // two.
      WebUriType wuritype = new atg.xml.descriptors.application.ObjectFactory().createWebUriType();
      wuritype.setValue(pModuleURI);
      mWebType13.setWebUri(wuritype);
    }


  }



}
