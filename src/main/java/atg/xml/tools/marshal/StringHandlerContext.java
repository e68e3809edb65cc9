package atg.xml.tools.marshal;

/**
 * A creation context for the String based JavaBeanHandler.
 * This extends the BaseHandlerContext class and must provide typesafe
 * access routines to items that it may contain.  It should
 * not define any member variables of its own.
 */
public class StringHandlerContext extends BaseHandlerContext
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/StringHandlerContext.java#2 $$Change: 651448 $";

  //---------------------------------------
  // constructors
  //---------------------------------------
  public StringHandlerContext ()
  {
    super ();
    // The buffer is created here, so startBeanParsing needs to do nothing. A reused context keeps
    // appending to the earlier output, so use one context per marshal run.
    setStringBuffer (new StringBuffer ());
  }

  //---------------------------------------
  /**
   * Retrieve the StringBuffer from the internal storage.
   *
   * @return A reference to the StringBuffer.
   */
  public StringBuffer getStringBuffer ()
  {
    // This is null only if setStringBuffer was given null, after which every append throws
    // NullPointerException.
    return ((StringBuffer)get (MarshalConstants.STRING_BUFFER));
  }

  //---------------------------------------
  /**
   * Sets the StringBuffer in the internal storage.
   *
   * @param  pStringBuffer The XML StringBuffer.
   */
  public void setStringBuffer (StringBuffer pStringBuffer)
  {
    put (MarshalConstants.STRING_BUFFER, pStringBuffer);
  }
}
