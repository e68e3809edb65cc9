package atg.repository.dp;

import atg.beans.SerializableFeatureDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.UnsupportedFeatureException;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;

import java.beans.FeatureDescriptor;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Various kinds of Derivation methods need to subclass this class as it
 * implements various common things that all
 * derivation methods need to do.
 */

public abstract class DerivationMethodImpl
     extends SerializableFeatureDescriptor
  implements DerivationMethod, Constants
{
  /**
   * This field hides DerivationMethod.CLASS_VERSION within this class. Unlike the interface
   * constant, it is not final.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivationMethodImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Query object types
  //-------------------------------------
  protected static final int COMPARISON_QUERY = 1;
  /**
   * These codes are passed as pQueryType to the abstract createQuery, and subclasses branch on
   * them. Keep the values distinct from one another.
   */
  protected static final int INCLUDES_QUERY = 2;
  protected static final int INCLUDES_ANY_QUERY = 3;
  protected static final int INCLUDES_ALL_QUERY = 4;
  protected static final int INCLUDES_ITEM_QUERY = 5;
  protected static final int PATTERN_MATCH_QUERY = 6;
  protected static final int TEXT_SEARCH_QUERY = 7;
  protected static final int IS_NULL_QUERY = 8;

  //-------------------------------------
  // Some frequently used objects
  //-------------------------------------
  protected static final Integer sZero = new Integer(0);

  //-------------------------------------
  // Properties for the Derivation Method
  //-------------------------------------
  Derivation          mDerivation;
  DerivedPropertyDescriptor mPropertyDescriptor;

  //-------------------------------------
  // Derivation get/set
  //-------------------------------------

  public void setDerivation(Derivation pDerivation)
  {
    mDerivation = pDerivation;
  }

  public Derivation getDerivation()
  {
    return mDerivation;
  }


  //-------------------------------------
  // Feature Descriptor
  //-------------------------------------

  public FeatureDescriptor getFeatureDescriptor()
  {
    // The method returns this object because the class itself extends
    // SerializableFeatureDescriptor, so the name and other descriptor data live on the method
    // object.
    return this;
  }

  //-------------------------------------
  // Property Descriptor get/set
  //-------------------------------------
  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor)
  {
    mPropertyDescriptor = pPropertyDescriptor;
  }

  public DerivedPropertyDescriptor getPropertyDescriptor()
  {
    // The descriptor is resolved lazily from the derivation and then cached. Once cached, it does
    // not follow later changes to the derivation unless setPropertyDescriptor is called again.
    if (mPropertyDescriptor == null)
    {
      Derivation d = getDerivation();
      if (d != null)
	mPropertyDescriptor = d.getPropertyDescriptor();
    }
    return mPropertyDescriptor;
  }

  //-------------------------------------
  // Method for subclasses to call to check to see that
  // their derivation expression is valid,
  //-------------------------------------
  /**
   * Returns the list of errors found in the derivation expression;
   * the list is empty if the expression is legal.
   **/
  public List validate(){

    // See if this property is even a derived property
    LinkedList errors = new LinkedList();
    RepositoryPropertyDescriptor prop = getPropertyDescriptor();
    // With no descriptor, none of the rules below can be checked. A single error is returned at
    // once.
    if (prop==null){
      errors.add(new RepositoryException(DerivedProperties.format("ERR_NO_DP")));
      return errors;
    }

    // Gather a list of all sub expressions in this
    // derivation expression
    List expressions = null;
    try {
      // If no derivation is set this call is not guarded; only a RepositoryException from listing
      // the expressions is reported as an error.
      expressions = getDerivation().getDepthFirstExpressionList();
    } catch (RepositoryException re) {
      errors.add(re);
      return errors;
    }

    //-------------------------------------
    //  Read thru all sub expressions
    //  and enforce the rules...
    //-------------------------------------

    // Note the readability and queryability of the
    // derived property we are checking.
    boolean readable = prop.isReadable();
    boolean queryable = prop.isQueryable();

    Iterator i = expressions.iterator();
    while (i.hasNext()) {
      // Every element of the depth-first list must be a PropertyExpression, or this cast throws
      // ClassCastException.
      PropertyExpression pe = (PropertyExpression) i.next();

      // try to resolve the property name to a property descriptor
      try {
        pe.resolve();
      }
      catch(RepositoryException re) {
        // An expression that cannot be resolved has no descriptor to test the rules against. Its
        // error is recorded and the expression is skipped.
        errors.add(re);
        continue;
      }
      RepositoryPropertyDescriptor epd = pe.getPropertyDescriptor();


      //----------------------------------------
      // Rule #1: A derived property cannot directly
      // or indirectly reference itself
      //----------------------------------------
      if (pe.references(prop)) {
        // Errors accumulate rather than stopping at the first one, so a single expression can add
        // several messages to the list.
        String msgArgs[] = {pe.toString()};
        errors.add(new RepositoryException(DerivedProperties.format("ERR_DP_EXP_REFERENCES_DP", msgArgs)));
      }

      //-------------------------------------
      // Rule #2: Property type of the derived
      // property must be compatible with
      // all sub expressions
      //-------------------------------------
      if (!prop.isAssignableFrom(epd)) {
        String msgArgs[] = {pe.toString()};
        errors.add(new RepositoryException(DerivedProperties.format("ERR_INCOMPATIBLE_DP_EXP", msgArgs)));
      }

      //-----------------------------------------------
      // Rule #3: A readable property should only
      // be allowed to depend on other readable property
      //-----------------------------------------------
      if (readable && !epd.isReadable()) {
        String msgArgs[] = {pe.toString()};
        errors.add(new RepositoryException(DerivedProperties.format("ERR_DP_READABLE_OP_NOT", msgArgs)));
      }


      //-----------------------------------------------
      // Rule #4: A queryable property should only
      // be allowed to depend on other queryable property
      //-----------------------------------------------
      if (queryable && !epd.isQueryable()) {
        String msgArgs[] = {pe.toString()};
        errors.add(new RepositoryException(DerivedProperties.format("ERR_DP_QUERYABLE_OP_NOT", msgArgs)));
      }
    } // end while we still have sub expressions to process

    // The result is a list of RepositoryException objects, one per broken rule, and it is empty
    // when every sub-expression passes.
    return errors;
  }

  /**
   *    <p>
   *    Returns true if the provided object is considered empty
   *    by {@link DerivedPropertyDescriptor#isEmpty}.
   *@param pObject an object to be checked for emptiness
   *@return true if the object is determined to be empty
   *@see atg.repository.dp.DerivedPropertyDescriptor#isEmpty
   */
  protected boolean isEmpty(Object pObject)
  {
    return DerivedPropertyDescriptor.isEmpty (pObject);
  }

  /**
   *    <p>
   *    Creates an query to test for emptiness of
   *    the value of the provided query expression.
   *@param pBuilder query builder to use to instantiate sub-queries
   *@param pExpression the expression to be tested for emptiness
   *@return a Query representing the emptiness test
   *@throws RepositoryException if a sub-query cannot be built
   */
  Query createIsEmptyQuery (QueryBuilder pBuilder, QueryExpression pExpression)
       throws RepositoryException
  {
    // This assumes a descriptor is available; with no descriptor the dp.isMultiValued() call
    // fails.
    DerivedPropertyDescriptor dp = getPropertyDescriptor();

    // Handle multi-valued properties specially
    if (dp.isMultiValued())
    {
      // A multi-valued property produces only an is-null test on the expression itself, and its
      // parent chain is not examined.
      return pBuilder.createIsNullQuery (pExpression);
    }

    // Handle parent property special
    if (pExpression instanceof PropertyQueryExpression) {
      PropertyQueryExpression pqe = (PropertyQueryExpression) pExpression;
      PropertyQueryExpression parentProperty =
	pqe.getParentProperty ();
      // A null anywhere on the parent path makes the leaf count as empty, so each ancestor gets
      // its own is-null test.
      if (parentProperty != null)
      {

	// We have to do special handling here for parent properties...
	// Basically, we want to generate a query for the expression
	// (exp == null OR parent1 == null OR parent2 == null ...)
	// so we arbitrarily choose an ordering for parent
	// properties.
	List pieces = new LinkedList ();
	pieces.add (pBuilder.createIsNullQuery (pExpression));
	while (parentProperty != null)
        {
	  // Inserting at index 0 puts the outermost parent first. For example, a leaf c with parent b
	  // and grandparent a gives pieces [a is null, b is null, c is null].
	  pieces.add (0, pBuilder.createIsNullQuery (parentProperty));
	  parentProperty = parentProperty.getParentProperty ();
	}
	Query[] elts = (Query[]) pieces.toArray (new Query [pieces.size ()]);
	return pBuilder.createOrQuery (elts);
      }
    }

    // Leaf property that isn't a set property just
    // generates an is null query.
    return pBuilder.createIsNullQuery (pExpression);
  }


  Query createIsNotEmptyQuery (QueryBuilder pBuilder, QueryExpression pExpression)
       throws RepositoryException
  {
    getPropertyDescriptor();
    Query isEmpty = createIsEmptyQuery (pBuilder, pExpression);
    // Because it negates the full empty test, a not-empty match also requires every parent on the
    // path to be non-null.
    return pBuilder.createNotQuery (isEmpty);
  }

  /**
   * Creates an instance of a query object if and only if
   * the derivation expression that is builds the query objects.
   *@param pQueryType the type of query object
   *@param pDerivedPropertyOnLeft if true the derived property
   * is in the left subtree, otherwise it is a right subtree
   *@param pCount true if this is a count query, otherwise false
   *@param pOther the query expression that is evaluated
   *@param pOperator the type of comparison
   *@param pIgnoreCase true if the comparison should ignore upper/lowe case.
   *@param pMinScore the minimum score for text search queries
   *@param pSearchStringFormat the format of the search pattern
   *@param pOtherQuery query that is part of many complex derivation methods
   *@param pBuilder an optional query builder to use for rebuilding
   *the query expression
   *@param pParentProperty parent of the properties in the list
   *@param pChildPropertyList name of the child property
   */
  protected abstract Query createQuery
    (int pQueryType,
     boolean pDerivedPropertyOnLeft,
     boolean pCount,
     QueryExpression pOther,
     int pOperator,
     boolean pIgnoreCase,
     QueryExpression pMinScore,
     QueryExpression pSearchStringFormat,
     Query pOtherQuery,
     QueryBuilder pBuilder,
     PropertyQueryExpression pParentProperty,
     List pChildPropertyList)
    throws RepositoryException;

  /***
   * Used for creating queries whenthe derived property is on the left.
   *@param pQueryType the type of query object
   *@param pOther the query expression that is evaluated
   *@param pOperator the type of comparison
   *@param pIgnoreCase true if the comparison should ignore upper/lowe case.
   *@param pMinScore the minimum score for text search queries
   *@param pSearchStringFormat the format of the search pattern
   *@param pBuilder an optional query builder to use for rebuilding
   *the query expression
   *@param pParentProperty parent of the properties in the list
   *@param pChildPropertyList names of the child properties if any
   */
  protected Query createQuery
    (int pQueryType,
     QueryExpression pOther,
     int pOperator,
     boolean pIgnoreCase,
     QueryExpression pMinScore,
     QueryExpression pSearchStringFormat,
     QueryBuilder pBuilder,
     PropertyQueryExpression pParentProperty,
     List pChildPropertyList)
    throws RepositoryException
  {
    // This overload always treats the derived property as being on the left, with no count and no
    // nested query. Pattern match, text search and is-null queries all go through it.
    return createQuery (pQueryType,
			true,
			false,
			pOther,
			pOperator,
			pIgnoreCase,
			pMinScore,
			pSearchStringFormat,
			null,
			pBuilder,
			pParentProperty,
			pChildPropertyList);
  }


  //------------------------------------------------------------
  // Create a query between this derived propert and any other query
  // -- The query passed in can also be another derived property
  // --- using the same or a separate derivation method.
  // -- If this derivation method does not support queries, or
  // --    the attempt does not succeed, we throw an
  // --    unmodifiable rep exception.
  //------------------------------------------------------------
  /**
   *@param pOtherExpression The other expression (must have same type)
   *@param pOperator a code that tells us what type of comparison this is (see QueryBuilder)
   *@param pBuilder a handy builder
   *@param pDerivedPropertyOnLeft tells us whether to expand our
   *    derivation expressions or that of the provided pOtherExpression
   *@param pCount true if this query represents a test on the
   *count of instances of a property value
   */
  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression,
				     int pOperator,
				     boolean pDerivedPropertyOnLeft,
				     boolean pCount,
				     QueryBuilder pBuilder,
				     PropertyQueryExpression pParentProperty,
				     List pChildPropertyList)
    throws RepositoryException
  {
    // Rebuild expression in this query builder
    QueryExpression other = pOtherExpression.rebuild(pBuilder);

    // Call my common query creator -- telling it to count
    // if necessary
    return createQuery
	      (COMPARISON_QUERY,
	       pDerivedPropertyOnLeft,
	       pCount,
	       other,
	       pOperator,
	       false,
	       null,
	       null,
	       null,
	       pBuilder,
	       pParentProperty,
	       pChildPropertyList);
  }

  public Query createIncludesQuery(QueryExpressionImpl pOtherExpression,
				   boolean pDerivedPropertyOnLeft,
				   QueryBuilder pBuilder,
				   PropertyQueryExpression pParentProperty,
				   List pChildPropertyList)
    throws RepositoryException
  {
    // The other expression is rebuilt in pBuilder so that the subclass combines expressions from a
    // single builder.
    QueryExpression other = pOtherExpression.rebuild (pBuilder);
    // the operator argument below is irrelevant here, so
    // -1 is passed in
    Query q = createQuery (INCLUDES_QUERY,
			   pDerivedPropertyOnLeft,
			   false,
			   other,
			   -1,
			   false,
			   null,
			   null,
			   null,
			   pBuilder,
			   pParentProperty,
			   pChildPropertyList);
    return q;
  }

  /**
   *  Creates a query testing whether the derived property includes any
   *  of the values of the other expression.
   *@param pOtherExpression -- some expression that evaluates to something
   *@param pDerivedPropertyOnLeft -- indicates if the derived property is on the left
   *    (and pOtherExpression is
   *     iterable -- otherwise, the other expression is on the left is mapped onto the derived property)
   */
  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression,
				      boolean pDerivedPropertyOnLeft,
				      QueryBuilder pBuilder,
				      PropertyQueryExpression pParentProperty,
				      List pChildPropertyList)
    throws RepositoryException
  {
    QueryExpression other = pOtherExpression.rebuild (pBuilder);
    // the operator parameter must be here, but it is irrelevant
    // for this query
    return createQuery (INCLUDES_ANY_QUERY,
			pDerivedPropertyOnLeft,
			false,
			other,
			-1,
			false,
			null,
			null,
			null,
			pBuilder,
			pParentProperty,
			pChildPropertyList);
  }

  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
				      boolean pDerivedPropertyOnLeft,
				      QueryBuilder pBuilder,
				      PropertyQueryExpression pParentProperty,
				      List pChildPropertyList)
    throws RepositoryException
  {
    QueryExpression other = pOtherExpression.rebuild (pBuilder);
    // the operator parameter must be here, but it is irrelevant
    // for this query
    return createQuery (INCLUDES_ALL_QUERY,
			pDerivedPropertyOnLeft,
			false,
			other,
			-1,
			false,
			null,
			null,
			null,
			pBuilder,
			pParentProperty,
			pChildPropertyList);
  }

  public Query createIncludesItemQuery(Query pOtherExpression,
                                        QueryBuilder pBuilder,
                                        PropertyQueryExpression pParentProperty,
				        List pChildPropertyList)
    throws RepositoryException
  {
    // Subclasses that support list-valued properties must override this method; the base class
    // always throws.
    throw new UnsupportedFeatureException();
  }

  public Query createReferencedByQuery(Query pQueryExpression,
                                        QueryBuilder pBuilder,
                                        RepositoryPropertyDescriptor pProperty)
    throws RepositoryException
  {
    // The base class always throws, so only subclasses that override this method support
    // referenced-by queries.
    throw new UnsupportedFeatureException();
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
    // Rebuild expression in this query builder
    QueryExpression other = pOtherExpression.rebuild(pBuilder);

    // pDerivedPropertyOnLeft is not forwarded here. The short createQuery overload fixes it to
    // true.
    return createQuery (PATTERN_MATCH_QUERY,
			other,
			pMatchingOperation,
			pIgnoreCase,
			null,
			null,
			pBuilder,
			pParentProperty,
			pChildPropertyList);
  }

  public Query createTextSearchQuery(QueryExpressionImpl pPattern,
                                    QueryExpressionImpl pFormat,
                                    QueryExpressionImpl pMinScore,
                                    QueryBuilder pBuilder,
                                    PropertyQueryExpression pParentProperty,
				    List pChildPropertyList)
    throws RepositoryException
  {
    // Rebuild expression in this query builder
    QueryExpression pattern = pPattern.rebuild(pBuilder);
    // All three expressions are rebuilt unconditionally, so pPattern, pFormat and pMinScore must
    // all be non-null.
    QueryExpression format = pFormat.rebuild(pBuilder);
    QueryExpression minScore = pMinScore.rebuild (pBuilder);

    // Note the argument order: createQuery takes the minimum score before the search-string
    // format, which is the reverse of this method's parameter order.
    return createQuery (TEXT_SEARCH_QUERY,
			pattern,
			-1,
			false,
			minScore,
			format,
			pBuilder,
			pParentProperty,
			pChildPropertyList);
  }

  /**
   *@param pBuilder the query builder being used to construct this query expression
   *@param pParentProperty for leaf level properties, this may be their
   * parent property if the property resides at a deeper level in the
   * property tree.
   *@param pChildPropertyList a list of strings containing the names
   *      of the child properties
   */
  public Query createIsNullQuery (QueryBuilder pBuilder,
				  PropertyQueryExpression pParentProperty,
				  List pChildPropertyList)
    throws RepositoryException
  {
    // There is no other operand for a null test, so the other expression is null and the operator
    // is -1.
    return createQuery (IS_NULL_QUERY,
			null,
			-1,
			false,
			null,
			null,
			pBuilder,
			pParentProperty,
			pChildPropertyList);
  }

  /**
   * Returns the origin expression for the item, considering the
   * override property.
   */
  public Expression getPropertyOrigin(RepositoryItemImpl pItem)
    throws RepositoryException
  {
    // Both one-argument forms consider the override property by default.
    return getPropertyOrigin (pItem, true);
  }

  /**
   * Returns the origin expression for the bean, considering the
   * override property.
   */
  public Expression getPropertyOrigin(Object pBean)
    throws RepositoryException
  {
    return getPropertyOrigin (pBean, true);
  }

  /**
   * Default implementation: there is no origin expression.
   * @return null
   */
  public Expression getPropertyOrigin(RepositoryItemImpl pItem, boolean pConsiderOverrideProperty)
    throws RepositoryException
  {
    return null;
  }

  /**
   * Default implementation: there is no origin expression.
   * @return null
   */
  public Expression getPropertyOrigin(Object pBean,
                                      boolean pConsiderOverrideProperty)
    throws RepositoryException
  {
    return null;
  }

  /**
   * Wraps the derived property value in an wrapper class if needed, currently
   * the values wrapped are those that are Collection based.
   */
  public Object wrap (Object pItem, Object pValue)
  {
    // A null value for a multi-valued property becomes an immutable empty collection of the
    // declared type, so callers get an empty wrapped view instead of null. For example, a declared
    // type of Collection is not assignable from Map but is assignable from Set, so it receives
    // EMPTY_SET. A declared type of Object receives EMPTY_MAP. A single-valued null stays null.
    if (pValue == null)
    {
      DerivedPropertyDescriptor pd = getPropertyDescriptor();
      if (pd.isMultiValued())
      {
	Class type = pd.getPropertyType();
	if (type.isAssignableFrom (Map.class))
	  pValue = Collections.EMPTY_MAP;
	else if (type.isAssignableFrom (Set.class))
	  pValue = Collections.EMPTY_SET;
	else if (type.isAssignableFrom (List.class))
	  pValue = Collections.EMPTY_LIST;
      }
    }
    // Wrap the value in a map if needed
    if (pValue instanceof Map)
    {
      // Reads go to the value passed in. The first write copies into the override property, and
      // the passed-in value is never modified.
      return new DerivedMap (pItem, getPropertyDescriptor (), (Map)pValue);
    }

    // Wrap the value in a set if needed
    if (pValue instanceof Set)
    {
      return new DerivedSet (pItem, getPropertyDescriptor (), (Set)pValue);
    }
    // Wrap the value in a list if needed
    if (pValue instanceof List) {
      return new DerivedList(pItem, getPropertyDescriptor(), (List)pValue);
    }

    return pValue;
  }

  /**
   * This is the default implementation of isWritable. It returns false
   * to indicate that the written is not supported.
   * @return false
   */
  public boolean isWritable() {
      return false;
  }

  /**
   * This implementation of setPropertyValue is the default version of
   * this method.  It delegates to the property origin expression if
   * there is one, otherwise it reports an error by throwing an
   * IllegalArgumentException.
   * @param pItem the non-null item to set the property value on.
   * @param pValue the value to set.
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {

    // See if we have a property origin expression (if we
    // do then we have enough information to properly set
    Expression e = null;
    // A RepositoryException here leads to the same IllegalArgumentException as having no origin at
    // all.
    try {
      e = getPropertyOrigin(pItem);
    }
    // we shouldn't get a RepositoryException here, but in any case
    // we'll ignore this and report an error
    catch(RepositoryException exc) {
    }

    // If we do have an origin for this expression, tell it
    // to set the value on its own.
    if (e != null) {
      e.setPropertyValue(pItem, pValue);
      return;
    }

    // The message names the target as "itemDescriptor.property", built from the descriptor.
    throw new IllegalArgumentException
      ("When trying to set a property value, there " +
       "is no expression for derived property: " +
       getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() +
       "." + getPropertyDescriptor().getName());
  }

  /**
   * This implementation of setPropertyValue is the default version of
   * this method.  It delegates to the property origin expression if
   * there is one, otherwise it reports an error by throwing an
   * IllegalArgumentException.
   * @param pBean the non-null bean to set the property value on.
   * @param pValue the value to set.
   */
  public void setPropertyValue(Object pBean, Object pValue) {

    // See if we have a property origin expression (if we
    // do then we have enough information to properly set
    Expression e = null;
    try {
      e = getPropertyOrigin(pBean);
    }
    // we shouldn't get a RepositoryException here, but in any case
    // we'll ignore this and report an error
    catch(RepositoryException exc) {
    }

    // If we do have an origin for this expression, tell it
    // to set the value on its own.
    if (e != null) {
      e.setPropertyValue(pBean, pValue);
      return;
    }

    throw new IllegalArgumentException
      ("When trying to set a property value, there " +
       "is no expression for derived property: " +
       getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() +
       "." + getPropertyDescriptor().getName());
  }

  protected QueryExpression rebuildExpression (QueryBuilder pBuilder,
					       QueryExpression pQE,
					       PropertyQueryExpression pParentProperty,
					       List pChildPropertyList)
    throws RepositoryException
  {
    QueryExpression qe = pQE;
    // pQE's string form is used as a property name under the parent. For example, parent p, pQE
    // "x" and children ["y", "z"] give p.x.y.z.
    if (pParentProperty != null)
      qe = new PropertyQueryExpression (pParentProperty, qe.toString ());
    // pChildPropertyList must be non-null. An empty list adds no levels.
    if (!pChildPropertyList.isEmpty ()) {
      Iterator iter = pChildPropertyList.iterator ();
      while (iter.hasNext ())
	qe = new PropertyQueryExpression (qe, (String) iter.next ());
    }
    // If there is no parent and no children, pQE must already be a PropertyQueryExpression, or
    // this cast throws ClassCastException.
    qe = ((PropertyQueryExpression)qe).rebuild (pBuilder);
    return qe;
  }

    protected void setFrom(DerivationMethodImpl pDerivationMethod) {
    setDerivation(pDerivationMethod.getDerivation());
    // The source's getPropertyDescriptor may resolve and cache its descriptor from its derivation
    // first.
    setPropertyDescriptor(pDerivationMethod.getPropertyDescriptor());
  }

  //-------------------------------------
  // Create a plain old expression
  //-------------------------------------

  public Expression createExpression(RepositoryItemDescriptor pItemDescriptor, String pExpressionString) {
    return Expression.createExpression(pItemDescriptor, pExpressionString);
  }

    public boolean getAllowNoExpressions() {
      return false;
  }
}
