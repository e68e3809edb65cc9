/*
 * Turns a passport cookie value into a Hashtable of properties, and reads typed values back out of
 * such a table. Each public extract method builds a PassportCookieDefaultHandler, using either the
 * given element and attribute names or the handler's defaults. It hands the handler to
 * parseCookieValue, which strips quotes, Base64-decodes the value and parses the resulting XML
 * while the handler collects the properties. The date and signed-name helpers then read entries
 * whose keys are defined in PassportConstants.
 */
package atg.security.sso;

import atg.core.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CookieUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/CookieUtils.java#2 $$Change: 651448 $";

  //////////////////////////////////
  public static Hashtable extractHashtableFromCookieValue(String cookieValue,
                                                          String pPassportPropertyElementName,
                                                          String pPassportNameAttributeName,
                                                          String pPassportValueAttributeName)
    throws ParserConfigurationException, SAXException, IOException
  {
    PassportCookieDefaultHandler defaultHandler =
      new PassportCookieDefaultHandler(pPassportPropertyElementName, pPassportNameAttributeName, pPassportValueAttributeName);
    return parseCookieValue(defaultHandler, cookieValue);
  }
  
  //////////////////////////////////
  public static Hashtable extractHashtableFromCookieValue(String cookieValue)
    throws ParserConfigurationException, SAXException, IOException
  {
    PassportCookieDefaultHandler defaultHandler = new PassportCookieDefaultHandler();
    return parseCookieValue(defaultHandler, cookieValue);
  }

  
  //////////////////////////////////
  private static Hashtable parseCookieValue(PassportCookieDefaultHandler defaultHandler,
                                            String cookieValue)
    throws ParserConfigurationException, SAXException, IOException
  {
    String cookieVal = cookieValue; 
    // Cookie values may arrive wrapped in double quotes; at most one quote is removed from each
    // end, so "\"abc\"" becomes abc before decoding.
    if(cookieVal.startsWith("\"")) cookieVal = cookieVal.substring(1);
    if(cookieVal.endsWith("\"")) cookieVal = cookieVal.substring(0, cookieVal.length() - 1);
  
    // The decoded text must be an XML document, since it is fed straight to the SAX parser below.
    cookieVal = Base64.decodeToString(cookieVal);
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // cookie content comes from the client, so external entities are not resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    StringReader reader = new StringReader(cookieVal);
    InputSource source = new InputSource(reader);
    SAXParser saxParser = factory.newSAXParser();
    saxParser.parse(source, defaultHandler);
    // The handler fills its property table while parsing, so the table is read only after parse
    // has returned.
    return defaultHandler.getProps();
  }
  
  //////////////////////////////////
  public static Date extractCreationDateFromHashtable(Hashtable table) 
  {
    return extractDateFromHashtable(table, PassportConstants.CREATIONDATE_PROPERTYNAME);
  }
  
  
  //////////////////////////////////
  public static Date extractExpirationDateFromHashtable(Hashtable table) 
  {
    return extractDateFromHashtable(table, PassportConstants.EXPIRATIONDATE_PROPERTYNAME);
  }


  //////////////////////////////////
  public static Date extractDateFromHashtable(Hashtable table, String key) 
  {
    // A null table, a null key or an empty key yields null rather than a Date.
    if(table == null || key == null || key.equals("")) return null;
    Date date = new Date();
    String timeStr = (String) table.get(key);
    // The stored value must be a decimal count of milliseconds since the epoch; for example
    // "60000" yields a Date one minute after it.
    Long lTime = new Long(timeStr);
    date.setTime(lTime.longValue());
    return date;
  }
  
  //////////////////////////////////
  public static String[] extractSignedPropertyNamesArrayFromHashtable(Hashtable table) 
  {
    if(table == null) return null;

    String signedPropsStr = (String) table.get(PassportConstants.SIGNEDPROPERTYNAMES_PROPERTYNAME);
    // The names are kept as one string joined by the delimiter, so "principal:creationDate" splits
    // into two names.
    String[] signedProps = signedPropsStr.split(PassportConstants.SIGNEDPROPERTYNAMES_DELIMITER);
    
    return signedProps;
  }
}
