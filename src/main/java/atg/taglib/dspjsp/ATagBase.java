package atg.taglib.dspjsp;

import atg.droplet.AnchorTag;
import atg.droplet.DropletDescriptor;
import atg.droplet.DropletEventServlet;
import atg.droplet.FormEventReceiver;
import atg.droplet.PropertyName;
import atg.droplet.TagConverter;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.jsp.ContainerJspException;
import atg.servlet.pagecompile.taglib.TagNameEncoderService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>The ATag renders an HTML anchor tag. Parameters collected from nested
 * dsp:param tags are added to the URL as query parameters (or as URL
 * parameters if <i>encode</i> is true) before the <i>href</i> or <i>page</i>
 * attribute is encoded with the request's encodeURL method.
 *
 * <p>The resulting href is escaped using ServletUtil.escapeHtmlString unless
 * the <i>escapehref</i> attribute is false.
 *
 * <p>If the <i>bean</i> attribute is specified, the anchor is registered with
 * the DropletEventServlet so that the named property is set when the link is
 * followed. Exactly one of the <i>value</i>, <i>beanvalue</i> or
 * <i>paramvalue</i> attributes supplies the value to set.
 *
 * @see atg.taglib.dspjsp.DSPFormTagBase
 */

@SuppressWarnings({"rawtypes", "unchecked"})
public class ATagBase extends ConverterBaseTag implements BodyTag, ParamCollector, TagRender,  Attributable, BeforeFlushNotifyTag, ATaggable{


	// ---------------------------------------
	//
	// Public Constants
	//
	// ---------------------------------------

	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ATagBase.java#2 $$Change: 651448 $";

	// ---------------------------------------
	//
	// Attribute properties
	//
	// ---------------------------------------

	// ---------------------------------------
	// href
	// ---------------------------------------

	/** href */
	String mHref;

	/**
	 * Returns the URL to use. This attribute and the "page" attribute may not
	 * both be specified.
	 *
	 * @return the URL to use
	 */
	public String getHref () {
	  return (mHref);
	}

	/**
	 * Sets the URL to use
	 *
	 * @param pHref URL to set
	 */
	public void setHref (String pHref)
	  { mHref = pHref; }

	// ---------------------------------------
	// bean
	// ---------------------------------------

	/** bean */
	String mBean;

	// Set by setBean even when the value passed is null. calculateAndOutputBeginTag tests this
	// flag, not mBean, to decide whether to register the anchor.
	boolean mBeanSpecified;
	/**
	 * Returns the bean attribute.
	 *
	 * @return the bean attribute
	 */
	public String getBean ()
	  { return (mBean); }

	/**
	 * Sets the name of the bean property to set when the link is followed.
	 *
	 * @param pBean Name of bean to use
	 */
	public void setBean (String pBean)
		{ mBean = pBean;  mBeanSpecified = true; }

	public boolean getBeanSpecified()
	  { return mBeanSpecified; }

	// ---------------------------------------
	// value
	// ---------------------------------------
	/** value */
	Object mValue;

	// Set by setValue even for null, which later yields an empty _DAV value. Exactly one of the
	// three value flags may be true when bean is used.
	boolean mValueSpecified;

	/**
	 * Returns the value if set
	 *
	 * @return the value attribute
	 */
	public Object getValue ()
	  { return (mValue); }

	/**
	 * Sets the value to use
	 *
	 * @param pValue value to set
	 */
	public void setValue (Object pValue)
	  { mValue = pValue; mValueSpecified = true; }
	
	public boolean getValueSpecified()
	  { return mValueSpecified; }

	// ---------------------------------------
	// beanvalue
	// ---------------------------------------
	String mBeanvalue;
	boolean mBeanvalueSpecified;

	/**
	 * Returns the beanvalue if set
	 *
	 * @return the value of the beanvalue attribute
	 */
	public String getBeanvalue ()
	  { return (mBeanvalue); }

	/**
	 * Sets the bean value to use
	 *
	 * @param pBeanvalue the bean path whose value is used
	 */
	public void setBeanvalue (String pBeanvalue)
		{ mBeanvalue = pBeanvalue; mBeanvalueSpecified = true; }

	public boolean getBeanvalueSpecified()
		{ return mBeanvalueSpecified; }

	// ---------------------------------------
	// paramvalue
	// ---------------------------------------
	String mParamvalue;
	boolean mParamvalueSpecified;

	/**
	 * Returns the paramvalue if set
	 *
	 * @return the value of the paramvalue attribute
	 */
	public String getParamvalue ()
	  { return (mParamvalue); }

	/**
	 * Sets the paramvalue to use
	 *
	 * @param pParamvalue the request parameter name whose value is used
	 */
	public void setParamvalue (String pParamvalue)
		{ mParamvalue = pParamvalue;  mParamvalueSpecified = true; }

	public boolean getParamvalueSpecified()
		{ return mParamvalueSpecified; }

// page

	/** page */
	String mPage;

	/**
	 * Returns the page to display. A page starting with a forward slash
	 * is application-relative, otherwise it is relative.
	 *
	 * @return the page to display
	 */
	public String getPage ()
	  { return (mPage); }

	/**
	 * Sets the page to display. This attribute and the "href" attribute may
	 * not both be specified.
	 *
	 * @param pPage to display
	 */
	public void setPage (String pPage)
	  { mPage = pPage; }

	// ---------------------------------------
	// iclass
	// ---------------------------------------

	/** iclass - The CSS class style to apply to the anchor tag. */
	String mIclass;

	/**
	 * Indicates if iclass was specified in the Jsp Page.
	 */
	boolean mIclassSpecified;

	/**
	 * Returns the CSS style class applied to the <a> tag.
	 */
	public String getIclass () {
		return (mIclass);
	}

	/**
	 * Sets the CSS style class applied to the <a> tag.
	 */
	public void setIclass (String pIclass) {
		mIclass = pIclass;
		mIclassSpecified = true;
	}

	public boolean getIclassSpecified() {
		return mIclassSpecified;
	}

	// ---------------------------------------
	// otherContext
	// ---------------------------------------

	/** otherContext - Explicitly requests an other context */
	String mOtherContext;

	/**
	 * For setting otherContext
	 * @param pOtherContext String
	 */
	public void setOtherContext(String pOtherContext) {
	  mOtherContext = pOtherContext;
	}

	/**
	 * For getting otherContext
	 * @return String
	 */
	public String getOtherContext() {
	  return mOtherContext;
	}


 /** A flag to indicate if session confirmation required. */
  boolean mRequiresSessionConfirmation = true;

  /**
   * Setting this indicates that session confirmation is needed.
   *
   * @param pRequiresSessionConfirmation boolean
   */
  public void setRequiresSessionConfirmation (boolean pRequiresSessionConfirmation) {
    mRequiresSessionConfirmation = pRequiresSessionConfirmation;
  }

	/**
	 * Returns whether session confirmation is needed.
	 *
	 * @return boolean
	 */
	public boolean isRequiresSessionConfirmation() {
	  return mRequiresSessionConfirmation;
	}

	/** A flag to indicate if the href should get escaped by ServletUtil.escapeHtmlString 
	 * or not. Defaults to true. */
	boolean mEscapehref = true;

	/**
	 * Sets whether the href should get escaped by ServletUtil.escapeHtmlString.
	 *
	 * @param pEscapehref true to escape the href
	 */
	public void setEscapehref (boolean pEscapehref) 
	  { mEscapehref = pEscapehref; }

	public boolean isEscapehref() {
	  return mEscapehref;
	}

  /** A flag to indicate if parameters added by dsp:param tags are added
   * as URL parameters instead of query parameters. Defaults to false. */
  boolean mEncode;

  /**
   * For setting encode
   *
   * @param pEncode boolean
   */
  public void setEncode(boolean pEncode) {
    mEncode = pEncode;
  }

  /**
   * Returns whether parameters added by dsp:param tags are added as URL
   * parameters instead of query parameters.
   *
   * @return boolean
   */
  public boolean isEncode() {
    return mEncode;
  }

	/** The DSP Form tag created for form elements nested in this anchor. */
	DSPFormTag mDspFormTag;

	/** FormTag setter */
	protected void setDspFormTag (DSPFormTag pDspFormTag)
	  { mDspFormTag = pDspFormTag; }

	/** this getter created to mirror above setter. */
	protected DSPFormTag getDspFormTag ()
	  {return (mDspFormTag); }

	// anchorid

	/** The DSP Anchor Form ID value. */
	String mAnchorid;

	/**
	 * For setting anchorid.
	 *
	 * @param pAnchorid String
	 */
	public void setAnchorid(String pAnchorid) {
	  mAnchorid = pAnchorid;
	}

	/**
	 * For getting anchorid
	 *
	 * @return String
	 */
	public String getAnchorid() {
	  return mAnchorid;
	}

	///////
	// End of Attribute Properties
	///////

	// ---------------------------------------
	// Miscellaneous Properties
	// ---------------------------------------


	/** Whether the tag's body has been output and processed */
	boolean mDoAfterBodyInvoked = false;


	/** 
	 * Writer the begin tag and its attributes are rendered to.
	 */
	JspWriter mOuterWriter;

	/** Cache of dynamo request. */
	DynamoHttpServletRequest mRequest;
	/** Cache of dynamo response. */
	DynamoHttpServletResponse mResponse;
	/** Holds the parameters to add to the static href string */
	Hashtable mParameters;
	/** Holds the parameters to add to the static href string
	 * that are added as URL parameters */
	Hashtable mEncodedParameters;

	/** Whether begin tag has been written out. */
	boolean mBeginTagWritten;

	/** Used to find multithreaded concurrency errors */
  Thread mCurrentThread;

	/** Used to find multithreaded concurrency errors.  This is a Throwable as its
	 * use is to log the stack trace that invoked setPageContext.
	 */
  Throwable mWhereSetContextInvoked;

	/**
	 * Returns the service used to encode tag names and actions.
	 * @return TagNameEncoderService, or null if none is configured
	 */
	protected TagNameEncoderService getTagNameEncoderService() {
		return sTagNameEncoderService;
	}
	
	// Returns pName unchanged when no TagNameEncoderService is configured.
	@Override
	public String encodeName(String pName) {
		TagNameEncoderService tnes = getTagNameEncoderService();
		if (tnes == null) {
		  return pName;
		}
		return tnes.encodeName(mPageContext, pName);
	}
	
	public String encodeAction(String pAction) {
		TagNameEncoderService tnes = getTagNameEncoderService();
				if (tnes==null) return pAction;
					return tnes.encodeAction(mPageContext,pAction);
	}
	
	public void addQueryParameter(String pName, String pValue) { addQueryParameter(pName,pValue,true); }
	
	// Without an encoder service, the request is taken from the page context, or from its
	// "atg.servlet.request" attribute when it is not a DynamoHttpServletRequest. With a service,
	// pAllowEncoding is ignored and the service receives every parameter.
	public void addQueryParameter(String pName, String pValue, boolean pAllowEncoding) {		
		TagNameEncoderService tnes = getTagNameEncoderService();
		if (tnes == null) {
			ServletRequest sreq = mPageContext.getRequest();
			DynamoHttpServletRequest req;
			if (sreq instanceof DynamoHttpServletRequest) {
				req = (DynamoHttpServletRequest) sreq;
			} else {
				req = (DynamoHttpServletRequest) mPageContext
				  .getRequest().getAttribute(
				  "atg.servlet.request");
			}
			if (isEncode()&&pAllowEncoding) {
				req.addURLParameter(pName,pValue);
			} else {
				req.addQueryParameter(pName,pValue);
			}
		} else {
			tnes.addActionParameter(mPageContext,pName,pValue);
		}
	}
	
	// Returns null when no encoder service is configured. calculateAndOutputBeginTag then builds
	// the name from FormNameGenerator instead.
	public String generateFormName() {
		TagNameEncoderService tnes = getTagNameEncoderService();
    if (tnes == null) return null;
			return tnes.generateFormName(mPageContext, null);
	}

	// service used to encode tag names, actions and form names
	private static TagNameEncoderService sTagNameEncoderService = (TagNameEncoderService)Nucleus.getGlobalNucleus().resolveName(DSPFormTagBase.TAG_NAME_ENCODER_SERVICE_NAME);

	///////////
	// Tag Processor Methods.
	///////////

	// ---------------------------------------
	// ParamCollector interface methods.
	// ---------------------------------------

	/**
	 * {@inheritDoc}
	 */
	public boolean isCollectingParams() {
	  // Always true, so nested dsp:param tags always feed addParameter.
	  return true;
	}

	/**
	 * Adds the given name/value pair to the parameters to append to the URL.
	 * 
	 * @param name the name of the parameter to append.
	 * @param value the value of the parameter to append.
	 * @exception JspException Thrown if the begin tag was already written.
	 */
	public void addParameter (String name, Object value) throws JspException
	{
		addPossiblyEncodedParameter(name,value,true);
	}
	
	// Always stores into mParameters, whatever the encode attribute says.
	public void addUnecodedParameter (String name, Object value) throws JspException
	{
		addPossiblyEncodedParameter(name,value,false);
	}
	
	/**
	 * If not already written out, adds the given name/value pair to the
	 * parameters to append to the URL.  If already written out, throws
	 * a JspException instead. This indicates developer error in ordering
	 * of tags.
	 * 
	 * @param name the name of the parameter to append.
	 * @param value the value of the parameter to append.
   * @param pAllowEncoding If true then you are allowed to encode the data
   * @exception JspException Thrown if the begin tag was already written.
	 */
	protected void addPossiblyEncodedParameter (String name,
											    Object value,
                  boolean pAllowEncoding)
    throws JspException
	{
	  // check the current thread
		checkThreadMatch();

		// See if we've written out the href, in which case
		// we must throw an error.
		if (mBeginTagWritten) {
			// Parameters are only merged into the URL when the begin tag is written, so any added
			// after that would be lost silently. Failing loudly is the alternative.
			throw new JspException(
							  "Begin anchor tag already written because of flush "+
							  "(probably by dsp:include), so parameter '"
							  + name + "' cannot be added. "+
							  "Please move dsp:param tags to beginning of dsp:a tag content.");
		}

		// Puts the given name/value pair into the hashtable. When the
		// begin tag is written, the parameters are added to the URL.

		String value2 = (value == null) ? "" : 
			   ((value instanceof String) ? (String) value : value.toString());
			   
	    // The encode attribute and pAllowEncoding must both be true for a parameter to become a
	    // URL parameter. A repeated name replaces the earlier value in the same table.
	    if (isEncode()&&pAllowEncoding) {
	      // If the hashtable is not yet initiated then create a new one.
	      if (mEncodedParameters == null)
		mEncodedParameters = new Hashtable();
	      mEncodedParameters.put(name, value2);
	    } else {	    
	      // If the hashtable is not yet initiated then create a new one.
	      if (mParameters == null)
			mParameters = new Hashtable();
	      mParameters.put(name, value2);
	    }

		// Check the current thread again
		checkThreadMatch();
	}

	/**
	 * Returns true, parameter values are wanted as strings.
	 */
	public boolean wantsStringParameterValues() {
		return true;
	}

	// ---------------------------------------
	// Standard methods for BodyTag implementation
	// and associated utility methods
	// ---------------------------------------

	PageContext mPageContext;
	Tag mParent;
	BodyContent mBodyContent;

	/**
	 * Get parent tag
	 * @return Tag
	 */
	public Tag getParent() { return mParent; }

	/**
	 * Sets parent Tag.
	 * @param parent Tag - parent
	 */
	public void setParent (Tag parent) { mParent = parent; }

	/**
	 * Sets Tag pagecontext.
	 * @param pctx PageContext
	 */
	public void setPageContext (PageContext pctx) {
		// Remember the thread controlling this tag right now,
		// so later calls from other threads can be reported.
		mCurrentThread = Thread.currentThread ();
		// Captured only for its stack trace, which checkThreadMatch logs on a thread mismatch.
		mWhereSetContextInvoked = new Throwable();
		mPageContext = pctx;
	}

	/**
	 * Caches the request, response and writer and asks the container
	 * to buffer the body content.
	 */
	public int doStartTag()
		throws JspException
	{
		// Check if the thread matches.
		checkThreadMatch();

		// Get the current DynamoHttpServletRequest/Response.
		mRequest = Utils.getDynamoRequest (mPageContext.getRequest());
		mResponse = mRequest.getResponse();
		mOuterWriter = mPageContext.getOut();
		// Reset on every start so a pooled instance can accept parameters again.
		mBeginTagWritten = false;

		// Check if the thread matches.
		checkThreadMatch();

		// Tell container to process the body content
		return EVAL_BODY_BUFFERED;
	}

	/** 
   * This method is called when the parser encounters the end tag.
	 * If doAfterBody has not run yet, it is called here so the anchor
	 * is written out.
	 */
	public int doEndTag ()
		throws JspException
	{
		// Check that the thread matches.
		checkThreadMatch();

		try {
			// Call doAfterBody() in case it wasn't already called.
			int result = EVAL_BODY_BUFFERED;
			// doAfterBody returns SKIP_BODY or EVAL_PAGE, so this loop makes at most one call. It
			// covers tags whose body was never evaluated.
			if (!mDoAfterBodyInvoked) {
				// Keep eval'ing the body until we get SKIP_BODY
				while (result == EVAL_BODY_BUFFERED)
					result = doAfterBody();
			}
		} finally {
			// Make sure to clean up the tag instance
			// in finally block even if doAfterBody throws
			// exception
			performPerTagCleanup();
			// Check that the thread matches.
			checkThreadMatch();
		}
		// Continue evaluating the rest of the page.
		return EVAL_PAGE;
	}

	/** 
	 * This method is called on tag cleanup and before object reuse from the
	 * tag pool. It resets the attributes and calls performPerTagCleanup.
	 */
	public void release ()
	{
		resetAttributes ();
		performPerTagCleanup ();
	}

	// Clears the bean and value flags so a pooled instance does not carry the previous page's
	// choice into the "exactly one value" check.
	public void resetAttributes()
	{
		super.resetAttributes();
		mParent = null;
		mPageContext = null;
		mPage = null;
		mHref = null;
		mBean = null;
		mBeanSpecified = false;
		mValue = null;
		mValueSpecified = false;
		mBeanvalue = null;
	    mBeanvalueSpecified = false;
	    mParamvalue = null;
	    mParamvalueSpecified = false;
	
		resetAdditionalAttributes();
	}

	/**
	 * Common per-tag cleanup code
	 */
	public void performPerTagCleanup ()
	{
		// Reset doAfterBody's ran flag for reuse on next tag in pool
		mDoAfterBodyInvoked = false;
		// Collected parameters are dropped here so they cannot leak into the next use of a pooled
		// instance.
		mBodyContent = null;
		mRequest = null;
		mResponse = null;
		mParameters = null;
		mEncodedParameters = null;
		mDspFormTag = null;
	}

	/**
	 * Reset the additional attributes of the subclasses.  
	 * 
	 * @see Attributable 
	 */
	public void resetAdditionalAttributes() {
	  mIclass = null;
	  mIclassSpecified = false;
	}

	/**
	 * Populate the <code>pAttrs</code> map with the additional values to be rendered in the
	 * anchor tag.
	 * @param pAttrs Map
	 * @throws IOException if error
	 * @see Attributable
	 */
	public void doAdditionalAttributes(Map pAttrs) throws IOException {
	  // "class" is only rendered when iclass was explicitly given a non-null value.
	  if (mIclassSpecified && mIclass != null) {
	    checkThreadMatch();
	    pAttrs.put("class", mIclass);
	  }
	}

	/**
	 * Remember the bodyContent for the body of the tag.
	 * @param bc BodyContent
	 */
	public void setBodyContent (BodyContent bc)
	  { mBodyContent = bc; }
	

	/** 
	 * Does nothing, called before body evaluation.
	 */
	public void doInitBody () throws JspException {}

	/**
	 * Returns a new map to collect the anchor's attributes in.
	 * @return Map
	 */
	public Map getMapForAttributeRendering() {
		return new HashMap();
	}

	/**
	 * Writes the begin tag, if not written yet, followed by the end tag.
	 */
	public int doAfterBody() throws JspException
	{
		// Set before rendering, so doEndTag does not call this again even if rendering throws.
		mDoAfterBodyInvoked = true;
		try {
			calculateAndOutputBeginTag();
			// renderTagEnd returns SKIP_BODY, so the body is evaluated only once.
			return renderTagEnd("a");
		} catch (IOException exc) {
			ServletUtil.handleJspTagIOException(exc);
			return EVAL_PAGE;
		} catch (ServletException exc) {
			throw new ContainerJspException(exc.getMessage(), exc);
		}
	}

	// ---------------------------------------
	// TagRender interface methods.
	// ---------------------------------------

	public void renderTag(String pTagName, Map pAttributes) throws IOException {
		renderTagStart(pTagName, pAttributes);
		renderTagEnd(pTagName);
	}

	public int renderTagStart(String pTagName, Map pAttributes) throws IOException {
		// The start tag goes to the writer cached in doStartTag, not to the body buffer. It
		// therefore lands ahead of the buffered body text even when written late from flushNotify.
		JspWriter writer = mOuterWriter;
		// The space is printed even when there are no attributes, for example "<a >".
		writer.print("<" + pTagName + " ");
		renderTagAttributes(pAttributes);
		writer.print(">");
		return EVAL_BODY_BUFFERED;
	}

	public void renderTagAttributes(Map pAttributes) throws IOException {
		if (pAttributes == null) {
			return;
		}
		Set attributeSet = pAttributes.entrySet();
		Iterator it = attributeSet.iterator();
		while (it.hasNext()) {
			Map.Entry attribute = (Map.Entry) it.next();
			String strKey = (String) attribute.getKey();
			String strValue = (String) attribute.getValue();
			// This marker value renders the attribute name without a value.
			if ("<\"'\"=PRESENT=\"'\">" == strValue) {
				mOuterWriter.print(strKey);
			} else {
				mOuterWriter.print(strKey + "=\"" + strValue + "\"");
			}
			if (it.hasNext()) {
				mOuterWriter.print(" ");
			}
		}
	}

	public int renderTagEnd(String pTagName) throws IOException {
		// The end tag is appended to the body buffer, so after writeOut it follows the body text.
		JspWriter writer = getWriter();
		writer.print("</" + pTagName + ">");
		// Flush buffered body content to the enclosing writer.
		if (writer instanceof BodyContent) {
			BodyContent bc = (BodyContent) writer;
			bc.writeOut(bc.getEnclosingWriter());
			// Clearing the buffer keeps the body from being written out a second time.
			bc.clearBody();
		}
		return SKIP_BODY;
	}

	/**
	 * Returns the body content if set, otherwise the page's writer.
	 */
	JspWriter getWriter() {
		if (mBodyContent != null) {
			return mBodyContent;
		}
		return mPageContext.getOut();
	}

	/**
	 * Adds the collected parameters to the request, computes the encoded
	 * href and writes the begin anchor tag, unless it was already written.
	 */
	void calculateAndOutputBeginTag() throws ServletException, JspException, IOException
	{
		// This is reached from both doAfterBody and flushNotify, so the early return keeps the
		// begin tag from being written twice.
		checkThreadMatch();
		if (mBeginTagWritten) {
			return;
		}
		// The request's delimiter is swapped for ServletUtil's while parameters are added and URLs
		// encoded. It is restored only after the begin tag is written.
		String saveParameterDelimiter = mRequest.getParameterDelimiter();
		String paramDelimiter = ServletUtil.getParamDelimiter(mRequest);
		mRequest.setParameterDelimiter(paramDelimiter);

		// mDspFormTag exists only when doAddTag has seen nested form elements. Its form name and
		// session confirmation travel as plain query parameters, never as URL parameters.
		if (mDspFormTag != null) {
			addQueryParameter("_DARGS", mDspFormTag.getFormName(), false);
			if (isRequiresSessionConfirmation()) {
				addQueryParameter("_dynSessConf", Long.toString(mRequest.getSessionConfirmationNumber()), false);
			}
		}

		if (mBeanSpecified) {
			// A bean anchor and nested form elements both need to own the submitted form name, so
			// they cannot be combined.
			if (mDspFormTag != null) {
				throw new JspException(Constants.ANCHOR_CANNOT_MIX_BEAN_WITH_NESTED_PROPERTIES);
			}
			mBean = ImportedBeans.resolveName(mBean, mPageContext);
			PropertyName propertyName = PropertyName.createPropertyName(mBean);
			// Names containing '[' carry dynamic dimensions that are evaluated against the current
			// request.
			String nameString = mBean.indexOf('[') >= 0
				? DropletDescriptor.evalDynamicDimensions(propertyName, mRequest)
				: mBean;
			ConverterInfo converterInfo = getConverterInfo();
			TagConverter converter = null;
			Properties converterArgs = null;
			if (converterInfo != null) {
				converter = converterInfo.getConverter();
				converterArgs = converterInfo.getConverterArgs();
			}
			String formName = generateFormName();
			if (formName == null) {
				// For example, a generated name "f1" gives the anchor form name "f1_A".
				formName = FormNameGenerator.generateFormName(mPageContext, getAnchorid()) + "_A";
			}
			DropletEventServlet des = Utils.getDropletEventServlet();
			AnchorTag atag = des.addAnchor(mRequest, mResponse, formName, nameString, converter, converterArgs);
			// the link names the registered anchor, as a form names itself
			addQueryParameter(DropletEventServlet.FORM_NAME_PARAM, formName, false);
			// The anchor tag keeps its own default unless confirmation is switched off here.
			if (!isRequiresSessionConfirmation()) {
				atag.setRequiresSessionConfirmation(false);
			}

			// Exactly one of value, beanvalue and paramvalue must be specified.
			String valueString;
			if (mValueSpecified) {
				if (mBeanvalueSpecified || mParamvalueSpecified) {
					throw new JspException(MessageFormat.format(Constants.A_TAG_BAD_ATTRIBUTES, mHref));
				}
				valueString = (mValue == null) ? "" : mValue.toString();
			} else if (mBeanvalueSpecified) {
				if (mValueSpecified || mParamvalueSpecified) {
					throw new JspException(MessageFormat.format(Constants.A_TAG_BAD_ATTRIBUTES, mHref));
				}
				mBeanvalue = ImportedBeans.resolveName(mBeanvalue, mPageContext);
				valueString = DropletDescriptor.getPropertyStringValue(mRequest, mResponse, mBeanvalue, true, null, null);
			} else {
				if (!mParamvalueSpecified) {
					throw new JspException(MessageFormat.format(Constants.A_TAG_BAD_ATTRIBUTES, mHref));
				}
				if (mValueSpecified || mBeanvalueSpecified) {
					throw new JspException(MessageFormat.format(Constants.A_TAG_BAD_ATTRIBUTES, mHref));
				}
				// This is null when the request has no such parameter.
				valueString = mRequest.getParameter(mParamvalue);
			}
			addQueryParameter("_DAV", valueString, false);
			// mDspFormTag is null on this path, so _dynSessConf is never added twice.
			if (isRequiresSessionConfirmation()) {
				addQueryParameter("_dynSessConf", Long.toString(mRequest.getSessionConfirmationNumber()), false);
			}
		}

		// Hashtable iteration order is unspecified, so the URL's parameter order need not match
		// the dsp:param order.
		if (mParameters != null) {
			Iterator iter = mParameters.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				addQueryParameter(key, value, false);
			}
		}
		if (mEncodedParameters != null) {
			Iterator iter = mEncodedParameters.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				addQueryParameter(key, value, true);
			}
		}

		// Checks run in this order: otherContext excludes page, and page excludes href. A fragment
		// starting with "#" and a "javascript:" href are then used as given, without encodeURL.
		if (mOtherContext != null && mPage != null) {
			throw new JspException(Constants.HREF_REQUIRED_WITH_OTHER_CONTEXT);
		}
		String encodedHref = null;
		if (mPage != null && mHref != null) {
			throw new JspException(Constants.A_TAG_HREF_AND_PAGE_SPECIFIED);
		}
		if (mPage != null && mPage.startsWith("#")) {
			encodedHref = mPage;
		} else if (mHref != null && mHref.startsWith("#")) {
			encodedHref = mHref;
		} else if (mPage != null && mPage.startsWith("/")) {
			if ("#".equals(mPage)) {
				encodedHref = mPage;
			} else {
				encodedHref = mRequest.encodeURL(mPage, true, true, false, true, true, 1);
			}
		} else if (mPage != null && !mPage.startsWith("/")) {
			encodedHref = mRequest.encodeURL(mPage, true, true, false, true);
		} else if (mHref != null && mHref.startsWith("javascript:")) {
			encodedHref = mHref;
		} else {
			if (mHref == null) {
				throw new JspException(Constants.A_TAG_HREF_NOT_SPECIFIED);
			}
			if (mOtherContext == null) {
				encodedHref = mRequest.encodeURL(mHref, true, true, false, true);
			} else {
				// The other context is prepended to href before encoding.
				encodedHref = mRequest.encodeURL(Utils.prependOtherContext(mRequest, mOtherContext, mHref),
					true, true, false, false, true, 0);
			}
		}

		Map aAttrs = getMapForAttributeRendering();
		doAdditionalAttributes(aAttrs);
		// encodeAction runs on the already-encoded URL, and HTML escaping comes last so the
		// attribute text is escaped once.
		String strFinalHref = encodeAction(encodedHref);
		if (isEscapehref()) {
			strFinalHref = ServletUtil.escapeHtmlString(strFinalHref, false);
		}
		aAttrs.put("href", strFinalHref);
		renderTagStart("a", aAttrs);
		// From here on, addPossiblyEncodedParameter rejects further parameters.
		mBeginTagWritten = true;
		mRequest.setParameterDelimiter(saveParameterDelimiter);
		checkThreadMatch();
	}

	// ---------------------------------------
	// BeforeFlushNotifyTag interface methods.
	// ---------------------------------------

	/**
	 * Writes the begin tag before the output is flushed.
	 */
	public void flushNotify() throws IOException {
		// The interface allows only IOException, so other failures are wrapped with their cause
		// attached.
		try {
			calculateAndOutputBeginTag();
			return;
		} catch (ServletException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		} catch (JspException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	// ---------------------------------------
	// ATaggable interface methods.
	// ---------------------------------------

	/**
	 * Adds a nested form element, creating the form tag for this anchor
	 * on first use.
	 */
	public FormEventReceiver doAddTag(TagRender pTagRender, String pName, String pPropertyPath, String pType,
			String pDefault, int pPriority, String pSubmitValue, TagConverter pConverter, Properties pConverterArgs)
		throws IOException, ServletException, JspException
	{
		// The form tag is created on the first nested element and reused for the rest. Its name is
		// added to the href only when the begin tag is written, so elements must be nested before
		// any flush.
		DSPFormTag dspFormTag = getDspFormTag();
		if (dspFormTag == null) {
			dspFormTag = new DSPFormTag();
			dspFormTag.setPageContext(mPageContext);
			dspFormTag.setParent(getParent());
			dspFormTag.setMethod("get");
			dspFormTag.setFormid(getAnchorid());
			dspFormTag.setupFormTag("_AF");
			setDspFormTag(dspFormTag);
		}
		return dspFormTag.doAddTag(pTagRender, pName, pPropertyPath, pType, pDefault, pPriority, pSubmitValue,
			pConverter, pConverterArgs);
	}

	/**
	 * Logs an error if the tag is used from a different thread than the
	 * one that last invoked setPageContext.
	 */
	protected void checkThreadMatch() {
		// This only logs both stack traces. The call still goes ahead.
		if (mCurrentThread != Thread.currentThread()) {
			Nucleus.getGlobalNucleus().logError(
				"Tag invoked from a different thread than where setPageContext was last invoked",
				new Exception("Type mismatch here"));
			Nucleus.getGlobalNucleus().logError("setPageContext was set here", mWhereSetContextInvoked);
		}
	}
}
