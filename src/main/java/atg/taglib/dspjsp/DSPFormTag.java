/*
 * Renders a form in two halves. doStartTag names and registers the form through setupFormTag,
 * prints the opening element with an encoded action, and publishes itself under
 * ENCLOSING_FORM_ATTRIBUTE so the inputs in its body can register with it. doEndTag puts back
 * whatever form was published before, then prints the hidden fields and the closing element. The
 * receivers list that fills up in between is the one registered with the DropletEventServlet.
 * Extra HTML attributes collect in mAttributes until release.
 */
package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import atg.droplet.DropletEventServlet;
import atg.droplet.FormEventReceiver;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * dsp:form: renders the form element, makes itself the enclosing form of
 * the dsp:input tags in its body, and at its end renders the hidden fields
 * that let the DropletEventServlet find the form (_DARGS), check the
 * session (_dynSessConf) and see which elements were on the form (_D:name).
 */
public class DSPFormTag extends DSPFormTagBase implements Tag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/DSPFormTag.java#1 $$Change: 651448 $";

  Map<String, String> mAttributes = new HashMap<String, String>();
  Object mEnclosingRestore;

  public void setId(String p) { mAttributes.put("id", p); }
  public void setName(String p) { mAttributes.put("name", p); }
  public void setTarget(String p) { mAttributes.put("target", p); }
  public void setEnctype(String p) { mAttributes.put("enctype", p); }
  public void setOnsubmit(String p) { mAttributes.put("onsubmit", p); }
  public void setIclass(String p) { mAttributes.put("class", p); }
  public void setStyle(String p) { mAttributes.put("style", p); }

  /**
   * Null becomes an empty string, so an unset value renders as value="" instead of failing.
   */
  static String escape(String pValue) {
    return ServletUtil.escapeHtmlString(pValue == null ? "" : pValue);
  }

  public int doStartTag() throws JspException {
    setupFormTag(null);
    HttpServletRequest req = (HttpServletRequest) mPageContext.getRequest();
    DynamoHttpServletRequest dreq = Utils.getDynamoRequest(req);
    String action = getAction();
    // With no action attribute, the form posts back to the current request URI.
    if (action == null)
      action = ServletUtil.getCurrentRequestURI(req);
    // The URL is encoded only when the request resolves to a Dynamo request; otherwise the raw
    // action is printed.
    if (dreq != null)
      action = dreq.encodeURL(action, true, true, false, true);
    try {
      JspWriter out = mPageContext.getOut();
      out.print("<form action=\"" + escape(action) + "\" method=\"" + escape(getMethod()) + "\"");
      // HashMap order applies, so the extra attributes come out in no fixed order; entries whose
      // setter received null are skipped.
      for (Iterator<Map.Entry<String, String>> i = mAttributes.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry<String, String> e = i.next();
        if (e.getValue() != null)
          out.print(" " + e.getKey() + "=\"" + escape(e.getValue()) + "\"");
      }
      out.print(">");
    }
    catch (IOException e) {
      throw new JspException(e.getMessage(), e);
    }
    // Saving the previous holder lets a form inside another form's body restore that holder at
    // doEndTag instead of clearing it.
    mEnclosingRestore = req.getAttribute(ENCLOSING_FORM_ATTRIBUTE);
    req.setAttribute(ENCLOSING_FORM_ATTRIBUTE, this);
    return EVAL_BODY_INCLUDE;
  }

  void hidden(JspWriter pOut, String pName, String pValue) throws IOException {
    pOut.print("<input type=\"hidden\" name=\"" + escape(pName) + "\" value=\"" + escape(pValue) + "\"/>");
  }

  public int doEndTag() throws JspException {
    HttpServletRequest req = (HttpServletRequest) mPageContext.getRequest();
    // The holder is restored before the hidden fields render, so tags after this form again see
    // the outer form, or none.
    if (mEnclosingRestore == null) req.removeAttribute(ENCLOSING_FORM_ATTRIBUTE);
    else req.setAttribute(ENCLOSING_FORM_ATTRIBUTE, mEnclosingRestore);
    mEnclosingRestore = null;
    DynamoHttpServletRequest dreq = Utils.getDynamoRequest(req);
    try {
      JspWriter out = mPageContext.getOut();
      String enc = mPageContext.getResponse().getCharacterEncoding();
      if (enc != null) hidden(out, "_dyncharset", enc);
      if (isRequiresSessionConfirmation() && dreq != null)
        hidden(out, DropletEventServlet.SESSION_CONFIRMATION_PARAM,
               Long.toString(dreq.getSessionConfirmationNumber()));
      hidden(out, DropletEventServlet.FORM_NAME_PARAM, getFormName());
      // Copying goes through the synchronized list's own lock and yields a snapshot to iterate,
      // since the list is shared with the DropletEventServlet.
      List<FormEventReceiver> receivers = new ArrayList<FormEventReceiver>(getReceivers());
      // Each non-submit element gets a hidden field whose value is one space; an element named qty
      // gives a field named PRESENT_PREFIX + "qty".
      for (FormEventReceiver r : receivers)
        if (!r.isSubmit())
          hidden(out, DropletEventServlet.PRESENT_PREFIX + r.getName(), " ");
      out.print("</form>");
    }
    catch (IOException e) {
      throw new JspException(e.getMessage(), e);
    }
    return EVAL_PAGE;
  }

  /**
   * Clears the extra attributes too, so a reused tag instance renders none of the previous form's
   * attributes.
   */
  public void release() {
    super.release();
    mAttributes.clear();
    mEnclosingRestore = null;
  }
}
