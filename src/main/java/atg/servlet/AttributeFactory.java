package atg.servlet;

/**
 * An AttributeFactory is used to instantiate some attribute in a session
 * object, when that session object is accessed by the session object
 * persistence framework.  This allows adding new attributes to old
 * serialized session objects.
 *
 */
public interface AttributeFactory 
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/AttributeFactory.java#2 $$Change: 651448 $";

  /**
   * Creates an instance of an attribute.  A single instance is expected
   * for all requests in a session.
   *
   * @return An attribute instance.
   */
  public Object createAttributeValue ();

}
