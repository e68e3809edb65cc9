package atg.xml.tools;

import javax.xml.transform.ErrorListener;

import org.xml.sax.ErrorHandler;

/**
 * <pre>
 * XMLErrorHandler.java
 * </pre>
 *
 * Simply a convenience interface that concatenates SAX and TRAX ErrorHandler interfaces
 *
 */
public interface XMLErrorHandler extends ErrorHandler, ErrorListener
{
  /**
   * One object can serve both as a SAX parser error handler and as a transformer error listener.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XMLErrorHandler.java#2 $$Change: 651448 $";
  
} // end of interface
