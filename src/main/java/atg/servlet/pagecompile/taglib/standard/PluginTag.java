/*
 * Implements jsp:plugin. doStartTag clears the parameters and lets the enclosed jsp:params body
 * fill them through ParameterizedTag. doEndTag then builds an OBJECT element for the plug-in's
 * ActiveX control, with a nested EMBED element repeating the same settings for other browsers, and
 * prints both to the page. An attribute or PARAM is written only when its value is set.
 */
package atg.servlet.pagecompile.taglib.standard;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * The jsp:plugin action: writes the HTML that has the browser run an
 * applet or bean in the Java plug-in (an OBJECT tag, with an EMBED tag for
 * other browsers), passing it the parameters of the enclosed jsp:params.
 * type, code and codebase are required (see PluginTEI).
 */
public class PluginTag extends ParameterizedTag
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/PluginTag.java#1 $$Change: 651448 $";

  /** The class id of the Java plug-in's ActiveX control */
  static final String PLUGIN_CLASSID = "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93";

  /**
   * Raw attribute strings, null until the page sets them; null makes doEndTag leave that attribute
   * or PARAM out.
   */
  String mType, mCode, mCodebase, mAlign, mArchive, mHeight, mHspace, mJreversion,
    mName, mVspace, mWidth, mNspluginurl, mIepluginurl;

  //-------------------------------------
  // attributes
  public void setType(String p) { mType = p; }
  public void setCode(String p) { mCode = p; }
  public void setCodebase(String p) { mCodebase = p; }
  public void setAlign(String p) { mAlign = p; }
  public void setArchive(String p) { mArchive = p; }
  public void setHeight(String p) { mHeight = p; }
  public void setHspace(String p) { mHspace = p; }
  public void setJreversion(String p) { mJreversion = p; }
  public void setName(String p) { mName = p; }
  public void setVspace(String p) { mVspace = p; }
  public void setWidth(String p) { mWidth = p; }
  public void setNspluginurl(String p) { mNspluginurl = p; }
  public void setIepluginurl(String p) { mIepluginurl = p; }

  //-------------------------------------
  /** The body (jsp:params) adds the parameters */
  public int doStartTag() throws JspException {
    // Drops parameters left from an earlier use of this handler, so only this body's jsp:params
    // are written.
    mParameters = null;
    return EVAL_BODY_INCLUDE;
  }

  //-------------------------------------
  /** Writes the OBJECT and EMBED tags */
  public int doEndTag() throws JspException {
    // A type of "bean" in any case gives application/x-java-bean, and anything else gives applet.
    // For example, jreversion 1.4 yields "application/x-java-applet;version=1.4", and with no
    // jreversion the value ends in a bare ";".
    String mime = "application/x-java-" + ("bean".equalsIgnoreCase(mType) ? "bean" : "applet")
      + (mJreversion == null ? ";" : ";version=" + mJreversion);
    StringBuilder sb = new StringBuilder();
    sb.append("<OBJECT classid=\"").append(PLUGIN_CLASSID).append('"');
    attribute(sb, "name", mName);
    attribute(sb, "align", mAlign);
    attribute(sb, "width", mWidth);
    attribute(sb, "height", mHeight);
    attribute(sb, "hspace", mHspace);
    attribute(sb, "vspace", mVspace);
    // OBJECT's codebase holds the IE plug-in download URL, while the applet's own codebase is sent
    // as the java_codebase PARAM.
    attribute(sb, "codebase", mIepluginurl);
    sb.append(">\n");
    param(sb, "java_code", mCode);
    param(sb, "java_codebase", mCodebase);
    param(sb, "java_archive", mArchive);
    param(sb, "type", mime);
    // The Dictionary's key order decides the PARAM order, and each key is cast to String.
    Dictionary params = getParameters();
    if (params != null) {
      for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
        String name = (String) e.nextElement();
        param(sb, name, value(params.get(name)));
      }
    }
    // The EMBED element repeats the settings as attributes: pluginspage takes the Netscape plug-in
    // URL, and the parameters become attributes instead of PARAMs.
    sb.append("<COMMENT>\n<EMBED type=\"").append(mime).append('"');
    attribute(sb, "name", mName);
    attribute(sb, "align", mAlign);
    attribute(sb, "width", mWidth);
    attribute(sb, "height", mHeight);
    attribute(sb, "hspace", mHspace);
    attribute(sb, "vspace", mVspace);
    attribute(sb, "pluginspage", mNspluginurl);
    attribute(sb, "java_code", mCode);
    attribute(sb, "java_codebase", mCodebase);
    attribute(sb, "java_archive", mArchive);
    if (params != null) {
      for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
        String name = (String) e.nextElement();
        attribute(sb, name, value(params.get(name)));
      }
    }
    sb.append(">\n<NOEMBED></NOEMBED>\n</EMBED>\n</COMMENT>\n</OBJECT>\n");
    try {
      JspWriter out = pageContext.getOut();
      out.print(sb.toString());
    }
    catch (IOException e) {
      throw new JspException(e.toString());
    }
    return EVAL_PAGE;
  }

  /** A parameter's value: several values (newest first) are joined in the order given */
  static String value(Object pValue) {
    // A value that is not a String array goes through String.valueOf, so a null value is written
    // as "null".
    if (!(pValue instanceof String[])) return String.valueOf(pValue);
    String[] vals = (String[]) pValue;
    StringBuilder sb = new StringBuilder();
    // Walks the array from the end, so {"a","b","c"} is written as "c,b,a".
    for (int i = vals.length - 1; i >= 0; i--) {
      sb.append(vals[i]);
      if (i > 0) sb.append(',');
    }
    return sb.toString();
  }

  /**
   * Appends ' name="value"' only when the value is not null.
   */
  static void attribute(StringBuilder pOut, String pName, String pValue) {
    if (pValue != null)
      pOut.append(' ').append(pName).append("=\"").append(pValue).append('"');
  }

  static void param(StringBuilder pOut, String pName, String pValue) {
    if (pValue != null)
      pOut.append("<PARAM name=\"").append(pName).append("\" value=\"").append(pValue).append("\">\n");
  }
}
