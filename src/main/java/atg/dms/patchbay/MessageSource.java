package atg.dms.patchbay;

/**
 * This interface should be implemented by all MessageSource objects. A MessageSource is the kind of
 * object that will send/publish messages out onto ports (defined by the Factory that contains the
 * MessageEndpoint).
 **/

public interface MessageSource {
  /**
   * A MessageSource is provided with a MessageSourceContext during creation. That context can be
   * used to create (and then send) JMS messages out onto the preconfigured output ports.
   **/
  public void setMessageSourceContext(MessageSourceContext pMessageSourceContext);

  /**
   * This allows the developer to write a MessageSource that can be started/stopped on demand.
   **/
  public void startMessageSource();

  /**
   * This allows the developer to write a MessageSource that can be started/stopped on demand.
   **/
  public void stopMessageSource();

  /**
   * Fields in an interface are always public, static and final. Every implementing class therefore
   * inherits this constant, and the modifier adds nothing.
   */
  static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageSource.java#2 $$Change: 651448 $";
}
