/*
 * Computes an Integer property as the number of whole time units, from years down to milliseconds,
 * between a start date and an end date. Each date comes from an item's date property, a configured
 * Date constant or the current time, all named by attributes of the owning derived property
 * descriptor. derivePropertyValue resolves both ends through getDateValue1 and getDateValue2 and
 * measures the gap with a Joda-Time Period in the configured unit. For queries,
 * createComparisonQuery turns a numeric comparison on the derived value into date bounds on the
 * one configured date property, createIsNullQuery tests the configured properties for null, and
 * the other query forms raise RepositoryException.
 */
package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.query.ConstantQueryExpression;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Declares no instance fields of its own: every setting is read from the descriptor returned by
 * getPropertyDescriptor on each call, so a changed attribute takes effect on the next derivation
 * or query.
 */
public class TimeInterval extends DerivationMethodImpl 
  implements TimeIntervalConstants
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/TimeInterval.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  
  static {
    // Registers this class under DERIVATION_NAME when the class loads, so a Derivation configured
    // with that method name can be matched to it.
    Derivation.registerDerivationMethod(DERIVATION_NAME, 
                                        TimeInterval.class);
  }

  //---------------------------------------------------------------------
  
  public TimeInterval() {
    // The name set here is the same DERIVATION_NAME used for registration; display name and
    // description come from TimeIntervalConstants.
    setName(DERIVATION_NAME);
    setDisplayName(DISPLAY_NAME);          
    setShortDescription(SHORT_DESCRIPTION); 
  }
  
  //---------------------------------------------------------------------

  String getDatePropertyName1() {
    // Returns the name of the item property holding the start date, or null when there is no
    // descriptor or the datePropertyName1 attribute is unset.
    String propertyName = null;
    DerivedPropertyDescriptor desc = getPropertyDescriptor();
    if (desc != null) {
      propertyName = (String)desc.getValue(ATTR_DATEPROPERTYNAME1);
    }
    return propertyName;
  }
  
  /**
   * Returns the name of the item property holding the end date, or null when there is no
   * descriptor or datePropertyName2 is unset.
   */
  String getDatePropertyName2() {
    String propertyName = null;
    DerivedPropertyDescriptor desc = getPropertyDescriptor();
    if (desc != null) {
      propertyName = (String)desc.getValue(ATTR_DATEPROPERTYNAME2);
    }
    return propertyName;
  }

  /**
   * Returns the fallback start date from dateConstant1; an attribute value that is not a
   * java.util.Date is ignored and gives null, the same as an unset attribute.
   */
  Date getDateConstant1() {
    Date date = null;
    DerivedPropertyDescriptor desc = getPropertyDescriptor();
    if (desc != null) {
      Object obj = desc.getValue(ATTR_DATECONSTANT1);
      if (obj instanceof Date)
        date = (Date)obj;
    }
    return date;
  }

  /**
   * Returns the fallback end date from dateConstant2, with the same rule that only a Date instance
   * is accepted.
   */
  Date getDateConstant2() {
    Date date = null;
    DerivedPropertyDescriptor desc = getPropertyDescriptor();
    if (desc != null) {
      Object obj = desc.getValue(ATTR_DATECONSTANT2);
      if (obj instanceof Date)
        date = (Date)obj;
    }
    return date;
  }

  /**
   * Resolves the start date in priority order: the bean's datePropertyName1 value, then
   * dateConstant1, then pDefaultValue. A property that exists but holds null returns null at once,
   * with no fallback, so the derived value is null too. A PropertyNotFoundException is swallowed
   * and the constant is tried instead. The bean is read only when a property name is configured,
   * which lets createComparisonQuery pass a null bean.
   */
  DateTime getDateValue1(Object pBean, DateTime pDefaultValue) {

    Date date = null;
    String propertyName1= getDatePropertyName1();
    
    if (propertyName1 != null) {
      try {
        date 
          = (Date)DynamicBeans.getSubPropertyValue(pBean, 
                                                   propertyName1);

        //  since the value of the property is null, the date 
        //  computed by this property should be null
        if (date==null) return null;
        else return(new DateTime(date));
      }
      catch (PropertyNotFoundException pnfe) {
      }
    }
      
    // Reached only when no property name is configured or the property was not found, because a
    // found property always returns above.
    if (date == null)
      date = getDateConstant1();
    
    if (date == null)
      return pDefaultValue;
    else
      return(new DateTime(date));
  }

  /**
   * Resolves the end date the same way as getDateValue1: datePropertyName2, then dateConstant2,
   * then pDefaultValue, with the same immediate null return for a property that holds null.
   */
  DateTime getDateValue2(Object pBean, DateTime pDefaultValue) {

    Date date = null;
    String propertyName2= getDatePropertyName2();

    if (propertyName2 != null) {
      try {

        date 
          = (Date)DynamicBeans.getSubPropertyValue(pBean, 
                                                   propertyName2);

        //  since the value of the property is null, the date 
        //  computed by this property should be null
        if (date==null) return null;
        else return(new DateTime(date));
      }
      catch (PropertyNotFoundException pnfe) {
      }
    }

    if (date == null)
      date = getDateConstant2(); 

    if (date == null)
      return pDefaultValue;
    else
      return(new DateTime(date));

  }
  
  //-------------------------------------
  
  /** 
   *  Derive the property value from the repository item.
   */
  public Object derivePropertyValue(RepositoryItemImpl pItem)
    throws RepositoryException
  {
    // The cast to Object makes Java bind the other overload; without it this call would resolve to
    // this same method and recurse endlessly.
    return derivePropertyValue((Object)pItem);
  }

  public Object derivePropertyValue(Object pBean)
  throws RepositoryException
{

    //  today's date.
    DateTime now = new DateTime();
    // Both ends default to the same moment, so a side with neither property nor constant is
    // measured to the current time, and with nothing configured on either side the result is 0 for
    // any known unit.
    DateTime start = getDateValue1(pBean, now);
    DateTime end = getDateValue2(pBean, now);
      
    // A null end can only come from a configured property that holds null; the result is then
    // null, which is the case createIsNullQuery queries for.
    if (start != null && end != null) {
      DerivedPropertyDescriptor desc = getPropertyDescriptor();
      if (desc != null) {
        // A missing or unrecognised timeStampInterval value falls through every branch below and
        // the method returns null.
        String tsiName = (String)desc.getValue(ATTR_TIMSTAMPINTERVAL);
        if ("year".equals(tsiName)) {
          // A single-field PeriodType puts the whole span into that one field, truncated toward
          // zero and negative when the end precedes the start. For example, an end 95 minutes
          // after the start gives 1 for "hour" and 95 for "minute".
          Period p = new Period(start, end, PeriodType.years());
          return (new Integer(p.getYears()));
        }
        else if ("quarter".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.months());
          // Quarters are whole months divided by three with integer division, so 11 months give 3
          // and -4 months give -1.
          return (new Integer(p.getMonths()/3));
        }

        else if ("month".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.months());
          return (new Integer(p.getMonths())); 
        }
        else if ("week".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.weeks());
          return (new Integer(p.getWeeks())); 
        }
        else if ("day".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.days());
          return (new Integer(p.getDays())); 
        }
        else if ("hour".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.hours());
          return (new Integer(p.getHours())); 
        }
        else if ("minute".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.minutes());
          return (new Integer(p.getMinutes())); 
        }
        else if ("second".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.seconds());
          return (new Integer(p.getSeconds()));
        }
        else if ("millisecond".equals(tsiName)) {
          Period p = new Period(start, end, PeriodType.millis());
          return (new Integer(p.getMillis()));
        }
      }
    }

    // Reached when either date is null, when there is no descriptor, or when the unit is not
    // recognised.
    return null;
  }

  //-------------------------------------

  /**
   *  Indicates whether the derived property can be used in a query.
   */
  public boolean isQueryable() {
    // Reports the property as queryable; within this class only comparisons against a numeric
    // constant and is-null tests build a query, and the other query methods throw
    // RepositoryException.
    return(true);
  }

  //-------------------------------------

  /**
   * Overrides base class method to indicate that this property cannot be
   * included in queries.
   */
  @Override
  protected Query createQuery(int pQueryType,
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
    // The general query hook always rejects; the supported forms are built by the
    // createComparisonQuery and createIsNullQuery overrides.
    throw new RepositoryException("unsupported query");
  }


  //  pCount is given in units of the configured time stamp interval
  Query createComparisonQuery(Number pCount, int pOperator,
                              boolean pDerivedPropertyOnLeft, 
                              boolean pCountDerivedProperty,
                              QueryBuilder pBuilder,
                              PropertyQueryExpression pParentProperty,
                              List pChildPropertyList)
    throws RepositoryException
  {
    // intValue truncates a fractional count, so 2.7 is handled as 2. The method rewrites "derived
    // value op count" as bounds on the single configured date property: d1 is the date that
    // property would hold for an interval of exactly count units, and d2 and d3 become the lower
    // and upper bounds of the band that stands for count.
    int count = pCount.intValue();
    Period p1 = null;
    Period p2 = null;
    Period p3 = null;
    Period p = null;

    // p1 is count units and p is a single unit of the configured interval; quarter uses three
    // months per unit, so a count of 2 becomes six months.
    DerivedPropertyDescriptor desc = getPropertyDescriptor();
    if (desc != null) {
      String tsiName = (String)desc.getValue(ATTR_TIMSTAMPINTERVAL);
      if ("year".equals(tsiName)) {
        p1 = Period.years(count);
        p = Period.years(1);
      }
      else if ("quarter".equals(tsiName)) {
        p1 = Period.months(count * 3);
        p = Period.months(3);
      }
      else if ("month".equals(tsiName)) {
        p1 = Period.months(count);
        p = Period.months(1);
      }
      else if ("week".equals(tsiName)) {
        p1 = Period.weeks(count);
        p = Period.weeks(1);
      }
      else if ("day".equals(tsiName)) {
        p1 = Period.days(count);
        p = Period.days(1);
      }
      else if ("hour".equals(tsiName)) {
        p1 = Period.hours(count);
        p = Period.hours(1);
      }
      else if ("minute".equals(tsiName)) {
        p1 = Period.minutes(count);
        p = Period.minutes(1);
      }
      else if ("second".equals(tsiName)) {
        p1 = Period.seconds(count);
        p = Period.seconds(1);
      }
      else if ("millisecond".equals(tsiName)) {
        p1 = Period.millis(count);
        p = Period.millis(1);
      }
    }

    String dateProperty1 = getDatePropertyName1();    
    String dateProperty2 = getDatePropertyName2();

    // Exactly one date property must be configured. It becomes the queried property, while the
    // other end of the interval is fixed from its constant or the current time, so every bound is
    // a constant.
    if (dateProperty1 != null && dateProperty2 != null)
      throw new RepositoryException("unsupported query");

    if (dateProperty1 == null && dateProperty2 == null)
      throw new RepositoryException("unsupported query");

    String dateProperty = null;
    if (dateProperty1 != null)
      dateProperty = dateProperty1;
    else
      dateProperty = dateProperty2;

    
    // build property query expression
    QueryExpression propertyExpression;
    // With a parent property, the date property is reached through pParentProperty instead of on
    // the queried item itself.
    if (pParentProperty == null) 
      propertyExpression = pBuilder.createPropertyQueryExpression(dateProperty);
    else 
      propertyExpression = pBuilder.createPropertyQueryExpression(pParentProperty, 
                                                                  dateProperty);

    DateTime d1 = null;
    DateTime d2 = null;
    DateTime d3 = null;

    // The getDateValue call gets a null bean, which is never read here because the other property
    // name is null; only the constant or the current time is used.
    if (dateProperty1 != null) {
      // the date property is the start date; d1 is the start date
      // lying count intervals before the second date value
      d1 = getDateValue2(null, new DateTime()).minus(p1);
    }
    else {
      // the date property is the end date; d1 is the end date
      // lying count intervals after the first date value
      d1 = getDateValue1(null, new DateTime()).plus(p1);
    }
    
    // d2 and d3 start one unit on either side of d1; the branches below reorder them so that d2
    // ends as the lower bound and d3 as the upper bound.
    d2 = d1.plus(p);
    d3 = d1.minus(p);

    // Derived values truncate toward zero, so a count of 0 covers gaps under one unit in either
    // direction; the band runs from d1 minus one unit to d1 plus one unit, which is why the two
    // bounds are swapped.
    if (count == 0) {
      if (d2.isBefore(d3)) {
      }
      
      if (d2.isAfter(d3)) {
        DateTime t1 = new DateTime(d3);
        DateTime t2 = new DateTime(d2);
        d2 = t1;
        d3 = t2;
      }
    }
    else if (count != 0) {
      // With the start property, a later start gives a smaller count. For example, with unit day,
      // count 3 and the end fixed at T, d1 is T minus 3 days and the band is from T minus 4 days
      // to T minus 3 days; count -3 gives the band from T plus 3 days to T plus 4 days.
      if (dateProperty1 != null) {
        //  in this case, 'counter' goes in the negative 
        //  direction.
        if (count > 0) {
          d2 = d3;
          d3 = d1;
        }
        else {
          d3 = d2;
          d2 = d1;
        }
      }
      else {
        //  in this case, 'counter' goes in the positive
        //  direction.
        if (count > 0) {
          // With the end property, for example with unit hour, count 2 and the start fixed at S,
          // d1 is S plus 2 hours and the band is from S plus 2 hours to S plus 3 hours; count -2
          // gives the band from S minus 3 hours to S minus 2 hours.
          d3 = d2;
          d2 = d1;
        }
        else {
          d2 = d3;
          d3 = d1;
        }
      }
    }
    
    //  if derived property is on the right then reverse the 
    //  operator (6 <-> 7, 8 <-> 9)
    if (pDerivedPropertyOnLeft == false) {
      // Mirroring the operator keeps the meaning, because "5 < derived" is the same as "derived >
      // 5"; EQUALS and NOT_EQUALS are symmetric and are left unchanged.
      if (pOperator == QueryBuilder.LESS_THAN) {
        pOperator = QueryBuilder.GREATER_THAN;
      }
      else if (pOperator == QueryBuilder.GREATER_THAN) {
        pOperator = QueryBuilder.LESS_THAN;
      }
      else if (pOperator == QueryBuilder.LESS_THAN_OR_EQUALS) {
        pOperator = QueryBuilder.GREATER_THAN_OR_EQUALS;
      }
      else if (pOperator == QueryBuilder.GREATER_THAN_OR_EQUALS) {
        pOperator = QueryBuilder.LESS_THAN_OR_EQUALS;
      }
    }
    
    //  operators 4 and 5 map to a range on the date property
    //  (an 'and' or an 'or' of two comparisons); operators 6 to 9
    //  map to a single comparison whose bound and direction depend
    //  on which date property is used.
    if (pOperator == QueryBuilder.EQUALS) {
      // The derived value is taken to equal count when the date property falls in the inclusive
      // band from d2 to d3.
      Query expressions[] = new Query[2];    
      expressions[0] = pBuilder.createComparisonQuery(propertyExpression,
                                                      pBuilder.createConstantQueryExpression(d2.toDate()),
                                                      QueryBuilder.GREATER_THAN_OR_EQUALS);
      expressions[1] = pBuilder.createComparisonQuery(propertyExpression, 
                                                      pBuilder.createConstantQueryExpression(d3.toDate()),
                                                      QueryBuilder.LESS_THAN_OR_EQUALS);
      
      return pBuilder.createAndQuery(expressions);
    }
    else if (pOperator == QueryBuilder.NOT_EQUALS) {

      // NOT_EQUALS is the complement of that band: the date property lies before d2 or after d3.
      Query expressions[] = new Query[2];
      expressions[0] = pBuilder.createComparisonQuery(propertyExpression,
                                                      pBuilder.createConstantQueryExpression(d2.toDate()),
                                                      QueryBuilder.LESS_THAN);
      expressions[1] = pBuilder.createComparisonQuery(propertyExpression,
                                                      pBuilder.createConstantQueryExpression(d3.toDate()),
                                                      QueryBuilder.GREATER_THAN);
        
      return pBuilder.createOrQuery(expressions);
    }
    else if (pOperator == QueryBuilder.LESS_THAN) {
      // For the start property, a smaller derived value means a later start, so "less than count"
      // becomes "start after d3". For the end property it means an earlier end, so it becomes "end
      // before d2".
      if (dateProperty1 != null)
        return pBuilder.createComparisonQuery(propertyExpression, 
                                              pBuilder.createConstantQueryExpression(d3.toDate()),
                                              QueryBuilder.GREATER_THAN);
      else        
        return pBuilder.createComparisonQuery(propertyExpression,
                                              pBuilder.createConstantQueryExpression(d2.toDate()),
                                              QueryBuilder.LESS_THAN);
    }
    else if (pOperator == QueryBuilder.GREATER_THAN) {
      // A larger derived value means a start before d2 or an end after d3.
      if (dateProperty1 != null)
        return pBuilder.createComparisonQuery(propertyExpression,
                                              pBuilder.createConstantQueryExpression(d2.toDate()),
                                              QueryBuilder.LESS_THAN);
      else
        return pBuilder.createComparisonQuery(propertyExpression,
                                              pBuilder.createConstantQueryExpression(d3.toDate()),
                                              QueryBuilder.GREATER_THAN);
    }
    else if (pOperator == QueryBuilder.LESS_THAN_OR_EQUALS) {      
      // The inclusive form also accepts the count band itself: a start at or after d2, or an end
      // at or before d3.
      if (dateProperty1 != null)
        return pBuilder.createComparisonQuery(propertyExpression, 
                                              pBuilder.createConstantQueryExpression(d2.toDate()),
                                              QueryBuilder.GREATER_THAN_OR_EQUALS);
      else
        return pBuilder.createComparisonQuery(propertyExpression, 
                                              pBuilder.createConstantQueryExpression(d3.toDate()),
                                              QueryBuilder.LESS_THAN_OR_EQUALS);
    }
    else if(pOperator == QueryBuilder.GREATER_THAN_OR_EQUALS) {
      // The inclusive form also accepts the band: a start at or before d3, or an end at or after
      // d2.
      if(dateProperty1 != null)
        return pBuilder.createComparisonQuery(propertyExpression,
                                              pBuilder.createConstantQueryExpression(d3.toDate()),
                                              QueryBuilder.LESS_THAN_OR_EQUALS);
      else
        return pBuilder.createComparisonQuery(propertyExpression,
                                              pBuilder.createConstantQueryExpression(d2.toDate()),
                                              QueryBuilder.GREATER_THAN_OR_EQUALS);
    }
    else
      throw new RepositoryException("unsupported query");
  }


  /**
   * Creates a comparison query for the derived property using the specified
   * value and the comparison operator, as appropriate for the property's
   * underlying data type.
   */
  @Override
  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression,
                                     int pOperator,
                                     boolean pDerivedPropertyOnLeft,
                                     boolean pCountDerivedProperty,
                                     QueryBuilder pBuilder,
                                     PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList)
    throws RepositoryException
  {
    // Only a constant numeric operand can become a count. A property expression, or a constant of
    // another type such as a String or a Date, is rejected with RepositoryException.
    if (pOtherExpression instanceof ConstantQueryExpression) {
      ConstantQueryExpression constantExpression = 
        (ConstantQueryExpression)pOtherExpression;
      Object constantValue = constantExpression.getValue();
      if (constantValue instanceof Number) {
        Number count = (Number)constantValue;
        return createComparisonQuery(count, pOperator, 
                                            pDerivedPropertyOnLeft, 
                                            pCountDerivedProperty,
                                            pBuilder,
                                            pParentProperty,
                                            pChildPropertyList);
      }
    }

    throw new RepositoryException("unsupported query");
  }

  //-------------------------------------

  /**
   * Overrides base class method to indicate that this property cannot be
   * included in queries.
   */
  @Override
  public Query createIncludesQuery(QueryExpressionImpl pCollectionExpression,
                                   boolean pDerivedPropertyOnLeft,
                                   QueryBuilder pBuilder,
                                   PropertyQueryExpression pParentProperty,
                                   List pChildPropertyList)
    throws RepositoryException
  {
    // Collection, pattern-match and text-search forms have no date-bound equivalent in this class
    // and are always rejected.
    throw new RepositoryException("unsupported query");
  }
  
  //-------------------------------------

  /**
   * Overrides base class method to indicate that this property cannot be
   * included in queries.
   */
  @Override
  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft,
                                      QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty,
                                      List pChildPropertyList)
    throws RepositoryException
  {
    throw new RepositoryException("unsupported query");
  }

  //-------------------------------------

  /**
   * Overrides base class method to indicate that this property cannot be
   * included in queries.
   */
  @Override
  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft,
                                      QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty,
                                      List pChildPropertyList)
    throws RepositoryException
  {
    throw new RepositoryException("unsupported query");
  }

  //-------------------------------------

  /**
   * Overrides base class method to indicate that this property cannot be
   * included in queries.
   */
  @Override
  public Query createIncludesItemQuery(Query pQuery, 
                                       QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList)
    throws RepositoryException
  {
    throw new RepositoryException("unsupported query");
  }

  //-------------------------------------

  /**
   * Overrides base class method to indicate that this property cannot be
   * included in queries.
   */
  @Override
  public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression,
                                       int pMatchingOperation,
                                       boolean pIgnoreCase,
                                       boolean pDerivedPropertyOnLeft,
                                       QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList)
    throws RepositoryException
  {
    throw new RepositoryException("unsupported query");
  }

  //-------------------------------------

  /**
   * Overrides base class method to indicate that this property cannot be
   * included in queries.
   */
  @Override
  public Query createTextSearchQuery(QueryExpressionImpl pPattern,
                                     QueryExpressionImpl pFormat,
                                     QueryExpressionImpl pMinScore,
                                     QueryBuilder pBuilder,
                                     PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList)
    throws RepositoryException
  {
    throw new RepositoryException("unsupported query");
  }

  //-------------------------------------

  /**
   * Creates an 'is null' query for all properties used in the derivation.
   */
  @Override
  public Query createIsNullQuery(QueryBuilder pBuilder,
                                 PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
    throws RepositoryException
  {
    // the query is built on the configured date properties
    // datePropertyName1 and/or datePropertyName2.
    String dateProperty1 = getDatePropertyName1();
    // Mirrors derivePropertyValue, whose result is null when a configured date property holds
    // null; constants and the current time never produce null.
    String dateProperty2 = getDatePropertyName2();

    // both dateProperty1 and dateProperty2 are set
    if (dateProperty1 != null && dateProperty2 != null) {
      //   creating PropertyQueryExpression on date property1
      QueryExpression expr1;
      if (pParentProperty == null)
        expr1 = pBuilder.createPropertyQueryExpression(dateProperty1);
      else 
        expr1 = pBuilder.createPropertyQueryExpression(pParentProperty, 
                                                       dateProperty1);

      //   creating PropertyQueryExpression on date property2
      QueryExpression expr2;
      if (pParentProperty == null)
        expr2 = pBuilder.createPropertyQueryExpression(dateProperty2);
      else 
        expr2 = pBuilder.createPropertyQueryExpression(pParentProperty, 
                                                       dateProperty2);
      
      Query queryElements[] = {
        pBuilder.createIsNullQuery(expr1),
        pBuilder.createIsNullQuery(expr2)
      };
      // A null in either property makes the derived value null, which is why the two tests are
      // joined with OR rather than AND.
      return pBuilder.createOrQuery(queryElements);
    }
    // only dateProperty2 is set
    else if (dateProperty1 == null && dateProperty2 != null) {
      //   creating PropertyQueryExpression on date property2
      QueryExpression expr2;
      if (pParentProperty == null)
        expr2 = pBuilder.createPropertyQueryExpression(dateProperty2);
      else 
        expr2 = pBuilder.createPropertyQueryExpression(pParentProperty, 
                                                       dateProperty2);
      return pBuilder.createIsNullQuery(expr2);
    }
    // only dateProperty1 is set
    else if (dateProperty1 != null && dateProperty2 == null) {
      //   creating PropertyQueryExpression on date property1
      QueryExpression expr1;
      if (pParentProperty == null)
        expr1 = pBuilder.createPropertyQueryExpression(dateProperty1);
      else 
        expr1 = pBuilder.createPropertyQueryExpression(pParentProperty, 
                                                       dateProperty1);
      return pBuilder.createIsNullQuery(expr1);
    }
    // no date property is set, so the derived value is never null
    // and the query matches nothing.
    else if (dateProperty1 == null && dateProperty2 == null) {
      return pBuilder.createNotQuery(pBuilder.createUnconstrainedQuery());
    }
    // we cannot get here
    else {
      throw new RepositoryException("unsupported query");
    }
  }

  //---------------------------------------------------------------------
  
}
