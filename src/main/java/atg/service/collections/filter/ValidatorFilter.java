package atg.service.collections.filter;

import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;
import atg.service.collections.validator.CollectionObjectValidator;

import java.util.Collection;

/**
 * <p>This CollectionFilter will filter the collection based on the CollectionObjectValidators 
 * that have been set. If the validator array is null, no collection (null) is returned.
 * </p>
 * The variables in this class are set by configuring the component containing the filter.
 * An example of that follows:<br>
 * <p>
 * <code>
 * Example:<br>
 * &lt; set-property name="validators"&gt; <br>
 *  &lt; bean parent="/Components/.atg/commerce/service/collections/filter/SiteBasedProductValidator" /&gt;<br>
 *  &lt; bean parent="/Components/.atg/commerce/service/collections/filter/CurrentTimeProductValidator" /&gt;<br>
 *  &lt; /set-property&gt;<br> 
 *</code>
 * </p>
 *
 */

public class ValidatorFilter extends CachedCollectionFilter{
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/filter/ValidatorFilter.java#2 $$Change: 651448 $";
	  
	  //-----------------------------------------------------------------------------
      //	Property - 	Validators
	  //-----------------------------------------------------------------------------
	  protected CollectionObjectValidator[] mValidators;
	  
	  public void setValidators(CollectionObjectValidator[] pValidators) { 
		  mValidators = pValidators;
      }
	  
	  public CollectionObjectValidator[] getValidators() {
		  return mValidators;
	  }
	  //-----------------------------------------------------------------------------

	  /**
	   * Method to generate the context key for this filter, specific to this filter.
	   * Since this filter requires no additional key, it returns null. 
	   */	  
	  public Object generateContextKey(Collection pUnfilteredCollection, String pCollectionIdentifierKey, RepositoryItem pProfile)
	  {
		  // The context key is null, so cache entries for this filter depend only on the filter
		  // and the collection identifier key.
		  return null;
	  }
	  /**
	   * Determines whether this filter should run
	   * The filter should be run if the Validator array has at least one element
	   * @param pUnfilteredCollection the collection of objects to be filtered
	   * @param pCollectionIdentifierKey  the key that along with the CachedCollectionFilter uniquely
	   * identifies the input collection.
	   * @param pProfile the contextual profile 
	   * @return boolean
	   */
	  public boolean shouldApplyFilter(Collection pUnfilteredCollection, String pCollectionIdentifierKey, RepositoryItem pProfile)
	  {
		  // A null or zero-length validator array means the filter is not applied at all.
		  if ((getValidators()!=null) && (getValidators().length>0)){
			  return true;
		  }
		  else {
		      return false;
		  }
		  
	  }
	  
	/** 
	 * Determines if the item will be added to the filered collection based on all validators. 
	 * If the validator array is null, null is returned.
	 */	
	protected Collection
		    generateFilteredCollection(Collection pUnfilteredCollection, String pCollectionIdentifierKey, RepositoryItem pProfile)
	    throws FilterException
		    {
			  // A null input yields null, not an empty collection.
			  if (pUnfilteredCollection==null) {
				  return null;
			  }
				
			  Collection returnCollection = generateNewCollectionObject(pUnfilteredCollection);  
			  
			  // if there are no validators, return null, the component isn't set up right.
			  CollectionObjectValidator[] validators = getValidators();
			  // A null validator array yields null even though a new collection was already
			  // created.
			  if (validators==null) return null;
			  // the key is considered usable as a cache key only if it is not empty
			  boolean usableKeyFlag = true;
			  if (StringUtils.isEmpty(pCollectionIdentifierKey) ){
				  usableKeyFlag=false;
			  }
			  
			  // iterate through the unfilteredCollection
			  // run the validateObject() method on each validator and
			  // validObject stays true if they all return true
			  // if all the validators for a given object return true,
			  // it is added to the returnCollection
			  for (Object nextObject : pUnfilteredCollection){
				  boolean validObject = true;
				  // Validators run in array order and stop at the first rejection, so later
				  // validators are not called for that object. With an empty array every object is
				  // kept.
				  for (CollectionObjectValidator validator : validators){
				    validObject = validator.validateObject(nextObject);
					if (!validObject) break;
				  }
				  if (validObject) {
					  returnCollection.add(nextObject);
					  if (isLoggingDebug())
						  logDebug("add object to return collection " + nextObject);   						           
				  } 
			  }  
			  // This always returns a new collection, even when every object passed.
			  return returnCollection;
			  }		
}
