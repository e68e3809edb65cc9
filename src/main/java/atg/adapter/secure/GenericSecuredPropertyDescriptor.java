package atg.adapter.secure;

import atg.security.GenericSecuredObject;

//-------------------------------------
public class GenericSecuredPropertyDescriptor
  extends GenericSecuredObject
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredPropertyDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Constructors:
  //-------------------------------------

  public GenericSecuredPropertyDescriptor(GenericSecuredRepositoryItem pItem)
  {
  }

}
