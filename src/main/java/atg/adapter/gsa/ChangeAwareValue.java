package atg.adapter.gsa;

import java.util.Iterator;

/**
 * ChangeAwareValue
 *
 * interface for change aware classes
 */
public interface ChangeAwareValue {

  /**
   * In ChangeAwareSet, pending adds and removes are kept apart from the base value;
   * getUpdatedValue folds them into a new set, while mergeUpdatedValue applies them to the object
   * passed in.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareValue.java#2 $$Change: 651448 $";


  /**
   * Get the updated value
   */

  public Object getUpdatedValue();

  /** Get an iterator of the removed values */
  Iterator getRemovedValues();

  /** Get an iterator of the added values */
  Iterator getAddedValues();

  /** update an existing object with changes */
  Object mergeUpdatedValue(Object pExistingObject);
    
  /** 
   * Get name of property owning this value 
   */
  public String getPropertyName();
  
  /** add change aware modification listener */
  public void addChangeAwareModificationListener(ChangeAwareModificationListener pChangeAwareModificationListener);
  /** get change aware modification listeners */
  public ChangeAwareModificationListener[] getChangeAwareModificationListeners();
}
