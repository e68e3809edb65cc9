package atg.taglib.dspjsp;

import atg.droplet.DropletDescriptor;
import atg.droplet.PropertyName;
import atg.droplet.TagConverter;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.jsp.ContainerJspException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 *
 * This is the base class from which InputTag and any tag generating an
 * HTML input tag should be derived.<p>
 */
public abstract class InputTagBase extends ValueStringTag implements Tag, TagRender, Attributable, TagAttributable {
    
    public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/InputTagBase.java#2 $$Change: 651448 $";
    
    // _________________________________________________________________________
    // _________________________ GETTERS AND SETTERS ___________________________
    // _________________________________________________________________________

    String  mType;
    /**
     * Each attribute has a specified flag so an attribute set explicitly, even to null, can be
     * told apart from one never set.
     */
    boolean mTypeSpecified;
    
    /**
       Returns the type attribute of the input tag.
    */
    public String getType()          { return mType; }
    
    /**
     * Sets or gets the type attribute of the input tag, specifies whether you want a input
     * tag of type "submit", "password", "image", "hidden", "radio", "reset", "text",
     * "checkbox" or "file". The value is stored in lower case. */
    public void setType(String pType) {
        mType = pType;
        // The type checks in doEndTag compare this lower-cased value, so "Submit" and "submit"
        // behave alike; a null type still counts as specified.
        if (mType != null)
            mType = mType.toLowerCase();
        mTypeSpecified = true;
    }
    
    public boolean getTypeSpecified() { return mTypeSpecified; }

    String  mName;
    boolean mNameSpecified;
    public String getName()             { return mName; }
    
    /**
     * Sets or gets the name of the droplet parameter to associate
     *  with the value of the input tag that will be submitted to the server, as a string.
     **/
    public void setName(String pName) {
        mName = pName;
        mNameSpecified = true;
    }
    
    public boolean getNameSpecified()   { return mNameSpecified; }

    boolean  mChecked;
    boolean  mCheckedSpecified;
    public boolean getChecked()         {  return mChecked; }
    
    /**
     * Specifies whether or not the checkbox is checked, or a radio button is selected. 
     * If not specified, the field is considered to be checked if the property (given by
     * the name or bean property) matches the value of the input associated
     * with the checkbox / radio button.
     **/
    public void setChecked(boolean pChecked) {
        mChecked = pChecked;
        mCheckedSpecified = true;
    }

    public boolean getCheckedSpecified()     { return mCheckedSpecified; }
    
    String mSrc;
    boolean mSrcSpecified;
    public String getSrc()              { return mSrc; }
    /**
     * Sets the URL used as the src attribute of the input tag.
      **/
    public void setSrc(String pSrc) {
        mSrc = pSrc;
        mSrcSpecified = true;
    }

    public boolean getSrcSpecified()            { return mSrcSpecified; }
    
    String mPage;
    boolean mPageSpecified;
    public String getPage()             { return mPage; }
    /**
     * Sets the page used as the src attribute of the input tag. Paths
     * beginning with "/" are encoded relative to the context.<br>
     * &lt;dspel:input type="image" page="/home.jsp" /&gt;<br>
     * Both page and src must not be specified in the same input tag.
     **/
    public void setPage(String pPage) {
        mPage = pPage;
        mPageSpecified = true;
    }

    public boolean getPageSpecified()   { return mPageSpecified; }
    
    String mSubmitvalue;
    boolean mSubmitvalueSpecified;
    public String getSubmitvalue()              { return mSubmitvalue; }
    /**
     * Sets the submit value which is passed on to the enclosing form tag.
     **/
    public void setSubmitvalue(String pSubmitvalue) {
        mSubmitvalue = pSubmitvalue;
        mSubmitvalueSpecified = true;
    }

    public boolean getSubmitvalueSpecified()    { return mSubmitvalueSpecified; }
    
    // priority is inherited from ValueStringTag
    
    String mDefault;
    boolean mDefaultSpecified;
    public String getDefault()                  { return mDefault; }
    /**
     * Sets the default value which is passed on to the enclosing form tag.
     * Checkboxes without a default use "false".
     **/
    public void setDefault(String pDefault) {
        mDefault = pDefault;
        mDefaultSpecified = true;
    }

    public boolean getDefaultSpecified()        { return mDefaultSpecified; }
    
    String mIclass;
    boolean mIclassSpecified;
    public String getIclass() { return mIclass; }
    public void setIclass( String pClass ) {
        mIclass = pClass;
        mIclassSpecified = true;
    }
    public boolean getIclassSpecified() { return mIclassSpecified; };
    
    // _________________________________________________________________________
    // ______________________________ ATTRIBUTES _____________________ ________
    // _________________________________________________________________________

    /**
     * Encodes the name through the enclosing form tag.
     *
     * @param pName The actual name of the input tag.
     * @return The encoded name.
     * @exception JspException If there's any error encoding the name.
     **/
    @Override
    public String encodeName(String pName) throws JspException {
        return getDSPFormTag().encodeName(pName);
    }

    private Map mTagAttributes = new HashMap (7);
    
    /** Returns the form tag which is surrounding us */
    DSPFormTagBase getDSPFormTag() throws JspException {
        // The enclosing form tag is found through a request attribute, not the tag parent chain;
        // an input with no form tag in the request throws.
        DSPFormTagBase formTag = (DSPFormTagBase) mPageContext.getRequest().getAttribute("atg.formtag.enclosedParam");
        if (formTag == null) {
            throw new JspException(Constants.INPUT_TAG_NOT_ENCLOSED);
        }
        return formTag;
    }
    
    /**
     * Marks a valueless attribute (such as "checked") as present. In XML
     * mode the attribute gets its own name as value, otherwise a marker
     * value which renders the bare attribute name.
     **/
    void setAttrIsPresent(Map pAttrs, String pKey) {
        // The marker must stay identical to the string tested in renderTagAttributes. A value
        // equal to it is printed as the bare key, so changing only one side would print the marker
        // text as an ordinary, escaped attribute value.
        if (isXML())
            pAttrs.put(pKey, pKey);
        else
            pAttrs.put(pKey, "<\"'\"=PRESENT=\"'\">");
    }
    
    //================================  RENDERING ===============================================
    
    /**
     * This method is called at the start of the actual form tag.
     * Most input tags do nothing here.
     * 
     * @return EVAL_BODY_INCLUDE
     **/
    @Override
    public int doStartTag() throws JspException {
        // The body is included as is; all rendering happens in doEndTag.
        return Tag.EVAL_BODY_INCLUDE;
    }
    
    /**
     * This method is called at the end of the tag.  All of the work is done here:
     * the input element is rendered and registered with the enclosing form tag.
     * 
     * @return EVAL_PAGE
     **/
    public int doEndTag() throws JspException {
        // Declared outside the try so the finally block can restore the strict-output setting;
        // while response is null the setting was never changed and is left alone.
        DynamoHttpServletResponse response = null;
        boolean oldStrictValue = false;
        try {
            DSPFormTagBase dspFormTag = getDSPFormTag();
            Map inputAttrs = getMapForAttributeRendering();

            // We may need to temporarily turn off strict output access.
            DynamoHttpServletRequest request =
                Utils.getDynamoRequest(mPageContext.getRequest());
            response = request.getResponse();
            // Returns the previous setting, which the finally block puts back on every exit path.
            oldStrictValue = response.setStrictOutputAccess(false);
            
            // Start by pulling out some data that will be useful.
            final boolean isSubmit =
                (mTypeSpecified && (mType != null) &&
                 (("submit".equals(mType)) ||
                  ("image" .equals(mType))));
            final boolean isCheckbox =
                (mTypeSpecified && (mType != null) && 
                 ("checkbox".equals(mType)));
            final boolean isRadio =
                (mTypeSpecified && (mType != null) && 
                 ("radio".equals(mType)));
            // Get the "name" of this form element, which is derived from the "bean".
            if (mBean == null)
                throw new JspException("Must provide value for 'bean' attribute.");
    
            mBean = ImportedBeans.resolveName(mBean, mPageContext);
            PropertyName propertyName = PropertyName.createPropertyName(mBean);
            // Only a bean path containing '[' has its dynamic dimensions evaluated against the
            // request; any other resolved bean string is used unchanged.
            String nameString = 
                ((mBean.indexOf('[') >= 0) ? 
                 DropletDescriptor.evalDynamicDimensions(propertyName, request) : 
                 mBean);
            // An explicit name changes only the rendered name attribute; doAddTag still receives
            // nameString, with mName passed separately.
            String tagName = (mNameSpecified) ? mName : nameString;
    
            ConverterInfo converterInfo = getConverterInfo();
            TagConverter converter = null;
            Properties converterArgs = null;
            if (converterInfo != null) {
                converter = converterInfo.getConverter();
                converterArgs = converterInfo.getConverterArgs();
            }
            
            // Compute value
            String valueString = null;
            boolean calculate = true;
            // Without an explicit value, image inputs and submit inputs whose
            // property has no value get no value attribute, and checkboxes
            // use "true".
            if(!mValueSpecified && !mParamvalueSpecified && !mBeanvalueSpecified) {
                // isSubmit guarantees mType is non-null here. An image input without an explicit
                // value never gets a value attribute; a submit input gets none only when the
                // property has no value, otherwise it falls through to calculateValueString.
                if(isSubmit && (mType.equals("image") ||
                                !DropletDescriptor.hasPropertyValue(request, propertyName))) {
                    valueString = null;
                    calculate = false;
                }
                else if (isCheckbox) {
                    if(!mValueSpecified) {
                        // A checkbox without value, paramvalue or beanvalue submits "true"; it is
                        // paired with the "false" default passed to the form tag below.
                        valueString = "true";
                        calculate = false; 
                    }
                }
            }
            if(calculate)
                valueString = calculateValueString(propertyName);
            
            if (mTypeSpecified) {
                inputAttrs.put("type", mType);
            }
            
            inputAttrs.put("name", encodeName(tagName));
            if (valueString != null) {
                inputAttrs.put("value", valueString);
            }
            
            // The source is taken either from a page or from a src URL, never both.
            if (mPage != null && mSrc != null)
                throw new JspException(Constants.INPUT_SRC_AND_PAGE_SPECIFIED);
            // The check above uses the values, not the specified flags. A page starting with "/"
            // goes through the longer encodeURL overload, which the setter documents as
            // context-relative; other pages and src use the five-flag form.
            if (mPageSpecified && mPage != null && mPage.startsWith("/")) {
                inputAttrs.put("src", request.encodeURL(mPage, true, true, true, true, true, 1));
            } else if (mPageSpecified && mPage != null && !mPage.startsWith("/")) {
                inputAttrs.put("src",  request.encodeURL(mPage, true, true, true, true));
            } else if (mSrcSpecified && mSrc != null) {
                inputAttrs.put("src", request.encodeURL(mSrc, true, true, true, true));
            }
            
            // Handle the checking of checkboxes and radio buttons
            if (isCheckbox) {
                boolean shouldCheck = false;
                if (mCheckedSpecified) {
                    shouldCheck = mChecked;
                } else {
                    // With no explicit checked attribute, a checkbox is checked when the property
                    // matches valueString, compared through the tag's converter and its arguments.
                    shouldCheck = DropletDescriptor.matchesPropertyValue
                        (request, response, propertyName, valueString, true, 
                         converter, converterArgs);
                }
                if (shouldCheck)
                    setAttrIsPresent(inputAttrs, "checked");
            }
            if (isRadio) {
                boolean shouldCheck = false;
                if (mCheckedSpecified) {
                    shouldCheck = mChecked;
                } else if (valueString != null) {
                    // Radio buttons compare case-insensitively against the property's string
                    // value, without the converter; a null valueString leaves the button
                    // unchecked.
                    shouldCheck = valueString.equalsIgnoreCase(
                        DropletDescriptor.getPropertyStringValue
                            (request, response, propertyName, true,
                             null, null));
                }
                if (shouldCheck)
                    setAttrIsPresent(inputAttrs, "checked");
            }
            
            // Do any additional attributes...
            doAdditionalAttributes(inputAttrs);
            // Copied after every computed attribute, so a key given to addTagAttribute replaces a
            // computed one of the same name, including type, name, value, src and checked.
            inputAttrs.putAll(mTagAttributes);
            
            // At last we're ready to render the element itself.
            renderTagStart("input", inputAttrs);
            
    
            // An explicit priority always wins; otherwise submit and image inputs register with
            // -10 and all other inputs with 0.
            int priority = 0;
            if (mPrioritySpecified)
                priority = mPriority;
            else if(isSubmit)
                priority = -10;
            
            // A checkbox without an explicit default registers "false"; other inputs pass null
            // unless default was set.
            String tempDefault = null;
            if (isCheckbox && !mDefaultSpecified)
                tempDefault = "false";
            else if (mDefaultSpecified)
                tempDefault = mDefault;
            
            // Unspecified name, type and submitvalue are passed as null so the form tag can tell
            // them apart from explicit values; nameString is always passed.
            dspFormTag.doAddTag(
                this, 
                (mNameSpecified ? mName : null), 
                nameString, 
                (mTypeSpecified ? mType : null),
                tempDefault,
                priority, 
                (mSubmitvalueSpecified ? mSubmitvalue : null),
                converter,
                converterArgs);
        } catch (IOException exc) {
            // IO failures are handed to ServletUtil; EVAL_PAGE is returned after the finally block
            // has run.
            ServletUtil.handleJspTagIOException(exc);
            return Tag.EVAL_PAGE;
        } catch (ServletException exc) {
            // Servlet exceptions are rethrown as JSP exceptions that keep the original as cause.
            throw new ContainerJspException(exc.getMessage(), exc);
        } finally {
            if(response!=null)
                response.setStrictOutputAccess(oldStrictValue);
            
            // Runs on every exit, including exceptions, after the strict-output setting is
            // restored.
            performPerTagCleanup();
        }
        return Tag.EVAL_PAGE;
    }

    /**
     * Reset the attributes for this element.
     **/
    @Override
    public void resetAttributes() {
        super.resetAttributes();
        mType = null;
        mTypeSpecified = false;
        mName = null;
        mNameSpecified = false;
        // mChecked keeps its old value, but it is read only while mCheckedSpecified is true, so
        // clearing the flag is enough.
        mCheckedSpecified = false;
        mSrc = null;
        mSrcSpecified = false;
        mPage = null;
        mPageSpecified = false;
        mSubmitvalue = null;
        mSubmitvalueSpecified = false;
        mDefault = null;
        mDefaultSpecified = false;
        // Attributes added through addTagAttribute must not carry over to the next use of this tag
        // instance.
        mTagAttributes.clear();
        resetAdditionalAttributes();
    }

    // _________________________________________________________________________
    // _________________________________ METHODS ___________________________________
    // _________________________________________________________________________
    
    // =============================== ATTRIBUTE RENDERING =======================================
    /**
     * Return a map which is used to contain and render attributes for the
     * tag.
     *
     * @return A HashMap, by default.
     **/
    @Override
    public Map getMapForAttributeRendering() {
        // A new map per call keeps the attributes of one rendering out of the next.
        return new HashMap ();
    }
    
    /**
     * Reset the additional attributes of the tag.
     **/
    @Override
    public void resetAdditionalAttributes() {
        mIclass = null;
        mIclassSpecified = false;
    }

    /**
     * Write out any additional attributes which should be written out for the tag.
     **/
    @Override
    public void doAdditionalAttributes(Map pAttrs) throws IOException {
        // class is written only when iclass was set to a non-null value. For the boolean
        // attributes below, any value other than "true" in some letter case, including null,
        // removes an entry already in the map.
        if (mIclassSpecified && mIclass != null)
            pAttrs.put("class", mIclass);
            
        // Boolean attributes are present only when set to "true".
        if ("true".equalsIgnoreCase(getDisabled()))
            setAttrIsPresent(pAttrs, "disabled");
        else
            pAttrs.remove("disabled");

        if ("true".equalsIgnoreCase(getIsmap()))
            setAttrIsPresent(pAttrs, "ismap");
        else
            pAttrs.remove("ismap");
        
        if ("true".equalsIgnoreCase(getReadonly()))
            setAttrIsPresent(pAttrs, "readonly");
        else
            pAttrs.remove("readonly");
    }

    /**
     * @see #getReadonly()
     * @beaninfo hidden: true
     **/
    public abstract String getDisabled();
    
    /**
     * @see #getReadonly()
     * @beaninfo hidden: true
     **/
    public abstract String getIsmap();
    
    /**
     * @dynAttr 
     * Returns the "readonly" attribute. When "true", the form control
     * is rendered as read-only.
     * @beaninfo hidden: true
     **/
    public abstract String getReadonly();

    //=================================== BASE RENDERING ============================================

    /**
     * Render a tag with the given attributes and no body.
     *
     * @param pTagName is the HTML tag to be rendered.
     * @param pAttributes is a Map of HTML attributes for the tag.
     **/
    @Override
    public void renderTag(String pTagName, Map pAttributes) throws IOException {
        renderTagStart(pTagName, pAttributes);
        renderTagEnd(pTagName);
    }
    
    /**
     * Render the beginning of a tag with a pTagName element and the attributes
     * in pAttributes.  In XML mode the tag is closed with "/>".
     *
     * @param pTagName is the HTML tag to be rendered.
     * @param pAttributes is a Map of HTML attributes for the tag.
     **/
    @Override
    public int renderTagStart(String pTagName, Map pAttributes) 
        throws IOException 
    {
        // Render a <TAGNAME attrname="attrvalue" ...> 
        JspWriter out = mPageContext.getOut();
        // With an empty map this prints "<input >". Attributes are separated by single spaces, and
        // none follows the last one.
        out.print("<" + pTagName + " ");
        renderTagAttributes(pAttributes);
        if (isXML())
            out.print("/>");
        else
            out.print(">");
        return Tag.EVAL_BODY_INCLUDE;
    }
    
    /**
     * Input elements have no end tag, so nothing is rendered here.
     **/
    @Override
    public int renderTagEnd(String pTagName) throws IOException {
        return Tag.EVAL_PAGE;
    }
    
    /**
     * Render the list of attributes in pAttributes as part of the
     * in-progress tag which has been pushed up to the out writer.
     **/
    @Override
    public void renderTagAttributes(Map pAttributes)
        throws IOException 
    {
        JspWriter out = mPageContext.getOut();
        // Render the list of attributes
        Set attributeSet = pAttributes.entrySet();
        Iterator it = attributeSet.iterator();
        while (it.hasNext())
        {
            Map.Entry attribute = (Map.Entry) it.next();
            String strKey = (String) attribute.getKey();
            // Values must be Strings, since anything put through addTagAttribute reaches this
            // cast. The marker is compared before any escaping.
            String strValue = (String) attribute.getValue();
            // Check for a non-valued attribute (i.e. "CHECKED" meaning
            // "CHECKED=true")
            if ("<\"'\"=PRESENT=\"'\">".equals(strValue)) {
                out.print(strKey);
            } else {
                out.print(strKey + "=\"" + escapeAttributeValue(strValue) + "\"");
            }

            // Add separator if needed
            if (it.hasNext())
            {
                out.print(" ");
            }
        }
    }


    /**
     * Encodes the characters which have a special meaning inside a
     * double-quoted HTML attribute value.
     **/
    private static String escapeAttributeValue(String pValue) {
        if (pValue == null)
            return null;
        // The extra capacity leaves room for a few entities; for example a"b&c becomes
        // a&quot;b&amp;c. Each character is handled once, so already escaped text such as &amp;
        // becomes &amp;amp;.
        StringBuilder sb = new StringBuilder(pValue.length() + 16);
        for (int i = 0; i < pValue.length(); i++) {
            char c = pValue.charAt(i);
            switch (c) {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void addTagAttribute(String name, Object value)
    {
        // A later call with the same name replaces the earlier value; entries stay until
        // resetAttributes.
        mTagAttributes.put(name, value);
    }
}
