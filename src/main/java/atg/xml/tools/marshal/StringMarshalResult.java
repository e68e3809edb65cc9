package atg.xml.tools.marshal;

import org.w3c.dom.Document;

/**
 * String based result objects.
 */
public class StringMarshalResult
  extends BaseMarshalResult
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/StringMarshalResult.java#2 $$Change: 651448 $";

  //----------------------------------------
  // member variables
  //----------------------------------------
  private boolean mHasStringResult = false;

  //----------------------------------------
  /**
   * String returned when asked if a document-based result exists.
   *
   * @return Always returns false; document based results are not
   *         supported.
   */
  public boolean hasDocumentResult ()
  {
    // The other document-based methods throw. Callers must know the result type before asking for a
    // Document.
    return false;
  }

  //----------------------------------------
  /**
   * Document based results are not supported.
   *
   * @return Throws an UnsupportedOperationException instead of
   *         a value.
   */
  public Document getDocumentResult ()
  {
    throw new UnsupportedOperationException (MarshalConstants.DOCUMENT_BASED_RESULT_UNSUPPORTED);
  }

  //----------------------------------------
  /**
   * Document based results are not supported; always throws an
   * UnsupportedOperationException.
   *
   * @param  pDocument A DOM Document.
   */
  public void addDocumentResult (Document pDocument)
  {
    throw new UnsupportedOperationException (MarshalConstants.DOCUMENT_BASED_RESULT_UNSUPPORTED);
  }

  //----------------------------------------
  /**
   * String returned when asked if a string-based result exists.
   *
   * @return Returns whether a String based result has been added
   *         by calling the other method addStringResult.  If the
   *         result doesn't exist, then returns false.
   */
  public boolean hasStringResult ()
  {
    // This becomes true after the first addStringResult call, even if that call passed null, and
    // it never resets.
    return (mHasStringResult);
  }

  //----------------------------------------
  /**
   * Returns an XML string.
   *
   * @return An XML string.
   */
  public String getStringResult () {
    // Returns null when no string has been added.
    return ((String)mResults.get (MarshalConstants.RESULT_AS_STRING));
  }

  //----------------------------------------
  /**
   * Adds a String based result.
   *
   * @param  pString An XML-based String.
   */
  public void addStringResult (String pString)
  {
    // A second call replaces the earlier string under the same key.
    mResults.put (MarshalConstants.RESULT_AS_STRING, pString);
    mHasStringResult = true;
  }
}
