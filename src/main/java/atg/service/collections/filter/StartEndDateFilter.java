package atg.service.collections.filter;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * <p>This CollectionFilter will check if the items in the 
 * input collection should be filtered based on the start and end dates of the objects contained in the 
 * input collection. If the specified startDatePropertyName and endDatePropertyName are null or
 * the objects in the unfilteredCollection do not have start and end dates, then the collection will be
 * returned as is, untouched.
 * </p>
 * The variables in this class are set by configuring the component containing the filter.
 * An example of that follows:<br>
 * <p>
 * <code>
 * Example:<br>
 * &lt;set-property name="startDatePropertyName" value="startDate"/&gt;<br>
 * &lt;set-property name="endDatePropertyName" value="endDate"/&gt;<br>
 *</code>
 * </p>
 *
 */

public class StartEndDateFilter extends CachedCollectionFilter{
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/filter/StartEndDateFilter.java#2 $$Change: 651448 $";
	  
	  //-----------------------------------------------------------------------------
      //	Property - 	StartDatepropertyName
	  //-----------------------------------------------------------------------------
	  protected String mStartDatePropertyName;
	  
	  public void setStartDatePropertyName(String pStartDatePropertyName) { 
		  mStartDatePropertyName = pStartDatePropertyName; 
      }
	  
	  public String getStartDatePropertyName() {
		  return mStartDatePropertyName;
	  }
	  //-----------------------------------------------------------------------------
      //	Property - 	EndDatepropertyName
	  //-----------------------------------------------------------------------------
	  protected String mEndDatePropertyName;
	  
	  public void setEndDatePropertyName(String pEndDatePropertyName) { 
		  mEndDatePropertyName = pEndDatePropertyName; 
      }
	  
	  public String getEndDatePropertyName() {
		  return mEndDatePropertyName;
	  }
	  //-----------------------------------------------------------------------------

	  /**
	   * Basic implementation to determine whether this filter should run. Always returns true.
	   */	  
	  public boolean shouldApplyFilter(Collection pUnfilteredCollection, String pKey, RepositoryItem pProfile)
	  {
		  // This always runs, even when neither date property name is configured. In that case
		  // every object passes and the input comes back unchanged.
		  return true;
	  }
	  
	  /**
	   * Method to generate the context key for this filter, specific to this filter.
	   * Here the context key is the current date (yyyyMMdd). 
	   */	  
	  public Object generateContextKey(Collection pUnfilteredCollection, String pCollectionIdentifierKey, RepositoryItem pProfile)
	  {
		  // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		  // key changes at midnight in the JVM default time zone, so a cached result is reused
		  // only within the same day.
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd" );
		  return formatter.format(new Date());
	  }
	  /**
	   * Method to pull a Date property from an object. Returns null if 
	   * the property is not found or is not a Date.
	   */	 
	  protected Date getDatePropertyFromObject(Object pObject, String pDatePropertyName){
		  Date returnDate;
		  try {
			  // A property that holds a non-Date value makes this cast fail. Such an object is
			  // then treated as having no date and is kept.
			  returnDate = (Date)DynamicBeans.getPropertyValue(pObject, pDatePropertyName); 
		  } catch (PropertyNotFoundException exc){
			  returnDate = null;
		  } catch (ClassCastException exc){
			  returnDate = null;
		  }
		  return returnDate;
	  }	  
	  
	/** 	   
	   * Determines if the item will be added to the filered collection based on the
	   * start date and end date of the object. If the property name is null or cannot
	   * be cast to a date, the object is automatically added to the collection,
	   * otherwise, it decides if it will be based upon the current system time.
	   */	
	protected Collection
		    generateFilteredCollection(Collection pUnfilteredCollection, String pCollectionIdentifierKey, RepositoryItem pProfile)
	    throws FilterException
		    {
			  // The clock is read once, so every object in one pass is judged against the same
			  // instant.
			  long currentTime = System.currentTimeMillis();
				
			  // This collection is discarded when nothing was filtered out; the caller then gets
			  // the original input instance, not a copy.
			  Collection returnCollection = generateNewCollectionObject(pUnfilteredCollection);  
			  
			  // pUnfilteredCollection must be non-null; this method has no null check of its own.
			  Iterator unfilterator = pUnfilteredCollection.iterator();
			  String startDatePropertyName = getStartDatePropertyName();
			  String endDatePropertyName = getEndDatePropertyName();
			    
			  while (unfilterator.hasNext()){
				  Object nextObject = unfilterator.next();
				  Date startDate = null;
				  Date endDate = null;
				  // get the start and end dates of the object
				  if (!(StringUtils.isEmpty(startDatePropertyName))){
					  startDate = getDatePropertyFromObject(nextObject,startDatePropertyName);
				  }
				  if (!(StringUtils.isEmpty(endDatePropertyName))){
					  endDate = getDatePropertyFromObject(nextObject, endDatePropertyName); 
				  }
				  if (isLoggingDebug()) 
					  logDebug("generateFilteredCollection: object startDate is " + startDate + " endDate is " + endDate);
				  // only add the object to the return collection if the start date 
				  // is null or not after the current time, and the endDate is null
				  // or not before the current time
				  if (((startDate==null) || 
						  (startDate.getTime() <= currentTime)) && 
						  ((endDate==null) || 
								  (endDate.getTime()>=currentTime))
								  ) {
					  returnCollection.add(nextObject);
					  if (isLoggingDebug())
						  logDebug("add object to return collection " + nextObject);   						           
				  }
				  
				 
			  }  
			   // if the returnCollection has the same size as the 
			   // unfilteredCollection then return the unfilteredCollection,
			   // otherwise, return the returnCollection 
			   if (returnCollection.size()==pUnfilteredCollection.size())
				   return pUnfilteredCollection;
			   else 
				   return returnCollection;
			  }		
}
