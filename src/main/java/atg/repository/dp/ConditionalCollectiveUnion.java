package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.PropertyQueryExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Derivation method "conditionalCollectiveUnion": every expression should yield a collection of
 * beans; for each bean whose condition property holds, the values of its collection property are
 * merged into one result without repeats. The attributes are read from the descriptor once and
 * cached.
 */
public class ConditionalCollectiveUnion extends DerivationMethodImpl {
  //-------------------------------------
  // Constants
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/ConditionalCollectiveUnion.java#2 $$Change: 651448 $";

  protected static final String DERIVATION_NAME = "conditionalCollectiveUnion";
  protected static final String DISPLAY_NAME = "Computes a conditional union of properties";
  protected static final String SHORT_DESCRIPTION = "Computes a union of all the values of the property specified by the collectionProperty attribute for all the objects in expression.  An expression's objects are included only of the conditionProperty attribute for the object is true.";
  
  protected static final String COLLECTION_PROPERTY_ATTRIBUTE_NAME = 
    "collectionProperty";
  protected static final String CONDITION_PROPERTY_ATTRIBUTE_NAME =
    "conditionProperty";
  protected static final String NULL_CONDITION_VALUE_ATTRIBUTE_NAME = "nullConditionValue";
  protected static final String DEBUG_ATTRIBUTE_NAME = "debug";

  //-------------------------------------
  // Members
  //-------------------------------------
  private String mCollectionPropertyAttribute = null;
  protected String getCollectionPropertyAttribute () {
    if (mCollectionPropertyAttribute == null) {
      // get collection property attribute
      RepositoryPropertyDescriptor pd = 
	(RepositoryPropertyDescriptor) getDerivation().getPropertyDescriptor();
      mCollectionPropertyAttribute = 
	(String) pd.getValue(COLLECTION_PROPERTY_ATTRIBUTE_NAME);
    }
    
    return mCollectionPropertyAttribute; 
  }  

  private String mConditionPropertyAttribute = null;
  protected String getConditionPropertyAttribute () {
    if (mConditionPropertyAttribute == null) {
      // get condition property attribute
      RepositoryPropertyDescriptor pd = 
	(RepositoryPropertyDescriptor) getDerivation().getPropertyDescriptor();
      mConditionPropertyAttribute = 
	(String) pd.getValue(CONDITION_PROPERTY_ATTRIBUTE_NAME);
    }
    
    return mConditionPropertyAttribute; 
  }  

  private Boolean mNullConditionValue = null;
  protected boolean getNullConditionValue () {
    if (mNullConditionValue == null) {
      // get null condition value attribute; defaults to true
      RepositoryPropertyDescriptor pd = 
	(RepositoryPropertyDescriptor) getDerivation().getPropertyDescriptor();
      String value = (String) pd.getValue(NULL_CONDITION_VALUE_ATTRIBUTE_NAME);
      
      if (value == null) {
	mNullConditionValue = Boolean.TRUE;
      } else {
	mNullConditionValue = Boolean.valueOf(value);
      }
    }
    
    return mNullConditionValue.booleanValue(); 
  }  

  private Boolean mDebug = null;
  protected boolean isLoggingDebug () {
    if (mDebug == null) {
      RepositoryPropertyDescriptor pd = 
	(RepositoryPropertyDescriptor) getDerivation().getPropertyDescriptor();
      
      // get debug value.
      mDebug = Boolean.valueOf((String) pd.getValue(DEBUG_ATTRIBUTE_NAME));
    }
    
    return mDebug.booleanValue();
  }

  private int mDebugCounter = 0;

  //-------------------------------------
  /**
   * Register this method.
   */
  static {
    Derivation.registerDerivationMethod
      ( DERIVATION_NAME, ConditionalCollectiveUnion.class);
  }
  

  //-------------------------------------
  /**
   * Constructor.
   */
  public ConditionalCollectiveUnion() {
    super ();
    setName (DERIVATION_NAME);
    setDisplayName(DISPLAY_NAME);
    setShortDescription(SHORT_DESCRIPTION);
  }

  //-------------------------------------
  // Query Creation
  //-------------------------------------
  /**
   * Query creation for the conditional collective union method is not supported.
   **/
  @Override
  protected Query createQuery (int pQueryType,
			       boolean pDerivedPropertyOnLeft,
			       boolean pCountDerivedProperty,
			       QueryExpression pOther,
			       int pOperator,
			       boolean pIgnoreCase,
			       QueryExpression pMinScore,
			       QueryExpression pSearchStringFormat,
			       Query pItemQuery,
			       QueryBuilder pBuilder,
			       PropertyQueryExpression pParentProperty,
			       List pChildPropertyList)
    throws RepositoryException
  {
    // Always null; isQueryable reports false for this method.
    return null;
  }

  //-------------------------------------
  // Methods to overload.
  //-------------------------------------
  /**
   * This is part of the public API for all derivation methods.  It derives the
   * property based on the configured method. The expressions are processed in
   * order, and the collection property values of their elements are merged
   * into one collection for every element whose condition property holds.
   * 
   * @param pItem is the RepositoryItemImpl which contains the property.
   **/
  public Object derivePropertyValue (RepositoryItemImpl pItem)
    throws RepositoryException
  {
    return derivePropertyValue ((Object) pItem);
  }

  /**
   * This is part of the public API for all derivation methods.  It derives the
   * property based on the configured method. The expressions are processed in
   * order, and the collection property values of their elements are merged
   * into one collection for every element whose condition property holds.
   * 
   * @param pBean is the object which contains the property.
   **/
  public Object derivePropertyValue (Object pBean)
    throws RepositoryException
  {
    // Numbers each derivation so the debug lines of one call can be told apart; the counter
    // increases even with debug off.
    final int c = mDebugCounter++;

    if (isLoggingDebug()) {
      logDebug(c + " Deriving property \"" + getPropertyDescriptor().getName() +
	       "\" for " + pBean);   
      logDebug (c + " Collection property: " + 
		getCollectionPropertyAttribute());
      logDebug (c + " Condition property: " + 
		getConditionPropertyAttribute());
    }

    // Stays null, and is returned as null, if no element of any expression has a non-null
    // collection property.
    Collection objects = null;

    // Get the list of expressions.
    List expressions = getDerivation().getExpressionList();
    
    for (Iterator i = expressions.iterator(); i.hasNext(); ) {
      PropertyExpression pe = (PropertyExpression) i.next();

      Object value = pe.evaluate(pBean);
      
      if (isLoggingDebug()) {
	logDebug (c + " Expression value: " + value);
      }

      // Expression values that are null or not a Collection are skipped without error.
      if ( (value != null) && (value instanceof Collection) ) {
	Iterator j;

	try {
	  j = ((Collection) value).iterator();

	  while (j.hasNext()) {
	    Object element = j.next();

	    if (isLoggingDebug()) {
	      logDebug (c + " Property with collection: " + element);
	    }

	    Object collection =
	      DynamicBeans.getSubPropertyValue
	      (element, getCollectionPropertyAttribute());

	    // An element whose collection property is null is skipped and its condition property is
	    // never read.
	    if (collection != null) {
	      if (collection instanceof Collection) {

		Object condition = 
		  DynamicBeans.getSubPropertyValue
		  (element, getConditionPropertyAttribute());
		
		boolean addCollection; 
		
		if (condition != null) {
		  if (condition instanceof Boolean) {
		    addCollection = ((Boolean) condition).booleanValue();
		  } else {
		    // Any non-null condition that is not a Boolean counts as true, so a String "false"
		    // still adds the collection.
		    addCollection = true;
		  }
		} else {
		  // Only a null condition value falls back to nullConditionValue, which defaults to true.
		  addCollection = getNullConditionValue();
		}

		// The result is created before the condition is applied, so an element whose condition is
		// false still turns the result into an empty collection instead of null.
		if (objects == null) {
		  if (isLoggingDebug()) {
		    logDebug(c + " Creating new collection.");
		  }
		  
		  // Choose the correct type of Java collection based on the
		  // type of the derived property.
		  DerivedPropertyDescriptor pd = getPropertyDescriptor();
		  Class type = pd.getPropertyType();
		  
		  // isAssignableFrom tests whether the property type is Set or one of its supertypes; a
		  // property typed Collection or Object therefore gets a HashSet, because Set is tested
		  // first.
		  if (type.isAssignableFrom(Set.class)) {
		    objects = new HashSet();
		  } else if (type.isAssignableFrom(List.class)) {
		    objects = new ArrayList();
		  } else {
		    try {
		      objects = (Collection) type.newInstance();
		    } catch (Exception e) {
		      throw new RepositoryException(e);
		    }
		  }
		}

		if (addCollection) {
		  if (isLoggingDebug()) {
		    logDebug (c + " Condition is true, adding " + collection + " to collection.");
		  }

		  for (Iterator k = ((Collection) collection).iterator();
		       k.hasNext(); ) {
		    Object v = k.next();			

		    // Keeps each value once; for a list the first occurrence fixes the order, so [a, b]
		    // followed by [b, c] gives [a, b, c].
		    if (! objects.contains(v)) {
		      objects.add(v);
		    }
		  }
		} else {
		  if (isLoggingDebug()) {
		    logDebug (c + " Condition is false, not adding " + collection + " to collection.");
		  }
		}
	      } else {
		// The message argument is the attribute name "collectionProperty", not its configured
		// value.
		throw new RepositoryException
		  (DerivedProperties.format (Constants.ERR_PROP_COLLECTION_TYPE,
 			                     COLLECTION_PROPERTY_ATTRIBUTE_NAME));
	      }
	    } 
	  }
	} catch(PropertyNotFoundException pnfe) {
	  // Either lookup can fail, so both configured names are reported, joined by "/".
	  throw new RepositoryException
	    (DerivedProperties.format
	     (Constants.ERR_INVALID_PROPERTY, 
	      getCollectionPropertyAttribute() + "/" + getConditionPropertyAttribute()));
	}
      }
    }

    return objects;
  }

  /**
   * Returns whether this DerivationMethod can be used in a query.
   * The conditionalCollectiveUnion DerivedPropertyMethod is not queryable.
   */
  public boolean isQueryable() {
    return false;
  }

  /**
   * Log a debugging message.
   */
  protected void logDebug (String pDebug) {
    System.out.println("[ConditionalCollectiveUnion] " + pDebug);
  }
}

// class ConditionalCollectiveUnion
