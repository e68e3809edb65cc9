package atg.repository.servlet;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This class is responsible for handling errors that occur
 * when editing repository items.
 */
public abstract class RepositoryEditorErrorHandlerImpl
  implements RepositoryEditorErrorHandler, RepositoryFormConstants
{
  
  //-------------------------------------
  /** The class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryEditorErrorHandlerImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Static Variables
  //-------------------------------------

  static ResourceBundle sResourceBundle = 
      ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());
  
  //-------------------------------------
  // Member Methods
  //-------------------------------------

  /**
   * Handles an error about no property named, <code>propertyName</code>, 
   * in the item, <code>repositoryItem</code>.
   */
  public void errorNoSuchRepositoryItemProperty(RepositoryItemDescriptor pItemDescriptor,
					String pPropertyName)
  {
    // The property name serves as the message argument and also as the key, so a subclass can
    // attach the text to that form field.
    Object[] args = {pPropertyName};    
    handleException(ResourceUtils.getMsgResource("noSuchRepositoryItemProperty",
        RESOURCE_BUNDLE_NAME, sResourceBundle, args), pPropertyName, "noSuchRepositoryItemProperty");
  }

  /**
   * Handles an error about the read only property named, 
   * <code>propertyName</code>, in the item, <code>repositoryItem</code>.
   */
  public void errorReadOnlyProperty(RepositoryItemDescriptor pRepositoryItemDescriptor,
		              RepositoryPropertyDescriptor pPropertyDescriptor)
  {
    // The message id starts with a capital letter, unlike most others here; it must match the
    // bundle key exactly.
    Object[] args = {pPropertyDescriptor.getName()};    
    handleException(ResourceUtils.getMsgResource("ReadOnlyRepositoryItemProperty",
        RESOURCE_BUNDLE_NAME, sResourceBundle, args), pPropertyDescriptor.getName(), "ReadOnlyRepositoryItemProperty");
  }

  /**
   * Handles an error about not being able to convert the
   * string, <code>stringValue</code>, to the correct values type,  
   * in order to set the property, <code>propName</code>,
   * in the item, <code>repositoryItem</code>.
   */
  public void errorInvalidPropertyValue(RepositoryItemDescriptor pItemDescriptor,
            RepositoryPropertyDescriptor pPropertyDescriptor,
			Object pValue, IllegalArgumentException pException)
  {
    // Arguments are {value, name}, so {0} in the message is the rejected value and {1} the
    // property. The error is passed with no property name but keeps the conversion exception as
    // its cause.
    Object[] args = {pValue, pPropertyDescriptor.getName()};    
    handleException(ResourceUtils.getMsgResource("invalidRepositoryItemPropertyValue",
        RESOURCE_BUNDLE_NAME, sResourceBundle, args), null, "invalidRepositoryItemPropertyValue", pException);
    
  }

  /**
   * Handles an error about a missing required property, <code>propName</code>,
   * in the item, <code>repositoryItem</code>.
   */
  public void errorMissingRequiredProperty(RepositoryItemDescriptor pItemDescriptor,
			       DynamicPropertyDescriptor pPropertyDescriptor)
  {
      // The internal name is kept for keying the error to the form field, even when the message
      // shows the display name.
      String propertyName=pPropertyDescriptor.getName();
      String msg=null;
      // The display name is used in the message text only when the descriptor has one; otherwise
      // the internal name is shown.
      if(pPropertyDescriptor.getDisplayName()!=null){
        propertyName=pPropertyDescriptor.getDisplayName();
      }    
      Object[] args = {propertyName};    
      msg = ResourceUtils.getMsgResource("missingRequiredProperty",
          RESOURCE_BUNDLE_NAME, sResourceBundle, args);      
      handleException(msg, pPropertyDescriptor.getName(), "missingRequiredProperty" );
  }

  /**
   * Handles an error about there being no repository item with the
   * <code>repositoryId</code>, <code>itemType</code> and <code>newId</code>, when
   * setting the property, <code>propName</code>
   */
  public void errorNoRepositoryItemWithType(RepositoryItem pRepositoryItem,
				RepositoryItemDescriptor pItemDescriptor,
                                Object pNewId)
  {
    // This error is keyed by the item type name rather than by a property, and that name is also
    // {1} in the message after the id.
    String key = pItemDescriptor.getItemDescriptorName();
    Object[] args = {pNewId, key}; 
    handleException(ResourceUtils.getMsgResource("noRepositoryItemWithType",
    	RESOURCE_BUNDLE_NAME, sResourceBundle, args), key, "noRepositoryItemWithType");
  }

  /**
   * Handles the error when the number of keys in <code>keysParam</code>
   * and the number of values in <code>valuesMapHandler</code> 
   * do not match when setting the property, <code>propName</code>,
   * in <code>repositoryItem</code>
   */
  public void errorDifferentNumberOfKeysAndValues(RepositoryItem pRepositoryItem,
				      RepositoryPropertyDescriptor pPropertyDescriptor,
                                      RepositoryFormMap pFormMap,
                                      String[] pKeys)
  {
    // Counts are passed as strings; for example, 3 keys against a map of 2 values gives the
    // arguments "3" and "2", followed by the map's property name.
    Object[] args = {String.valueOf(pKeys.length), 
                     String.valueOf(pFormMap.size()), 
                     pFormMap.getPropertyDescriptor().getName()};
    handleException(ResourceUtils.getMsgResource("errorDifferentNumKeysAndValues",
        RESOURCE_BUNDLE_NAME, sResourceBundle, args), pPropertyDescriptor.getName(), "errorDifferentNumKeysAndValues");
  }

  /**
   * Handles an error about trying to set a multi-valued property,
   * <code>propName</code>, in <code>repositoryItem</code> to be a non-array type
   * of value, <code>value</code>.
   */
  public void errorSetMultiValuedPropertyToNonArray(RepositoryItem pRepositoryItem, 
				      RepositoryPropertyDescriptor pPropertyDescriptor,
                                      Object pValue)
  {
    // pValue must be non-null, since toString() is called on it directly.
    Object[] args = {pValue.toString(), pPropertyDescriptor.getName()};
    handleException(ResourceUtils.getMsgResource("setMultiValuedPropertyToNonArray",
        RESOURCE_BUNDLE_NAME, RepositoryFormHandler.sResourceBundle, args), pPropertyDescriptor.getName(), "setMultiValuedPropertyToNonArray");
                                    
  }


  /**
   * Handles an error about not being able to create a new property item for
   * the component item property, <code>propName</code>, in <code>repositoryItem</code>.
   * @param pPropertyDescriptor - descriptor of the property being edited
   * @param pRepositoryException - reason for the error; may be null
   */
  public void errorCreatingComponentItem(RepositoryPropertyDescriptor pPropertyDescriptor,
				 RepositoryException pRepositoryException)
  {
    handleException(ResourceUtils.getMsgResource("errorCreatingItem",
        RESOURCE_BUNDLE_NAME, sResourceBundle), pPropertyDescriptor.getName(), "errorCreatingItem",
        pRepositoryException);
                   
  }
  
  /**
   * Reports a map entry that has no key. The raw entry string is the only message argument.
   */
  public void errorMissingMapKey(RepositoryPropertyDescriptor pPropertyDescriptor,
		  String pKeyValueString ){	  
    Object[] args = {pKeyValueString}; 
    handleException(
        ResourceUtils.getMsgResource("missingMapKey",
        RESOURCE_BUNDLE_NAME, sResourceBundle, args),
        pPropertyDescriptor.getName(), "missingMapKey");	  
  }
  
  /**
   * Reports a map entry with no key/value separator. {0} is the id and {1} is the separator that
   * was expected.
   */
  public void errorMissingMapSeparator( RepositoryPropertyDescriptor pPropertyDescriptor,
		  String pRepositoryId, String pMapKeyValueSeparator ){
    Object[] args = {pRepositoryId,pMapKeyValueSeparator}; 
    handleException(ResourceUtils.getMsgResource("missingMapSeparator",
        RESOURCE_BUNDLE_NAME, sResourceBundle, args), pPropertyDescriptor.getName(), "missingMapSeparator");	  
  }
  
  /**
   * This error is not tied to any property, so null is passed as the property name.
   */
  public void errorNoRepositoryId() {
    handleException(
      ResourceUtils.getMsgResource("noRepositoryId",
      RESOURCE_BUNDLE_NAME, sResourceBundle),
      null, "noRepositoryId");
  }
  
  public void errorMissingListValue(RepositoryPropertyDescriptor pPropertyDescriptor) {
    Object[] args = {pPropertyDescriptor.getDisplayName()}; 
    // The message shows the display name, while the error is keyed by the internal name.
    handleException(ResourceUtils.getMsgResource("errorMissingListValue",
        RESOURCE_BUNDLE_NAME, sResourceBundle, args), pPropertyDescriptor.getName(), "errorMissingListValue");
  }
  
  /**
   * Subclasses should implement this method to do whatever
   * their implementation should do with the exception.
   * <code>pPropertyName</code> names the property the error
   * belongs to, or is null if the error is not tied to a property.
   */
  protected abstract void handleException(String pMessage, String pPropertyName,
                                          String pMessageId,
					  Throwable pException);

  /**
   * This method is just like handleException, but passes in null as the 
   * exception.
   */
  protected void handleException(String pMessage, String pPropertyName, String pMessageId)
  { 
    // Every three-argument report funnels through here with no cause attached.
    handleException(pMessage, pPropertyName, pMessageId, null); 
  }

  public abstract boolean getFormError();


}   // class RepositoryEditorErrorHandlerImpl
