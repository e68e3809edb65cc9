/*
 * Writes one value into the page when the tag starts. Exactly one of bean, param or value picks
 * the source; the converter, if any, turns it into text, which is printed escaped unless
 * valueishtml. A parameter holding a Servlet is serviced instead. When the text is null, the body
 * is buffered and doEndTag writes it. mRendered carries between the two calls whether output
 * already happened.
 */
package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import atg.droplet.DropletDescriptor;
import atg.droplet.TagConverter;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.jsp.ContainerJspException;

/**
 * dsp:valueof: renders the value of a property (bean), a page parameter
 * (param) or a given value, HTML-escaped unless valueishtml, through the
 * tag's converter.  An open parameter is rendered.  When the value is
 * null, the tag's body is rendered as the default.
 */
public class ValueOfTag extends ConverterBaseTag implements BodyTag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ValueOfTag.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  Tag mParent;
  BodyContent mBodyContent;
  String mBean;
  String mParam;
  Object mValue;
  boolean mValueSpecified;
  boolean mRendered;

  public void setPageContext(PageContext pPageContext) { mPageContext = pPageContext; }
  public void setParent(Tag pParent) { mParent = pParent; }
  public Tag getParent() { return mParent; }
  public void setBean(String pBean) { mBean = pBean; }
  public void setParam(String pParam) { mParam = pParam; }
  public void setValue(Object pValue) { mValue = pValue; mValueSpecified = true; }
  public void setBodyContent(BodyContent pBodyContent) { mBodyContent = pBodyContent; }
  public void doInitBody() { }

  public int doStartTag() throws JspException {
    // Counts the sources given. setValue counts even with a null value, so bean plus param gives 2
    // and throws.
    int given = (mBean != null ? 1 : 0) + (mParam != null ? 1 : 0) + (mValueSpecified ? 1 : 0);
    if (given != 1)
      throw new JspException(java.text.MessageFormat.format(Constants.GETVALUEOF_BAD_ATTRIBUTES, "valueof"));
    DynamoHttpServletRequest request = Utils.getDynamoRequest(mPageContext.getRequest());
    try {
      Object value;
      if (mValueSpecified)
        value = mValue;
      else if (mBean != null)
        value = DropletDescriptor.getPropertyValue(request,
                                                   ImportedBeans.resolveName(mBean, mPageContext));
      else {
        value = request.getObjectParameter(mParam);
        // Flushing first keeps page output written so far ahead of what the serviced parameter
        // writes to the response. mRendered then stops the body from being written.
        if (value instanceof Servlet) {
          mPageContext.getOut().flush();
          request.serviceParameter(mParam, request, request.getResponse());
          mRendered = true;
          return SKIP_BODY;
        }
      }
      ConverterInfo info = getConverterInfo();
      TagConverter cvt = (info == null) ? null : info.getConverter();
      Properties args = (info == null) ? null : info.getConverterArgs();
      String text = (cvt != null) ? cvt.convertObjectToString(request, value, args) :
        (value == null ? null : value.toString());
      // Null text comes from a null value with no converter, or from a converter that returns
      // null. It makes the container buffer the body as the default.
      if (text == null)
        return EVAL_BODY_BUFFERED;
      mPageContext.getOut().print(isValueishtml() ? text : ServletUtil.escapeHtmlString(text));
      mRendered = true;
      return SKIP_BODY;
    }
    catch (IOException e) {
      ServletUtil.handleJspTagIOException(e);
      // mRendered stays false here, but the body is skipped, so doEndTag has no body to write.
      return SKIP_BODY;
    }
    catch (ServletException e) {
      throw new ContainerJspException(e.getMessage(), e);
    }
  }

  public int doAfterBody() throws JspException {
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    try {
      // Writes the buffered body to the enclosing writer only when doStartTag printed nothing.
      if (!mRendered && mBodyContent != null)
        mBodyContent.writeOut(mBodyContent.getEnclosingWriter());
    }
    catch (IOException e) {
      ServletUtil.handleJspTagIOException(e);
    }
    finally {
      // Reset here so the next use of the handler starts clean, since release does not clear these
      // two.
      mBodyContent = null;
      mRendered = false;
    }
    return EVAL_PAGE;
  }

  public void release() {
    resetAttributes();
    mPageContext = null;
    mParent = null;
    mBean = null;
    mParam = null;
    mValue = null;
    mValueSpecified = false;
  }
}
