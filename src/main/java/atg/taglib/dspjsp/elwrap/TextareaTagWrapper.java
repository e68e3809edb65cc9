package atg.taglib.dspjsp.elwrap;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;
import atg.core.util.NumberTable;
import atg.taglib.dspjsp.TagRender;
import atg.taglib.dspjsp.TextareaTag;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
  * This class simply exposes a dspjsp TextareaTag as a backwards compatible
  * tag which supports el that was not support by
  * the original tag. The class interfaces to the original tag for all supported
  * functionality, and provides a layer of Expression evaluation for any
  * attributes that are EL expressions.
  *
  */
public class TextareaTagWrapper implements BodyTag, TagRender {
  //-------------------------------------
  protected TextareaTag mWrapped;
  /**
   * Factory hook called from the constructor. An override can return a TextareaTag subtype. It
   * runs before the subclass's own field initializers, so it must not rely on them.
   */
  protected TextareaTag _createWrapped() { return new TextareaTag(); }

  /**
    * Constructs an instance of TextareaTagWrapper, creates the wrapped TextareaTag
    * @see #_createWrapped
    **/
  public TextareaTagWrapper() { mWrapped = _createWrapped(); }

  /**
   * Java inheritence, and the fact that all these interfaces have methods
   * with the same declarations means that we need to declare each of the
   * required methods to be able to implement the interface.
  **/


  public int doAfterBody() throws javax.servlet.jsp.JspException {
    // The body and end callbacks pass straight through. Only doStartTag adds work, namely the
    // expression evaluation.
    return mWrapped.doAfterBody();
  }

  public int doEndTag() throws javax.servlet.jsp.JspException {
    return mWrapped.doEndTag();
  }



  public void doInitBody() throws JspException {
    mWrapped.doInitBody();
  }

  /**
    * Evaluates any stored EL attributes before starting the wrapped tag.
  **/
  public int doStartTag() throws javax.servlet.jsp.JspException {
    // Expressions are resolved before the wrapped tag starts, so it starts with the evaluated
    // values. If evaluation throws a JspException, the wrapped doStartTag is never called.
    evaluateExpressions();
    return mWrapped.doStartTag();
  }

  /**
   * @return the parent of the wrapped tag
  **/
  public Tag getParent() {
    return mWrapped.getParent();
  }

  /**
   * Stored expressions and the page context are cleared before the wrapped tag is released, so a
   * pooled instance starts its next use with no leftover attribute strings. The wrapped instance
   * itself is kept and reused.
   */
  public void release() {
    initWrapper();
    mWrapped.release();
  }


/***********************************************************************************************************
  * This class also implements the service-able methods of TagRender. the following methods help to meet that
  * obligation.
  * All of these methods are passed directly to the wrapped tag, with no pre or post processing
  */

  /** enforce the TagRender interface**/
  public void renderTag(String pName, Map pAttrs) throws IOException { mWrapped.renderTag(pName, pAttrs); }

  /** enforce the TagRender interface**/
  public void renderTagAttributes(Map pAttrs) throws IOException { mWrapped.renderTagAttributes(pAttrs); }

  /** enforce the TagRender interface**/
  public int  renderTagEnd     (String pName) throws IOException { return mWrapped.renderTagEnd(pName); }

  /** enforce the TagRender interface**/
  public int  renderTagStart   (String pName, Map pAttrs) throws IOException { return mWrapped.renderTagStart(pName, pAttrs); }

   /** enforce the BodyTag interface**/
  public void setBodyContent(BodyContent pBodyContent) {mWrapped.setBodyContent(pBodyContent); }


  //-------------------------------------
  transient PageContext mPageContext_;
  /**
   * The context is kept here for evaluateExpressions and also passed on, so the wrapped tag works
   * against the same page.
   */
  public void setPageContext(PageContext pPageContext) {
    mPageContext_ = pPageContext;
    mWrapped.setPageContext(pPageContext);
  }

  /**
   * Only the wrapped tag holds the parent; getParent reads it back from there.
   */
  public void setParent(Tag pParent) {
    mWrapped.setParent(pParent);
  }
  //-------------------------------------
  // Accessors for tag attributes
  //-------------------------------------

  /** 
    * the name of this input control
    **/
  public void setName(String pValue) {
    // Attribute strings are only recorded here; they are evaluated in doStartTag, which uses the
    // page context kept in mPageContext_. The map is created lazily, so a tag given no String
    // attributes keeps it null and evaluateExpressions returns at once. Setting the same attribute
    // twice keeps only the later string, because put replaces the value under the same id. The id
    // stored here, 0, must match case 0 in evaluateExpressions.
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 0), pValue);
    
  }
  /** 
    * the property from the bean passed in, to be edited, validated, converted, and submitted.
    **/
  public void setBean(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 1), pValue);
    
  }
  /** 
    * the order this textbox edits in comparison to the others on the page. Used for errors to display
    **/
  public void setPriority(Object pValue) throws JspException {
    // A value that is not a String, for instance an Integer from a runtime expression, is coerced
    // and set on the wrapped tag at once, and the map is not touched. Null is not a String, so it
    // also takes this branch. Only a String is held as id 2 for evaluation at doStartTag. A String
    // stored earlier under id 2 is not removed here, so it is still applied at doStartTag, after
    // this value.
    if (!(pValue instanceof String)) {
      // coerce applies EL conversion to the target type. For example, a Long 5 becomes the Integer
      // 5.
      mWrapped.setPriority((Integer)ExpressionEvaluatorManager.coerce(pValue, Integer.class));      
      return;
    }
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 2), pValue);
  }
  
  /** 
    * the class uses to convert the data entered to something usable in the code. I.E. a Date.
    **/
  public void setConverter(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 3), pValue);
    
  }
  /** 
    * the size for grouping the wholes in a currency or a number format
    **/
  public void setGroupingsize(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 4), pValue);
    
  }
  /** 
    * a format string giving a mask for the to-be-input data, I.E. currency or date
    **/
  public void setFormat(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 5), pValue);
    
  }
  /** 
    * a format string for a date, 
    **/
  public void setDate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 6), pValue);
    
  }
  /** 
    * a format string for a number, I.E. ###,###.##
    **/
  public void setNumber(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 7), pValue);
    
  }
  /** 
    * a format string for a currency, I.E. $- -,---.-- USD
    **/
  public void setCurrency(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 8), pValue);
    
  }
  /** 
    * value of attribute is html and should not be translated
    **/
  public void setValueishtml(Object pValue) throws JspException {
    // Same split as setPriority, but coerced to Boolean. A String is deferred as id 9.
    if (!(pValue instanceof String)) {
      mWrapped.setValueishtml((Boolean)ExpressionEvaluatorManager.coerce(pValue, Boolean.class));      
      return;
    }
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 9), pValue);
  }
  
  /** 
    * earliest date allowed
    **/
  public void setMindate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 10), pValue);
    
  }
  /** 
    * latest date allowed
    **/
  public void setMaxdate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 11), pValue);
    
  }
  /** 
    * length of a single chunk of data allowed to be uploaded or maximum characters allowed
    **/
  public void setMaxlength(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 12), pValue);
    
  }
  /** 
    * whether the data must be null or must not be null
    **/
  public void setNullable(Object pValue) throws JspException {
    // Same split as setPriority, but coerced to Boolean. A String is deferred as id 13.
    if (!(pValue instanceof String)) {
      mWrapped.setNullable((Boolean)ExpressionEvaluatorManager.coerce(pValue, Boolean.class));      
      return;
    }
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 13), pValue);
  }
  
  /** 
    * the locale identifying the currency or number names to be used, I.E. en_US, or en_BR
    **/
  public void setLocale(Object pValue)  {
    // Unlike the Boolean and Integer setters, a non-String locale, null included, goes to the
    // wrapped tag with no coercion, since it accepts any Object. Only a String is deferred for
    // evaluation as id 14.
    if (!(pValue instanceof String)) {
      mWrapped.setLocale(pValue);      
      return;
    }
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 14), pValue);
  }
  
  /** 
    * an alternate string for display instead of the symbol
    **/
  public void setSymbol(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 15), pValue);
    
  }
  /** 
    * (currency) boolean saying whether or not to display the currency as the Euro symbol instead
    **/
  public void setEuro(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 16), pValue);
    
  }
  /** 
    * (currency/date/number) the currency code such as USD, EUR, GBP
    **/
  public void setCurrencyConversion(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 17), pValue);
    
  }
  /** 
    * attribute must be specified 
    **/
  public void setRequired(Object pValue) throws JspException {
    // Same split as setPriority, but coerced to Boolean. A String is deferred as id 18.
    if (!(pValue instanceof String)) {
      mWrapped.setRequired((Boolean)ExpressionEvaluatorManager.coerce(pValue, Boolean.class));      
      return;
    }
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 18), pValue);
  }
  
  /** 
    * the value to show when it is not present in the data
    **/
  public void setDefault(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 19), pValue);
    
  }
  /** 
    * (currencyConversion) whether or not to call getRate to get the other way around
    **/
  public void setReverse(Object pValue) throws JspException {
    // Same split as setPriority, but coerced to Boolean. A String is deferred as id 20.
    if (!(pValue instanceof String)) {
      mWrapped.setReverse((Boolean)ExpressionEvaluatorManager.coerce(pValue, Boolean.class));      
      return;
    }
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 20), pValue);
  }
  
  /** 
    * the number of real number digits allowed in a number
    **/
  public void setNumcharsunmasked(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 21), pValue);
    
  }
  /** 
    * character to be used to fill out the mask to the maxlength. I.E. 0
    **/
  public void setMaskcharacter(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 22), pValue);
    
  }
  /** 
    * parameters inherit by the converter instance
    **/
  public void setConverterattributes(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 23), pValue);
    
  }
  /** 
    * passed over to the rendered class attribute
    **/
  public void setIclass(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 24), pValue);
    
  }
  /** 
    * the keyboard key(s) that allows a user to access to this element
    **/
  public void setAccesskey(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 25), pValue);
    
  }
  /** 
    * enumerated attribute that regulates the horizontal alignment of content within an element
    **/
  public void setAlign(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 26), pValue);
    
  }
  /** 
    * all characters are to be entered or rendered in upper case
    **/
  public void setAllcaps(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 27), pValue);
    
  }
  /** 
    * whether the element and its contents are selected as a whole
    **/
  public void setAtomicselection(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 28), pValue);
    
  }
  /** 
    * whether the control activates automatically
    **/
  public void setAutoactivate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 29), pValue);
    
  }
  /** 
    * the first character of every paragraph should be capitalized
    **/
  public void setAutocaps(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 30), pValue);
    
  }
  /** 
    * background color for an element
    **/
  public void setBgcolor(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 31), pValue);
    
  }
  /** 
    * width of control in characters
    **/
  public void setCols(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 32), pValue);
    
  }
  /** 
    * whether the text can be changed 
    **/
  public void setContenteditable(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 33), pValue);
    
  }
  /** 
    * cursor icon to display when over element
    **/
  public void setCursor(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 34), pValue);
    
  }
  /** 
    * name of column from data source object that supplies the data for the bound element
    **/
  public void setDatafld(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 35), pValue);
    
  }
  /** 
    * id of the data source object that supplies the data that is bound to this element
    **/
  public void setDatasrc(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 36), pValue);
    
  }
  /** 
    * direction of text with correct unicode treatment
    **/
  public void setDir(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 37), pValue);
    
  }
  /** 
    * boolean that shows as/shouldn't accept input
    **/
  public void setDisabled(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 38), pValue);
    
  }
  /** 
    * Whether error messages shall be displayed/handled
    **/
  public void setError(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 39), pValue);
    
  }
  /** 
    * whether the control can change size
    **/
  public void setGrowable(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 40), pValue);
    
  }
  /** 
    * unique identification label
    **/
  public void setId(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 41), pValue);
    
  }
  /** 
    * language code given in RFC1766 format
    **/
  public void setLang(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 42), pValue);
    
  }
  /** 
    * supported scripting language
    **/
  public void setLanguage(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 43), pValue);
    
  }
  /** 
    * carriage return and line feed cannot be entered
    **/
  public void setNohardbreaks(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 44), pValue);
    
  }
  /** 
    * line wrapping cannot occur
    **/
  public void setNosoftbreaks(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 45), pValue);
    
  }
  /** 
    * every character entered should be a number
    **/
  public void setNumbers(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 46), pValue);
    
  }
  /** 
    * disaplayed for information but text cannot be changed
    **/
  public void setReadonly(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 47), pValue);
    
  }
  /** 
    * number of rows for the visible area
    **/
  public void setRows(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 48), pValue);
    
  }
  /** 
    * whether the system should show an on-screen keyboard
    **/
  public void setShowkeyboard(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 49), pValue);
    
  }
  /** 
    * attribute used to determine CSS style information for the element
    **/
  public void setStyle(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 50), pValue);
    
  }
  /** 
    * attribute used to override the default tab order controlled by the HTML flow of the document
    **/
  public void setTabindex(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 51), pValue);
    
  }
  /** 
    * advisory title of the element
    **/
  public void setTitle(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 52), pValue);
    
  }
  /** 
    * type of the object
    **/
  public void setType(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 53), pValue);
    
  }
  /** 
    * attribute used to set the RenderingMode on individual elements 
    **/
  public void setUsestyle(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 54), pValue);
    
  }
  /** 
    * whether the selection and focus be prevented on the element
    **/
  public void setUnselectable(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 55), pValue);
    
  }
  /** 
    * whether text should be wrapped
    **/
  public void setWrap(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 56), pValue);
    
  }
  /** 
    * event handler for when object gets set to be the active element
    **/
  public void setOnactivate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 57), pValue);
    
  }
  /** 
    * event handler for after data source object updates data in the bound element
    **/
  public void setOnafterupdate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 58), pValue);
    
  }
  /** 
    * event handler for before data to be copied to the clipboard, can be canceled for permissions
    **/
  public void setOnbeforecopy(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 59), pValue);
    
  }
  /** 
    * event handler for before data to be deleted from the element and placed on the clipboard
    **/
  public void setOnbeforecut(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 60), pValue);
    
  }
  /** 
    * event handler for before selection from active element is cleared
    **/
  public void setOnbeforedeactivate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 61), pValue);
    
  }
  /** 
    * ready to enter edit mode, can be canceled
    **/
  public void setOnbeforeeditfocus(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 62), pValue);
    
  }
  /** 
    * copy and paste related data, can be canceled
    **/
  public void setOnbeforepaste(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 63), pValue);
    
  }
  /** 
    * chance to cancel changes in bound element
    **/
  public void setOnbeforeupdate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 64), pValue);
    
  }
  /** 
    * element loses focus
    **/
  public void setOnblur(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 65), pValue);
    
  }
  /** 
    * contents of element change, given that it has focus
    **/
  public void setOnchange(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 66), pValue);
    
  }
  /** 
    * (mouse) element is clicked
    **/
  public void setOnclick(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 67), pValue);
    
  }
  /** 
    * context menu is requested
    **/
  public void setOncontextmenu(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 68), pValue);
    
  }
  /** 
    * selectable content is about to be selected
    **/
  public void setOncontrolselect(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 69), pValue);
    
  }
  /** 
    * selection is copied and is being removed from document to the clipboard
    **/
  public void setOncut(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 70), pValue);
    
  }
  /** 
    * double click
    **/
  public void setOndblclick(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 71), pValue);
    
  }
  /** 
    * active element is no longer active
    **/
  public void setOndeactivate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 72), pValue);
    
  }
  /** 
    * the object is being dragged
    **/
  public void setOndrag(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 73), pValue);
    
  }
  /** 
    * drag is complete
    **/
  public void setOndragend(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 74), pValue);
    
  }
  /** 
    * while data is being drag, the mouse pointer enters a node which is a valid target for the data
    **/
  public void setOndragenter(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 75), pValue);
    
  }
  /** 
    * while data is being drag, the mouse pointer leaves a node which is a valid target for the data
    **/
  public void setOndragleave(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 76), pValue);
    
  }
  /** 
    * while data is being drag, the mouse pointer hovers over a node which is a valid target for the data
    **/
  public void setOndragover(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 77), pValue);
    
  }
  /** 
    * data is about to be dragged
    **/
  public void setOndragstart(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 78), pValue);
    
  }
  /** 
    * data is released to drop target while mouse cursor is over a valid drop target
    **/
  public void setOndrop(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 79), pValue);
    
  }
  /** 
    * data transmission failed
    **/
  public void setOnerrorupdate(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 80), pValue);
    
  }
  /** 
    * visual filter changes
    **/
  public void setOnfilterchange(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 81), pValue);
    
  }
  /** 
    * element receives focus
    **/
  public void setOnfocus(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 82), pValue);
    
  }
  /** 
    * help key is clicked
    **/
  public void setOnhelp(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 83), pValue);
    
  }
  /** 
    * contents of the element change via the user interface, and the element has focus
    **/
  public void setOninput(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 84), pValue);
    
  }
  /** 
    * (keyboard) key is pressed
    **/
  public void setOnkeydown(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 85), pValue);
    
  }
  /** 
    * (keyboard) key is pressed and released
    **/
  public void setOnkeypress(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 86), pValue);
    
  }
  /** 
    * (keyboard) key is released
    **/
  public void setOnkeyup(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 87), pValue);
    
  }
  /** 
    * loses capture
    **/
  public void setOnlosecapture(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 88), pValue);
    
  }
  /** 
    * mouse button is pressed over the element
    **/
  public void setOnmousedown(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 89), pValue);
    
  }
  /** 
    * pointer moves onto this element
    **/
  public void setOnmouseenter(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 90), pValue);
    
  }
  /** 
    * pointer moves off this element
    **/
  public void setOnmouseleave(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 91), pValue);
    
  }
  /** 
    * pointer continues to move
    **/
  public void setOnmousemove(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 92), pValue);
    
  }
  /** 
    * pointer moves off the element
    **/
  public void setOnmouseout(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 93), pValue);
    
  }
  /** 
    * pointer moves over the element
    **/
  public void setOnmouseover(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 94), pValue);
    
  }
  /** 
    * when the cursor is over the document and the button is released
    **/
  public void setOnmouseup(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 95), pValue);
    
  }
  /** 
    * property changes in the active control
    **/
  public void setOnpropertychange(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 96), pValue);
    
  }
  /** 
    * whether the component changes state
    **/
  public void setOnreadystatechange(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 97), pValue);
    
  }
  /** 
    * element is resized
    **/
  public void setOnresize(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 98), pValue);
    
  }
  /** 
    * resize is complete
    **/
  public void setOnresizeend(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 99), pValue);
    
  }
  /** 
    * resize process is about to begin
    **/
  public void setOnresizestart(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 100), pValue);
    
  }
  /** 
    * with data binding, moved to a new record in the data set
    **/
  public void setOnrowenter(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 101), pValue);
    
  }
  /** 
    * with data binding, about to move from the active record
    **/
  public void setOnrowexit(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 102), pValue);
    
  }
  /** 
    * whether the document is scrolled
    **/
  public void setOnscroll(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 103), pValue);
    
  }
  /** 
    * the current selection changes
    **/
  public void setOnselect(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 104), pValue);
    
  }
  /** 
    * selection process begins
    **/
  public void setOnselectstart(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 105), pValue);
    
  }
  /** 
    * marquee loops
    **/
  public void setOnstart(String pValue) {
    if (mIdToValue == null)
      mIdToValue = new HashMap();
    mIdToValue.put(NumberTable.getInteger( 106), pValue);
    
  }

  /**
   * Resets only the wrapper's per-use state. mWrapped is not replaced, so one wrapped tag serves
   * this wrapper for its whole life.
   */
  private void initWrapper() {
    mPageContext_ = null;
  mIdToValue = null;
  }
  
  
  
  /**
   * Applies every stored attribute string to the wrapped tag, evaluating each one as an EL
   * expression against the stored page context. Every key must be an Integer id that matches a
   * case below; an id with no case is skipped without error. The map is walked in HashMap order,
   * so the setters on the wrapped tag run in no fixed order and must not depend on one another.
   * The map is not cleared here, so a reused wrapper evaluates the same strings again on every
   * doStartTag until release.
   */
  private void evaluateExpressions() throws JspException {
    // Relies on setPageContext having run before doStartTag. Evaluation uses this field rather
    // than asking the wrapped tag for its context.
    PageContext pc = mPageContext_;
    // Nothing was deferred: either no String attribute was set, or release has cleared the map.
    // Values pushed straight to the wrapped tag by the Object setters remain as they were set.
    if (mIdToValue == null)
      //at this point we have been set with normal params
      return;
    Iterator iterEntries = mIdToValue.entrySet().iterator();
    while (iterEntries.hasNext()) {
      Map.Entry entryCur = (Map.Entry)iterEntries.next();
      // Keys are always Integers, because every setter stores its id through
      // NumberTable.getInteger. A key of any other type would fail this cast.
      int idCur = ((Integer)entryCur.getKey()).intValue();
      // Each case number must equal the id its setter stores, or the value lands on the wrong
      // attribute. For example, setRows stores id 48, and case 48 evaluates that string as "rows"
      // to a String and passes it to the wrapped setRows. The first argument to evaluate names the
      // attribute for the evaluator.
      switch (idCur) {
        case 0:
        mWrapped.setName((String)ExpressionEvaluatorManager.evaluate("name", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 1:
        mWrapped.setBean((String)ExpressionEvaluatorManager.evaluate("bean", (String)entryCur.getValue(), String.class, this, pc));
        break;
        // Priority is evaluated to an Integer, the same type the non-String branch of setPriority
        // coerces to.
        case 2:
        mWrapped.setPriority((Integer)ExpressionEvaluatorManager.evaluate("priority", (String)entryCur.getValue(), Integer.class, this, pc));
        break;
        case 3:
        mWrapped.setConverter((String)ExpressionEvaluatorManager.evaluate("converter", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 4:
        mWrapped.setGroupingsize((String)ExpressionEvaluatorManager.evaluate("groupingsize", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 5:
        mWrapped.setFormat((String)ExpressionEvaluatorManager.evaluate("format", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 6:
        mWrapped.setDate((String)ExpressionEvaluatorManager.evaluate("date", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 7:
        mWrapped.setNumber((String)ExpressionEvaluatorManager.evaluate("number", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 8:
        mWrapped.setCurrency((String)ExpressionEvaluatorManager.evaluate("currency", (String)entryCur.getValue(), String.class, this, pc));
        break;
        // Evaluated to a Boolean, the same type setValueishtml coerces to. Nullable, required and
        // reverse (cases 13, 18 and 20) follow the same rule.
        case 9:
        mWrapped.setValueishtml((Boolean)ExpressionEvaluatorManager.evaluate("valueishtml", (String)entryCur.getValue(), Boolean.class, this, pc));
        break;
        case 10:
        mWrapped.setMindate((String)ExpressionEvaluatorManager.evaluate("mindate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 11:
        mWrapped.setMaxdate((String)ExpressionEvaluatorManager.evaluate("maxdate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 12:
        mWrapped.setMaxlength((String)ExpressionEvaluatorManager.evaluate("maxlength", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 13:
        mWrapped.setNullable((Boolean)ExpressionEvaluatorManager.evaluate("nullable", (String)entryCur.getValue(), Boolean.class, this, pc));
        break;
        // Locale is evaluated with Object as the expected type, so whatever type the expression
        // yields reaches the wrapped tag unconverted.
        case 14:
        mWrapped.setLocale(ExpressionEvaluatorManager.evaluate("locale", (String)entryCur.getValue(), Object.class, this, pc));
        break;
        case 15:
        mWrapped.setSymbol((String)ExpressionEvaluatorManager.evaluate("symbol", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 16:
        mWrapped.setEuro((String)ExpressionEvaluatorManager.evaluate("euro", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 17:
        mWrapped.setCurrencyConversion((String)ExpressionEvaluatorManager.evaluate("currencyConversion", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 18:
        mWrapped.setRequired((Boolean)ExpressionEvaluatorManager.evaluate("required", (String)entryCur.getValue(), Boolean.class, this, pc));
        break;
        case 19:
        mWrapped.setDefault((String)ExpressionEvaluatorManager.evaluate("default", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 20:
        mWrapped.setReverse((Boolean)ExpressionEvaluatorManager.evaluate("reverse", (String)entryCur.getValue(), Boolean.class, this, pc));
        break;
        case 21:
        mWrapped.setNumcharsunmasked((String)ExpressionEvaluatorManager.evaluate("numcharsunmasked", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 22:
        mWrapped.setMaskcharacter((String)ExpressionEvaluatorManager.evaluate("maskcharacter", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 23:
        mWrapped.setConverterattributes((String)ExpressionEvaluatorManager.evaluate("converterattributes", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 24:
        mWrapped.setIclass((String)ExpressionEvaluatorManager.evaluate("iclass", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 25:
        mWrapped.setAccesskey((String)ExpressionEvaluatorManager.evaluate("accesskey", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 26:
        mWrapped.setAlign((String)ExpressionEvaluatorManager.evaluate("align", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 27:
        mWrapped.setAllcaps((String)ExpressionEvaluatorManager.evaluate("allcaps", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 28:
        mWrapped.setAtomicselection((String)ExpressionEvaluatorManager.evaluate("atomicselection", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 29:
        mWrapped.setAutoactivate((String)ExpressionEvaluatorManager.evaluate("autoactivate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 30:
        mWrapped.setAutocaps((String)ExpressionEvaluatorManager.evaluate("autocaps", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 31:
        mWrapped.setBgcolor((String)ExpressionEvaluatorManager.evaluate("bgcolor", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 32:
        mWrapped.setCols((String)ExpressionEvaluatorManager.evaluate("cols", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 33:
        mWrapped.setContenteditable((String)ExpressionEvaluatorManager.evaluate("contenteditable", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 34:
        mWrapped.setCursor((String)ExpressionEvaluatorManager.evaluate("cursor", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 35:
        mWrapped.setDatafld((String)ExpressionEvaluatorManager.evaluate("datafld", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 36:
        mWrapped.setDatasrc((String)ExpressionEvaluatorManager.evaluate("datasrc", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 37:
        mWrapped.setDir((String)ExpressionEvaluatorManager.evaluate("dir", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 38:
        mWrapped.setDisabled((String)ExpressionEvaluatorManager.evaluate("disabled", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 39:
        mWrapped.setError((String)ExpressionEvaluatorManager.evaluate("error", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 40:
        mWrapped.setGrowable((String)ExpressionEvaluatorManager.evaluate("growable", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 41:
        mWrapped.setId((String)ExpressionEvaluatorManager.evaluate("id", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 42:
        mWrapped.setLang((String)ExpressionEvaluatorManager.evaluate("lang", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 43:
        mWrapped.setLanguage((String)ExpressionEvaluatorManager.evaluate("language", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 44:
        mWrapped.setNohardbreaks((String)ExpressionEvaluatorManager.evaluate("nohardbreaks", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 45:
        mWrapped.setNosoftbreaks((String)ExpressionEvaluatorManager.evaluate("nosoftbreaks", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 46:
        mWrapped.setNumbers((String)ExpressionEvaluatorManager.evaluate("numbers", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 47:
        mWrapped.setReadonly((String)ExpressionEvaluatorManager.evaluate("readonly", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 48:
        mWrapped.setRows((String)ExpressionEvaluatorManager.evaluate("rows", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 49:
        mWrapped.setShowkeyboard((String)ExpressionEvaluatorManager.evaluate("showkeyboard", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 50:
        mWrapped.setStyle((String)ExpressionEvaluatorManager.evaluate("style", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 51:
        mWrapped.setTabindex((String)ExpressionEvaluatorManager.evaluate("tabindex", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 52:
        mWrapped.setTitle((String)ExpressionEvaluatorManager.evaluate("title", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 53:
        mWrapped.setType((String)ExpressionEvaluatorManager.evaluate("type", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 54:
        mWrapped.setUsestyle((String)ExpressionEvaluatorManager.evaluate("usestyle", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 55:
        mWrapped.setUnselectable((String)ExpressionEvaluatorManager.evaluate("unselectable", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 56:
        mWrapped.setWrap((String)ExpressionEvaluatorManager.evaluate("wrap", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 57:
        mWrapped.setOnactivate((String)ExpressionEvaluatorManager.evaluate("onactivate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 58:
        mWrapped.setOnafterupdate((String)ExpressionEvaluatorManager.evaluate("onafterupdate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 59:
        mWrapped.setOnbeforecopy((String)ExpressionEvaluatorManager.evaluate("onbeforecopy", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 60:
        mWrapped.setOnbeforecut((String)ExpressionEvaluatorManager.evaluate("onbeforecut", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 61:
        mWrapped.setOnbeforedeactivate((String)ExpressionEvaluatorManager.evaluate("onbeforedeactivate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 62:
        mWrapped.setOnbeforeeditfocus((String)ExpressionEvaluatorManager.evaluate("onbeforeeditfocus", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 63:
        mWrapped.setOnbeforepaste((String)ExpressionEvaluatorManager.evaluate("onbeforepaste", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 64:
        mWrapped.setOnbeforeupdate((String)ExpressionEvaluatorManager.evaluate("onbeforeupdate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 65:
        mWrapped.setOnblur((String)ExpressionEvaluatorManager.evaluate("onblur", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 66:
        mWrapped.setOnchange((String)ExpressionEvaluatorManager.evaluate("onchange", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 67:
        mWrapped.setOnclick((String)ExpressionEvaluatorManager.evaluate("onclick", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 68:
        mWrapped.setOncontextmenu((String)ExpressionEvaluatorManager.evaluate("oncontextmenu", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 69:
        mWrapped.setOncontrolselect((String)ExpressionEvaluatorManager.evaluate("oncontrolselect", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 70:
        mWrapped.setOncut((String)ExpressionEvaluatorManager.evaluate("oncut", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 71:
        mWrapped.setOndblclick((String)ExpressionEvaluatorManager.evaluate("ondblclick", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 72:
        mWrapped.setOndeactivate((String)ExpressionEvaluatorManager.evaluate("ondeactivate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 73:
        mWrapped.setOndrag((String)ExpressionEvaluatorManager.evaluate("ondrag", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 74:
        mWrapped.setOndragend((String)ExpressionEvaluatorManager.evaluate("ondragend", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 75:
        mWrapped.setOndragenter((String)ExpressionEvaluatorManager.evaluate("ondragenter", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 76:
        mWrapped.setOndragleave((String)ExpressionEvaluatorManager.evaluate("ondragleave", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 77:
        mWrapped.setOndragover((String)ExpressionEvaluatorManager.evaluate("ondragover", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 78:
        mWrapped.setOndragstart((String)ExpressionEvaluatorManager.evaluate("ondragstart", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 79:
        mWrapped.setOndrop((String)ExpressionEvaluatorManager.evaluate("ondrop", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 80:
        mWrapped.setOnerrorupdate((String)ExpressionEvaluatorManager.evaluate("onerrorupdate", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 81:
        mWrapped.setOnfilterchange((String)ExpressionEvaluatorManager.evaluate("onfilterchange", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 82:
        mWrapped.setOnfocus((String)ExpressionEvaluatorManager.evaluate("onfocus", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 83:
        mWrapped.setOnhelp((String)ExpressionEvaluatorManager.evaluate("onhelp", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 84:
        mWrapped.setOninput((String)ExpressionEvaluatorManager.evaluate("oninput", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 85:
        mWrapped.setOnkeydown((String)ExpressionEvaluatorManager.evaluate("onkeydown", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 86:
        mWrapped.setOnkeypress((String)ExpressionEvaluatorManager.evaluate("onkeypress", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 87:
        mWrapped.setOnkeyup((String)ExpressionEvaluatorManager.evaluate("onkeyup", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 88:
        mWrapped.setOnlosecapture((String)ExpressionEvaluatorManager.evaluate("onlosecapture", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 89:
        mWrapped.setOnmousedown((String)ExpressionEvaluatorManager.evaluate("onmousedown", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 90:
        mWrapped.setOnmouseenter((String)ExpressionEvaluatorManager.evaluate("onmouseenter", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 91:
        mWrapped.setOnmouseleave((String)ExpressionEvaluatorManager.evaluate("onmouseleave", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 92:
        mWrapped.setOnmousemove((String)ExpressionEvaluatorManager.evaluate("onmousemove", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 93:
        mWrapped.setOnmouseout((String)ExpressionEvaluatorManager.evaluate("onmouseout", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 94:
        mWrapped.setOnmouseover((String)ExpressionEvaluatorManager.evaluate("onmouseover", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 95:
        mWrapped.setOnmouseup((String)ExpressionEvaluatorManager.evaluate("onmouseup", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 96:
        mWrapped.setOnpropertychange((String)ExpressionEvaluatorManager.evaluate("onpropertychange", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 97:
        mWrapped.setOnreadystatechange((String)ExpressionEvaluatorManager.evaluate("onreadystatechange", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 98:
        mWrapped.setOnresize((String)ExpressionEvaluatorManager.evaluate("onresize", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 99:
        mWrapped.setOnresizeend((String)ExpressionEvaluatorManager.evaluate("onresizeend", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 100:
        mWrapped.setOnresizestart((String)ExpressionEvaluatorManager.evaluate("onresizestart", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 101:
        mWrapped.setOnrowenter((String)ExpressionEvaluatorManager.evaluate("onrowenter", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 102:
        mWrapped.setOnrowexit((String)ExpressionEvaluatorManager.evaluate("onrowexit", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 103:
        mWrapped.setOnscroll((String)ExpressionEvaluatorManager.evaluate("onscroll", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 104:
        mWrapped.setOnselect((String)ExpressionEvaluatorManager.evaluate("onselect", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 105:
        mWrapped.setOnselectstart((String)ExpressionEvaluatorManager.evaluate("onselectstart", (String)entryCur.getValue(), String.class, this, pc));
        break;
        case 106:
        mWrapped.setOnstart((String)ExpressionEvaluatorManager.evaluate("onstart", (String)entryCur.getValue(), String.class, this, pc));
        break;
      }
    }
  }
  private static final long serialVersionUID = 1;
  // Attribute values that may contain uninterpreted expressions are stored into this map.
  // They are key'd on the attribute ids.
  HashMap mIdToValue;
}
