package atg.xcl;

/**
 *  Encapsulates a type and value associated with a function argument
 *  vector.  This class is used in the <code>Function.apply()</code>
 *  method.  The type name can be analyzed by the function so that the
 *  <i>value</i> can be cast as needed.
 */
public class XclValue
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/XclValue.java#2 $$Change: 651448 $";

  /**
   * A shared instance with null type and value. Its fields are final, so sharing it is possible.
   */
  public static final XclValue NULL_VALUE = new XclValue(null, null);

  /**
   *  The type of this <code>XclValue</code>.
   */
  public final Class type;

  /**
   *  The object value of this <code>XclValue</code>.
   */
  public final Object value;

  /**
   *  Constructs a value.
   *
   *  @param pType The type of the value.
   *  @param pValue The value instance.
   */
  public XclValue(Class pType, Object pValue)
  {
    type = pType;
    value = pValue;
  } // XclValue

} // XclValue
