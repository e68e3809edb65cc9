package atg.security;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeanTyper;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PasswordPropertyEditor;

import java.beans.IntrospectionException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * AccountTyper returns BeanInfo about accounts.  Each account attribute is
 * provided as a readable and writable string property.
 */

public class AccountTyper implements DynamicBeanTyper {
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountTyper.java#2 $$Change: 651448 $";

  // public API

  public synchronized DynamicBeanInfo getBeanInfoFromType (Object pBean) 
    throws IntrospectionException
  {
    // Builds a new AccountInfo on every call, so the properties reflect the account's attributes
    // at that moment.
    return new AccountInfo ((Account)pBean);
  }


  //---------------------------------------
  static class AccountInfo 
    implements DynamicBeanInfo {
    DynamicBeanDescriptor mBeanDescriptor;
    String[] mPropertyNames;
    DynamicPropertyDescriptor [] mProperties;
    HashMap mPropertyMap = new HashMap (17);

    AccountInfo (Account pAccount) throws IntrospectionException {

      // Initialize the name arrays.  To start out, allocate enough room for
      // all of the attributes.
      AccountManager manager = pAccount.getAccountManager();
      Map attributes = pAccount.getAttributes();
      // A null attribute map is treated as empty and gives zero properties.
      if (attributes == null) {
        attributes = new HashMap (1);
      }
      // Both arrays hold exactly one slot per attribute and are filled in key iteration order; i
      // ends at size().
      mPropertyNames = new String[attributes.size()];
      mProperties = new DynamicPropertyDescriptor[attributes.size()];

      // Initialize the bean descriptor
      mBeanDescriptor = new DynamicBeanDescriptor ("Account");
      // Attributes
      String passwordAttribute = manager.getPasswordAttribute ();
      int i = 0;
      for (Iterator it = attributes.keySet().iterator(); it.hasNext(); ) {
        Object key = it.next();
        // Keys are converted with toString(), so non-String keys still become property names.
        String propName = key.toString();
        // put into map with value as descriptor
        DynamicPropertyDescriptor dpd =
          new DynamicPropertyDescriptor (propName);
        dpd.setPropertyType (String.class);
        dpd.setReadable (true);
        dpd.setWritable (true);
	// If the account is internationalized then we give it a translated display name
	if (pAccount instanceof I18nAccount) {
	  String displayName = ((I18nAccount)pAccount).getDisplayNameForAttribute(propName);
	  // The translated name is applied only when non-null; otherwise the descriptor keeps its
	  // default display name.
	  if (displayName != null) {
	    dpd.setDisplayName(displayName);
	  }
	}
        // If the attribute is the password attribute, then we make sure we
        // using the same hasher as the account manager.
        if (passwordAttribute != null && passwordAttribute.equals (propName)) {
          // The hasher may be null when the manager does not hash; it is stored on the descriptor
          // either way.
          PasswordHasher hasher = 
            manager.getPasswordHasher ();
          dpd.setValue ("passwordHasher", hasher);
          dpd.setPropertyEditorClass (PasswordPropertyEditor.class);
        }
        mPropertyNames[i] = propName;
        mProperties[i] = dpd;
        mPropertyMap.put (propName, mProperties[i]);
        ++i;
      }
    }

    public DynamicBeanDescriptor getBeanDescriptor(){
      return mBeanDescriptor;
    }

    public DynamicPropertyDescriptor [] getPropertyDescriptors(){
      return mProperties;
    }

    public boolean hasProperty(String pPropertyName){
      return mPropertyMap.containsKey(pPropertyName);
    }

    public String[] getPropertyNames() {
      return mPropertyNames;
    }

    public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName){
      return (DynamicPropertyDescriptor)mPropertyMap.get(pPropertyName);
    }

    public boolean isInstance (Object pObj){
      return pObj instanceof Account;
    }

    public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo){
      // Any AccountInfo counts, whichever account's attributes it was built from.
      return pDynamicBeanInfo instanceof AccountInfo;
    }
  }
}
