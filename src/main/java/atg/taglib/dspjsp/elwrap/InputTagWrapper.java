/*
 * Lets the tag library's input tag take JSP expressions in its attributes. The container passes
 * attribute text to this handler's setters. Most setters park the raw text in a map under a fixed
 * integer id. At doStartTag, each parked text is resolved through the JSTL expression evaluator,
 * and the typed result is pushed into the wrapped InputTag through the matching setter. The other
 * Tag, TagRender and TagAttributable calls go straight to that delegate. The page context and the
 * parked map are shared between setPageContext, the setters and doStartTag, so setPageContext must
 * run before doStartTag. release empties both so a reused instance starts clean.
 */
package atg.taglib.dspjsp.elwrap;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;
import atg.core.util.NumberTable;
import atg.taglib.dspjsp.ConverterProperties;
import atg.taglib.dspjsp.InputTag;
import atg.taglib.dspjsp.TagAttributable;
import atg.taglib.dspjsp.TagRender;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * A wrapper for the atg.taglib.dspjsp.InputTag to provide for 
 * JSP 2.0 EL attributes.  String attribute values are stored in this
 * component keyed by an attribute id and evaluated as expressions in
 * doStartTag before being passed to the wrapped tag.  Attributes declared
 * as Object type that are not delivered as a String are coerced and passed
 * to the wrapped tag directly.
 */
public class InputTagWrapper implements Tag, TagRender, TagAttributable {
  // The delegate
  protected InputTag mWrapped = _createWrapped();
  /**
   * Kept only so evaluateExpressions can hand it to the evaluator. setPageContext sets it and
   * initWrapper nulls it. Being transient, it is left out if the object is ever serialized.
   */
  transient PageContext mPageContext;
  /**
   * Holds pending attribute expressions: the key is an Integer id from NumberTable.getInteger and
   * the value is the attribute text as received. It stays null until the first deferring setter
   * runs, and null tells evaluateExpressions there is nothing to do. Calling the same setter twice
   * replaces the earlier text, so the last value wins. Being a HashMap, it fixes no order in which
   * different attributes are evaluated.
   */
  HashMap mIdToValue;

  /**
   * Matters only if an instance is serialized, and then mPageContext is not written.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The mWrapped field initializer calls this, so it runs during construction before any subclass
   * constructor body. An override that returns a different InputTag therefore cannot rely on
   * subclass fields, which are not yet assigned at that point.
   */
  protected InputTag _createWrapped() {
    return (new InputTag());
  }

  /**
   * Dynamic attributes bypass mIdToValue and go straight to the delegate, so they are never
   * treated as expressions by this class.
   */
  public void addTagAttribute(String pName, Object pValue) {
    mWrapped.addTagAttribute(
    pName,
    pValue);
  }

  /**
   * Nothing is deferred for the end phase, so the delegate's result is returned unchanged.
   */
  public int doEndTag() throws JspException {
    return mWrapped.doEndTag();
  }

  /**
   * Deferred values must be resolved and set on the delegate before its own doStartTag reads them.
   * If any evaluation throws JspException, the delegate's doStartTag is never reached and the
   * exception propagates to the container.
   */
  public int doStartTag() throws JspException {
    // Relies on the page context stored by setPageContext, so that call has to come first in the
    // tag's life cycle.
    evaluateExpressions();
    return mWrapped.doStartTag();
  }

  /**
   * The wrapper stores no parent of its own; setParent and getParent both use the delegate, so the
   * two always agree.
   */
  public Tag getParent() {
    return mWrapped.getParent();
  }

  /**
   * Clears the wrapper's own state first, then lets the delegate reset itself.
   */
  public void release() {
    // Drops the page context and every pending expression, so a handler reused for another tag
    // cannot re-evaluate attribute text left over from its previous use.
    initWrapper();
    mWrapped.release();
  }

  /**
   * All output is produced by the delegate, using the values that evaluateExpressions or the
   * immediate setter paths already pushed into it.
   */
  public void renderTag (String pTagName, Map pParams) throws IOException {
    mWrapped.renderTag(pTagName,
    pParams);
  }

  public void renderTagAttributes (Map pParams) throws IOException {
    mWrapped.renderTagAttributes(pParams);
  }

  public int renderTagEnd (String pTagName) throws IOException {
    return mWrapped.renderTagEnd(pTagName);
  }

  /**
   * Returns the delegate's int result as is, so the caller sees exactly what the delegate decided.
   */
  public int renderTagStart (String pTagName, Map pParams) throws IOException {
    return mWrapped.renderTagStart(pTagName,
    pParams);
  }

  /**
   * The context is needed twice: the wrapper keeps it for expression evaluation, and the delegate
   * receives it for its own work.
   */
  public void setPageContext(PageContext pc) 
  { 
    mPageContext = pc;
    mWrapped.setPageContext(pc);
  }

  /**
   * Only the delegate records the parent.
   */
  public void setParent(Tag t) {
    mWrapped.setParent(t);
  }

  
  // **********************************************************
  // Setters
  // **********************************************************
  
  public void setIstyle(String pIstyle) {
    // Shows the pattern shared by every String-only setter below. The map is created on first use,
    // then the text is stored under this attribute's id, here 0. Case 0 in evaluateExpressions
    // reads it back and calls mWrapped.setIstyle, so the delegate is not touched until doStartTag.
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    // The id is the only link to the switch in evaluateExpressions. Changing it here without
    // changing the matching case sends the text to another delegate setter, or to the default
    // branch where it is ignored.
    mIdToValue.put(NumberTable.getInteger(0),pIstyle);
  }

  /**
   * Object-typed attribute with two paths. A value that is not a String, such as an object already
   * computed by the container, is converted at once with ExpressionEvaluatorManager.coerce and set
   * on the delegate. String text is deferred under id 1 and later evaluated with
   * ConverterProperties as the target. A null argument fails the instanceof test and so takes the
   * immediate path.
   */
  public void setConverterProps(Object pConverterProps) throws JspException {
    if(!(pConverterProps instanceof String)) {
      // The cast matches the target class given to coerce, so a conversion failure surfaces from
      // coerce rather than as a ClassCastException here.
      mWrapped.setConverterProps((ConverterProperties)ExpressionEvaluatorManager.coerce(pConverterProps, ConverterProperties.class));
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(1),pConverterProps);
    }
  }

  /**
   * Deferred under id 2 and resolved by case 2 into a String for mWrapped.setType. For example,
   * setType("${t}") stores "${t}" under 2, and at doStartTag the evaluator substitutes the value
   * of t found through the page context.
   */
  public void setType(String pType) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(2),pType);
  }

  /**
   * Id 3 pairs with case 3, which calls mWrapped.setName.
   */
  public void setName(String pName) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(3),pName);
  }

  /**
   * Unlike the Boolean and Integer attributes, a non-String value reaches the delegate with no
   * coerce call, because the delegate's setValue takes any Object. String text is deferred under
   * id 4 and evaluated with Object.class, so an expression may yield any object, while text with
   * no expression in it reaches the delegate as text.
   */
  public void setValue(Object pValue) {
    if(!(pValue instanceof String)) {
      mWrapped.setValue(pValue);
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(4),pValue);
    }
  }

  /**
   * Ids 5 and 6 (beanvalue, paramvalue) are plain Strings. setEscapeparamvalue, further down, is a
   * separate boolean setter that is never deferred.
   */
  public void setBeanvalue(String pBeanvalue) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(5),pBeanvalue);
  }

  public void setParamvalue(String pParamvalue) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(6),pParamvalue);
  }

  /**
   * A non-String input is coerced to Boolean immediately. String text is held under id 7 and
   * evaluated with Boolean.class. So setChecked("true") stores "true", and at doStartTag the
   * delegate receives Boolean.TRUE; either path gives the delegate a Boolean.
   */
  public void setChecked(Object pChecked) throws JspException {
    if(!(pChecked instanceof String)) {
      mWrapped.setChecked((Boolean)ExpressionEvaluatorManager.coerce(pChecked, Boolean.class));
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(7),pChecked);
    }
  }

  /**
   * Ids 8 to 10 (src, page, bean) follow the plain String pattern and are resolved by cases 8 to
   * 10.
   */
  public void setSrc(String pSrc) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(8),pSrc);
  }

  public void setPage(String pPage) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(9),pPage);
  }

  public void setBean(String pBean) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(10),pBean);
  }

  /**
   * Integer counterpart of the Boolean setters. A non-String input is coerced to Integer now.
   * String input is deferred under id 11, and case 11 evaluates it with Integer.class, so the text
   * "5" reaches mWrapped.setPriority as the Integer 5.
   */
  public void setPriority(Object pPriority) throws JspException {
    if(!(pPriority instanceof String)) {
      mWrapped.setPriority((Integer)ExpressionEvaluatorManager.coerce(pPriority, Integer.class));
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(11),pPriority);
    }
  }

  /**
   * Ids 12 to 18 cover the converter and formatting attributes. All are plain Strings here, and
   * the wrapper hands them over as text without interpreting them.
   */
  public void setSubmitvalue(String pSubmitvalue) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(12),pSubmitvalue);
  }

  public void setConverter(String pConverter) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(13),pConverter);
  }

  public void setGroupingsize(String pGroupingsize) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(14),pGroupingsize);
  }

  public void setFormat(String pFormat) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(15),pFormat);
  }

  public void setDate(String pDate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(16),pDate);
  }

  public void setNumber(String pNumber) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(17),pNumber);
  }

  public void setCurrency(String pCurrency) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(18),pCurrency);
  }

  /**
   * Same two-path Boolean handling as setChecked, using id 19 and case 19.
   */
  public void setValueishtml(Object pValueishtml) throws JspException {
    if(!(pValueishtml instanceof String)) {
      mWrapped.setValueishtml((Boolean)ExpressionEvaluatorManager.coerce(pValueishtml, Boolean.class));
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(19),pValueishtml);
    }
  }

  public void setMindate(String pMindate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(20),pMindate);
  }

  public void setMaxdate(String pMaxdate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(21),pMaxdate);
  }

  /**
   * Same Boolean handling again, using id 22 and case 22.
   */
  public void setNullable(Object pNullable) throws JspException {
    if(!(pNullable instanceof String)) {
      mWrapped.setNullable((Boolean)ExpressionEvaluatorManager.coerce(pNullable, Boolean.class));
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(22),pNullable);
    }
  }

  /**
   * Behaves like setValue: a non-String locale object passes through uncoerced, and String text is
   * deferred under id 23 and evaluated with Object.class.
   */
  public void setLocale(Object pLocale) {
    if(!(pLocale instanceof String)) {
      mWrapped.setLocale(pLocale);
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(23),pLocale);
    }
  }

  public void setSymbol(String pSymbol) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(24),pSymbol);
  }

  public void setEuro(String pEuro) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(25),pEuro);
  }

  public void setCurrencyConversion(String pCurrencyConversion) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(26),pCurrencyConversion);
  }

  /**
   * Boolean handling with id 27. A literal such as "false" is converted only at doStartTag.
   */
  public void setRequired(Object pRequired) throws JspException {
    if(!(pRequired instanceof String)) {
      mWrapped.setRequired((Boolean)ExpressionEvaluatorManager.coerce(pRequired, Boolean.class));
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(27),pRequired);
    }
  }

  public void setDefault(String pDefault) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(28),pDefault);
  }

  /**
   * Last of the Object-typed setters (id 29, Boolean). Every setter after this one accepts only
   * String, apart from the primitive boolean setEscapeparamvalue.
   */
  public void setReverse(Object pReverse) throws JspException {
    if(!(pReverse instanceof String)) {
      mWrapped.setReverse((Boolean)ExpressionEvaluatorManager.coerce(pReverse, Boolean.class));
    } else {
      if(null == mIdToValue) 
      mIdToValue = new HashMap();
      mIdToValue.put(NumberTable.getInteger(29),pReverse);
    }
  }

  /**
   * From here to setOnselectstart, every setter is String-only, with ids rising by one per setter
   * from 30 to 126. Each id must appear as a case label in evaluateExpressions.
   */
  public void setNumcharsunmasked(String pNumcharsunmasked) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(30),pNumcharsunmasked);
  }

  public void setMaskcharacter(String pMaskcharacter) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(31),pMaskcharacter);
  }

  /**
   * Id 32 is stored as raw text, and the delegate only receives it after evaluation.
   */
  public void setConverterattributes(String pConverterattributes) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(32),pConverterattributes);
  }

  public void setIclass(String pIclass) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(33),pIclass);
  }

  public void setAccept(String pAccept) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(34),pAccept);
  }

  public void setAccesskey(String pAccesskey) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(35),pAccesskey);
  }

  public void setAction(String pAction) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(36),pAction);
  }

  public void setAlign(String pAlign) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(37),pAlign);
  }

  public void setAllcaps(String pAllcaps) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(38),pAllcaps);
  }

  public void setAlt(String pAlt) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(39),pAlt);
  }

  public void setAtomicselection(String pAtomicselection) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(40),pAtomicselection);
  }

  public void setAutoactivate(String pAutoactivate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(41),pAutoactivate);
  }

  public void setAutocaps(String pAutocaps) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(42),pAutocaps);
  }

  public void setAutocomplete(String pAutocomplete) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(43),pAutocomplete);
  }

  public void setAutosubmit(String pAutosubmit) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(44),pAutosubmit);
  }

  public void setBgcolor(String pBgcolor) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(45),pBgcolor);
  }

  public void setBorder(String pBorder) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(46),pBorder);
  }

  public void setBorderimage(String pBorderimage) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(47),pBorderimage);
  }

  public void setCursor(String pCursor) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(48),pCursor);
  }

  public void setDatafld(String pDatafld) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(49),pDatafld);
  }

  public void setDataformatas(String pDataformatas) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(50),pDataformatas);
  }

  public void setDatasrc(String pDatasrc) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(51),pDatasrc);
  }

  public void setDir(String pDir) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(52),pDir);
  }

  /**
   * Although disabled sounds like a flag, both this setter and case 53 use String, so the text
   * "true" arrives at the delegate as a String, not a Boolean as it would for checked.
   */
  public void setDisabled(String pDisabled) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(53),pDisabled);
  }

  public void setError(String pError) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(54),pError);
  }

  /**
   * The 55 here is only this attribute's map key and has no relation to the id value being stored.
   */
  public void setId(String pId) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(55),pId);
  }

  public void setIsmap(String pIsmap) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(56),pIsmap);
  }

  public void setLang(String pLang) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(57),pLang);
  }

  public void setLanguage(String pLanguage) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(58),pLanguage);
  }

  /**
   * Numeric-sounding attributes such as max (id 59) and maxlength (id 60) stay Strings throughout
   * this class; no conversion to numbers happens here.
   */
  public void setMax(String pMax) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(59),pMax);
  }

  public void setMaxlength(String pMaxlength) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(60),pMaxlength);
  }

  public void setMaxsize(String pMaxsize) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(61),pMaxsize);
  }

  public void setMd(String pMd) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(62),pMd);
  }

  public void setMin(String pMin) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(63),pMin);
  }

  public void setNoargs(String pNoargs) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(64),pNoargs);
  }

  public void setNocursor(String pNocursor) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(65),pNocursor);
  }

  public void setNohighlight(String pNohighlight) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(66),pNohighlight);
  }

  public void setNosubmit(String pNosubmit) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(67),pNosubmit);
  }

  public void setNotab(String pNotab) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(68),pNotab);
  }

  public void setNumbers(String pNumbers) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(69),pNumbers);
  }

  public void setReadonly(String pReadonly) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(70),pReadonly);
  }

  public void setSize(String pSize) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(71),pSize);
  }

  /**
   * Id 72 differs from setIstyle's id 0; the two style-like attributes are kept apart in the map
   * and reach different delegate setters.
   */
  public void setStyle(String pStyle) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(72),pStyle);
  }

  public void setSubmitform(String pSubmitform) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(73),pSubmitform);
  }

  public void setTabindex(String pTabindex) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(74),pTabindex);
  }

  public void setTitle(String pTitle) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(75),pTitle);
  }

  public void setUnselectable(String pUnselectable) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(76),pUnselectable);
  }

  public void setUseform(String pUseform) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(77),pUseform);
  }

  public void setUsemap(String pUsemap) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(78),pUsemap);
  }

  public void setUsestyle(String pUsestyle) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(79),pUsestyle);
  }

  public void setWidth(String pWidth) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(80),pWidth);
  }

  /**
   * Event-handler attributes occupy ids 81 to 126. They are evaluated to Strings, so script text
   * reaches the delegate with any expression parts already replaced.
   */
  public void setOnactivate(String pOnactivate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(81),pOnactivate);
  }

  public void setOnafterupdate(String pOnafterupdate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(82),pOnafterupdate);
  }

  public void setOnbeforecut(String pOnbeforecut) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(83),pOnbeforecut);
  }

  public void setOnbeforedeactivate(String pOnbeforedeactivate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(84),pOnbeforedeactivate);
  }

  public void setOnbeforeeditfocus(String pOnbeforeeditfocus) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(85),pOnbeforeeditfocus);
  }

  public void setOnbeforepaste(String pOnbeforepaste) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(86),pOnbeforepaste);
  }

  public void setOnbeforeupdate(String pOnbeforeupdate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(87),pOnbeforeupdate);
  }

  public void setOnblur(String pOnblur) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(88),pOnblur);
  }

  public void setOnchange(String pOnchange) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(89),pOnchange);
  }

  public void setOnclick(String pOnclick) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(90),pOnclick);
  }

  public void setOncontextmenu(String pOncontextmenu) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(91),pOncontextmenu);
  }

  public void setOncontrolselect(String pOncontrolselect) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(92),pOncontrolselect);
  }

  public void setOncut(String pOncut) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(93),pOncut);
  }

  public void setOndblclick(String pOndblclick) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(94),pOndblclick);
  }

  public void setOndeactivate(String pOndeactivate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(95),pOndeactivate);
  }

  public void setOndrag(String pOndrag) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(96),pOndrag);
  }

  public void setOndragend(String pOndragend) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(97),pOndragend);
  }

  public void setOndragenter(String pOndragenter) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(98),pOndragenter);
  }

  public void setOndragleave(String pOndragleave) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(99),pOndragleave);
  }

  public void setOndragover(String pOndragover) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(100),pOndragover);
  }

  public void setOndragstart(String pOndragstart) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(101),pOndragstart);
  }

  public void setOndrop(String pOndrop) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(102),pOndrop);
  }

  public void setOnerrorupdate(String pOnerrorupdate) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(103),pOnerrorupdate);
  }

  public void setOnfilterchange(String pOnfilterchange) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(104),pOnfilterchange);
  }

  public void setOnfocus(String pOnfocus) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(105),pOnfocus);
  }

  public void setOnhelp(String pOnhelp) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(106),pOnhelp);
  }

  public void setOninput(String pOninput) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(107),pOninput);
  }

  public void setOnkeydown(String pOnkeydown) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(108),pOnkeydown);
  }

  public void setOnkeypress(String pOnkeypress) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(109),pOnkeypress);
  }

  public void setOnkeyup(String pOnkeyup) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(110),pOnkeyup);
  }

  public void setOnlosecapture(String pOnlosecapture) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(111),pOnlosecapture);
  }

  public void setOnmousedown(String pOnmousedown) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(112),pOnmousedown);
  }

  public void setOnmouseenter(String pOnmouseenter) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(113),pOnmouseenter);
  }

  public void setOnmouseleave(String pOnmouseleave) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(114),pOnmouseleave);
  }

  public void setOnmousemove(String pOnmousemove) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(115),pOnmousemove);
  }

  public void setOnmouseout(String pOnmouseout) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(116),pOnmouseout);
  }

  public void setOnmouseover(String pOnmouseover) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(117),pOnmouseover);
  }

  public void setOnmouseup(String pOnmouseup) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(118),pOnmouseup);
  }

  public void setOnpaste(String pOnpaste) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(119),pOnpaste);
  }

  public void setOnpropertychange(String pOnpropertychange) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(120),pOnpropertychange);
  }

  public void setOnreadystatechange(String pOnreadystatechange) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(121),pOnreadystatechange);
  }

  public void setOnresize(String pOnresize) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(122),pOnresize);
  }

  public void setOnresizeend(String pOnresizeend) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(123),pOnresizeend);
  }

  public void setOnresizestart(String pOnresizestart) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(124),pOnresizestart);
  }

  public void setOnselect(String pOnselect) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(125),pOnselect);
  }

  /**
   * Highest id in use (126). A new deferred attribute would need the next free id and a matching
   * case in evaluateExpressions.
   */
  public void setOnselectstart(String pOnselectstart) {
    if(null == mIdToValue) 
    mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger(126),pOnselectstart);
  }

  /**
   * A primitive boolean cannot carry expression text, so it is set on the delegate at once and has
   * no id or case.
   */
  public void setEscapeparamvalue(boolean pEscapeparamvalue) {
    mWrapped.setEscapeparamvalue(pEscapeparamvalue);
  }

  /**
   * Resets only the wrapper's own fields. mWrapped is kept, so any state inside it depends on its
   * own release, which release calls right after this method.
   */
  private void initWrapper() 
  {
    mPageContext = null;
    mIdToValue = null;
  }

  /**
   * Processes every pending entry. For each id, the stored text is evaluated with the attribute
   * name, the expected type, this wrapper as the tag and the saved page context. The result is
   * cast and passed to the matching delegate setter. Entries stay in the map afterwards, so a
   * second doStartTag without an intervening release evaluates them again.
   */
  private void evaluateExpressions() throws JspException
  {
    // Evaluates with the context stored by setPageContext.
    PageContext pc = mPageContext;
    Iterator iterEntries; Map.Entry entryCur; int idCur;
    // No deferring setter ran, so the delegate keeps only what was set directly or by the
    // immediate coerce paths.
    if(null == mIdToValue) return;
    // The loop only reads entries and never adds or removes them, so the iterator stays valid for
    // the whole walk.
    for(iterEntries = mIdToValue.entrySet().iterator(); iterEntries.hasNext(); ) {
      entryCur = (Map.Entry) iterEntries.next();
      // Every setter stores keys from NumberTable.getInteger, so the cast to Integer holds.
      // Unboxing gives the switch value.
      idCur = ((Integer)entryCur.getKey()).intValue();
      switch (idCur) {
        case 0: {
          // The first argument gives the evaluator the attribute's name. The expected class
          // decides the conversion, and the cast that follows matches it.
          mWrapped.setIstyle((String) ExpressionEvaluatorManager.evaluate("istyle", (String) entryCur.getValue(), String.class, this, pc));
        }
        // Each case ends in break. Without it, the next case would also run and apply this entry's
        // text to a different delegate attribute.
        break;
        case 1: {
          // Evaluated with ConverterProperties.class, the same target the immediate path in
          // setConverterProps coerces to, so both paths give the delegate the same type.
          mWrapped.setConverterProps((ConverterProperties) ExpressionEvaluatorManager.evaluate("converterProps", (String) entryCur.getValue(), ConverterProperties.class, this, pc));
        }
        break;
        case 2: {
          mWrapped.setType((String) ExpressionEvaluatorManager.evaluate("type", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 3: {
          mWrapped.setName((String) ExpressionEvaluatorManager.evaluate("name", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 4: {
          // Object.class as target means no conversion is requested and no cast is needed before
          // mWrapped.setValue.
          mWrapped.setValue(ExpressionEvaluatorManager.evaluate("value", (String) entryCur.getValue(), Object.class, this, pc));
        }
        break;
        case 5: {
          mWrapped.setBeanvalue((String) ExpressionEvaluatorManager.evaluate("beanvalue", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 6: {
          mWrapped.setParamvalue((String) ExpressionEvaluatorManager.evaluate("paramvalue", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 7: {
          // Boolean.class target. Together with the coerce in setChecked, this means the
          // delegate's setChecked always receives a Boolean, whichever path supplied it.
          mWrapped.setChecked((Boolean)ExpressionEvaluatorManager.evaluate("checked", (String) entryCur.getValue(), Boolean.class, this, pc));
        }
        break;
        case 8: {
          mWrapped.setSrc((String) ExpressionEvaluatorManager.evaluate("src", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 9: {
          mWrapped.setPage((String) ExpressionEvaluatorManager.evaluate("page", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 10: {
          mWrapped.setBean((String) ExpressionEvaluatorManager.evaluate("bean", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 11: {
          // Integer.class target; "10" becomes the Integer 10, matching the type the immediate
          // path in setPriority produces.
          mWrapped.setPriority((Integer)ExpressionEvaluatorManager.evaluate("priority", (String) entryCur.getValue(), Integer.class, this, pc));
        }
        break;
        case 12: {
          mWrapped.setSubmitvalue((String) ExpressionEvaluatorManager.evaluate("submitvalue", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 13: {
          mWrapped.setConverter((String) ExpressionEvaluatorManager.evaluate("converter", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 14: {
          mWrapped.setGroupingsize((String) ExpressionEvaluatorManager.evaluate("groupingsize", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 15: {
          mWrapped.setFormat((String) ExpressionEvaluatorManager.evaluate("format", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 16: {
          mWrapped.setDate((String) ExpressionEvaluatorManager.evaluate("date", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 17: {
          mWrapped.setNumber((String) ExpressionEvaluatorManager.evaluate("number", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 18: {
          mWrapped.setCurrency((String) ExpressionEvaluatorManager.evaluate("currency", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 19: {
          // Boolean target for valueishtml, pairing with the coerce in setValueishtml.
          mWrapped.setValueishtml((Boolean)ExpressionEvaluatorManager.evaluate("valueishtml", (String) entryCur.getValue(), Boolean.class, this, pc));
        }
        break;
        case 20: {
          mWrapped.setMindate((String) ExpressionEvaluatorManager.evaluate("mindate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 21: {
          mWrapped.setMaxdate((String) ExpressionEvaluatorManager.evaluate("maxdate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 22: {
          // Boolean target for nullable, pairing with setNullable's immediate path.
          mWrapped.setNullable((Boolean)ExpressionEvaluatorManager.evaluate("nullable", (String) entryCur.getValue(), Boolean.class, this, pc));
        }
        break;
        case 23: {
          // Object.class target, as for value, so the delegate's setLocale gets whatever object
          // the expression yields.
          mWrapped.setLocale(ExpressionEvaluatorManager.evaluate("locale", (String) entryCur.getValue(), Object.class, this, pc));
        }
        break;
        case 24: {
          mWrapped.setSymbol((String) ExpressionEvaluatorManager.evaluate("symbol", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 25: {
          mWrapped.setEuro((String) ExpressionEvaluatorManager.evaluate("euro", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 26: {
          mWrapped.setCurrencyConversion((String) ExpressionEvaluatorManager.evaluate("currencyConversion", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 27: {
          // Boolean target for required.
          mWrapped.setRequired((Boolean)ExpressionEvaluatorManager.evaluate("required", (String) entryCur.getValue(), Boolean.class, this, pc));
        }
        break;
        case 28: {
          mWrapped.setDefault((String) ExpressionEvaluatorManager.evaluate("default", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 29: {
          // Boolean target for reverse. This is the last case whose type is not String or Object;
          // cases 30 to 126 all evaluate to String.
          mWrapped.setReverse((Boolean)ExpressionEvaluatorManager.evaluate("reverse", (String) entryCur.getValue(), Boolean.class, this, pc));
        }
        break;
        case 30: {
          mWrapped.setNumcharsunmasked((String) ExpressionEvaluatorManager.evaluate("numcharsunmasked", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 31: {
          mWrapped.setMaskcharacter((String) ExpressionEvaluatorManager.evaluate("maskcharacter", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 32: {
          mWrapped.setConverterattributes((String) ExpressionEvaluatorManager.evaluate("converterattributes", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 33: {
          mWrapped.setIclass((String) ExpressionEvaluatorManager.evaluate("iclass", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 34: {
          mWrapped.setAccept((String) ExpressionEvaluatorManager.evaluate("accept", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 35: {
          mWrapped.setAccesskey((String) ExpressionEvaluatorManager.evaluate("accesskey", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 36: {
          mWrapped.setAction((String) ExpressionEvaluatorManager.evaluate("action", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 37: {
          mWrapped.setAlign((String) ExpressionEvaluatorManager.evaluate("align", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 38: {
          mWrapped.setAllcaps((String) ExpressionEvaluatorManager.evaluate("allcaps", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 39: {
          mWrapped.setAlt((String) ExpressionEvaluatorManager.evaluate("alt", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 40: {
          mWrapped.setAtomicselection((String) ExpressionEvaluatorManager.evaluate("atomicselection", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 41: {
          mWrapped.setAutoactivate((String) ExpressionEvaluatorManager.evaluate("autoactivate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 42: {
          mWrapped.setAutocaps((String) ExpressionEvaluatorManager.evaluate("autocaps", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 43: {
          mWrapped.setAutocomplete((String) ExpressionEvaluatorManager.evaluate("autocomplete", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 44: {
          mWrapped.setAutosubmit((String) ExpressionEvaluatorManager.evaluate("autosubmit", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 45: {
          mWrapped.setBgcolor((String) ExpressionEvaluatorManager.evaluate("bgcolor", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 46: {
          mWrapped.setBorder((String) ExpressionEvaluatorManager.evaluate("border", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 47: {
          mWrapped.setBorderimage((String) ExpressionEvaluatorManager.evaluate("borderimage", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 48: {
          mWrapped.setCursor((String) ExpressionEvaluatorManager.evaluate("cursor", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 49: {
          mWrapped.setDatafld((String) ExpressionEvaluatorManager.evaluate("datafld", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 50: {
          mWrapped.setDataformatas((String) ExpressionEvaluatorManager.evaluate("dataformatas", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 51: {
          mWrapped.setDatasrc((String) ExpressionEvaluatorManager.evaluate("datasrc", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 52: {
          mWrapped.setDir((String) ExpressionEvaluatorManager.evaluate("dir", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 53: {
          mWrapped.setDisabled((String) ExpressionEvaluatorManager.evaluate("disabled", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 54: {
          mWrapped.setError((String) ExpressionEvaluatorManager.evaluate("error", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 55: {
          // Case 55 resolves the text stored by setId and passes the String result to the
          // delegate.
          mWrapped.setId((String) ExpressionEvaluatorManager.evaluate("id", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 56: {
          mWrapped.setIsmap((String) ExpressionEvaluatorManager.evaluate("ismap", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 57: {
          mWrapped.setLang((String) ExpressionEvaluatorManager.evaluate("lang", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 58: {
          mWrapped.setLanguage((String) ExpressionEvaluatorManager.evaluate("language", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 59: {
          mWrapped.setMax((String) ExpressionEvaluatorManager.evaluate("max", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 60: {
          mWrapped.setMaxlength((String) ExpressionEvaluatorManager.evaluate("maxlength", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 61: {
          mWrapped.setMaxsize((String) ExpressionEvaluatorManager.evaluate("maxsize", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 62: {
          mWrapped.setMd((String) ExpressionEvaluatorManager.evaluate("md", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 63: {
          mWrapped.setMin((String) ExpressionEvaluatorManager.evaluate("min", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 64: {
          mWrapped.setNoargs((String) ExpressionEvaluatorManager.evaluate("noargs", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 65: {
          mWrapped.setNocursor((String) ExpressionEvaluatorManager.evaluate("nocursor", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 66: {
          mWrapped.setNohighlight((String) ExpressionEvaluatorManager.evaluate("nohighlight", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 67: {
          mWrapped.setNosubmit((String) ExpressionEvaluatorManager.evaluate("nosubmit", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 68: {
          mWrapped.setNotab((String) ExpressionEvaluatorManager.evaluate("notab", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 69: {
          mWrapped.setNumbers((String) ExpressionEvaluatorManager.evaluate("numbers", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 70: {
          mWrapped.setReadonly((String) ExpressionEvaluatorManager.evaluate("readonly", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 71: {
          mWrapped.setSize((String) ExpressionEvaluatorManager.evaluate("size", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 72: {
          mWrapped.setStyle((String) ExpressionEvaluatorManager.evaluate("style", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 73: {
          mWrapped.setSubmitform((String) ExpressionEvaluatorManager.evaluate("submitform", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 74: {
          mWrapped.setTabindex((String) ExpressionEvaluatorManager.evaluate("tabindex", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 75: {
          mWrapped.setTitle((String) ExpressionEvaluatorManager.evaluate("title", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 76: {
          mWrapped.setUnselectable((String) ExpressionEvaluatorManager.evaluate("unselectable", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 77: {
          mWrapped.setUseform((String) ExpressionEvaluatorManager.evaluate("useform", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 78: {
          mWrapped.setUsemap((String) ExpressionEvaluatorManager.evaluate("usemap", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 79: {
          mWrapped.setUsestyle((String) ExpressionEvaluatorManager.evaluate("usestyle", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 80: {
          mWrapped.setWidth((String) ExpressionEvaluatorManager.evaluate("width", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 81: {
          // From here to case 126, each event-handler attribute is resolved to a String and passed
          // to the delegate setter of the same name.
          mWrapped.setOnactivate((String) ExpressionEvaluatorManager.evaluate("onactivate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 82: {
          mWrapped.setOnafterupdate((String) ExpressionEvaluatorManager.evaluate("onafterupdate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 83: {
          mWrapped.setOnbeforecut((String) ExpressionEvaluatorManager.evaluate("onbeforecut", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 84: {
          mWrapped.setOnbeforedeactivate((String) ExpressionEvaluatorManager.evaluate("onbeforedeactivate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 85: {
          mWrapped.setOnbeforeeditfocus((String) ExpressionEvaluatorManager.evaluate("onbeforeeditfocus", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 86: {
          mWrapped.setOnbeforepaste((String) ExpressionEvaluatorManager.evaluate("onbeforepaste", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 87: {
          mWrapped.setOnbeforeupdate((String) ExpressionEvaluatorManager.evaluate("onbeforeupdate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 88: {
          mWrapped.setOnblur((String) ExpressionEvaluatorManager.evaluate("onblur", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 89: {
          mWrapped.setOnchange((String) ExpressionEvaluatorManager.evaluate("onchange", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 90: {
          mWrapped.setOnclick((String) ExpressionEvaluatorManager.evaluate("onclick", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 91: {
          mWrapped.setOncontextmenu((String) ExpressionEvaluatorManager.evaluate("oncontextmenu", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 92: {
          mWrapped.setOncontrolselect((String) ExpressionEvaluatorManager.evaluate("oncontrolselect", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 93: {
          mWrapped.setOncut((String) ExpressionEvaluatorManager.evaluate("oncut", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 94: {
          mWrapped.setOndblclick((String) ExpressionEvaluatorManager.evaluate("ondblclick", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 95: {
          mWrapped.setOndeactivate((String) ExpressionEvaluatorManager.evaluate("ondeactivate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 96: {
          mWrapped.setOndrag((String) ExpressionEvaluatorManager.evaluate("ondrag", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 97: {
          mWrapped.setOndragend((String) ExpressionEvaluatorManager.evaluate("ondragend", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 98: {
          mWrapped.setOndragenter((String) ExpressionEvaluatorManager.evaluate("ondragenter", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 99: {
          mWrapped.setOndragleave((String) ExpressionEvaluatorManager.evaluate("ondragleave", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 100: {
          mWrapped.setOndragover((String) ExpressionEvaluatorManager.evaluate("ondragover", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 101: {
          mWrapped.setOndragstart((String) ExpressionEvaluatorManager.evaluate("ondragstart", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 102: {
          mWrapped.setOndrop((String) ExpressionEvaluatorManager.evaluate("ondrop", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 103: {
          mWrapped.setOnerrorupdate((String) ExpressionEvaluatorManager.evaluate("onerrorupdate", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 104: {
          mWrapped.setOnfilterchange((String) ExpressionEvaluatorManager.evaluate("onfilterchange", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 105: {
          mWrapped.setOnfocus((String) ExpressionEvaluatorManager.evaluate("onfocus", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 106: {
          mWrapped.setOnhelp((String) ExpressionEvaluatorManager.evaluate("onhelp", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 107: {
          mWrapped.setOninput((String) ExpressionEvaluatorManager.evaluate("oninput", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 108: {
          mWrapped.setOnkeydown((String) ExpressionEvaluatorManager.evaluate("onkeydown", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 109: {
          mWrapped.setOnkeypress((String) ExpressionEvaluatorManager.evaluate("onkeypress", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 110: {
          mWrapped.setOnkeyup((String) ExpressionEvaluatorManager.evaluate("onkeyup", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 111: {
          mWrapped.setOnlosecapture((String) ExpressionEvaluatorManager.evaluate("onlosecapture", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 112: {
          mWrapped.setOnmousedown((String) ExpressionEvaluatorManager.evaluate("onmousedown", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 113: {
          mWrapped.setOnmouseenter((String) ExpressionEvaluatorManager.evaluate("onmouseenter", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 114: {
          mWrapped.setOnmouseleave((String) ExpressionEvaluatorManager.evaluate("onmouseleave", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 115: {
          mWrapped.setOnmousemove((String) ExpressionEvaluatorManager.evaluate("onmousemove", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 116: {
          mWrapped.setOnmouseout((String) ExpressionEvaluatorManager.evaluate("onmouseout", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 117: {
          mWrapped.setOnmouseover((String) ExpressionEvaluatorManager.evaluate("onmouseover", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 118: {
          mWrapped.setOnmouseup((String) ExpressionEvaluatorManager.evaluate("onmouseup", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 119: {
          mWrapped.setOnpaste((String) ExpressionEvaluatorManager.evaluate("onpaste", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 120: {
          mWrapped.setOnpropertychange((String) ExpressionEvaluatorManager.evaluate("onpropertychange", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 121: {
          mWrapped.setOnreadystatechange((String) ExpressionEvaluatorManager.evaluate("onreadystatechange", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 122: {
          mWrapped.setOnresize((String) ExpressionEvaluatorManager.evaluate("onresize", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 123: {
          mWrapped.setOnresizeend((String) ExpressionEvaluatorManager.evaluate("onresizeend", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 124: {
          mWrapped.setOnresizestart((String) ExpressionEvaluatorManager.evaluate("onresizestart", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 125: {
          mWrapped.setOnselect((String) ExpressionEvaluatorManager.evaluate("onselect", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        case 126: {
          // Last case; it pairs with the id 126 stored by setOnselectstart.
          mWrapped.setOnselectstart((String) ExpressionEvaluatorManager.evaluate("onselectstart", (String) entryCur.getValue(), String.class, this, pc));
        }
        break;
        // The setters store only ids 0 to 126, each of which has a case above, so they never reach
        // this branch. An id without a case would be skipped without error.
        default:
        break;
      }
    }
  }
}
