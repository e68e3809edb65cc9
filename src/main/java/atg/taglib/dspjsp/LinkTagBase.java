/*
 * Renders a self-closing link element when the tag ends. doEndTag takes the page or href attribute
 * and encodes it through the Dynamo request. It then lets subclasses add attributes to a fresh map
 * and prints that map through renderTag. Subclasses supply getHref and may override the map
 * factory and the hook methods. release clears the page and other-context attributes.
 */
package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * The base of dsp:link: renders a link element whose href (or page, a
 * path in this web application) is encoded like a page link.
 */
public abstract class LinkTagBase implements Tag, Attributable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/LinkTagBase.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  Tag mParent;
  String mPage;
  /**
   * Used only with href: it is put in front of the href before encoding. It has no effect when
   * page is set.
   */
  String mOtherContext;

  public void setPageContext(PageContext pPageContext) { mPageContext = pPageContext; }
  public PageContext getPageContext() { return mPageContext; }
  public void setParent(Tag pParent) { mParent = pParent; }
  public Tag getParent() { return mParent; }

  /** A page of this web application to link to */
  public void setPage(String pPage) { mPage = pPage; }
  public String getPage() { return mPage; }

  /** Another web application's context the href is in */
  public void setOtherContext(String p) { mOtherContext = p; }
  public String getOtherContext() { return mOtherContext; }

  /** The href given */
  public abstract String getHref();

  /** The src given */
  public abstract String getSrc();

  /**
   * The tag has no body, and all output happens in doEndTag.
   */
  public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    try {
      DynamoHttpServletRequest request = Utils.getDynamoRequest(mPageContext.getRequest());
      Map attrs = getMapForAttributeRendering();
      String href = getHref();
      // Page and href exclude each other. The check comes before any output, so nothing is printed
      // when both are given.
      if (mPage != null && href != null)
        throw new JspException(Constants.A_TAG_HREF_AND_PAGE_SPECIFIED);
      String encoded;
      // A page starting with "/" and an href with another context each go through the
      // seven-argument encodeURL, with different trailing flags. A relative page or a plain href
      // uses the five-argument form. With neither attribute, encoded stays null and no href
      // attribute is added.
      if (mPage != null)
        encoded = mPage.startsWith("/") ?
          request.encodeURL(mPage, true, true, true, true, true, 1) :
          request.encodeURL(mPage, true, true, true, true);
      else if (href != null)
        encoded = (mOtherContext == null) ? request.encodeURL(href, true, true, true, true) :
          request.encodeURL(Utils.prependOtherContext(request, mOtherContext, href),
                            true, true, true, false, true, 0);
      else
        encoded = null;
      // Subclass attributes go in first, so the encoded href put afterwards replaces any href they
      // added. When encoded is null, their href stays.
      doAdditionalAttributes(attrs);
      if (encoded != null)
        attrs.put("href", encoded);
      renderTag("link", attrs);
    }
    catch (IOException e) {
      ServletUtil.handleJspTagIOException(e);
    }
    finally {
      // Runs even when the page-and-href check throws, so per-tag cleanup is never skipped.
      performPerTagCleanup();
    }
    return EVAL_PAGE;
  }

  public Map getMapForAttributeRendering() {
    return new HashMap();
  }

  public void doAdditionalAttributes(Map pAttrs) throws IOException {
  }

  public void resetAdditionalAttributes() {
  }

  public void renderTag(String pTagName, Map pAttributes) throws IOException {
    renderTagStart(pTagName, pAttributes);
    renderTagEnd(pTagName);
  }

  public int renderTagStart(String pTagName, Map pAttributes) throws IOException {
    JspWriter out = mPageContext.getOut();
    out.print("<" + pTagName + " ");
    renderTagAttributes(pAttributes);
    out.print("/>");
    return EVAL_BODY_INCLUDE;
  }

  /**
   * Values are HTML-escaped and a null value prints as "null", but keys are printed as they are.
   * Attributes are separated by single spaces. Their order follows the map's iteration, which is
   * unspecified for the HashMap made in getMapForAttributeRendering.
   */
  public void renderTagAttributes(Map pAttributes) throws IOException {
    JspWriter out = mPageContext.getOut();
    for (Iterator i = pAttributes.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry) i.next();
      out.print(e.getKey() + "=\"" + ServletUtil.escapeHtmlString(String.valueOf(e.getValue())) + "\"");
      if (i.hasNext()) out.print(" ");
    }
  }

  /**
   * Prints nothing, because renderTagStart already closed the element with "/>".
   */
  public int renderTagEnd(String pTagName) throws IOException {
    return EVAL_PAGE;
  }

  public void release() {
    resetAttributes();
    performPerTagCleanup();
  }

  /**
   * Clears only page and other context; the page context and parent stay set.
   */
  public void resetAttributes() {
    mPage = null;
    mOtherContext = null;
  }

  public void performPerTagCleanup() {
  }
}
