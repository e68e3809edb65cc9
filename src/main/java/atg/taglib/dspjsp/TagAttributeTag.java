package atg.taglib.dspjsp;

import atg.servlet.jsp.ContainerJspException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The jsp:attribute tag will be used to provide dynamic attribute values
 * inside of body tags.  For example, <br>
 * the following form of the textbox may be used to dynamically specify
 * attribute values:
 *
 * <strong>Example:</strong><br><br>
 * &lt;dsp:input id="field1" type="text"&gt;
 *  &nbsp;&lt;jsp:attribute name="value"&gt; <br>
 *    &nbsp;&nbsp;&lt;x:parse&gt;<br>
 *        &nbsp;&nbsp;&nbsp;&lt;field1/&gt; <br>
 *        &nbsp;&nbsp;&nbsp;&nbsp;... <br>
 *    &nbsp;&nbsp;&lt;/x:parse&gt;<br>
 *  &nbsp;&lt;/jsp:attribute&gt;<br>
 * &lt;/dsp:input&gt; <br>
 */
public class TagAttributeTag extends TagSupport {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TagAttributeTag.java#2 $$Change: 651448 $";

  /**
   * Internal id for serialization.
   **/
  private static final long serialVersionUID = 465185093379098954L;

  //-------------------------------------
  // Member instance variables.
  //-------------------------------------
  /** Name of this attribute.  **/
  private String mName;
  /** the object representing the property  **/
  private Object  mValue;

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * This method will be called at the end of the open tag and will call
   * the parent's addTagAttribute method passing it this attribute's
   * name and Value
   *
   * @return    Returns EVAL_BODY_INCLUDE always
   */
  public int doStartTag()
    throws javax.servlet.jsp.JspException
  {
    // Any failure is wrapped below. This includes a parent that is missing or does not implement
    // TagAttributable.
    try {

      // Get the value for this tag
      Object value = getValue();

      // Hand the name/value to the parent
      TagAttributable parentTag = (TagAttributable) getParent();
      // The value is passed on when the start tag is reached, before the body runs. Body output
      // therefore never becomes the value; only what setValue stored is used.
      parentTag.addTagAttribute(getName(), value);

      // Evaluate the body
      return EVAL_BODY_INCLUDE;
    }
    catch (Exception e) {
      // ContainerJspException lets checked and unchecked failures leave doStartTag, which may
      // throw only JspException.
      throw new ContainerJspException(e);
    }
  }

  /**
   * Clears the name and value.
   *
   * @return EVAL_PAGE always
   */
  public int doEndTag()
    throws JspException
  {
    // Cleared at the end so a reused handler instance does not carry this use's name and value
    // into the next one.
    this.setName(null);
    this.setValue(null);
    return EVAL_PAGE;
  }

  /**
   *
   * Release our references.
   */
  public void release()
  {
    // The base class releases its own state first, then this tag drops its references.
    super.release();

    this.setName(null);
    this.setValue(null);

  }



  //-------------------------------------
  // Accessor methods.
  //-------------------------------------
  /**
   * Sets the value for the attribute's name
   *
   * @param pName The value for the attribute's name
   */
  public void setName(String pName)
  {
    mName = pName;
  }

  /**
   * Returns our name of the value property
   *
   * @return The value of the attribute's name
   */
  public String getName()
  {
    return mName;
  }


  /**
   * Sets the value for this attribute's value
   *
   * @param pValue Object representing the value of this tag
   */
  public void setValue(Object pValue)
  {
    mValue = pValue;
  }

  /**
   * Returns the value of this attribute
   *
   * @return Object representing the Value of this tag
   */
  public Object getValue()
  {
    return mValue;
  }

}
