package atg.xml.tools.marshal;

/**
 * The basis for any component that wishes to marshal a source Object.
 */
public interface MarshallerProcessor
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/MarshallerProcessor.java#2 $$Change: 651448 $";

  //--------------------------------------------------------
  /**
   * Any implementation of this method will consume the input provided,
   * translate the underlying structures into whatever format suits this
   * implementation, and return the marshal result object.
   *
   * <P>It is the client's responsibility to know how to adhere to the
   * return object's interface in order to extract the output.
   *
   * @param  pParams Any parameters the marshaller may need to perform
   *                 the function.
   * @param  pMarshalSource This is any Object that can be consumed as
   *                        input data to transform.
   *
   * @return A MarshalResult object with the transformed input data.
   *
   **/
  public MarshalResult marshal (Object pParams, Object pMarshalSource)
    throws Exception;
}
