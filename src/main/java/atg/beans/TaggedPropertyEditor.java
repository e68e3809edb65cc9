package atg.beans;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Array;

/**
 * A convenience class for creating enumerated PropertyEditors to return
 * discrete values.
 *
 */

public class
  TaggedPropertyEditor
extends
  PropertyEditorSupport
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/TaggedPropertyEditor.java#2 $$Change: 651448 $";
  //--------------------------------------------------
  /**
   * The tag values.
   */
  String mTags[];

  /**
   * The property's internal values corresponding to these tag values.
   *
   */
  Object mTagValues;

  //--------------------------------------------------
  /**
   * Creates a new TaggedPropertyEditor.
   * Each tag maps to the property value by it's array position.
   */
  
  public
  TaggedPropertyEditor(String[] pTags, Object pTagValues)
  {
    // pTagValues must be an array with at least as many elements as pTags, or Array.get fails.
    // Primitive arrays work because Array.get boxes each element.
    mTags = pTags;
    mTagValues = pTagValues;
  }

  //--------------------------------------------------
  /**
   * Creates a new TaggedPropertyEditor with identical
   * tags and values.
   *
   */
  
  public
  TaggedPropertyEditor(String[] pTags)
  {
    // Each tag is its own value, so getValue returns the tag string.
    this( pTags, pTags );
  }

  //--------------------------------------------------
  /**
   * Returns the tag associated with the current value.
   *
   */
  
  public
  String getAsText()
  {
    Object val = getValue();
    
    if (val != null) {
      for (int i = 0; i < mTags.length; i++) {
        // The first equal value wins. A value with no match falls back to PropertyEditorSupport,
        // which uses the value's toString().
        if (Array.get(mTagValues, i).equals(val)) 
          return mTags[i];
      }
    }
    
    return super.getAsText();
  }

  //--------------------------------------------------
  /**
   * Sets the property's value to the value associated with pTag.
   *
   */
  
  public
  void setAsText(String pTag)
  throws IllegalArgumentException
  {
    if (pTag != null) {
      for (int i = 0; i < mTags.length; i++) {
        // Tags match by exact case. For an unknown tag, PropertyEditorSupport sets it only when
        // the current value is a String, and throws IllegalArgumentException otherwise.
        if (mTags[i].equals(pTag)) {
          setValue(Array.get(mTagValues, i));
          return;
        }
      }
    }
    super.setAsText(pTag);
  }

  //--------------------------------------------------
  /**
   * Returns an array of tags, one tag for each discrete value
   * of the property
   *
   * @see java.beans.PropertyEditorSupport#getTags()
   */
  
  public
  String [] getTags()
  {
    // Returns the array passed to the constructor, not a copy.
    return mTags;
  }

} // TaggedPropertyEditor
