/*
 * Parses the attributes of a JSP page directive at init time, validating each one and storing its
 * static value. Some settings (contentType charset, interpretAbsoluteURIs, strictJSP) are applied
 * straight to the parse context or tree builder. extractClassInfo later merges the stored values
 * into the page's JSPPageClassInfo, where list-type attributes accumulate and single-valued ones
 * keep the first directive's value. The directive emits no Java code: renderService either prints
 * the recorded error or skips the source past the directive. Init must therefore run first, since
 * the other methods read only the fields it sets.
 */
package atg.servlet.pagecompile.jsp11;

import atg.core.util.StringUtils;
import atg.servlet.pagecompile.PageClassInfo;
import atg.servlet.pagecompile.PageProcessor;
import atg.servlet.pagecompile.PageRenderer;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.Attribute;
import atg.sgmlparser.AttributeValue;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.EnclosingTagSGMLTree;

import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class DirectiveSGMLTree
  extends EnclosingTagSGMLTree
  implements PageRenderer, JSPConstants
{
  /**
   * Raw attribute values as written in the directive; each stays null when its attribute is
   * absent, which extractClassInfo treats as not set.
   */
  protected String mLanguage;
  protected String mExtends;
  protected String mImports;
  protected String mSession;
  protected String mBuffer;
  protected String mAutoFlush;
  protected String mIsThreadSafe;
  protected String mInfo;
  protected String mIsErrorPage;
  protected String mErrorPage;

  protected java.util.Vector mTagLibSpecs;
  protected String mContentType;
  protected String mInterpretAbsURIs;
  /**
   * Resource key of a validation problem; when set, renderService prints an error instead of
   * skipping the directive.
   */
  protected String mError;
  /**
   * Name of the offending attribute, passed to the error message when present.
   */
  protected String mErrorAttribute;
  
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/DirectiveSGMLTree.java#2 $$Change: 651448 $";
  
  public void init(Object pContext, String pImage, int pStart, int pEnd, 
                   int pStartLine, int pEndLine, Attributes pAtts)
  {
    super.init(pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);

    JSPParseContext pcontext = null;
    // Stays true when there is no JSPParseContext or no web application.
    boolean supportingDSP = true;

    if (pContext instanceof JSPParseContext) {
      pcontext = (JSPParseContext) pContext;
      
      // support strictJSP and DSP tags simultaneously unless this feature
      // is turned off
      if (null != pcontext.getWebApplication())
        supportingDSP = !pcontext.getWebApplication().isStrictJSPMode();
    }
    
    Attributes atts = getAttributes();
    int numAtts = (atts == null) ? 0 : atts.numAttributes();
    for (int i = 0; i < numAtts; i++) {
      Attribute att = atts.getAttribute(i);
      String name = att.getName().getName();
      AttributeValue val = att.getValue();
      
      // An unquoted value stops the scan at once, so later attributes are neither checked nor
      // stored.
      if (!val.hasQuotes()) {
        mError = "directiveUnquotedAttributeValueError";
        mErrorAttribute = name;       
        return;
      }
      // Parsed as (supportingDSP && backquote) || JSP expression: backquoted values are rejected
      // only while DSP tags are supported, but <%= %> values are always rejected.
      if (supportingDSP && val.hasBackquote() || val.hasJspExpression()) {
        mError = "directiveAttributeNotDynamic";
        mErrorAttribute = name;
        return;
      }


      String value = val.getEscapedStaticValue();
      
      // Attribute names are matched ignoring case.
      if (name.equalsIgnoreCase("language")) {
        // only java can be used as the language
        if (value != null && !"java".equals(value)) {
          // A language other than java records an error, but the loop continues and the value is
          // still stored.
          mError = "directiveBadAttributeValueError";
          mErrorAttribute = name;
        }
        mLanguage = value;
      }
      else if (name.equalsIgnoreCase("extends"))
        mExtends = value;
      else if (name.equalsIgnoreCase("import"))
        mImports = value;
      else if (name.equalsIgnoreCase("session"))
        mSession = value;
      else if (name.equalsIgnoreCase("buffer"))
        mBuffer = value;
      else if (name.equalsIgnoreCase("autoFlush"))
        mAutoFlush = value;
      else if (name.equalsIgnoreCase("isThreadSafe"))
        mIsThreadSafe = value;
      else if (name.equalsIgnoreCase("info"))
        mInfo = value;
      else if (name.equalsIgnoreCase("isErrorPage"))
        mIsErrorPage = value;
      else if (name.equalsIgnoreCase("errorPage"))
        mErrorPage = value;
      else if (name.equalsIgnoreCase("info"))
        mInfo = value;
      else if (name.equalsIgnoreCase("contentType")) {
        mContentType = value;
        
        // Only the first contentType seen by this parse context checks its charset; the flag is
        // set before the check.
        if (pcontext != null && !pcontext.isNewContentTypeSet()) {
          pcontext.setNewContentTypeSet(true);
          
          int idxSemi = value.indexOf(";");
    
          if (idxSemi != -1) {
            // We have a possible character set. Read it.
            String strRest = value.substring(idxSemi + 1).trim();
    
            if (strRest.startsWith("charset=")) {
              // Found it.
              String strEncoding = 
                strRest.substring("charset=".length()).trim();
    
              // Example: "text/html; charset=UTF-8" gives strRest "charset=UTF-8" and strEncoding
              // "UTF-8"; if the context encoding is a different name the exception is thrown. An
              // empty charset, an equal name, or a name the context counts as null while it has no
              // encoding all pass. The "charset=" prefix is matched case-sensitively.
              if (((pcontext.getEncoding() == null) && 
                    pcontext.isNullEncoding(strEncoding)) || 
                    strEncoding.equals("") || 
                    strEncoding.equals(pcontext.getEncoding()))
              {
                // The encoding hasn't changed.
              } else {
                throw new PageProcessor.EncodingChangeException(strEncoding);
              }
            }
          }
        }
      }
      else if (name.equalsIgnoreCase("interpretAbsoluteURIs")) {
        // Trimmed so " true " is accepted; any value other than true or false (ignoring case) is
        // an error, but it is checked only when there is a parse context.
        if (value != null)
          value = value.trim();
        mInterpretAbsURIs = value;
        
        if (pcontext != null) {
          if ("false".equalsIgnoreCase(value))
            pcontext.setInterpretAbsURIs(false);
          else if ("true".equalsIgnoreCase(value))
            pcontext.setInterpretAbsURIs(true);
          else {
            mError = "directiveBadAttributeValueError";
            mErrorAttribute = name;
          }
        }
      }
      else if (name.equalsIgnoreCase("strictJSP")) {
        if (pcontext != null) {
          // Applied only when the builder is a JSPPageTreeBuilder; with any other builder the
          // value, even an invalid one, is ignored.
          if (pcontext.getPageTreeBuilder() instanceof JSPPageTreeBuilder) {
            JSPPageTreeBuilder jbuilder = (JSPPageTreeBuilder)
                                          pcontext.getPageTreeBuilder();
            if ("false".equalsIgnoreCase(value))
              jbuilder.setOnlyJSPTags(false);
            else if ("true".equalsIgnoreCase(value))
              jbuilder.setOnlyJSPTags(true);
            else {
              mError = "directiveBadAttributeValueError";
              mErrorAttribute = name;
            }
          }
        }
      }
      else {
        // An unknown name ends the scan, so attributes after it are not processed.
        mError = "directiveUnknownAttributeError";
        mErrorAttribute = name;
        return;
      }
    }
  }


  /**
   * Creates the list on first use; the name is appended once per extra directive, so three session
   * settings add "session" twice.
   */
  static void addToMultipleValueAttrs(JSPPageClassInfo pClassInfo, 
                                      String pAttribute)
  {
    if (pClassInfo.mMultipleValueAttrs == null)
      pClassInfo.mMultipleValueAttrs = new Vector();
    pClassInfo.mMultipleValueAttrs.addElement(pAttribute);
  }


  
  /**
   * Requires a JSPPageClassInfo, since the cast fails otherwise; it relies on the fields set by
   * init.
   */
  public void extractClassInfo(PageClassInfo pClassInfo)
  {
    JSPPageClassInfo classInfo = (JSPPageClassInfo)pClassInfo;
    
    if (mLanguage != null)
      classInfo.mLanguage.addElement(mLanguage);
    
    if (mExtends != null)
      classInfo.mExtends.addElement(mExtends);
    
    if (mImports != null) {
      // Example: "java.util.*, java.io.*," becomes two entries; empty tokens from trailing or
      // doubled commas are dropped.
      mImports = StringUtils.normalizeWhitespace(mImports);
      StringTokenizer tokens = new StringTokenizer(mImports, ",");
      while (tokens.hasMoreTokens()) {
        String strNext = tokens.nextToken().trim();
        if (!strNext.equals(""))
          classInfo.mImports.addElement(strNext);
      }
    }
    
    // The following attributes can only be used in one directive.
    if (mSession != null) {
      // First directive wins; a repeat keeps the first value and adds the attribute name to
      // mMultipleValueAttrs, even when the values match.
      if (classInfo.mSession == null)
        classInfo.mSession = mSession;
      else
        addToMultipleValueAttrs(classInfo, "session");
    }
    
    if (mBuffer != null) {
      if (classInfo.mBuffer == null)
        classInfo.mBuffer = mBuffer;
      else
        addToMultipleValueAttrs(classInfo, "buffer");
    }
    
    if (mAutoFlush != null) {
      if (classInfo.mAutoFlush == null)
        classInfo.mAutoFlush = mAutoFlush;
      else
        addToMultipleValueAttrs(classInfo, "autoFlush");
    }
    
    if (mIsThreadSafe != null) {
      if (classInfo.mIsThreadSafe == null) {
        // Only the exact lowercase "false" adds SingleThreadModel to the implemented interfaces;
        // other spellings are stored but add nothing.
        if (mIsThreadSafe.equals("false"))
          classInfo.mImplements.addElement("SingleThreadModel");
        classInfo.mIsThreadSafe = mIsThreadSafe;
      }
      else
        addToMultipleValueAttrs(classInfo, "isThreadSafe");
    }
    
    if (mInfo != null) {
      if (classInfo.mInfo == null)
        classInfo.mInfo = mInfo;
      else
        addToMultipleValueAttrs(classInfo, "info");
    }
    
    if (mIsErrorPage != null) {
      if (classInfo.mIsErrorPage == null)
        classInfo.mIsErrorPage = mIsErrorPage;
      else
        addToMultipleValueAttrs(classInfo, "isErrorPage");
    }
    
    if (mErrorPage != null) {
      if (classInfo.mErrorPage == null)
        classInfo.mErrorPage = mErrorPage;
      else
        addToMultipleValueAttrs(classInfo, "errorPage");
    }

    if (mInterpretAbsURIs != null) {
      if (classInfo.mInterpretAbsURIs == null)
        classInfo.mInterpretAbsURIs = mInterpretAbsURIs;
      else
        addToMultipleValueAttrs(classInfo, "interpretAbsoluteURIs");
    }
    
    // Like language and extends, contentType accumulates one entry per directive instead of
    // following the first-wins rule.
    if (mContentType != null)
      classInfo.mContentType.addElement(mContentType);
    
  }
  
    
  public void renderClass(PrintWriter pOut, RenderContext pCtx)
  {
    // Do nothing. All the work is done in the class info stage.
  }
  
  
  public void renderInit(PrintWriter pOut, RenderContext pCtx) 
  {
    // Do nothing. All the work is done in the class info stage.
  }
  
  /**
   * On an error, the message replaces output; otherwise the content before the directive is
   * rendered and the cursor jumps past its end, so the directive text itself is not emitted.
   */
  public void renderService(PrintWriter pOut, RenderContext pCtx)
  {
    if (mError != null) {
      if (mErrorAttribute == null)
        pCtx.printError(this, mError, sResourceBundle);
      else
        pCtx.printError(this, mError, mErrorAttribute, sResourceBundle);
    }
    else {
      pCtx.renderPreceedingContent(this);
      pCtx.skipTo(mEndOffset, mEndLine);
    }
  }
  
  public boolean needsText()
  {
    return false;
  }
    
  /**
   * Contained tags are not parsed as children, and since no text or end tag is expected, the
   * directive stands alone.
   */
  public boolean ignoreContainedTags()
  {
    return true;
  }
    
  public boolean expectsEndTag()
  {
    return false;
  }
}
