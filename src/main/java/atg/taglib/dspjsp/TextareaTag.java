/*
 * Renders a textarea bound to a form property. The body is buffered, and doEndTag does the work:
 * it finds the enclosing form in a request attribute and resolves the bean name. It takes the
 * value string, or else the body text, and prints the element with its attributes and text.
 * Finally it hands the field to the form's doAddTag with the default, priority and converter.
 * Attributes come from two insertion-ordered maps, one filled by the HTML attribute setters and
 * one by addTagAttribute, and are rendered after name and class. performPerTagCleanup drops only
 * the body; resetAttributes clears the attributes and names.
 */
package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import atg.droplet.PropertyName;
import atg.droplet.TagConverter;
import atg.servlet.ServletUtil;
import atg.servlet.jsp.ContainerJspException;

/**
 * dsp:textarea: a text area that edits the property named by its bean
 * attribute.  Its text is the value (value, beanvalue, paramvalue or the
 * property's current value), or the tag's body when there is none.
 */
public class TextareaTag extends ValueStringTag implements BodyTag, TagRender, TagAttributable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TextareaTag.java#1 $$Change: 651448 $";

  /**
   * Filled by the setters at the end of the class. Keys are the lowercase HTML attribute names,
   * kept in the order first set.
   */
  Map<String, String> mHtmlAttributes = new LinkedHashMap<String, String>();
  /**
   * Filled by addTagAttribute. It is merged after mHtmlAttributes, so a key present in both
   * renders with this map's value.
   */
  Map<String, Object> mTagAttributes = new LinkedHashMap<String, Object>();
  BodyContent mBodyContent;
  /**
   * The field name given to the form. When null, doEndTag encodes the resolved bean name instead.
   */
  String mName;
  String mDefault;
  String mIclass;

  /**
   * A null value removes the attribute, so passing null undoes an earlier setter call instead of
   * rendering "null". Setting a key again replaces the value but keeps its first position.
   */
  void setHtmlAttribute(String pName, String pValue) {
    if (pValue == null) mHtmlAttributes.remove(pName);
    else mHtmlAttributes.put(pName, pValue);
  }

  public void setName(String p) { mName = p; }
  public String getName() { return mName; }
  public void setDefault(String p) { mDefault = p; }
  public void setIclass(String p) { mIclass = p; }

  public void setBodyContent(BodyContent pBodyContent) { mBodyContent = pBodyContent; }
  public void doInitBody() throws JspException { }
  /**
   * EVAL_BODY_BUFFERED makes the container capture the body in mBodyContent rather than print it.
   * The body is only used when there is no value string.
   */
  public int doStartTag() throws JspException { return EVAL_BODY_BUFFERED; }
  /**
   * SKIP_BODY here means the body is evaluated exactly once.
   */
  public int doAfterBody() throws JspException { return SKIP_BODY; }

  /**
   * Can override any attribute, including the encoded name or class, because these entries are put
   * into the render map last.
   */
  public void addTagAttribute(String pName, Object pValue) { mTagAttributes.put(pName, pValue); }

  public int doEndTag() throws JspException {
    try {
      // The form is found through a request attribute rather than the parent tag chain. The form
      // must therefore have stored itself there before this tag ends.
      DSPFormTagBase form = (DSPFormTagBase)
        mPageContext.getRequest().getAttribute(DSPFormTagBase.ENCLOSING_FORM_ATTRIBUTE);
      if (form == null)
        throw new JspException("dsp:textarea must be enclosed in a dsp:form");
      if (mBean == null)
        throw new JspException("Must provide value for 'bean' attribute.");
      // Resolution happens before the value lookup, so both the value and the default field name
      // use the resolved name.
      String bean = ImportedBeans.resolveName(mBean, mPageContext);
      String text = calculateValueString(PropertyName.createPropertyName(bean));
      // The body is a fallback only. A value string, even an empty one, wins over the body. If
      // both are missing, the element is printed with no text.
      if (text == null && mBodyContent != null)
        text = mBodyContent.getString();
      String name = (mName != null) ? mName : bean;
      Map attrs = new LinkedHashMap();
      // Render order is name, class, HTML attributes, then tag attributes. For example, with
      // iclass "wide" and a tag attribute class "x", the output is class="x", still in second
      // place, because a LinkedHashMap keeps a key's first position on replacement.
      attrs.put("name", form.encodeName(name));
      if (mIclass != null) attrs.put("class", mIclass);
      attrs.putAll(mHtmlAttributes);
      attrs.putAll(mTagAttributes);
      renderTagStart("textarea", attrs);
      // The text is HTML-escaped unless valueishtml is set. The text sits between the start and
      // end tags, so escaping keeps it from closing the textarea early.
      mPageContext.getOut().print(text == null ? "" :
                                  (isValueishtml() ? text : ServletUtil.escapeHtmlString(text)));
      renderTagEnd("textarea");
      ConverterInfo info = getConverterInfo();
      TagConverter cvt = (info == null) ? null : info.getConverter();
      Properties args = (info == null) ? null : info.getConverterArgs();
      // The form gets mName as given, which may be null, not the name that was rendered. The
      // priority falls back to 0 when none was specified. A missing converter info passes null for
      // both the converter and its arguments.
      form.doAddTag(this, mName, bean, "textarea", mDefault,
                    mPrioritySpecified ? mPriority : 0, null, cvt, args);
    }
    catch (IOException e) {
      ServletUtil.handleJspTagIOException(e);
    }
    catch (ServletException e) {
      // Keeps the servlet exception's message and cause in the JspException subtype that is
      // thrown.
      throw new ContainerJspException(e.getMessage(), e);
    }
    finally {
      // Drops the buffered body even when the form or bean check throws.
      performPerTagCleanup();
    }
    return EVAL_PAGE;
  }

  /**
   * Unlike doEndTag, this does not require a form: with no enclosing form, the name is returned
   * unencoded.
   */
  public String encodeName(String pName) throws JspException {
    DSPFormTagBase form = (DSPFormTagBase)
      mPageContext.getRequest().getAttribute(DSPFormTagBase.ENCLOSING_FORM_ATTRIBUTE);
    return form == null ? pName : form.encodeName(pName);
  }

  public void renderTag(String pTagName, Map pAttributes) throws IOException {
    renderTagStart(pTagName, pAttributes);
    renderTagEnd(pTagName);
  }

  public int renderTagStart(String pTagName, Map pAttributes) throws IOException {
    JspWriter out = mPageContext.getOut();
    out.print("<" + pTagName);
    // The separating space is printed only when there are attributes, so an empty map gives
    // "<textarea>".
    if (!pAttributes.isEmpty()) out.print(" ");
    renderTagAttributes(pAttributes);
    // Closed with ">" rather than "/>" because the text and a separate end tag follow.
    out.print(">");
    return EVAL_BODY_INCLUDE;
  }

  public void renderTagAttributes(Map pAttributes) throws IOException {
    JspWriter out = mPageContext.getOut();
    for (Iterator i = pAttributes.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry) i.next();
      out.print(e.getKey() + "=\"" + ServletUtil.escapeHtmlString(String.valueOf(e.getValue())) + "\"");
      if (i.hasNext()) out.print(" ");
    }
  }

  public int renderTagEnd(String pTagName) throws IOException {
    // Pairs with renderTagStart; renderTag calls the two back to back with no text in between.
    mPageContext.getOut().print("</" + pTagName + ">");
    return EVAL_PAGE;
  }

  /**
   * The base class resets first, then this class's own state. The body is not touched here,
   * because performPerTagCleanup clears it.
   */
  public void resetAttributes() {
    super.resetAttributes();
    mHtmlAttributes.clear();
    mTagAttributes.clear();
    mName = null;
    mDefault = null;
    mIclass = null;
  }

  /**
   * Only the body is per-use state. Attributes set through setters persist until resetAttributes
   * runs.
   */
  public void performPerTagCleanup() {
    mBodyContent = null;
  }

  /**
   * Each setter from here on stores its value under the attribute name spelled the same in
   * lowercase, through setHtmlAttribute, so null removes it.
   */
  public void setAccesskey(String p) { setHtmlAttribute("accesskey", p); }
  public void setAlign(String p) { setHtmlAttribute("align", p); }
  public void setAllcaps(String p) { setHtmlAttribute("allcaps", p); }
  public void setAtomicselection(String p) { setHtmlAttribute("atomicselection", p); }
  public void setAutoactivate(String p) { setHtmlAttribute("autoactivate", p); }
  public void setAutocaps(String p) { setHtmlAttribute("autocaps", p); }
  public void setBgcolor(String p) { setHtmlAttribute("bgcolor", p); }
  public void setCols(String p) { setHtmlAttribute("cols", p); }
  public void setContenteditable(String p) { setHtmlAttribute("contenteditable", p); }
  public void setCursor(String p) { setHtmlAttribute("cursor", p); }
  public void setDatafld(String p) { setHtmlAttribute("datafld", p); }
  public void setDatasrc(String p) { setHtmlAttribute("datasrc", p); }
  public void setDir(String p) { setHtmlAttribute("dir", p); }
  /**
   * The value is rendered exactly as given, for example disabled="disabled". Any non-null string,
   * even "false", still renders the attribute.
   */
  public void setDisabled(String p) { setHtmlAttribute("disabled", p); }
  public void setError(String p) { setHtmlAttribute("error", p); }
  public void setGrowable(String p) { setHtmlAttribute("growable", p); }
  public void setId(String p) { setHtmlAttribute("id", p); }
  public void setLang(String p) { setHtmlAttribute("lang", p); }
  public void setLanguage(String p) { setHtmlAttribute("language", p); }
  public void setMaxlength(String p) { setHtmlAttribute("maxlength", p); }
  public void setNohardbreaks(String p) { setHtmlAttribute("nohardbreaks", p); }
  public void setNosoftbreaks(String p) { setHtmlAttribute("nosoftbreaks", p); }
  public void setNumbers(String p) { setHtmlAttribute("numbers", p); }
  public void setOnactivate(String p) { setHtmlAttribute("onactivate", p); }
  public void setOnafterupdate(String p) { setHtmlAttribute("onafterupdate", p); }
  public void setOnbeforecopy(String p) { setHtmlAttribute("onbeforecopy", p); }
  public void setOnbeforecut(String p) { setHtmlAttribute("onbeforecut", p); }
  public void setOnbeforedeactivate(String p) { setHtmlAttribute("onbeforedeactivate", p); }
  public void setOnbeforeeditfocus(String p) { setHtmlAttribute("onbeforeeditfocus", p); }
  public void setOnbeforepaste(String p) { setHtmlAttribute("onbeforepaste", p); }
  public void setOnbeforeupdate(String p) { setHtmlAttribute("onbeforeupdate", p); }
  public void setOnblur(String p) { setHtmlAttribute("onblur", p); }
  public void setOnchange(String p) { setHtmlAttribute("onchange", p); }
  public void setOnclick(String p) { setHtmlAttribute("onclick", p); }
  public void setOncontextmenu(String p) { setHtmlAttribute("oncontextmenu", p); }
  public void setOncontrolselect(String p) { setHtmlAttribute("oncontrolselect", p); }
  public void setOncut(String p) { setHtmlAttribute("oncut", p); }
  public void setOndblclick(String p) { setHtmlAttribute("ondblclick", p); }
  public void setOndeactivate(String p) { setHtmlAttribute("ondeactivate", p); }
  public void setOndrag(String p) { setHtmlAttribute("ondrag", p); }
  public void setOndragend(String p) { setHtmlAttribute("ondragend", p); }
  public void setOndragenter(String p) { setHtmlAttribute("ondragenter", p); }
  public void setOndragleave(String p) { setHtmlAttribute("ondragleave", p); }
  public void setOndragover(String p) { setHtmlAttribute("ondragover", p); }
  public void setOndragstart(String p) { setHtmlAttribute("ondragstart", p); }
  public void setOndrop(String p) { setHtmlAttribute("ondrop", p); }
  public void setOnerrorupdate(String p) { setHtmlAttribute("onerrorupdate", p); }
  public void setOnfilterchange(String p) { setHtmlAttribute("onfilterchange", p); }
  public void setOnfocus(String p) { setHtmlAttribute("onfocus", p); }
  public void setOnhelp(String p) { setHtmlAttribute("onhelp", p); }
  public void setOninput(String p) { setHtmlAttribute("oninput", p); }
  public void setOnkeydown(String p) { setHtmlAttribute("onkeydown", p); }
  public void setOnkeypress(String p) { setHtmlAttribute("onkeypress", p); }
  public void setOnkeyup(String p) { setHtmlAttribute("onkeyup", p); }
  public void setOnlosecapture(String p) { setHtmlAttribute("onlosecapture", p); }
  public void setOnmousedown(String p) { setHtmlAttribute("onmousedown", p); }
  public void setOnmouseenter(String p) { setHtmlAttribute("onmouseenter", p); }
  public void setOnmouseleave(String p) { setHtmlAttribute("onmouseleave", p); }
  public void setOnmousemove(String p) { setHtmlAttribute("onmousemove", p); }
  public void setOnmouseout(String p) { setHtmlAttribute("onmouseout", p); }
  public void setOnmouseover(String p) { setHtmlAttribute("onmouseover", p); }
  public void setOnmouseup(String p) { setHtmlAttribute("onmouseup", p); }
  public void setOnpropertychange(String p) { setHtmlAttribute("onpropertychange", p); }
  public void setOnreadystatechange(String p) { setHtmlAttribute("onreadystatechange", p); }
  public void setOnresize(String p) { setHtmlAttribute("onresize", p); }
  public void setOnresizeend(String p) { setHtmlAttribute("onresizeend", p); }
  public void setOnresizestart(String p) { setHtmlAttribute("onresizestart", p); }
  public void setOnrowenter(String p) { setHtmlAttribute("onrowenter", p); }
  public void setOnrowexit(String p) { setHtmlAttribute("onrowexit", p); }
  public void setOnscroll(String p) { setHtmlAttribute("onscroll", p); }
  public void setOnselect(String p) { setHtmlAttribute("onselect", p); }
  public void setOnselectstart(String p) { setHtmlAttribute("onselectstart", p); }
  public void setOnstart(String p) { setHtmlAttribute("onstart", p); }
  public void setReadonly(String p) { setHtmlAttribute("readonly", p); }
  public void setRows(String p) { setHtmlAttribute("rows", p); }
  public void setShowkeyboard(String p) { setHtmlAttribute("showkeyboard", p); }
  public void setStyle(String p) { setHtmlAttribute("style", p); }
  public void setTabindex(String p) { setHtmlAttribute("tabindex", p); }
  public void setTitle(String p) { setHtmlAttribute("title", p); }
  /**
   * Rendered as an attribute of the textarea like the others; nothing in this class reads it.
   */
  public void setType(String p) { setHtmlAttribute("type", p); }
  public void setUnselectable(String p) { setHtmlAttribute("unselectable", p); }
  public void setUsestyle(String p) { setHtmlAttribute("usestyle", p); }
  public void setWrap(String p) { setHtmlAttribute("wrap", p); }}
