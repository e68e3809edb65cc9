package atg.appassembly.util;

import atg.xml.j2ee14.web.ServletMappingType;

/**
 * A ServletMappingType wrapper class that alleviates the need for type
 * checking at higher levels of the object model
 *
 */
public class ServletMappingTypeWrapper {
  public static String CLASS_VERSION =
  "$Id: //product/ModuleManager/version/10.0.3/assembler/"
  + "src/assemblerJar/atg/appassembly/util/ServletMappingTypeWrapper.java#2"
  + " $$Change: 651448 $";
  
  ServletMappingType mWrapped14 = null;
  atg.xml.javaee5.web.ServletMappingType mWrapped5 = null;
  atg.xml.descriptors.web.ServletMappingType mWrapped13 = null;    

  public ServletMappingTypeWrapper (Object pJAXB)
  {
    // An object that is neither the 5 nor the 1.4 type is cast to the 1.3 type, so an unrelated
    // type throws ClassCastException here.
    if(pJAXB instanceof atg.xml.javaee5.web.ServletMappingType)
    {
        mWrapped5 = (atg.xml.javaee5.web.ServletMappingType) pJAXB;
    }else if(pJAXB instanceof ServletMappingType)
    {
      mWrapped14 = (ServletMappingType) pJAXB;
    }
    else
    {
      mWrapped13 = (atg.xml.descriptors.web.ServletMappingType) pJAXB;
    }
  }
  
  /**
   * Returns a wrapper around the url pattern of the wrapped servlet mapping
   * @return The url pattern wrapper
   */
  public UrlPatternTypeWrapper getUrlPattern()
  {
    // The constructor sets exactly one wrapped field, so the first non-null one decides.
    if(mWrapped5 != null)
        return new UrlPatternTypeWrapper(mWrapped5.getUrlPattern());
    else if(mWrapped14 != null)
      return new UrlPatternTypeWrapper(mWrapped14.getUrlPattern());
    else
     return new UrlPatternTypeWrapper(mWrapped13.getUrlPattern());
  }  
}
