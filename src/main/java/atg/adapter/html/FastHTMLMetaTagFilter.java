/*
 * Fills the properties of a repository item from an HTML stream's meta tags and title. It decodes
 * the bytes as ISO-8859-1 and walks the tags until the head ends or the body starts. For each meta
 * tag it takes the name and content attributes and passes them to setProperty, which resolves the
 * property and converts the text with convert. A conversion error only logs a warning through the
 * log listeners and leaves that property unchanged. The setters should run before parse, since
 * convert reads the array tokens and the date editor class on every call.
 */
package atg.adapter.html;

import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LogListener;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.beans.PropertyEditor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Reads the <code>&lt;meta name="..." content="..."&gt;</code> tags (and the
 * <code>&lt;title&gt;</code>) of an ASCII or ISO-8859-1 HTML file into the
 * properties of an item, scanning the bytes without a full HTML parse.
 * A meta name matches a property name as given, in lower case or in upper
 * case. Values are converted to the property type; array values are split
 * at the first array token found in them.
 */
public class FastHTMLMetaTagFilter implements ApplicationLogging
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/FastHTMLMetaTagFilter.java#2 $$Change: 651448 $";

  /**
   * Instantiated anew for each date value through a no-argument constructor. If the class is not a
   * PropertyEditor, the cast error is caught and logged by setProperty.
   */
  Class mDatePropertyEditorClass;
  boolean mNullPropertiesEnabled;
  LogListener[] mLogListeners;
  /**
   * Checked in order, and the first token found in a value splits it. When none matches, or this
   * is null, a comma is used.
   */
  String[] mArrayTokens;
  /**
   * Info, warning and error are on by default and debug is off.
   */
  boolean mLoggingInfo = true, mLoggingWarning = true, mLoggingError = true, mLoggingDebug;

  public void setDatePropertyEditorClass(Class pClass) { mDatePropertyEditorClass = pClass; }
  /** whether an empty content sets the property to null */
  public void setNullPropertiesEnabled(boolean pEnabled) { mNullPropertiesEnabled = pEnabled; }
  /**
   * When null, every log message is dropped.
   */
  public void setLogListeners(LogListener[] pListeners) { mLogListeners = pListeners; }
  public void setArrayTokens(String[] pTokens) { mArrayTokens = pTokens; }

  //-------------------------------------
  /** Reads the meta tags of the stream into the item. */
  public void parse(InputStream pIn, MutableRepositoryItem pItem, RepositoryItemDescriptor pItemDescriptor)
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    // Stops when read returns no bytes.
    while ((n = pIn.read(buf)) > 0)
      bytes.write(buf, 0, n);
    // ISO-8859-1 maps each byte to one char, and lower keeps the same length, so positions found
    // in lower also index text.
    String text = new String(bytes.toByteArray(), "ISO-8859-1");
    String lower = text.toLowerCase(Locale.ENGLISH);
    boolean titleSet = false;
    int at = 0;
    while ((at = lower.indexOf('<', at)) >= 0) {
      int end = lower.indexOf('>', at);
      // An unterminated tag ends the scan.
      if (end < 0)
        break;
      String tag = text.substring(at + 1, end);
      String lowerTag = lower.substring(at + 1, end);
      // Needs whitespace after "meta", so a tag like "<metadata>" is skipped. The original-case
      // tag is passed on so that values keep their case.
      if (lowerTag.startsWith("meta") && lowerTag.length() > 4 && Character.isWhitespace(lowerTag.charAt(4))) {
        String name = attribute(tag, lowerTag, "name");
        String content = attribute(tag, lowerTag, "content");
        // Once a meta title is seen, a later title element is ignored. A meta title that comes
        // after the title element still overwrites it.
        if (name != null && name.equalsIgnoreCase("title"))
          titleSet = true;
        setProperty(pItem, pItemDescriptor, name, content);
      }
      else if (lowerTag.equals("title") && !titleSet) {
        int close = lower.indexOf("</title", end);
        if (close > end)
          setProperty(pItem, pItemDescriptor, "title", text.substring(end + 1, close).trim());
      }
      else if (lowerTag.equals("/head") || lowerTag.startsWith("body"))
        break;
      at = end + 1;
    }
  }

  /** The value of a (possibly quoted) attribute of a tag, or null. */
  static String attribute(String pTag, String pLowerTag, String pName) {
    int from = 0;
    while (true) {
      int i = pLowerTag.indexOf(pName, from);
      if (i < 0)
        return null;
      from = i + pName.length();
      // A match must start the tag or follow whitespace, so searching for "name" does not hit
      // "xname".
      if (i > 0 && !Character.isWhitespace(pLowerTag.charAt(i - 1)))
        continue;
      int j = from;
      while (j < pLowerTag.length() && Character.isWhitespace(pLowerTag.charAt(j)))
        j++;
      // Skips matches inside values. In content="a name", the "name" is followed by a quote, not
      // '=', so the search goes on.
      if (j >= pLowerTag.length() || pLowerTag.charAt(j) != '=')
        continue;
      j++;
      while (j < pLowerTag.length() && Character.isWhitespace(pLowerTag.charAt(j)))
        j++;
      // A trailing "name=" yields an empty string, which setProperty treats as empty content.
      if (j >= pTag.length())
        return "";
      char q = pTag.charAt(j);
      if (q == '"' || q == '\'') {
        // An unclosed quote takes the rest of the tag.
        int k = pTag.indexOf(q, j + 1);
        return pTag.substring(j + 1, k < 0 ? pTag.length() : k);
      }
      int k = j;
      // An unquoted value ends at whitespace or at a final slash. For "meta name=keywords/" this
      // gives "keywords".
      while (k < pTag.length() && !Character.isWhitespace(pTag.charAt(k)) && !(pTag.charAt(k) == '/' && k == pTag.length() - 1))
        k++;
      return pTag.substring(j, k);
    }
  }

  void setProperty(MutableRepositoryItem pItem, RepositoryItemDescriptor pDesc, String pName, String pContent) {
    if (pName == null || pDesc == null)
      return;
    // Tries the name as given, then in lower case, then in upper case. Unknown or read-only
    // properties are ignored silently.
    DynamicPropertyDescriptor pd = pDesc.getPropertyDescriptor(pName);
    if (pd == null)
      pd = pDesc.getPropertyDescriptor(pName.toLowerCase());
    if (pd == null)
      pd = pDesc.getPropertyDescriptor(pName.toUpperCase());
    if (pd == null || !pd.isWritable())
      return;
    Object value;
    try {
      // Empty content sets null only when enabled, and otherwise leaves the property untouched.
      if (pContent == null || pContent.length() == 0) {
        if (!mNullPropertiesEnabled)
          return;
        value = null;
      }
      else
        value = convert(pContent, pd.getPropertyType());
    }
    catch (RuntimeException e) {
      if (isLoggingWarning())
        logWarning("cannot read meta tag " + pName + "=\"" + pContent + "\": " + e);
      return;
    }
    if (isLoggingDebug())
      logDebug("set " + pItem + ": " + pd.getName() + "=" + value);
    // Uses the descriptor's own name, so a "KEYWORDS" meta name can set a property named
    // "keywords".
    pItem.setPropertyValue(pd.getName(), value);
  }

  Object convert(String pContent, Class pType) {
    // A null type leaves the content as a string.
    if (pType == null || pType == String.class || pType == Object.class)
      return pContent;
    if (pType.isArray()) {
      String token = ",";
      for (int i = 0; mArrayTokens != null && i < mArrayTokens.length; i++)
        if (pContent.indexOf(mArrayTokens[i]) >= 0) {
          token = mArrayTokens[i];
          break;
        }
      List<Object> values = new ArrayList<Object>();
      // Pattern.quote makes a token such as "|" literal, and empty pieces are dropped. With tokens
      // {";", ","}, "x;y, z" splits at ";" into "x" and "y, z", and "a,,b" gives two elements.
      for (String s : pContent.trim().split(java.util.regex.Pattern.quote(token)))
        if (s.length() > 0)
          values.add(convert(s.trim(), pType.getComponentType()));
      // Array.set unwraps boxed values when the component type is primitive.
      Object arr = Array.newInstance(pType.getComponentType(), values.size());
      for (int i = 0; i < values.size(); i++)
        Array.set(arr, i, values.get(i));
      return arr;
    }
    if (java.util.Date.class.isAssignableFrom(pType) && mDatePropertyEditorClass != null) {
      try {
        PropertyEditor ed = (PropertyEditor) mDatePropertyEditorClass.newInstance();
        ed.setAsText(pContent.trim());
        return ed.getValue();
      }
      catch (InstantiationException | IllegalAccessException e) {
        // Rethrown as an IllegalArgumentException so that setProperty logs it as a warning.
        throw new IllegalArgumentException(e.toString());
      }
    }
    // Uses the standard JavaBeans editor for the type when one is registered, and otherwise falls
    // back to the repository converter.
    PropertyEditor ed = java.beans.PropertyEditorManager.findEditor(pType);
    if (ed != null) {
      ed.setAsText(pContent.trim());
      return ed.getValue();
    }
    return DynamicPropertyConverterImpl.CONVERTER.convertValue(pType, pContent.trim());
  }

  //-------------------------------------
  // ApplicationLogging: messages go to the log listeners
  //-------------------------------------

  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean p) { mLoggingInfo = p; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean p) { mLoggingWarning = p; }
  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean p) { mLoggingError = p; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean p) { mLoggingDebug = p; }

  /**
   * Sends each event to every listener in order.
   */
  void send(atg.nucleus.logging.LogEvent pEvent) {
    for (int i = 0; mLogListeners != null && i < mLogListeners.length; i++)
      mLogListeners[i].logEvent(pEvent);
  }

  /**
   * The log methods do not check the level flags, so callers test isLoggingX first, as setProperty
   * does.
   */
  public void logInfo(String pMessage) { logInfo(pMessage, null); }
  public void logInfo(Throwable pThrowable) { logInfo(null, pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) {
    send(new atg.nucleus.logging.InfoLogEvent(pMessage, "FastHTMLMetaTagFilter", pThrowable));
  }
  public void logWarning(String pMessage) { logWarning(pMessage, null); }
  public void logWarning(Throwable pThrowable) { logWarning(null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) {
    send(new atg.nucleus.logging.WarningLogEvent(pMessage, "FastHTMLMetaTagFilter", pThrowable));
  }
  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) {
    send(new atg.nucleus.logging.ErrorLogEvent(pMessage, "FastHTMLMetaTagFilter", pThrowable));
  }
  public void logDebug(String pMessage) { logDebug(pMessage, null); }
  public void logDebug(Throwable pThrowable) { logDebug(null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) {
    send(new atg.nucleus.logging.DebugLogEvent(pMessage, "FastHTMLMetaTagFilter", pThrowable));
  }
}
