/*
 * Writes the value at a property path of a given bean object to the page output as text.
 * doStartTag resolves the path with DynamicBeans.getSubPropertyValue, formats the result with a
 * PropertyEditor found for its class or with ServletUtil.toString otherwise, prints it and skips
 * the body. A null result prints nothing and includes the body instead. The bean and property name
 * must be set before doStartTag; release clears them along with the parent and page context.
 */
package atg.taglib.dspjsp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Tag to get the value of a dynamic property.  The dynamic property is given as a bean and a property path
 * relative to that bean.
 *
 *
 */
public class GetDynamicPropertyTag implements javax.servlet.jsp.tagext.Tag {

  //---------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/"
    + "DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/"
    + "dspjsp/GetDynamicPropertyTag.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  Tag mParent;
  PageContext mPageContext;
  Object mDynamicBean;
  /**
   * Property path relative to mDynamicBean, passed unchanged to DynamicBeans.getSubPropertyValue.
   */
  String mPropertyName;    
    
  //-------------------------------------
  /**
   * set the bean as an object - must be set to either an EL expression or an exec in a scriptlet
   * @beanattribute
   */
  public void setDynamicBean(Object pDynamicBean) {
    mDynamicBean = pDynamicBean;
  }

  //-------------------------------------
 /**
   * get the bean object
   */
  public Object getDynamicBean() {
    return mDynamicBean;
  }
  
  //-------------------------------------
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }
  
  //-------------------------------------
  public String getPropertyName() {
    return mPropertyName;
  }
  
  //-------------------------------------
  // tag implementation methods
  //-------------------------------------
  public Tag getParent()
  {return mParent;}
  
  //-------------------------------------
  public void setParent(Tag pParent)
  {mParent = pParent;}
  
  //-------------------------------------
  public void setPageContext(PageContext pPageContext)
  {mPageContext = pPageContext;}

  //-------------------------------------
  public int doEndTag()
    throws javax.servlet.jsp.JspException
  {return EVAL_PAGE;}
  
  //-------------------------------------
  public int doStartTag()
    throws javax.servlet.jsp.JspException  
  {
    DynamoHttpServletRequest request = Utils.getDynamoRequest(mPageContext.getRequest());
    request.getResponse();
    
    Object result = null;
    try {
      // The path is resolved against the bean object itself, not looked up by name.
      result = DynamicBeans.getSubPropertyValue(getDynamicBean(), getPropertyName());
    } catch (PropertyNotFoundException exc) {
      // A missing property ends the tag with a JspException that carries only the text of the
      // original exception.
      throw new JspException(exc.toString());
    }

    // Null means there is nothing to print, so the body is included instead of output.
    if (result == null)
      return EVAL_BODY_INCLUDE;

    String resultString = null;
    // An editor found for the runtime class of the result takes precedence over
    // ServletUtil.toString.
    PropertyEditor editor = PropertyEditorManager.findEditor(result.getClass());
    if (editor == null)
      resultString = ServletUtil.toString(result);
    else {
      // getAsText renders the editor's current value, so setValue has to come first.
      editor.setValue(result);
      resultString = editor.getAsText();
    }

    try {
      mPageContext.getOut().print(resultString);
    } catch (IOException exc) {
      // A write failure goes to ServletUtil.handleJspTagIOException; unless that throws, the tag
      // still returns SKIP_BODY.
      ServletUtil.handleJspTagIOException(exc);
    }

    return Tag.SKIP_BODY;
  }  

  //-------------------------------------
  public void release() {
    // Dropping every reference lets a reused tag instance start with no stale page, bean or path.
    mPageContext = null;
    mParent = null;
    mDynamicBean = null;
    mPropertyName = null;
  }
  //-------------------------------------
} // end of class
