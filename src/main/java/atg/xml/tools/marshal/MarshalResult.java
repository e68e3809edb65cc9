package atg.xml.tools.marshal;

import org.w3c.dom.Document;

/**
 * This is the interface that defines a return result container from
 * a Marshaller.  The interface itself defines the visibility that the
 * greater system has from the object.  The implementation of the
 * interface will define the objects that it can hold and how to
 * interpret them.
 *
 **/

public interface MarshalResult
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/MarshalResult.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // ERROR RETRIEVAL METHODS
  //---------------------------------------------------------------------
  /**
   * This method will add a new error key/value pair to the object.
   * @param pKey
   * @param pError
   **/
  public void addError (Object pKey, Object pError);

  /**
   * This method will return a single error given a key.
   * @param pKey
   * @return The error object mapped to the key
   **/
  public Object getError (Object pKey);

  /**
   * This method will return an array of keys that exist in the object.
   * @return An array of keys that exists in the object.
   **/
  public Object[] getErrorKeys ();

  /**
   * This method will return an array of values that exists in the object.
   * @return An array of values that exists in the object.
   **/
  public Object[] getErrors ();

  /**
   * This method will determine if the objects has any errors.
   * @return true if the object has any errors.
   **/
  public boolean hasErrors ();

  //---------------------------------------------------------------------
  // RESULT RETRIEVAL METHODS
  //---------------------------------------------------------------------
  /**
   * Much like the error methods, this order of operations will adhere to
   * the implementations storage requirements.
   **/
  public void addResult (Object pKey, Object pResult);

  /**
   * This method will return a single result given a key.
   * @param pKey
   * @return The result object mapped to the key
   **/
  public Object getResult (Object pKey);

  /**
   * This method will return an array of keys that exist in the object.
   * @return An array of keys that exists in the object.
   **/
  public Object[] getResultKeys ();

  /**
   * This method will return an array of values that exists in the object.
   * @return An array of values that exists in the object.
   **/
  public Object[] getResults ();

  //---------------------------------------------------------------------
  // DOCUMENT RETRIEVAL METHODS
  //---------------------------------------------------------------------
  /**
   * This method will determine if the marshal result has a valid
   * document based result available.
   *
   * @return true if a document based result is present.
   */
  public boolean hasDocumentResult ();

  /**
   * This method will return a document-based result if it exists.
   *
   * @return An instance of a Document.
   */
  public Document getDocumentResult ();

  /**
   * This method will add a document based result.
   *
   * @param pDocument
   */
  public void addDocumentResult (Document pDocument);

  //---------------------------------------------------------------------
  // STRING RETRIEVAL METHODS
  //---------------------------------------------------------------------
  /**
   * This method will determine if the marshal result has a valid
   * string based result available.
   *
   * @return true if a string based result is present.
   */
  public boolean hasStringResult ();

  /**
   * This method will return a string-based result if it exists.
   *
   * @return An instance of a String.
   */
  public String getStringResult ();

  /**
   * This method will add a string based result.
   *
   * @param pString
   */
  public void addStringResult (String pString);

}
