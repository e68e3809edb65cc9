package atg.xml.tools.marshal;

import org.w3c.dom.Document;

/**
 * Document based result objects.
 */
public class DocumentMarshalResult
  extends BaseMarshalResult
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/DocumentMarshalResult.java#2 $$Change: 651448 $";

  //----------------------------------------
  // member variables
  //----------------------------------------
  private boolean mHasDocumentResult = false;


  //----------------------------------------
  /**
   * String returned when asked if a document-based result exists.
   *
   * @return Whether a Document based result has been added by
   *         calling addDocumentResult.
   */
  public boolean hasDocumentResult ()
  {
    // This becomes true after the first addDocumentResult call, even if that call passed null, and
    // it never resets.
    return (mHasDocumentResult);
  }

  //----------------------------------------
  /**
   * Returns the DOM document.  The internal storage key for this object
   * is MarshalConstants.RESULT_AS_DOCUMENT.
   *
   * @return The DOM Document.
   */
  public Document getDocumentResult ()
  {
    // Returns null when no Document has been added.
    return ((Document)mResults.get (MarshalConstants.RESULT_AS_DOCUMENT));
  }

  //----------------------------------------
  /**
   * Adds a Document based result.
   *
   * @param  pDocument A DOM Document.
   */
  public void addDocumentResult (Document pDocument)
  {
    // A second call replaces the earlier Document under the same key.
    mResults.put (MarshalConstants.RESULT_AS_DOCUMENT, pDocument);
    // The flag is set after the store, so it only reports true once a value sits under the key.
    mHasDocumentResult = true;
  }

  //----------------------------------------
  /**
   * String returned when asked if a string-based result exists.
   *
   * @return Always returns false; string based results are not
   *         supported.
   */
  public boolean hasStringResult ()
  {
    // The other string-based methods throw. Callers must know which result type a handler produces
    // before asking for a string.
    return false;
  }

  //----------------------------------------
  /**
   * String based results are not supported.
   *
   * @return Throws an UnsupportedOperationException instead of
   *         a value.
   */
  public String getStringResult () {
    throw new UnsupportedOperationException (MarshalConstants.STRING_BASED_RESULT_UNSUPPORTED);
  }

  //----------------------------------------
  /**
   * String based results are not supported; always throws an
   * UnsupportedOperationException.
   *
   * @param  pString An XML-based String.
   */
  public void addStringResult (String pString)
  {
    throw new UnsupportedOperationException (MarshalConstants.STRING_BASED_RESULT_UNSUPPORTED);
  }
}
