package atg.taglib.dspjsp;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Base class for tags that render an img element whose source is
 * either a url (src) or a dynamo page (page).
 */
public abstract class ImgTagBase
  implements Tag, TagRender, Attributable
{
  //-----------------------------------------
  // Member variables

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/" +
    "todafsrc/atg/taglib/dspjsp/ImgTagBase.java#2 $$Change: 651448 $";

  Tag mParent;
  PageContext mPageContext;
  Boolean mIsXML;
  String mSrc;
  String mPage;
  String mIclass;
  boolean mIclassSpecified;
  String mOtherContext;
  
  //-----------------------------------------
  // Accessor methods

  /**
   * Gets the url to be used as the image source.
   *
   * @return the url
   */
  public String getSrc() {
    return mSrc;
  }
  
  /**Sets the url to be used as the image source. If the otherContext
   * attribute is set, the value passed to this attribute will be
   * appended to that other context.
   * 
   * @param pSrc the url to be used as the image source.
   */
  public void setSrc(String pSrc) {
    mSrc = pSrc;
  }
  
  /**
   * Gets the dynamo page to be used as the image source.
   *
   * @return the page
   */
  public String getPage() {
    return mPage;
  }

  /**Sets the dynamo page to be used as the image source. 
   * This should point to a /OTHER_CONTEXT if not in same context.
   * 
   * @param pPage the dynamo page to be used as the image source.
   */
  public void setPage(String pPage) {
    mPage = pPage;
  }
  
  public String getIclass() {
    return mIclass;
  }
  
  /**
   * The value for the image CLASS attribute
   * <p>
   * @param pIclass - value of the image CLASS attribute
   */
  public void setIclass(String pIclass) {
    mIclass = pIclass;
    mIclassSpecified = true;
  }
  
  public boolean getIclassSpecified() {
    return mIclassSpecified;
  }

  /**
   * Sets the Other Context attribute which specifies a different context from 
   * which to send a nucleus component request.
   * 
   * @param pOtherContext the name of the other context to use
   */
  public void setOtherContext (String pOtherContext) {
    mOtherContext = pOtherContext;
  }
  
  /**
   * Gets the value of the otherContext attribute.
   * 
   * @return a String containing the value of the otherContext attribute,
   * specifying the placement of the Web application to receive a nucleus
   * component request from a different context.
   */
  public String getOtherContext() {
    return mOtherContext;
  }

  //-----------------------------------------
  // Tag interface
  
  /**
   * The JSP specification requires that Tag implementations have a
   * getParent method.
   *
   * @return the parent
   */
  public Tag getParent() {
    return mParent;
  }

  /**
   * The JSP specification requires that Tag implementations have a
   * setParent method.
   *
   * @param pParent -
   * the parent
   */
  public void setParent(Tag pParent) {
    mParent = pParent;
  }

  /**
   * The JSP specification defines this method as "The pageContext
   * attribute for the tag MUST be set before doStartTag() or
   * doEndTag() are called.
   * <p>
   * Plus, pageContext can be used to introspect the current request,
   * which we need for encodeURL()
   *
   * @param pPageContext -
   * the page context
   */
  public void setPageContext(PageContext pPageContext) {
    mPageContext = pPageContext;
  }

  /**
   * Getter for mPageContext
   *
   * @return mPageContext
   */
  public PageContext getPageContext() {
    return mPageContext;
  }

  /**
   * Reads the request's OutputIsXML flag once and caches it until performPerTagCleanup clears
   * mIsXML. With no flag on the request, Constants.DEFAULT_IS_XML applies. A non-Boolean attribute
   * value would fail the cast.
   */
  boolean isXML () {
    if (mIsXML == null) {
      mIsXML = (Boolean) mPageContext.getRequest().getAttribute("atg.taglib.dspjsp.OutputIsXML");
      if (null == mIsXML)
        mIsXML = Constants.DEFAULT_IS_XML;
    }

    return mIsXML.booleanValue();
  }

  /**
   * XML needs a value on every attribute, so a flag is written as key="key". Otherwise the
   * sentinel value makes renderTagAttributes print the bare key.
   */
  void setAttrIsPresent(Map pAttrs, String pKey) {
    if (isXML()) {
      pAttrs.put(pKey, pKey);
    }
    else {
      pAttrs.put(pKey, "<\"'\"=PRESENT=\"'\">");
    }
  }

  /**
   * The body is never evaluated; all output is written from doEndTag.
   */
  public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  /**
   * Writes out an involved image taglib construct.
   */
  public int doEndTag() throws JspException {
    try {
      DynamoHttpServletRequest request = Utils.getDynamoRequest(mPageContext.getRequest());
      
      Map imgAttrs = getMapForAttributeRendering();

      //next build the img tag, e.g.,
      // <img src="/.../json" align="..." alt="..." ...>
  
      String encodedSrc = null;
      // page and src are mutually exclusive, and otherContext is accepted only with src. These
      // checks throw before anything is written.
      if ((mPage != null) && (mSrc != null))
        throw new JspException(Constants.IMG_SRC_AND_PAGE_SPECIFIED);
      if ((mOtherContext != null) && (mPage != null))
        throw new JspException(Constants.SRC_REQUIRED_WITH_OTHER_CONTEXT);
      // A page starting with "/" and a relative page go through different encodeURL overloads.
      if ((mPage != null) && (mPage.startsWith("/")))
        encodedSrc = request.encodeURL(mPage, true, true, true, true, true, 1);//(page is everything after ":port/")
      else if ((mPage != null) && (!mPage.startsWith("/")))
        encodedSrc = request.encodeURL(mPage, true, true, true, true); //path relative to the current file
      else {
        // When page is not set, src is required.
        if (mSrc == null)
          throw new JspException(Constants.IMG_SRC_NOT_SPECIFIED);
        if (mOtherContext == null)
          encodedSrc = request.encodeURL(mSrc, true, true, true, true);
        else {
          String tmpUrl = Utils.prependOtherContext(request, mOtherContext, mSrc);
          encodedSrc = request.encodeURL(tmpUrl, true, true, true, false, true, 0);
      // if URL starts with additionl context path, don't include context root path in encodeURL
      // call as this would mean that actual web context path is prepended to the OtherContext ID
      // (e.g., catalog + catalog + siteid)
        }
      }
      
      // the "src" tag is really special (i.e. we'll never use an anonymous
      // object as input for src)
      imgAttrs.put("src", encodedSrc);

      // Flag and class attributes go into the same map after src is set.
      doAdditionalAttributes(imgAttrs);

      renderTag("img", imgAttrs);

    }
    catch (IOException exc) {
      // JspExceptions from the checks above propagate; only write failures are handed to
      // ServletUtil.
      ServletUtil.handleJspTagIOException(exc);
    }

    return EVAL_PAGE;
  }

  public void release() {
    // resetAttributes clears iclass through resetAdditionalAttributes, and the per-use state is
    // cleared after it.
    resetAttributes();
    performPerTagCleanup();
  }

  public void resetAttributes() {
    resetAdditionalAttributes();
  }

  /**
   * Call when we're done with the tag during execution.  This method
   * should clean up as much memory as possible and set the state of
   * the class as if it were off the pool.
   */
  public void performPerTagCleanup() {
    mPageContext = null;
    mParent = null;
    mPage = null;
    mSrc = null;
    mIsXML = null;
  }
  
  public void resetAdditionalAttributes() {
    mIclass = null;
    mIclassSpecified = false;
  }


  /**
   * A fresh map on every call means attributes never carry over from an earlier use of the same
   * tag instance.
   */
  public Map getMapForAttributeRendering() {
    HashMap imgMap = new HashMap();

    return imgMap;
  }

  public void doAdditionalAttributes(Map pAttrs) throws IOException {
    // Only the text "true", in any case, turns a flag on. Null or any other value leaves it out.
    if ((getAnimateonselect() != null) && (getAnimateonselect().equalsIgnoreCase("true")))
      setAttrIsPresent(pAttrs, "animateonselect");
    
    if ((getNosave() != null) && (getNosave().equalsIgnoreCase("true")))
      setAttrIsPresent(pAttrs, "nosave");
    
    // class is written only after setIclass was called with a non-null value.
    if (mIclassSpecified && mIclass != null)
      pAttrs.put("class", mIclass);
  }

  public abstract String getAnimateonselect();

  public abstract String getNosave();
  
  /**
   * Renders the opening tag with its attributes, followed by the end tag.
   *
   *
   * @param pTagName - tag name (e.g., "a", "form", "input", etc.)
   * @param pAttributes - key-value pairing of attributes and values
   */
  public void renderTag (String pTagName, Map pAttributes)
    throws IOException
  {
    renderTagStart(pTagName, pAttributes);
    renderTagEnd(pTagName);
  }

  /**
   * If any tag needs something more than key="value" rendering of
   * the attributes in the Map, it must implement that on its own by
   * calling renderTagStart, renderTagAttributes, and renderTagEnd.
   */
  public int renderTagStart(String pTagName, Map pAttributes)
    throws IOException
  {
    JspWriter out = mPageContext.getOut();
    // handle the initial tag
    out.print ("<"+pTagName+" ");
    // next the attributes
    renderTagAttributes (pAttributes);

    // handle the end of the opening tag
    out.print (">");
    return EVAL_BODY_INCLUDE;
  }

  /**
   * Attributes come out in HashMap order, not insertion order. For example, src=/a.gif and class=b
   * give <img src="/a.gif" class="b"></img> with the two attributes in either order. A space
   * always follows the tag name, even when the map is empty.
   */
  public void renderTagAttributes(Map pAttributes)
    throws IOException
  {
    JspWriter out =  mPageContext.getOut();
    // next the attributes
    Set attributeSet = pAttributes.entrySet();
    // use a Iterator to printout name="value"
    Iterator it = attributeSet.iterator();
    while (it.hasNext()) {
      Map.Entry attribute = (Map.Entry) it.next();
      String strKey = (String)attribute.getKey();
      String strValue = (String)attribute.getValue();
      // This is an identity test, so only the sentinel literal stored by setAttrIsPresent matches.
      // Equal text built at runtime is still printed as key="value".
      if ("<\"'\"=PRESENT=\"'\">" == strValue) {
        out.print(strKey);
      }
      else {
        out.print(strKey+"=\""+strValue+"\"");
      }
      // The separator goes only between attributes, never after the last one.
      if (it.hasNext())
        out.print(" ");
    }
  }

  public int renderTagEnd(String pTagName)
    throws IOException
  {
    JspWriter out =  mPageContext.getOut();
    // finally, the closing tag
    out.print ("</"+pTagName+">");
    return EVAL_PAGE;
  }
}
