/*
 * Wraps a url-pattern object from any of three web descriptor models behind one getValue and
 * setValue pair. The constructor stores the object in exactly one field, chosen by its runtime
 * type, and each accessor delegates to whichever field is set.
 */
package atg.appassembly.util;

/**
 * One view of a url-pattern of any of the web.xml versions.
 */
public class UrlPatternTypeWrapper
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/UrlPatternTypeWrapper.java#2 $$Change: 651448 $";

  atg.xml.descriptors.web.UrlPatternType mWrapped13;
  atg.xml.j2ee14.web.UrlPatternType mWrapped14;
  atg.xml.javaee5.web.UrlPatternType mWrapped5;

  public UrlPatternTypeWrapper(Object pUrlPattern)
  {
    // The javaee5 type is tested first. Any other object is cast to the oldest type, so an
    // unrelated object throws ClassCastException. A null leaves all three fields null, so getValue
    // returns null and setValue does nothing.
    if (pUrlPattern instanceof atg.xml.javaee5.web.UrlPatternType)
      mWrapped5 = (atg.xml.javaee5.web.UrlPatternType)pUrlPattern;
    else if (pUrlPattern instanceof atg.xml.j2ee14.web.UrlPatternType)
      mWrapped14 = (atg.xml.j2ee14.web.UrlPatternType)pUrlPattern;
    else
      mWrapped13 = (atg.xml.descriptors.web.UrlPatternType)pUrlPattern;
  }

  /** The pattern, or null if the mapping has none */
  public String getValue()
  {
    if (mWrapped5 != null) return mWrapped5.getValue();
    if (mWrapped14 != null) return mWrapped14.getValue();
    return (mWrapped13 == null) ? null : mWrapped13.getValue();
  }

  public void setValue(String pValue)
  {
    if (mWrapped5 != null) mWrapped5.setValue(pValue);
    else if (mWrapped14 != null) mWrapped14.setValue(pValue);
    else if (mWrapped13 != null) mWrapped13.setValue(pValue);
  }
}
