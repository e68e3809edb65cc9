package atg.adapter.xml;

import atg.repository.RepositoryPropertyDescriptor;

/**
 * Property descriptor for XML repository items. Besides the inherited name, type and description,
 * it carries an XSL expression string for the property.
 */
public class XMLRepositoryPropertyDescriptor
       extends RepositoryPropertyDescriptor
{
  //-------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/xml/XMLRepositoryPropertyDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: XSLExpression
  //-------------------------------------

  String mXSLExpression;
  
  //-------------------------------------
  /**
   * Set the expression for this property
   * @param pXSLExpression
   */

  public void setXslExpression (String pXSLExpression)
  {
    // Stored exactly as given. Nothing is checked or compiled here, so null or malformed
    // expressions are accepted.
    mXSLExpression = pXSLExpression;
  }
  
  //-------------------------------------
  /**
   * Get the expression for this property
   * @return expression for this property
   */
  
  public String getXslExpression ()
  {
    return mXSLExpression;
  }
  
  //-------------------------------------
  /**
   * Default constructor
   **/

  public XMLRepositoryPropertyDescriptor ()
  {
  }
  
  //-------------------------------------
  /**
   * Constructor with a property name
   **/

  public XMLRepositoryPropertyDescriptor (String pPropertyName)
  {
    super (pPropertyName);
  }
  
  //-------------------------------------
  /**
   * Constructor with several required attributes
   **/

  public XMLRepositoryPropertyDescriptor (String pPropertyName,
                                          Class pPropertyType,
                                          String pShortDescription)
  {
    super (pPropertyName, pPropertyType, pShortDescription);
  }
  
}
