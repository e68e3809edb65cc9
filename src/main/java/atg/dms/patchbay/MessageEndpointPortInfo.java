package atg.dms.patchbay;

/**
 * MessageImporter tests its MessageSourceContext for this interface with instanceof. When the
 * context does not implement it, MessageImporter reports no output ports and returns null.
 */
public interface MessageEndpointPortInfo
{
  /**
   *
   * This method returns an array of Strings listing all of the names of
   * all of the output ports created by the MessageEndpoint implementation in question.
   *
   * @return an array of port names.  This may be null if no ports exist.
   **/
  public String[] getOutputPortNames();

  /**
   *
   * This method returns an array of Strings listing all of the names of
   * all of the input ports created by the MessageEndpoint implementation in question.
   *
   * @return an array of port names.  This may be null if no ports exist.
   **/
  public String[] getInputPortNames();

  static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageEndpointPortInfo.java#2 $$Change: 651448 $";
}
