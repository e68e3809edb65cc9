/*
 * Declares a derived property whose Derivation is bound to TimeInterval by method name and class
 * name, so that class computes the property's value and queries from this descriptor's attributes.
 * Every constructor installs the same derivation. The first two fix the type to Integer, matching
 * the Integer counts TimeInterval returns, while the third takes the type and description from the
 * caller.
 */
package atg.repository.dp;

public class TimeIntervalPropertyDescriptor extends DerivedPropertyDescriptor 
  implements TimeIntervalConstants
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/TimeIntervalPropertyDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors

  public TimeIntervalPropertyDescriptor() {
    setPropertyType(Integer.class);
    setShortDescription(SHORT_DESCRIPTION);
    setDerived(true);

    Derivation d = new Derivation();
    // The derivation is linked back to this descriptor before it is installed with setDerivation.
    d.setPropertyDescriptor(this);
    d.setDerivationMethodName(DERIVATION_NAME);
    d.setDerivationMethodClassName(TimeInterval.class.getName());    
    setDerivation(d);
  }

  public TimeIntervalPropertyDescriptor(String pPropertyName) {
    setName(pPropertyName);
    setPropertyType(Integer.class);
    setShortDescription(SHORT_DESCRIPTION);
    setDerived(true);

    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethodName(DERIVATION_NAME);
    d.setDerivationMethodClassName(TimeInterval.class.getName());
    setDerivation(d);
  }

  public TimeIntervalPropertyDescriptor(String pPropertyName, 
                                        Class pPropertyType, String pShortDescription)
  {
    setName(pPropertyName);
    setPropertyType(pPropertyType);
    setShortDescription(pShortDescription);
    setDerived(true);

    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethodName(DERIVATION_NAME);
    d.setDerivationMethodClassName(TimeInterval.class.getName());
    setDerivation(d);
  }

}
