package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is an implementation of a link tag which handles the HTML 4.0
 * attributes of the link element, building on the LinkTagBase class. <p>
 */
public class LinkTag extends LinkTagBase {

    /**
     * For the specific HTML 4.0 attributes that we have, we add them to this
     * map.
     **/
    Map mAdditionalAttributes;
    
    /**
     * Stored when a setter receives null. It makes hasAdditionalAttribute report that key as set,
     * while getAdditionalAttribute and doAdditionalAttributes treat it as absent.
     */
    private static final Object NULL_OBJECT = new Object();
    /**
     * Set the additional attribute to this value.
     **/
    void setAdditionalAttribute(String pKey, String pValue) {
        // Created on first use; every reader checks for null, so a tag with no attributes set
        // allocates no map.
        if (mAdditionalAttributes == null)
            mAdditionalAttributes = new HashMap();
        if (pValue == null)
            mAdditionalAttributes.put(pKey, NULL_OBJECT);
        else
            mAdditionalAttributes.put(pKey, pValue);
    }
    
    /**
     * Get the additional attribute
     **/
    String getAdditionalAttribute(String pKey) {
        if (mAdditionalAttributes == null)
            return null;
        Object objResult = mAdditionalAttributes.get(pKey);
        if (objResult == NULL_OBJECT)
            return null;
        return (String)objResult;
    }
    
    /**
     * Determine whether or not an additional attribute is set to anything, without the
     * regard for the value.
     **/
    boolean hasAdditionalAttribute(String pKey) {
        if (mAdditionalAttributes == null)
            return false;
        // True also for keys set to null, because those hold NULL_OBJECT rather than null.
        return (null != mAdditionalAttributes.get(pKey));
    }
    
    /**
     * The map which is used to store and render attributes for the link. For
     * a LinkTag or a subclass of it, this is the additional attributes map,
     * created if needed; otherwise the superclass' implementation is used.
     **/
    @Override
    public Map getMapForAttributeRendering() {
        // This holds for LinkTag and every subclass, so the rendering map is the same map the
        // setters fill, and attributes set through them are already in it when rendering begins.
        if (LinkTag.class.isAssignableFrom(getClass())) {
            if (mAdditionalAttributes == null)
                mAdditionalAttributes = new HashMap();
            return mAdditionalAttributes;
        }
        return super.getMapForAttributeRendering();
    }
    
    /**
     * Write out the html attributes.
     **/
    @Override
    public void doAdditionalAttributes(Map pAttrs) throws IOException {
        super.doAdditionalAttributes(pAttrs);
        if (mAdditionalAttributes == null)
            return;
        // When the rendering map is this very map, its entries are already present, so copying
        // is skipped and only the entries set to null are removed.
        if (mAdditionalAttributes == pAttrs) {
            Iterator nullIt = pAttrs.values().iterator();
            while (nullIt.hasNext()) {
                if (nullIt.next() == NULL_OBJECT)
                    nullIt.remove();
            }
            return;
        }
        Set attributeSet = mAdditionalAttributes.entrySet();
        Iterator it = attributeSet.iterator();
        while (it.hasNext()) {
            Map.Entry attribute = (Map.Entry) it.next();
            Object  value = attribute.getValue();
            // null and NULL_OBJECT values are left out, so an attribute set to null never reaches
            // the rendering map through this copy.
            if(value == null || (value == NULL_OBJECT))
                continue;
            pAttrs.put(attribute.getKey(), value);
        }
    }

    /**
     * Reset additional attributes as well and then call superclass.
     **/
    @Override
    public void resetAttributes() {
        // The superclass resets its own state first; the additional attributes are cleared
        // afterwards.
        super.resetAttributes();
        resetAdditionalAttributes();
    }
    
    /**
     * Reset all of the additional attributes (remove them).
     **/
    @Override
    public void resetAdditionalAttributes() {
        // The map is cleared rather than dropped, so the instance handed out by
        // getMapForAttributeRendering stays the one in use.
        if(mAdditionalAttributes != null)
            mAdditionalAttributes.clear();
    }
    
    //=========================================================================
    // _________________________ CHARSET GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getCharset()                  { return getAdditionalAttribute("charset"); }
    /**
     * Sets or gets the character encoding of the resource designated by 
     * the link.
     **/
    public void   setCharset(String pValue)     { setAdditionalAttribute("charset", pValue); }
    
    //=========================================================================
    // _________________________ DIR GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getDir()                      { return getAdditionalAttribute("dir"); }
    /**
     * Sets or gets the directional property of the text. Two keywords are 
     * defined: "ltr" for "left to right" and "rtl" for right to left.
     **/
    public void   setDir(String pValue)         { setAdditionalAttribute("dir", pValue); }
    
    //=========================================================================
    // _________________________ DISABLED GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getDisabled()                 { return getAdditionalAttribute("disabled"); }
    /**
     * Sets or gets the disabled attribute, which is a Boolean value that 
     * specifies that the control element is unavailable in this context. 
     **/
    public void   setDisabled(String pValue) { setAdditionalAttribute("disabled", pValue); }
    
    //=========================================================================
    // _________________________ HREF GETTERS AND SETTERS ___________________
    //=========================================================================
    
    @Override
    public String getHref()                     { return getAdditionalAttribute("href"); }
    /**
     * Sets or gets the location of the linked resource (URI).
     */
    public void setHref(String pValue) {
        // href shares the additional attributes map with the other setters. A null value stores
        // NULL_OBJECT, so getHref returns null while hasAdditionalAttribute("href") is true.
        setAdditionalAttribute("href", pValue); 
      }
    
    //=========================================================================
    // _________________________ HREFLANG GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getHreflang()                 { return getAdditionalAttribute("hreflang"); }
    /**
     * Hreflang.
     * Sets or gets the language code of the resource designated by the 
     * link.
     **/
    public void   setHreflang(String pValue)    { setAdditionalAttribute("hreflang", pValue); }
    
    //=========================================================================
    // _________________________ ID GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getId()                       { return getAdditionalAttribute("id"); }
    /**
     * Sets or gets the unique identifier of the element.
     **/
    public void   setId(String pValue)          { setAdditionalAttribute("id", pValue); }
    
    //=========================================================================
    // _________________________ IDREF GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getIdref()                    { return getAdditionalAttribute("idref"); }
    /**
     * Sets or gets the idref attribute (space separated id's of other 
     * elements).
     **/
    public void   setIdref(String pValue)       { setAdditionalAttribute("idref", pValue); }
    
    //=========================================================================
    // _________________________ LANG GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getLang()                     { return getAdditionalAttribute("lang"); }
    /**
     * Sets or gets the code that identifies the language of the element.
     */

    public void   setLang(String pValue)        { setAdditionalAttribute("lang", pValue); }
    
    //=========================================================================
    // _________________________ MEDIA GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getMedia()                    { return getAdditionalAttribute("media"); }
    /**
     * Sets or gets the medium the document will be displayed on (used 
     * to optimize the presentation).
     * @see #getHref()
     */
    public void   setMedia(String pValue)       { setAdditionalAttribute("media", pValue); }
    
    //=========================================================================
    // _________________________ METHODS GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getMethods()                  { return getAdditionalAttribute("methods"); }
    /**
     * Sets or gets the permitted methods used to access the resource 
     * embodied by the HREF.
     * @see #getHref()
     */
    public void   setMethods(String pValue)     { setAdditionalAttribute("methods", pValue); }
    
    //=========================================================================
    // _________________________ NAME GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getName()                     { return getAdditionalAttribute("name"); }
    /**
     * Sets or gets the name of this resource.  A resource can be a target or a 
     * source.
     * @see #getHref()
     */
    public void   setName(String pValue)        { setAdditionalAttribute("name", pValue); }
    
    //=========================================================================
    // _________________________ REL GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getRel()                      { return getAdditionalAttribute("rel"); }
    /**
     * Sets or gets the forward link types. The meaning of the "rel" 
     * attribute, in links, is to give the relationship(s) described by 
     * the href attribute.
     * @see #getHref()
     */
    public void   setRel(String pValue)         { setAdditionalAttribute("rel", pValue); }
    
    //=========================================================================
    // _________________________ REV GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getRev()                      { return getAdditionalAttribute("rev"); }
    /**
     * Sets or gets the reverse link types. The rev attribute is the 
     * reverse link counterpart of the rel attribute.
     * @see #getHref()
     */
    public void   setRev(String pValue)         { setAdditionalAttribute("rev", pValue); }
    
    //=========================================================================
    // _________________________ SRC GETTERS AND SETTERS ___________________
    //=========================================================================
    
    @Override
    public String getSrc()                      { return getAdditionalAttribute("src"); }
    /**
     * Sets or gets the location of the linked resource (URI).
     * @see #getHref()
     * @beaninfo hidden: true
     */
    public void   setSrc(String pValue)         { setAdditionalAttribute("src", pValue); }
    
    //=========================================================================
    // _________________________ STYLE GETTERS AND SETTERS ______________________
    //=========================================================================
    
    public String getStyle()                    { return getAdditionalAttribute("style"); }
    /**
     * Sets or gets the local style definitions to accompany the link.
     **/
    public void   setStyle(String pValue)       { setAdditionalAttribute("style", pValue); }
    
    //=========================================================================
    // _________________________ TARGET GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getTarget()                   { return getAdditionalAttribute("target"); }
    /**
     * Sets or gets the target for the link.  This allows the resulting document of a
     * link to be opened in a particular window specified here.
     * @see #getHref()
     */
    public void   setTarget(String pValue)      { setAdditionalAttribute("target", pValue); }
    
    //=========================================================================
    // _________________________ TITLE GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getTitle()                    { return getAdditionalAttribute("title"); }
    /**
     * Sets or gets a suggested title for the linked resource.
     */
    public void   setTitle(String pValue)       { setAdditionalAttribute("title", pValue); }
    
    //=========================================================================
    // _________________________ TYPE GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getType()                     { return getAdditionalAttribute("type"); }
    /**
     * Sets or gets the advisory content type.
     **/
    public void   setType(String pValue)        { setAdditionalAttribute("type", pValue); }
    
    //=========================================================================
    // _________________________ URN GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getUrn()                      { return getAdditionalAttribute("urn"); }
    /**
     * Sets or gets the Uniform Resource Name (URN).
     * @see #getHref()
     **/
    public void   setUrn(String pValue)         { setAdditionalAttribute("urn", pValue); }
    
    //=========================================================================
    // _________________________ EVENT HANDLER GETTERS AND SETTERS ___________________
    //=========================================================================
    
    public String getOnclick()                  { return getAdditionalAttribute("onclick"); }
    /**
     * Sets or gets JavaScript code that is activated when a pointer button is 
     * clicked while over this element.
     **/
    public void setOnclick(String pValue)       { setAdditionalAttribute("onclick", pValue); }

    /**
     * Event handler scripts are stored under their lower-case attribute names and copied without
     * change into the rendering map.
     */
    public String getOndblclick()               { return getAdditionalAttribute("ondblclick"); }
    /**
     * Sets or gets JavaScript code that is activated when a pointer
     * button is double clicked while over this element.
     * @see #getOnclick()
     **/
    public void setOndblclick(String pValue)    { setAdditionalAttribute("ondblclick", pValue); }

    public String getOnerror()                  { return getAdditionalAttribute("onerror"); }
    /**
     * Sets or gets JavaScript code that is activated when an error occurs.
     * @see #getOnclick()
     **/
    public void setOnerror(String pValue)       { setAdditionalAttribute("onerror", pValue); }

    public String getOnkeydown()                { return getAdditionalAttribute("onkeydown"); }
    /**
     * Sets or gets JavaScript code that is activated when a key is pressed
     * down over this element.
     * @see #getOnclick()
     **/
    public void setOnkeydown(String pValue)     { setAdditionalAttribute("onkeydown", pValue); }

    public String getOnkeypress()               { return getAdditionalAttribute("onkeypress"); }
    /**
     * Sets or gets JavaScript code that is activated when a key is pressed
     * and released over this element.
     * @see #getOnclick()
     **/
    public void setOnkeypress(String pValue)    { setAdditionalAttribute("onkeypress", pValue); }

    public String getOnkeyup()                  { return getAdditionalAttribute("onkeyup"); }
    /**
     * Sets or gets JavaScript code that is activated when a key is released
     * over this element.
     * @see #getOnclick()
     **/
    public void setOnkeyup(String pValue)       { setAdditionalAttribute("onkeyup", pValue); }

    public String getOnload()                   { return getAdditionalAttribute("onload"); }
    /**
     * Sets or gets the JavaScript code to execute when the element is loaded.
     * @see #getOnclick()
     **/
    public void setOnload(String pValue)        { setAdditionalAttribute("onload", pValue); }

    public String getOnmousedown()              { return getAdditionalAttribute("onmousedown"); }
    /**
     * Sets or gets JavaScript code that is activated when a pointer button 
     * is pressed down while over this element.
     * @see #getOnclick()
     **/
    public void setOnmousedown(String pValue)   { setAdditionalAttribute("onmousedown", pValue); }

    public String getOnmousemove()              { return getAdditionalAttribute("onmousemove"); }
    /**
     * Sets or gets JavaScript code that is activated when the pointer is 
     * moved while over this element.
     * @see #getOnclick()
     **/
    public void setOnmousemove(String pValue)   { setAdditionalAttribute("onmousemove", pValue); }

    public String getOnmouseout()               { return getAdditionalAttribute("onmouseout"); }
    /**
     * Sets or gets JavaScript code that is activated when the pointer is 
     * moved away from this element.
     * @see #getOnclick()
     **/
    public void setOnmouseout(String pValue)    { setAdditionalAttribute("onmouseout", pValue); }

    public String getOnmouseover()              { return getAdditionalAttribute("onmouseover"); }
    /**
     * Sets or gets JavaScript code that is activated when the pointer is 
     * moved onto this element.
     * @see #getOnclick()
     **/
    public void setOnmouseover(String pValue)   { setAdditionalAttribute("onmouseover", pValue); }

    public String getOnmouseup()                { return getAdditionalAttribute("onmouseup"); }
    /**
     * Sets or gets JavaScript code that is activated when a pointer button is released
     * while over this element.
     * @see #getOnclick()
     **/
    public void setOnmouseup(String pValue)     { setAdditionalAttribute("onmouseup", pValue); }

    /**
     * Like the other handlers, a null value keeps the attribute out of rendering but still counts
     * for hasAdditionalAttribute.
     */
    public String getOnreadystatechange()       { return getAdditionalAttribute("onreadystatechange"); }
    /**
     * This is the JavaScript code which is executed if the readiness
     * state of the element changes.
     ***/
    public void setOnreadystatechange(String pValue) { setAdditionalAttribute("onreadystatechange", pValue); }
    
}
