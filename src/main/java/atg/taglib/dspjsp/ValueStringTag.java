package atg.taglib.dspjsp;

import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import atg.droplet.DropletDescriptor;
import atg.droplet.PropertyName;
import atg.droplet.TagConverter;
import atg.servlet.DynamoHttpServletRequest;

/**
 * The base of form element tags: the property the element edits (bean),
 * where its value comes from (value, beanvalue, paramvalue, or the
 * property's own value), its priority, and how the value is rendered.
 */
public abstract class ValueStringTag extends ConverterBaseTag implements Tag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ValueStringTag.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  Tag mParent;

  String mBean;
  boolean mBeanSpecified;
  Object mValue;
  boolean mValueSpecified;
  String mBeanvalue;
  boolean mBeanvalueSpecified;
  String mParamvalue;
  boolean mParamvalueSpecified;
  int mPriority;
  boolean mPrioritySpecified;
  boolean mEscapeparamvalue;

  public void setPageContext(PageContext pPageContext) { mPageContext = pPageContext; }
  public void setParent(Tag pParent) { mParent = pParent; }
  public Tag getParent() { return mParent; }

  /** The property path the element edits */
  public void setBean(String pBean) { mBean = pBean; mBeanSpecified = true; }
  public String getBean() { return mBean; }

  /** A fixed value */
  public void setValue(Object pValue) { mValue = pValue; mValueSpecified = true; }
  public Object getValue() { return mValue; }

  /** A property path whose value is the element's value */
  public void setBeanvalue(String p) { mBeanvalue = p; mBeanvalueSpecified = true; }
  public String getBeanvalue() { return mBeanvalue; }

  /** A page parameter whose value is the element's value */
  public void setParamvalue(String p) { mParamvalue = p; mParamvalueSpecified = true; }
  public String getParamvalue() { return mParamvalue; }

  /** The order in which submitted values are set (higher first) */
  public void setPriority(int p) { mPriority = p; mPrioritySpecified = true; }
  public int getPriority() { return mPriority; }

  /** Whether a paramvalue is HTML-escaped */
  public void setEscapeparamvalue(boolean p) { mEscapeparamvalue = p; }

  /** The name the element is rendered with */
  public abstract String encodeName(String pName) throws javax.servlet.jsp.JspException;

  /** Whether the page renders XHTML */
  public boolean isXML() {
    Object o = (mPageContext == null) ? null :
      mPageContext.getRequest().getAttribute(TagRender.OUTPUT_IS_XML);
    return (o instanceof Boolean) ? ((Boolean) o).booleanValue() : Constants.DEFAULT_IS_XML;
  }

  /**
   * The value to render: the fixed value, the beanvalue's or paramvalue's
   * value, or else the current value of the edited property; rendered
   * through the element's converter.
   */
  protected String calculateValueString(PropertyName pPropertyName) throws ServletException {
    DynamoHttpServletRequest request = Utils.getDynamoRequest(mPageContext.getRequest());
    ConverterInfo info = getConverterInfo();
    TagConverter cvt = (info == null) ? null : info.getConverter();
    Properties args = (info == null) ? null : info.getConverterArgs();
    if (mValueSpecified) {
      if (cvt != null && !(mValue instanceof String))
        return cvt.convertObjectToString(request, mValue, args);
      return mValue == null ? null : mValue.toString();
    }
    if (mBeanvalueSpecified) {
      String path = ImportedBeans.resolveName(mBeanvalue, mPageContext);
      return DropletDescriptor.getPropertyStringValue(request, request.getResponse(), path, true, cvt, args);
    }
    if (mParamvalueSpecified) {
      String v = request.getParameter(mParamvalue);
      return (mEscapeparamvalue && v != null) ? atg.servlet.ServletUtil.escapeHtmlString(v) : v;
    }
    return DropletDescriptor.getPropertyStringValue(request, request.getResponse(), pPropertyName,
                                                   true, cvt, args);
  }

  public void release() {
    resetAttributes();
    performPerTagCleanup();
  }

  /** Forgets the attributes, for reuse of the tag */
  public void resetAttributes() {
    super.resetAttributes();
    mParent = null;
    mBean = null;
    mBeanSpecified = false;
    mValue = null;
    mValueSpecified = false;
    mBeanvalue = null;
    mBeanvalueSpecified = false;
    mParamvalue = null;
    mParamvalueSpecified = false;
    mPriority = 0;
    mPrioritySpecified = false;
    mEscapeparamvalue = false;
  }

  /** Forgets what one use of the tag left behind */
  public void performPerTagCleanup() {
  }
}
