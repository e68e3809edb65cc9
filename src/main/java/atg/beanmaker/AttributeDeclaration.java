package atg.beanmaker;

/**
 * A named attribute of a feature (FeatureDescriptor.setValue): its name
 * and the Java expression of its value.
 */
class AttributeDeclaration
{
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beanmaker/AttributeDeclaration.java#2 $$Change: 651448 $";

  String mName;
  /**
   * Get the name of the attribute
   **/
  public String getName()
  {
    return mName;
  }

  String mValueExpression;
  /**
   * Get the Java expression that computes the value
   **/
  public String getValueExpression()
  {
    return mValueExpression;
  }

  public AttributeDeclaration(String pName, String pValueExpression)
  {
    mName = pName;
    mValueExpression = pValueExpression;
  }

  /** Generate the statement that sets the attribute on a descriptor. **/
  public String generateSetter(String pDescriptorExpression)
  {
    return pDescriptorExpression + ".setValue (\"" + mName + "\", " + mValueExpression + ");";
  }
}
