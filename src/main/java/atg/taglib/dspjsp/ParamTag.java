package atg.taglib.dspjsp;

import atg.droplet.DropletDescriptor;
import atg.droplet.TagConverter;
import atg.droplet.TagConverterManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.jsp.ContainerJspException;

import java.text.MessageFormat;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * A dsp:param tag sets a single Dynamo framework runtime parameter.
 * Exactly one of the bean, param or value attributes supplies the value:
 * the bean attribute names a bean property to read, the param attribute
 * names an existing request parameter (read as an Object parameter), and
 * the value attribute gives the value directly.
 * <p>
 * If an enclosing tag is a ParamCollector that is collecting parameters,
 * the parameter is added to it; otherwise it is put in the
 * DynamoHttpServletRequest with the setParameter method.
 */
public class ParamTag extends ConverterBaseTag implements Tag {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ParamTag.java#2 $$Change: 651448 $";

  // Property: Name
  /** Holds value of property name */
  String mName;

  /**
   * Getter for property Name.  The Name is the name of the dynamo runtime
   * parameter of the enclosing tag that this parameter is to be put into.
   * @return Value of property Name
   *
   */
  public String getName() {
    return mName;
  }

  /**
   * Setter for property Name.  The Name is the name of the dynamo runtime
   * parameter of the enclosing tag that this parameter is to be put into.
   * @param pName New value of property Name
   *
   */
  public void setName(String pName) {
    mName = pName;
  }

  // Property: Bean
  /** Holds value of property bean */
  String mBean;

  /**
   * Getter for property bean.
   * The bean is the name of the dynamo bean to be loaded as the parameter value.
   * @return Value of property bean
   *
   */
  public String getBean() {
    return mBean;
  }

  /**
   * Setter for property bean.
   * The bean is the name of the dynamo bean to be loaded as the parameter value.
   * @param pBean New value of property bean
   *
   */
  public void setBean(String pBean) {
    // Setting the attribute marks it as specified even when the value is null. The flags, not null
    // checks, decide which source doStartTag uses.
    mBean = pBean;
    mBeanSpecified = true;
  }

  /** Return true if bean property has been specified */
  public boolean getBeanSpecified() {
    return mBeanSpecified;
  }

  // Property: Param
  /** Holds value of property param */
  String mParam;

  /**
   * Getter for property Param.
   * This is the name of the dynamo runtime parameter (in the servlet bean request)
   * that should have its value used.
   * @return Value of property Param
   *
   */
  public String getParam() {
    return mParam;
  }

  /**
   * Setter for property Param.
   * This is the name of the dynamo runtime parameter (in the servlet bean request)
   * that should have its value used.
   *
   * @param pParam New value of property Param
   *
   */
  public void setParam(String pParam) {
    mParam = pParam;
    mParamSpecified = true;
  }

  /** Return true if param property has been specified */
  public boolean getParamSpecified() {
    return mParamSpecified;
  }

  // Property: ParamValue
  /** Holds value of property paramvalue */
  String mParamvalue;

  /**
   * Getter for property paramvalue.
   *
   * @return Value of property paramvalue
   *
   */
  public String getParamvalue() {
    return mParamvalue;
  }

  /**
   * Setter for property paramvalue.
   *
   * @param pParamvalue New value of property paramvalue
   *
   */
  public void setParamvalue(String pParamvalue) {
    mParamvalue = pParamvalue;
    mParamvalueSpecified = true;
  }

  /** Return true if paramvalue property has been specified */
  public boolean getParamvalueSpecified() {
    return mParamvalueSpecified;
  }

  // Property: BeanValue
  /** Holds value of property beanvalue */
  String mBeanvalue;

  /**
   * Getter for property beanvalue.
   *
   * @return Value of property beanvalue
   *
   */
  public String getBeanvalue() {
    return mBeanvalue;
  }

  /**
   * Setter for property beanvalue.
   *
   * @param pBeanvalue New value of property beanvalue
   *
   */
  public void setBeanvalue(String pBeanvalue) {
    mBeanvalue = pBeanvalue;
    mBeanvalueSpecified = true;
  }

  /** Return true if beanvalue property has been specified */
  public boolean getBeanvalueSpecified() {
    return mBeanvalueSpecified;
  }

  // Property: Value
  /** Holds value of property value */
  Object mValue;

  /**
   * Getter for property value.
   * This is the value that should be used as the parameter value.
   *
   * @return Value of property value
   *
   */
  public Object getValue() {
    return mValue;
  }

  /**
   * Setter for property value.
   * This is the value that should be used as the parameter value.
   *
   * @param pValue New value of property value
   *
   */
  public void setValue(Object pValue) {
    // A null value still counts as specified. For a collector that wants strings it becomes an
    // empty string.
    mValue = pValue;
    mValueSpecified = true;
  }

  /** Return true if Value property has been specified */
  public boolean getValueSpecified() {
    return mValueSpecified;
  }

  // Exisiting properties
  Tag mParent;             // Tag parent of this object
  PageContext mPageContext;  // Servlet environment of this object

  //-------------------------------------

  /**
   * Get the first paramCollector (closest) in the tree that will collect my parameters.
   * @return the first ParamCollector in the tree.
   */
  ParamCollector getParamCollector () throws JspException {
    // Searches all ancestors, not only the direct parent, and returns the nearest collector or
    // null.
    for (Tag t = mParent; t != null; t = t.getParent())
      if (t instanceof ParamCollector)
        return (ParamCollector)t;

    return null;
  }

  public Tag getParent()
  {
    return mParent;
  }

  public void setParent(Tag pParent)
  {
    mParent = pParent;
  }

  public void setPageContext(PageContext pPageContext)
  {
    mPageContext = pPageContext;
  }

  //-------------------------------------

  public int doStartTag() throws JspException
  {
    try {

      // See if the enclosing tag is a param collector, and let it set the parameter
      boolean convertToString = false;
      ParamCollector paramCollector = getParamCollector();
      if (paramCollector != null) {
        // A non-collecting collector that is the direct parent makes this tag do nothing. A
        // non-collecting collector further up is passed over: the value goes to the request,
        // though that collector's string preference still applies.
        if (!paramCollector.isCollectingParams() && mParent instanceof ParamCollector)
          return Tag.SKIP_BODY;
        convertToString = paramCollector.wantsStringParameterValues();
      }

      // Get the request
      DynamoHttpServletRequest request =
        Utils.getDynamoRequest(mPageContext.getRequest());
      DynamoHttpServletResponse response = request.getResponse();

      // Check if we have a converter
      ConverterInfo converterInfo = getConverterInfo();
      TagConverter converter = null;
      Properties converterArgs = null;
      if (converterInfo != null) {
        converter = converterInfo.getConverter();
        converterArgs = converterInfo.getConverterArgs();
      }

      // Create the value Object to use
      Object value;

      // If we have a bean, then this is the Object we use.
      if ( mBeanSpecified ) {
        // Exactly one of bean, param and value may be given, and any other combination throws.
        // mName + "" renders a null name as "null" in the message.
        if (mParamSpecified || mValueSpecified) {
          throw new JspException
            (MessageFormat.format(Constants.PARAM_TAG_BAD_ATTRIBUTES, mName + ""));
        }
        // The name is passed through ImportedBeans before the property is read.
        mBean = ImportedBeans.resolveName(mBean, mPageContext);

        // String values skip the tag's converter, which is used only for object values.
        if (convertToString) {
          value = DropletDescriptor.getPropertyStringValue(request, response, mBean, true, null, null);
        }
        else {
          value = DropletDescriptor.getPropertyValue(request, response, mBean, true, converter, converterArgs);
        }
      }
      else {
        if (mParamSpecified) {
          if (mBeanSpecified || mValueSpecified) {
            throw new JspException
              (MessageFormat.format(Constants.PARAM_TAG_BAD_ATTRIBUTES, mName + ""));
          }

          if (convertToString) {
            // A collector that wants strings gets the plain parameter. Otherwise the object
            // parameter is used, and the converter applies only when that object is a String.
            value = request.getParameter(mParam);
          }
          else {
            value = request.getObjectParameter( mParam );
            if ( value instanceof String && converter != null)
              value = converter.convertStringToObject(request, (String)value, converterArgs);
          }

        }
        else {
          // If we have no bean or param specified, then use the value,
          //  notice the exceptions.
          if (!mValueSpecified) {
            throw new JspException
              (MessageFormat.format(Constants.PARAM_TAG_BAD_ATTRIBUTES, mName + ""));
          }

          if (mBeanSpecified || mParamSpecified) {
            throw new JspException
              (MessageFormat.format(Constants.PARAM_TAG_BAD_ATTRIBUTES, mName + ""));
          }

          if (convertToString) {
            value = (mValue == null) ? "" : mValue.toString();
          }
          else {
          // Only String values go through the converter. Other objects, and strings when there is
          // no converter, are passed on as given.
          if (mValue instanceof String)
            if(converter != null) {
              value = TagConverterManager.convertStringToObject(converter, request, (String)mValue, converterArgs);
            }
            else {
              value = mValue;
            }
          else
            value = mValue;
          }

        }
      }

      // Set the value into the request object with the appropriate parameter
      // name.
      if (paramCollector != null && paramCollector.isCollectingParams())
        paramCollector.addParameter(mName, value);
      else
        request.setParameter(mName, value);

    } catch (ServletException exc) {
      // Servlet errors from the property lookup or setParameter are wrapped as a JspException.
      throw new ContainerJspException(exc.getMessage(), exc);
    }

    // Evaluate the body of the tag.
    return Tag.EVAL_BODY_INCLUDE;

  }

  //-------------------------------------

  public int doEndTag() throws JspException
  {
    // performPerTagCleanup does nothing here, so the attributes and specified flags persist until
    // release.
    performPerTagCleanup();
    return Tag.EVAL_PAGE;
  }

  public void release()
  {
    // Flags are cleared along with their values, so a reused instance starts with no bean, param
    // or value specified.
    resetAttributes();
    performPerTagCleanup();    // Do any other work.
  }

  //-------------------------------------

  public void resetAttributes()
  {
    super.resetAttributes();
    mParent = null;
    mPageContext = null;
    mName = null;
    mBean = null;
    mBeanSpecified = false;
    mParam = null;
    mParamSpecified = false;
    mValue = null;
    mValueSpecified = false;
  }

  public void performPerTagCleanup() {
  }

  /**
   * These are set only by the setters and cleared only in resetAttributes. doStartTag reads the
   * bean, param and value flags.
   */
  boolean mBeanSpecified;
  boolean mParamSpecified;
  boolean mParamvalueSpecified;
  boolean mBeanvalueSpecified;
  boolean mValueSpecified;
}
