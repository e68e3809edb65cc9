package atg.service.email.examiner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

//--------------------------------------------------------------------------------
/**
 * Helpers of the email examiners: the text of a message and the headers
 * whose names start with given prefixes. Header maps are keyed by the
 * lower-case header name; a header seen once maps to its String value,
 * one seen several times to a String[] of them.
 **/
public class ExaminerUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/examiner/ExaminerUtils.java#2 $$Change: 651448 $";

  static final String RESOURCE_BUNDLE = "atg.service.email.examiner.ExaminerResources";

  /** The text of the examiner resource, or the key if there is none */
  public static String getMessageResource(String pKey) {
    try {
      return ResourceBundle.getBundle(RESOURCE_BUNDLE).getString(pKey);
    }
    catch (MissingResourceException exc) {
      return pKey;
    }
  }

  /**
   * The text of the message: its text parts, one after the other (a bounce
   * report's parts include the returned message's headers).
   **/
  public static String getBodyContent(Message pMessage) throws IOException {
    try {
      StringBuilder sb = new StringBuilder();
      appendText(pMessage, sb);
      return sb.toString();
    }
    catch (MessagingException exc) {
      IOException ioe = new IOException(exc.getMessage());
      ioe.initCause(exc);
      throw ioe;
    }
  }

  static void appendText(Part pPart, StringBuilder pOut) throws MessagingException, IOException {
    Object content = pPart.getContent();
    if (content instanceof Multipart) {
      Multipart mp = (Multipart) content;
      for (int i = 0; i < mp.getCount(); i++)
        appendText(mp.getBodyPart(i), pOut);
    }
    else if (content instanceof Part)
      appendText((Part) content, pOut);
    else if (content instanceof String)
      pOut.append((String) content).append('\n');
    else if (content instanceof java.io.InputStream) {
      java.io.InputStream in = (java.io.InputStream) content;
      pOut.append(new String(in.readAllBytes(), "ISO-8859-1")).append('\n');
    }
  }

  /**
   * The headers of the message whose names start with one of the prefixes.
   * @param pIgnoreCase if true, the prefixes match whatever the case
   **/
  public static Map getHeadersWithPrefixes(Message pMessage, String[] pPrefixes, boolean pIgnoreCase)
    throws MessagingException
  {
    Map result = new HashMap();
    Enumeration e = pMessage.getAllHeaders();
    while (e.hasMoreElements()) {
      Header h = (Header) e.nextElement();
      if (matches(h.getName(), pPrefixes, pIgnoreCase))
        add(result, h.getName(), h.getValue());
    }
    return result;
  }

  /**
   * Adds to pHeaders (or a new map if it is null) the "Name: value" lines
   * of the message text whose names start with one of the prefixes (in
   * any case), such as the headers of a returned message in a bounce.
   **/
  public static Map getHeadersWithPrefixesFromMessageText(Map pHeaders, Message pMessage,
                                                         String[] pPrefixes)
    throws MessagingException, IOException
  {
    Map result = pHeaders == null ? new HashMap() : pHeaders;
    BufferedReader in = new BufferedReader(new StringReader(getBodyContent(pMessage)));
    String line;
    while ((line = in.readLine()) != null) {
      int colon = line.indexOf(':');
      if (colon <= 0)
        continue;
      String name = line.substring(0, colon).trim();
      if (name.indexOf(' ') < 0 && matches(name, pPrefixes, true))
        add(result, name, line.substring(colon + 1).trim());
    }
    return result;
  }

  static boolean matches(String pName, String[] pPrefixes, boolean pIgnoreCase) {
    if (pPrefixes == null)
      return false;
    for (int i = 0; i < pPrefixes.length; i++) {
      String p = pPrefixes[i];
      if (p != null && pName.length() >= p.length() &&
          pName.regionMatches(pIgnoreCase, 0, p, 0, p.length()))
        return true;
    }
    return false;
  }

  static void add(Map pMap, String pName, String pValue) {
    String key = pName.toLowerCase();
    Object old = pMap.get(key);
    if (old == null)
      pMap.put(key, pValue);
    else if (old instanceof String)
      pMap.put(key, new String[] { (String) old, pValue });
    else {
      String[] a = (String[]) old;
      String[] b = new String[a.length + 1];
      System.arraycopy(a, 0, b, 0, a.length);
      b[a.length] = pValue;
      pMap.put(key, b);
    }
  }
}
