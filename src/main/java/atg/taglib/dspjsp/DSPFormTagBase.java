package atg.taglib.dspjsp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import atg.droplet.FormEventReceiver;
import atg.droplet.TagConverter;
import atg.nucleus.Nucleus;
import atg.servlet.pagecompile.taglib.TagNameEncoderService;

/**
 * The form part of dsp:form (and of dsp:a anchors with nested form
 * elements): names the form, collects the form elements its inputs
 * register and hands them to the DropletEventServlet, which sets the
 * properties when the form is submitted.
 */
public class DSPFormTagBase
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/DSPFormTagBase.java#1 $$Change: 651448 $";

  /** The Nucleus path of the optional TagNameEncoderService */
  public static final String TAG_NAME_ENCODER_SERVICE_NAME =
    "/atg/dynamo/servlet/pagecompile/TagNameEncoderService";
  /** The request attribute that holds the form tag while its body renders */
  public static final String ENCLOSING_FORM_ATTRIBUTE = "atg.formtag.enclosedParam";

  PageContext mPageContext;
  Tag mParent;
  String mMethod = "post";
  String mFormid;
  String mAction;
  String mFormName;
  boolean mRequiresSessionConfirmation = true;
  List<FormEventReceiver> mReceivers;

  public void setPageContext(PageContext pPageContext) { mPageContext = pPageContext; }
  public PageContext getPageContext() { return mPageContext; }
  public void setParent(Tag pParent) { mParent = pParent; }
  public Tag getParent() { return mParent; }

  public void setMethod(String pMethod) { mMethod = pMethod; }
  public String getMethod() { return mMethod; }

  /** Names the form within the page */
  public void setFormid(String pFormid) { mFormid = pFormid; }
  public String getFormid() { return mFormid; }

  public void setAction(String pAction) { mAction = pAction; }
  public String getAction() { return mAction; }

  public void setRequiresSessionConfirmation(boolean p) { mRequiresSessionConfirmation = p; }
  public boolean isRequiresSessionConfirmation() { return mRequiresSessionConfirmation; }

  /** The name the form is registered under (sent as _DARGS) */
  public String getFormName() { return mFormName; }

  TagNameEncoderService getTagNameEncoderService() {
    Nucleus n = Nucleus.getGlobalNucleus();
    Object o = (n == null) ? null : n.resolveName(TAG_NAME_ENCODER_SERVICE_NAME);
    return (o instanceof TagNameEncoderService) ? (TagNameEncoderService) o : null;
  }

  /**
   * Names the form (the page's URI with the form id, or a number within
   * the page, followed by pSuffix) and registers it, empty, with the
   * DropletEventServlet.
   */
  public void setupFormTag(String pSuffix) {
    TagNameEncoderService tnes = getTagNameEncoderService();
    String name = (tnes == null) ? null : tnes.generateFormName(mPageContext, mFormid);
    if (name == null)
      name = FormNameGenerator.generateFormName(mPageContext, mFormid);
    mFormName = (pSuffix == null) ? name : name + pSuffix;
    mReceivers = Collections.synchronizedList(new ArrayList<FormEventReceiver>());
    Utils.getDropletEventServlet().registerForm(mFormName, mReceivers);
  }

  /** The name a form element is rendered with */
  public String encodeName(String pName) throws JspException {
    TagNameEncoderService tnes = getTagNameEncoderService();
    return (tnes == null) ? pName : tnes.encodeName(mPageContext, pName);
  }

  /**
   * Registers a form element: pPropertyPath is set from the submitted
   * value of the element named pName (or pPropertyPath when unnamed).
   */
  public FormEventReceiver doAddTag(TagRender pTagRender, String pName, String pPropertyPath,
                                    String pType, String pDefault, int pPriority,
                                    String pSubmitValue, TagConverter pConverter,
                                    Properties pConverterArgs)
    throws JspException
  {
    if (mReceivers == null)
      setupFormTag(null);
    FormEventReceiver r = new FormEventReceiver(pName, pPropertyPath, pType, pDefault, pPriority,
                                                pSubmitValue, pConverter, pConverterArgs);
    r.setRequiresSessionConfirmation(mRequiresSessionConfirmation);
    mReceivers.add(r);
    return r;
  }

  /** The elements registered so far */
  public List<FormEventReceiver> getReceivers() {
    return mReceivers;
  }

  public void release() {
    mPageContext = null;
    mParent = null;
    mMethod = "post";
    mFormid = null;
    mAction = null;
    mFormName = null;
    mRequiresSessionConfirmation = true;
    mReceivers = null;
  }
}
