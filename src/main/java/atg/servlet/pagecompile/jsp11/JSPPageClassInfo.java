/*
 * Holds the page-wide settings gathered from directives in public fields that
 * DirectiveSGMLTree.extractClassInfo fills: single-valued attributes keep the first value seen.
 */
package atg.servlet.pagecompile.jsp11;

import atg.servlet.pagecompile.PageClassInfo;

import java.util.Dictionary;
import java.util.Vector;

public class JSPPageClassInfo
  extends PageClassInfo
{
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPPageClassInfo.java#2 $$Change: 651448 $";
  
  public String mJSPVersion;
  /**
   * Names of attributes set by more than one directive; stays null until the first repeat, and a
   * name may appear more than once.
   */
  public Vector mMultipleValueAttrs;
  public String mSession;
  public String mBuffer;
  public String mAutoFlush;
  public String mIsThreadSafe;
  public String mInfo;
  public String mIsErrorPage;
  public String mErrorPage;
  public Dictionary mTagLibDictionary;

  public String mInterpretAbsURIs;
}
