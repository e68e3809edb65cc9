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

import java.util.List;

/**
 * Derivation method "conditional": yields the single expression's value when the bean's condition
 * property is true, otherwise null. The configuration attributes are read from the derived
 * property's descriptor on first use and kept for the life of this instance.
 */
public class Conditional extends DerivationMethodImpl {
  //-------------------------------------
  // Constants
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/Conditional.java#2 $$Change: 651448 $";

  protected static final String DERIVATION_NAME = "conditional";
  protected static final String DISPLAY_NAME = "Return null if a condition is not met.";
  protected static final String SHORT_DESCRIPTION = "Return the expression when the condition is true, null if false.";

  protected static final String CONDITION_PROPERTY_ATTRIBUTE_NAME = "conditionProperty";
  protected static final String NULL_CONDITION_VALUE_ATTRIBUTE_NAME = "nullConditionValue";
  protected static final String DEBUG_ATTRIBUTE_NAME = "debug";

  //-------------------------------------
  // Members
  //-------------------------------------
  private String mConditionPropertyAttribute = null;
  protected String getConditionPropertyAttribute () {
    if (mConditionPropertyAttribute == null) {
      // get condition property attribute
      RepositoryPropertyDescriptor pd = 
	(RepositoryPropertyDescriptor) getDerivation().getPropertyDescriptor();
      // If the descriptor has no conditionProperty value the field stays null, so this lookup runs
      // again on every call.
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
      
      // An absent attribute means a null condition property counts as true.
      if (value == null) {
	mNullConditionValue = Boolean.TRUE;
      } else {
	// Boolean.valueOf accepts only "true" in any case; "yes" or "1" give false.
	mNullConditionValue = Boolean.valueOf(value);
      }
    }
    
    return mNullConditionValue.booleanValue(); 
  }  

  private Boolean mDebug = null;
  protected boolean isLoggingDebug () {
    // Any value other than "true" (ignoring case), including an absent attribute, turns debug
    // output off.
    if (mDebug == null) {
      RepositoryPropertyDescriptor pd = 
	(RepositoryPropertyDescriptor) getDerivation().getPropertyDescriptor();
      
      // get debug value.
      mDebug = Boolean.valueOf((String) pd.getValue(DEBUG_ATTRIBUTE_NAME));
    }
    
    return mDebug.booleanValue();
  }


  //-------------------------------------
  /**
   * Register this method.
   */
  static {
    // Runs when the class is loaded, making the name "conditional" known to Derivation before any
    // instance exists.
    Derivation.registerDerivationMethod
      ( DERIVATION_NAME, Conditional.class);
  }
  

  //-------------------------------------
  /**
   * Constructor.
   */
  public Conditional() {
    super ();
    setName (DERIVATION_NAME);
    setDisplayName(DISPLAY_NAME);
    setShortDescription(SHORT_DESCRIPTION);
  }

  //-------------------------------------
  // Query Creation
  //-------------------------------------
  /**
   * Query creation for the conditional method is not supported.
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
   * property based on the configured method. The conditional method expects
   * exactly one expression, whose value is returned when the condition
   * property is true and null otherwise.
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
   * property based on the configured method. The conditional method expects
   * exactly one expression, whose value is returned when the condition
   * property is true and null otherwise.
   * 
   * @param pBean is the object which contains the property.
   **/
  public Object derivePropertyValue (Object pBean)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      logDebug("Deriving property \"" + getPropertyDescriptor().getName() +
	       "\" for " + pBean);   
    }

    Object value = null;

    // Get the list of expressions.
    List expressions = getDerivation().getExpressionList();
    
    // Error unless there is exactly one expression.
    if (expressions.size() != 1) {
      // The count is checked before the condition is read, so a wrong expression list fails even
      // for beans whose condition is false.
      throw new RepositoryException 
	(DerivedProperties.format
	 (Constants.ERR_EXACTLY_ONE_EXPRESSION, 
	  new Object[0]));
    } // end if ()
    
    try {
      Object conditionObject = 
	DynamicBeans.getSubPropertyValue
	(pBean, getConditionPropertyAttribute());

      boolean condition;

      if (conditionObject != null) {
	if (conditionObject instanceof Boolean) {
	  condition = ((Boolean) conditionObject).booleanValue();
	} else {
	  // Any non-null value that is not a Boolean counts as true, so a String "false" makes the
	  // condition true.
	  condition = true;
	}
      } else {
	// Only a null condition value falls back to nullConditionValue.
	condition = getNullConditionValue();
      }

      if (isLoggingDebug()) {
	logDebug("Condition is " + condition);
      }

      if (condition) {
	PropertyExpression expression = (PropertyExpression) expressions.get(0);
	// The expression is evaluated only when the condition holds; otherwise value stays null.
	value = expression.evaluate(pBean);
      }

    } catch (PropertyNotFoundException pnfe) {
      // Reported with the configured condition property name as the message argument.
      throw new RepositoryException 
	(DerivedProperties.format
	 (Constants.ERR_INVALID_PROPERTY, getConditionPropertyAttribute()));
    }

    if (isLoggingDebug()) {
      logDebug("Returning " + value);
    }

    return value;
  }

  /**
   * Returns whether this DerivationMethod can be used in a query.
   * The conditional DerivedPropertyMethod is not queryable.
   */
  public boolean isQueryable() {
    return false;
  }

  /**
   * Log a debugging message.
   */
  protected void logDebug (String pDebug) {
    System.out.println("[Conditional] " + pDebug);
  }
}

// class Conditional
