package atg.nucleus;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for String types with pre-defined values.
 **/

public class EnumeratedStringPropertyEditor extends PropertyEditorSupport
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/EnumeratedStringPropertyEditor.java#2 $$Change: 651448 $";
  /**
   * Stored and returned as given, not copied, so a caller's changes to the array show through
   * getTags.
   */
  String[] mTags;
  
  //-------------------------------------
  //
  // Services
  //
  //-------------------------------------
  
  //-----------------------------------
  /**
   * Returns the tags
   **/
 
  public String[] getTags()
  {
    return mTags;
  }

  //-------------------------------------
  /**
   * Construct the property editor.
   **/

  public EnumeratedStringPropertyEditor (String[] pTags)
  {
    mTags = pTags;
  }

  //-------------------------------------
  /**
   * Return a string representation of the Object value.
   **/

  public String getAsText()
  {
    // The value must be a String or null; any other type throws ClassCastException.
    return (String) getValue ();
  }
  
  //-------------------------------------
  /**
   * Set the property value from a string.
   **/

  public void setAsText(String pValue) throws IllegalArgumentException 
  {
    setValue (pValue);
  }
}
