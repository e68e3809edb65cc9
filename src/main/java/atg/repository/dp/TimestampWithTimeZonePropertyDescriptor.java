package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.ConstantQueryExpression;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryExpressionImpl;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A derived property that converts a time stamp from a timestamp property
 * to the same time stamp in a different time zone as set in the
 * dateTimeZoneID attribute.
 *
 **/
@SuppressWarnings({"unchecked", "rawtypes"})
public class TimestampWithTimeZonePropertyDescriptor
  extends DerivedPropertyDescriptor
  implements DerivationMethod
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/TimestampWithTimeZonePropertyDescriptor.java#2 $$Change: 651448 $";

  static {
    // Runs once when the class loads. It maps the type name "timestampWithTimeZone" to this class,
    // so definitions that use that type build this descriptor.
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass
				("timestampWithTimeZone",
				 TimestampWithTimeZonePropertyDescriptor.class);
  }

  // Property names
  static final String ATTR_DATETIMEZONEID = "dateTimeZoneID";
  static final String ATTR_VALUEPROPERTY = "valueProperty";
  static final String ATTR_TYPE = "type";

  // Type names
  static final String TYPE_NAME = "timestampWithTimeZone";

  // The user type
  String mType = null;

  // Name of the timestamp property in the local database table.
  String mValueProperty = null;
  String mDateTimeZoneID = null;
  DateTimeZone mDateTimeZone = null;
  
  // Each constructor wires a Derivation whose method is this same object, so deriving the value
  // calls back into derivePropertyValue here.
  public TimestampWithTimeZonePropertyDescriptor() {
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  public TimestampWithTimeZonePropertyDescriptor(String pPropertyName) {
    super();
    setName(pPropertyName);
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  public TimestampWithTimeZonePropertyDescriptor
    (String pPropertyName,
     Class pPropertyType, 
     String pShortDescription)
  {
    super();
    setName(pPropertyName);
    setPropertyType(pPropertyType);
    setShortDescription(pShortDescription);
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  //-------------------------------------
  // properties
  //-------------------------------------
  public boolean isQueryable() {
    return true;
  }

  public boolean isWritable() {
    return true;
  }

  /** 
   * Gets the property type name 
   *      
   * @return String Name of the property type
   **/
  public String getTypeName() {
    return TYPE_NAME;
  }

  
  /** 
   * Gets the property type  
   *      
   * @return Class Property type
   **/
  public Class getPropertyType() {
    // Always Date, whatever type a constructor passed to setPropertyType.
    return java.util.Date.class;
  }


  // The zone is resolved on the first call and then cached, so a dateTimeZoneID set after that
  // call has no effect. With no ID the JVM default zone is used, and both sides of every
  // conversion are then the same zone, which leaves dates unchanged. Joda rejects an unknown ID
  // with IllegalArgumentException on this first call.
  DateTimeZone getDateTimeZone() {
    if (mDateTimeZone==null) {
      if (mDateTimeZoneID!=null) {
	mDateTimeZone=DateTimeZone.forID(mDateTimeZoneID);
      } else {
	mDateTimeZone = DateTimeZone.getDefault();
      }
    }
    return mDateTimeZone;
  }
    

  /**
   * Adjust the date value by the date time zone offset associated with the
   * derived property.
   *
   * If rollforward is true, then convert the timestamp in the property's
   * time zone to the database local time zone.  It is assumed that the
   * local time zone is database local time.
   *
   * If rollforward is false, then convert the timestamp in the database
   * local time zone to the property's time zone.
   **/
  Date adjustDateByDateTimeZoneOffset(Date pDate,
				      boolean pRollForward) {
    // A null instant would otherwise be taken as the current time
    if (pDate == null) {
      return null;
    }
    // Take a default zone of UTC and a property zone of +02:00. Rolling forward, 10:00Z reads
    // 12:00 in +02:00 and becomes 12:00Z. Rolling back, 12:00Z reads 12:00 in UTC and becomes
    // 12:00+02:00, which is 10:00Z again.
    DateTimeZone zoneA = pRollForward ? 
      getDateTimeZone() : DateTimeZone.getDefault();
    DateTimeZone zoneB = pRollForward ? 
      DateTimeZone.getDefault() : getDateTimeZone();
    DateTime dt = new DateTime (pDate, zoneA);
    // Keeps the wall-clock fields and moves the instant, so the two directions undo each other.
    dt = dt.withZoneRetainFields(zoneB);
    return dt.toDate();
  }

  /*
   * Set the property value for local property 
   * @param pItem - reference to repository item to which property is added
   * @param pValue - value of the property
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    // Stores the value in the underlying property, converted to default-zone wall-clock form. A
    // null passes through as null, and a non-Date value fails the cast.
    pItem.setPropertyValue(mValueProperty, 
			   adjustDateByDateTimeZoneOffset((Date) pValue, true));
    
  }
  

  /*
   * Get the property value.
   * @param pItem - reference to repository item to which property is added
   * @param pValue - value of the property
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    // pValue is ignored. The value always comes from the underlying property, converted back to
    // the property's zone.
    Object value = pItem.getPropertyValue(mValueProperty);
    return adjustDateByDateTimeZoneOffset((Date) value, false);  
  }

  public void setValue(String pAttributeName,
		       Object pValue) {
    // Passed to the superclass first, so the attribute is recorded even when it is ignored below.
    // Names match case-insensitively, and a null name or value leaves the fields as they were.
    super.setValue(pAttributeName, pValue);
    if ( (pValue==null)||(pAttributeName==null) ) return;
    if (pAttributeName.equalsIgnoreCase(ATTR_TYPE)) {
      mType = pValue.toString();
    } else if (pAttributeName.equalsIgnoreCase(ATTR_VALUEPROPERTY)) {
      mValueProperty = pValue.toString();
    } else if (pAttributeName.equalsIgnoreCase(ATTR_DATETIMEZONEID)) {
      mDateTimeZoneID = pValue.toString();
    }
  }

  public java.beans.FeatureDescriptor getFeatureDescriptor() {
    return this;
  }

  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor) {
    //don't do anything -- we're already the property descriptor.

  }

  public DerivedPropertyDescriptor getPropertyDescriptor() {
    return this;
  }

  public void setDerivation(Derivation pDerivation) {
  }

  public Derivation getDerivation() {
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    return d;
  }


  public java.util.List validate() {
    LinkedList errors = new LinkedList();

    return errors;
  }


  //---------------------------------------------------
  // Implementation of DerivationMethod
  //---------------------------------------------------
  public Object derivePropertyValue(RepositoryItemImpl pItem)
    throws RepositoryException
  {
    return getPropertyValue(pItem, null);
  }

  public Object derivePropertyValue(Object pBean) 
    throws RepositoryException
  {
    // Only repository items can be derived; any other bean yields null rather than an error.
    if (pBean instanceof RepositoryItemImpl) {
      return derivePropertyValue((RepositoryItemImpl) pBean);
    }
    return null;
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem) 
    throws RepositoryException 
  {
    return getPropertyOrigin(pItem, true);
  }

  public Expression getPropertyOrigin(Object pBean) 
    throws RepositoryException 
  {
    return getPropertyOrigin(pBean, true);
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem, 
				      boolean pConsiderOverrideProperty) 
    throws RepositoryException 
  {
    //not implemented
    return null;
  }

  public Expression getPropertyOrigin(Object pBean, 
				      boolean pConsiderOverrideProperty) 
    throws RepositoryException 
  {
    //not implemented
    return null;
  }
  

  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression,
				     int pOperator,
				     boolean pDerivedPropertyOnLeft,
				     boolean pCountDerivedProperty,     
				     QueryBuilder pBuilder,
				     PropertyQueryExpression pParentProperty,
				     List pChildPropertyList)
    throws RepositoryException 
  {
    Date value = null;

    // Only a constant Date operand can be translated. A non-constant expression or a null constant
    // is rejected below, and a constant of another type fails the cast.
    if (pOtherExpression instanceof ConstantQueryExpression) {
      value = (Date) ((ConstantQueryExpression)pOtherExpression).getValue();
    } 
    if (value == null) {
      throw new RepositoryException("timestamp with timezone syntax error: " + 
				    pOtherExpression);
    }

    QueryExpression expression1 = createValuePropertyExpression(pBuilder, pParentProperty);

    // The constant is converted the same way a stored value is, so the comparison runs against the
    // column's stored form.
    QueryExpression expression2 = 
      pBuilder.createConstantQueryExpression(adjustDateByDateTimeZoneOffset(value, true));
    
    // Operand order is kept so that operators such as less-than compare in the direction the
    // caller wrote.
    if (pDerivedPropertyOnLeft) {
	return pBuilder.createComparisonQuery(expression1, 
					      expression2, 
					      pOperator);
    } else {
      return pBuilder.createComparisonQuery(expression2, 
					    expression1, 
					    pOperator);
    }
  }

  public Query createIncludesQuery(QueryExpressionImpl pCollectionExpression, 
				   boolean pDerivedPropertyOnLeft,  
				   QueryBuilder pBuilder,
				   PropertyQueryExpression pParentProperty,
				   List pChildPropertyList)
    throws RepositoryException 
  {
    // not supported
    return null;
  }

  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression,
				      boolean pDerivedPropertyOnLeft,
				      QueryBuilder pBuilder,
				      PropertyQueryExpression pParentProperty,
				      List pChildPropertyList)
    throws RepositoryException 
  {
    // not implemented
    return null;
  }
  
  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
				      boolean pDerivedPropertyOnLeft,
				      QueryBuilder pBuilder,
				      PropertyQueryExpression pParentProperty,
				      List pChildPropertyList) 
    throws RepositoryException 
  {	
    // not implemented
    return null;
  }
  
  public Query createIncludesItemQuery(Query pQuery, QueryBuilder pBuilder, 
				       PropertyQueryExpression pParentProperty, 
				       List pChildPropertyList) 
    throws RepositoryException 
  {
    // not implemented
    return null;
  }
  
  public Query createReferencedByQuery(Query pQuery, 
				       QueryBuilder pBuilder, 
				       RepositoryPropertyDescriptor pProperty)
    throws RepositoryException
  {
    return null;
  }

  public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression, 
				       int pMatchingOperation, 
				       boolean pIgnoreCase, 
				       boolean pDerivedPropertyOnLeft, 
				       QueryBuilder pBuilder, 
				       PropertyQueryExpression pParentProperty, 
				       List pChildPropertyList)
    throws RepositoryException 
  {
    return null;
  }

  public Query createTextSearchQuery(QueryExpressionImpl pPattern, 
				     QueryExpressionImpl pFormat, 
				     QueryExpressionImpl pMinScore, 
				     QueryBuilder pBuilder, 
				     PropertyQueryExpression pParentProperty, 
				     List pChildPropertyList)
    throws RepositoryException 
  {
    return null;
  }

  public Query createIsNullQuery(QueryBuilder pBuilder, 
				 PropertyQueryExpression pParentProperty, 
				 List pChildPropertyList)
    throws RepositoryException 
  {
    // setPropertyValue stores null as null, so a null test on the underlying property matches a
    // null derived value.
    return pBuilder.createIsNullQuery(createValuePropertyExpression(pBuilder, pParentProperty));
    
  }

  /**
   * With a parent property, the underlying property reached through that parent. Otherwise the
   * underlying property of the queried item.
   */
  QueryExpression createValuePropertyExpression(QueryBuilder pBuilder,
						PropertyQueryExpression pParentProperty)
    throws RepositoryException
  {
    if (pParentProperty != null)  {
      return new PropertyQueryExpression((QueryBuilderImpl)pBuilder, 
					 pParentProperty, 
					 mValueProperty);
    }
    return pBuilder.createPropertyQueryExpression(mValueProperty);
  }


}
