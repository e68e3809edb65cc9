/*
 * Buffers its body but never writes it, then on the end tag prints a fixed marker a thousand
 * times, flushing and sleeping after each. The parent and page context kept by the setters are
 * dropped by release.
 */
package atg.taglib.dspjsp;

import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * A simple test BodyTag. Just prints messages and fills in
 * time when ending the tag
 **/
public class TestTag implements BodyTag 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjsp/TestTag.java#2 $$Change: 651448 $".replace("dspjsp/TestTag", "dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TestTag");

  Tag mParent;
  PageContext mContext;

  public TestTag ()
  {
  }

  //-------------------------------------
  // Tag implementation methods.
  //-------------------------------------

  public Tag getParent() 
  {
    return mParent;
  }

  public void setParent(Tag pParent) 
  {
    mParent = pParent;
  }

  public void setPageContext(PageContext pContext) 
  {
    mContext = pContext;
  }

  public int doStartTag ()
    throws JspException
  {
    // Buffered evaluation makes the container hand over body content, which setBodyContent
    // ignores, so the body never reaches the page.
    return EVAL_BODY_BUFFERED;
  }

  public void release()
  {
    mParent = null;
    mContext = null;
  }

  public void setBodyContent(BodyContent pBodyContent) 
  {
  }

  public void doInitBody() 
  {
  }

  public int doAfterBody()
  {
    // Evaluates the body only once.
    return SKIP_BODY;
  }


  public int doEndTag ()
    throws JspException
  {
    try {
      // Needs setPageContext to have been called first.
      JspWriter out = mContext.getOut();

      // Now we'll just write a lot of stuff for a bit
      for (int i=0;i<1000;i++) {
        out.print("EndTag <P>");
        out.flush();
        // Each pass pauses 10 ms, so the loop holds the request at least 1000 × 10 ms = 10
        // seconds, flushing output as it goes.
        Thread.sleep(10);
      }
      return EVAL_PAGE;
    } catch (InterruptedException e) {
      // An interrupt ends the output early but still lets the page continue.
      return EVAL_PAGE;
    } catch (IOException exc) {
      ServletUtil.handleJspTagIOException (exc);
      return EVAL_PAGE;
    }
  }


}
