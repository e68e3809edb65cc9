/*
 * Runs an include action: it takes the target page and any parameters the enclosing param tags
 * collected, dispatches a local include, and then lets the rest of the page continue. Parameters
 * reach the included page in one of two ways. On a Dynamo request they are pushed onto its
 * parameter stack and popped again in a finally block. On any other request they are appended to
 * the page path as a query string. The body is evaluated before doEndTag, so nested param tags
 * have added their values by the time the include runs.
 */
package atg.servlet.pagecompile.taglib.standard;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ParamStackQueryParams;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * This tag maps directly to <jsp:include.  It's used when we have a forward
 * mapping to continue processing of a file.  This can only be done from
 * within the server however, as it calls getRequestDispatcher, which is
 * specifically not allowed to access external resources.
 *
 */

public class IncludeTag extends ParameterizedTag {
  //-------------------------------------
  //
  // ClassVersion string
  //
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/IncludeTag.java#2 $$Change: 651448 $";

  /**
   * mPage holds the target path and mFlush holds the raw flush attribute; mFlushFlag is recomputed
   * from mFlush on every doEndTag, so release does not need to reset it.
   */
  String mPage;
  String mFlush;
  boolean mFlushFlag;

  //-------------------------------------
  // getPage
  //-------------------------------------

  public String getPage() { return mPage; }
  public void setPage(String pPage) { mPage = pPage; }

  //-------------------------------------
  // getFlush
  //-------------------------------------

  public String getFlush() { return mFlush; }
  public void setFlush(String pFlush) { mFlush = pFlush; }

  //-------------------------------------
  // release
  //-------------------------------------

  public void release() {
    super.release();
    mPage = null;
    mFlush = null;
  }

  //-------------------------------------
  // doStartTag
  //-------------------------------------

  public int doStartTag() throws JspException {
    return EVAL_BODY_INCLUDE;
  }

  //-------------------------------------
  // doEndTag
  //-------------------------------------

  public int doEndTag() throws JspException {

    // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" leave the
    // flag false.
    if (getFlush() == null)
      mFlushFlag = false;
    else 
      mFlushFlag = Boolean.valueOf(getFlush()).booleanValue();

    String page = getPage();
    HttpServletRequest request = (HttpServletRequest)getServletRequest();
    boolean bPushed;
    // A Dynamo request takes the parameters on its stack. Otherwise they are merged into the path:
    // for example, "a.jsp?x=1" with y=2 becomes "a.jsp?x=1&y=2", and "a.jsp" becomes "a.jsp?y=2".
    if (request instanceof DynamoHttpServletRequest) {
      ((DynamoHttpServletRequest)request).pushParameters(getWrappedParameters());
      bPushed = true;
    }
    else {
      String queryString = getParametersAsQueryString();
      if (queryString != null && !queryString.equals("")) {
        if (page.indexOf('?') != -1)
          page = page + "&" + queryString;
        else
          page = page + "?" + queryString;
      }
      bPushed = false;
    }

    // Now do a getRequestDispatcher and include the results.
    try {
      RequestDispatcher rd =
        ServletUtil.getLocalRequestDispatcher(request, page);

      // A null dispatcher means the page could not be resolved locally; the message uses
      // getPage(), so it shows the path without any appended query string.
      if (rd == null)
        throw new JspException(MessageFormat
                               .format(Constants.INCLUDE_PAGE_NOT_FOUND,
                                       "" + getPage()));

      try {
        // Flushing commits everything written so far before the included output is added.
        if (mFlushFlag)
          getServletResponse().flushBuffer();

        rd.include(getServletRequest(), getServletResponse());
      } catch (ServletException exc) {
        throw new JspException(MessageFormat
                               .format(Constants.INCLUDE_EXCEPTION,
                                       "" + getPage(),
                                       "" + exc));
      } catch (IOException exc) {
        // An IOException during the include ends processing of the calling page with SKIP_PAGE
        // instead of raising an error.
        return SKIP_PAGE;
      }

    } finally {
      // Pops only what was pushed, so the included parameters do not stay visible to the rest of
      // the calling page.
      if (bPushed)
        ((DynamoHttpServletRequest)request).popParameters();
    }

    return EVAL_PAGE;
  }

  //-------------------------------------
  // getWrappedParameters
  //-------------------------------------

  public Dictionary getWrappedParameters() {
    // Works directly on the tag's own dictionary. Multi-valued entries are replaced in place with
    // ParamStackQueryParams wrappers, while single String values are left as they are. A null or
    // empty dictionary is returned unchanged.
    Dictionary dict = getParameters();
    if (dict == null || dict.size() == 0)
      return dict;

    Enumeration enumKeys = dict.keys();
    while (enumKeys.hasMoreElements()) {
      Object objKey = enumKeys.nextElement();
      Object value = dict.get(objKey);
      if (value instanceof String[])
        dict.put(objKey, new ParamStackQueryParams((String[])value));
    }

    return dict;
  }

}
