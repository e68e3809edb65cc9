/*
 * Collects the HTML attributes of an input element in an insertion-ordered map, with one setter
 * per attribute name, and passes them to the base class's rendering through
 * doAdditionalAttributes. Setting an attribute to null removes it. disabled, ismap and readonly
 * are stored like the rest but are withheld from the copied attributes and read through their
 * getters instead. resetAttributes empties the map along with the base class state.
 */
package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * dsp:input: a form element that edits the property named by its bean
 * attribute.  The HTML attributes it does not interpret itself are
 * rendered as given.
 */
public class InputTag extends InputTagBase
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/InputTag.java#1 $$Change: 651448 $";

  /** The HTML attributes to render, by name */
  Map<String, String> mHtmlAttributes = new LinkedHashMap<String, String>();

  /**
   * LinkedHashMap keeps first-set order, so attributes render in the order the setters ran, and
   * setting a name again replaces its value without moving it. A null value deletes the entry:
   * setTitle("a") followed by setTitle(null) renders no title.
   */
  void setHtmlAttribute(String pName, String pValue) {
    if (pValue == null) mHtmlAttributes.remove(pName);
    else mHtmlAttributes.put(pName, pValue);
  }

  /**
   * Each of these getters returns null when its attribute was never set or was cleared.
   */
  public String getDisabled() { return mHtmlAttributes.get("disabled"); }
  public String getIsmap() { return mHtmlAttributes.get("ismap"); }
  public String getReadonly() { return mHtmlAttributes.get("readonly"); }

  /**
   * Copies every entry except the three withheld names into pAttrs, replacing any value pAttrs
   * already held under the same name. The base class runs afterwards, so its own puts win on a
   * clash.
   */
  public void doAdditionalAttributes(Map pAttrs) throws IOException {
    for (Iterator<Map.Entry<String, String>> i = mHtmlAttributes.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry<String, String> e = i.next();
      String n = e.getKey();
      // The comparison is exact and case-sensitive; the setters in this class always store these
      // names in lower case.
      if (!n.equals("disabled") && !n.equals("ismap") && !n.equals("readonly"))
        pAttrs.put(n, e.getValue());
    }
    super.doAdditionalAttributes(pAttrs);
  }

  public void resetAttributes() {
    // After the base class resets, the map is emptied so a reused tag renders none of the previous
    // use's attributes.
    super.resetAttributes();
    mHtmlAttributes.clear();
  }

  /**
   * The setters below only store the value under the lower-case attribute name. None of them
   * checks or converts the value, so any string, including an empty one, is passed on as given.
   */
  public void setAccept(String p) { setHtmlAttribute("accept", p); }
  public void setAccesskey(String p) { setHtmlAttribute("accesskey", p); }
  /**
   * Stored as an attribute of this input only; it does not touch the enclosing form's action.
   */
  public void setAction(String p) { setHtmlAttribute("action", p); }
  public void setAlign(String p) { setHtmlAttribute("align", p); }
  public void setAllcaps(String p) { setHtmlAttribute("allcaps", p); }
  public void setAlt(String p) { setHtmlAttribute("alt", p); }
  public void setAtomicselection(String p) { setHtmlAttribute("atomicselection", p); }
  public void setAutoactivate(String p) { setHtmlAttribute("autoactivate", p); }
  public void setAutocaps(String p) { setHtmlAttribute("autocaps", p); }
  public void setAutocomplete(String p) { setHtmlAttribute("autocomplete", p); }
  public void setAutosubmit(String p) { setHtmlAttribute("autosubmit", p); }
  public void setBgcolor(String p) { setHtmlAttribute("bgcolor", p); }
  public void setBorder(String p) { setHtmlAttribute("border", p); }
  public void setBorderimage(String p) { setHtmlAttribute("borderimage", p); }
  public void setCursor(String p) { setHtmlAttribute("cursor", p); }
  public void setDatafld(String p) { setHtmlAttribute("datafld", p); }
  public void setDataformatas(String p) { setHtmlAttribute("dataformatas", p); }
  public void setDatasrc(String p) { setHtmlAttribute("datasrc", p); }
  public void setDir(String p) { setHtmlAttribute("dir", p); }
  /**
   * Stored like the others, but doAdditionalAttributes withholds it; getDisabled reads it back.
   */
  public void setDisabled(String p) { setHtmlAttribute("disabled", p); }
  public void setError(String p) { setHtmlAttribute("error", p); }
  /**
   * Copied into pAttrs like most names, under the key "id".
   */
  public void setId(String p) { setHtmlAttribute("id", p); }
  /**
   * Withheld from doAdditionalAttributes like disabled; getIsmap returns it.
   */
  public void setIsmap(String p) { setHtmlAttribute("ismap", p); }
  public void setIstyle(String p) { setHtmlAttribute("istyle", p); }
  public void setLang(String p) { setHtmlAttribute("lang", p); }
  public void setLanguage(String p) { setHtmlAttribute("language", p); }
  public void setMax(String p) { setHtmlAttribute("max", p); }
  /**
   * Kept as a string; no numeric check is made here.
   */
  public void setMaxlength(String p) { setHtmlAttribute("maxlength", p); }
  public void setMaxsize(String p) { setHtmlAttribute("maxsize", p); }
  public void setMd(String p) { setHtmlAttribute("md", p); }
  public void setMin(String p) { setHtmlAttribute("min", p); }
  public void setNoargs(String p) { setHtmlAttribute("noargs", p); }
  public void setNocursor(String p) { setHtmlAttribute("nocursor", p); }
  public void setNohighlight(String p) { setHtmlAttribute("nohighlight", p); }
  public void setNosubmit(String p) { setHtmlAttribute("nosubmit", p); }
  public void setNotab(String p) { setHtmlAttribute("notab", p); }
  public void setNumbers(String p) { setHtmlAttribute("numbers", p); }
  /**
   * The handler text is stored exactly as given; this class does not escape it.
   */
  public void setOnactivate(String p) { setHtmlAttribute("onactivate", p); }
  public void setOnafterupdate(String p) { setHtmlAttribute("onafterupdate", p); }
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
  public void setOnpaste(String p) { setHtmlAttribute("onpaste", p); }
  public void setOnpropertychange(String p) { setHtmlAttribute("onpropertychange", p); }
  public void setOnreadystatechange(String p) { setHtmlAttribute("onreadystatechange", p); }
  public void setOnresize(String p) { setHtmlAttribute("onresize", p); }
  public void setOnresizeend(String p) { setHtmlAttribute("onresizeend", p); }
  public void setOnresizestart(String p) { setHtmlAttribute("onresizestart", p); }
  public void setOnselect(String p) { setHtmlAttribute("onselect", p); }
  public void setOnselectstart(String p) { setHtmlAttribute("onselectstart", p); }
  /**
   * The third withheld name, read back through getReadonly.
   */
  public void setReadonly(String p) { setHtmlAttribute("readonly", p); }
  public void setSize(String p) { setHtmlAttribute("size", p); }
  /**
   * Stored in this input's own map; DSPFormTag keeps its style in a separate map of its own.
   */
  public void setStyle(String p) { setHtmlAttribute("style", p); }
  public void setSubmitform(String p) { setHtmlAttribute("submitform", p); }
  public void setTabindex(String p) { setHtmlAttribute("tabindex", p); }
  public void setTitle(String p) { setHtmlAttribute("title", p); }
  public void setUnselectable(String p) { setHtmlAttribute("unselectable", p); }
  public void setUseform(String p) { setHtmlAttribute("useform", p); }
  public void setUsemap(String p) { setHtmlAttribute("usemap", p); }
  public void setUsestyle(String p) { setHtmlAttribute("usestyle", p); }
  /**
   * A new attribute needs one more setter like these, and an entry in the check in
   * doAdditionalAttributes only if it must be withheld.
   */
  public void setWidth(String p) { setHtmlAttribute("width", p); }}
