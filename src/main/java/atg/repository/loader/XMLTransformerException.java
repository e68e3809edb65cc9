/*
 * Wraps XMLTransformer failures in a LoaderException subtype. Its four constructors pass a
 * message, a cause, both or neither straight to the superclass.
 */
package atg.repository.loader;

/**
 * An exception thrown by XMLTransformer
 *
 */
public class XMLTransformerException 
  extends LoaderException
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/XMLTransformerException.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Default constructor
   ***/
  public XMLTransformerException() {
    super();
  }
  
  public XMLTransformerException(String pStr){
    super(pStr);
  }
  
  public XMLTransformerException(Throwable pSourceException){
    super(pSourceException);
  }
  
  /**
   * XMLTransformer uses this form for transform errors, putting the transformer's location string
   * into the message.
   */
  public XMLTransformerException(String pStr, Throwable pSourceException){
    super(pStr, pSourceException);
  }

}
