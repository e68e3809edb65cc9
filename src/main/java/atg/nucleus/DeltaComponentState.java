package atg.nucleus;

import atg.naming.NameResolver;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * DeltaComponentState is a ComponentState which keeps track of 
 * which of its properties have been modified since the last time 
 * clearDeltas was invoked.  This information is retrieved 
 * upon invocation of saveToBean.
 */
public 
class DeltaComponentState extends SimpleComponentState {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/DeltaComponentState.java#2 $$Change: 651448 $";
  
  static final long serialVersionUID = 4073638238966447251L;
  
  // names of the properties modified since clearDeltas was last invoked
  Vector mModifiedProperties = new Vector ();
  
  /**
   * Constructs a new DeltaComponentState.
   *
   * @param pClass the Class of which this ComponentState is an adaptor.
   * @exception IntrospectionException if an exception occurs during
   *   introspection.
   * @beaninfo
   *        description: Constructs a BeanComponentState for the given 
   *                Configuration in a singular pass. 
   */
  
  public DeltaComponentState (Class pClass) 
    throws java.beans.IntrospectionException
  {
    super (pClass);
  }
  
  //   Methods which allow the state of the object to be changed.
  
  /**
   * Removes the delta information that is kept by the component.
   */
    
  public void clearDeltas () {
    // After this, saveToBean applies nothing until setProperty changes a property again.
    mModifiedProperties.removeAllElements ();
  }
    
  /** 
   * Sets the property, failing if the property name is not recognized. If
   * the property is being changed to a different value then keeps
   * track of the property as having been modified.
   *
   * @param pName the name of the property to be set.
   * @param pConfigProp the value to set the property.
   * @beaninfo
   *        description: Set a property.
   */
    
  public void setProperty (String pName, 
			   ConfigurationProperty pConfigProp) 
  {
    // Read before the superclass call, since afterwards it would already hold the new value.
    ConfigurationProperty oldValue = getProperty (pName);

    // If there was no old value or it differs from the new one,
    // then remember that we changed this property.  
    super.setProperty (pName, pConfigProp);
    // A property with no previous value always counts as modified, even when it is set to null.
    if ((oldValue == null) || (! oldValue.equals (pConfigProp))) {
      if (! mModifiedProperties.contains (pName)) {
        // Each name is recorded once, in the order it was first changed; saveToBean applies the
        // properties in that order.
        mModifiedProperties.addElement (pName);
      }
    }
  }

  /**
   * Applies on to pBean anything that has been modified via a
   * call to setProperty since clearDeltas was last invoked.
   */

  public void saveToBean (Object pBean, NameResolver pResolver) 
    throws ConfigurationException
  {
    ConfigurationProperty configProp;
    // The delta list is not cleared here, so repeated calls reapply the same properties until
    // clearDeltas is called.
    Enumeration e = mModifiedProperties.elements ();
    while (e.hasMoreElements()) {
      String propertyName = (String)e.nextElement ();
      configProp = getProperty (propertyName);
      setBeanProperty (propertyName, configProp, pBean, pResolver);
    }
  }

  /**
   * Returns a String reprentation of the object.
   **/
  
  public String toString() {
    String s = "properties: {\n";
    String name;
    for (Enumeration e = listPropertyNames();
         e.hasMoreElements();) {
      name = (String)e.nextElement();
      ConfigurationProperty configProp = getProperty (name);
      if (configProp != null) {
        // Modified properties get a leading '*' and others two spaces, so the names line up.
        // Properties with a null value are left out.
        if (mModifiedProperties.contains(name))
          s = s + " *" + name + "=" + configProp + "\n";
        else
          s = s + "  " + name + "=" + configProp + "\n";
      }
    }

    return s;
  }
}
