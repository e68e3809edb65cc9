package atg.beanmaker;

/**
 * A feature (property, event...) declared for a generated BeanInfo: the
 * FeatureDescriptor values of the feature.
 */
interface FeatureDeclaration
{
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beanmaker/FeatureDeclaration.java#2 $$Change: 651448 $";

  public String getName();
  public String getDisplayName();
  public String getShortDescription();
  public boolean isExpert();
  public boolean isHidden();
  public int getAttributeDeclarationCount();
  public AttributeDeclaration getAttributeDeclaration(int pIndex);
}
