package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;

import java.beans.FeatureDescriptor;
import java.io.Serializable;
import java.util.List;

/**
 *
 * This interface describes a method used to derive a property of a Repository item.
 */
public interface DerivationMethod extends Serializable {

    /**
     * Interface fields are implicitly public, static and final. DerivationMethodImpl declares its
     * own CLASS_VERSION field, which hides this one within that class and its subclasses.
     */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivationMethod.java#2 $$Change: 651448 $";

    /**
     * Returns the feature descriptor describing this derivation method.
     */
    public FeatureDescriptor getFeatureDescriptor();

    /**
     * Documented by implementing classes
     */
    public void setPropertyDescriptor (DerivedPropertyDescriptor pPropertyDescriptor);

    /**
     * Documented by implementing classes
     */
    public DerivedPropertyDescriptor getPropertyDescriptor ();
    /**
     * Documented by implementing classes
     */
    public void setDerivation(Derivation pDerivation);

    /**
     * Documented by implementing classes
     */
    public Derivation getDerivation();
    /**
     * Documented by implementing classes
     */
    public List validate();

    /**
     * Documented by implementing classes
     */
    public Object derivePropertyValue (RepositoryItemImpl pItem)
	throws RepositoryException;
    /**
     * This is the counterpart of the overload above for an arbitrary bean rather than a
     * RepositoryItemImpl. DerivedList and DerivedMap read and write the override property through
     * DynamicBeans on a plain Object item, so derived values are not tied to repository items.
     * DerivationMethodImpl.wrap can turn a collection result into a DerivedMap, DerivedSet or
     * DerivedList view.
     */
    public Object derivePropertyValue (Object pBean)
	throws RepositoryException;

    /**
     * Sets the property value for the specified item by delegating the
     * request to the property expression that determines the derived value. Derived
     * properties may be written if the derivation method expression specifies
     * an override property.
     *
     * @param pItem the RepositoryItemImpl whose property is to be set
     * @param pValue the value to set
     * @throws IllegalArgumentException if there is no expression to which the value can be written
     * @see #isWritable()
     */
    public void setPropertyValue (RepositoryItemImpl pItem, Object pValue);
    /**
     * This is the bean counterpart of the item overload. In DerivationMethodImpl both overloads
     * look up the origin expression with the override property considered. When no origin is found
     * they throw IllegalArgumentException naming "itemDescriptor.property". A RepositoryException
     * raised during that lookup is swallowed and treated the same as no origin.
     */
    public void setPropertyValue (Object pBean, Object pValue);

    /**
     * Documented by implementing classes
     */
    public Expression getPropertyOrigin (RepositoryItemImpl pItem) throws RepositoryException;
    /**
     * DerivationMethodImpl implements this overload by calling the two-argument form with
     * pConsiderOverrideProperty set to true. The item overload above is implemented the same way.
     */
    public Expression getPropertyOrigin (Object pBean) throws RepositoryException;
    /**
     * A null result means no single expression supplies the value. The default setPropertyValue
     * then refuses the write. DerivationMethodImpl always returns null here, so writes fail unless
     * a subclass overrides this method.
     */
    public Expression getPropertyOrigin (RepositoryItemImpl pItem, boolean pConsiderOverrideProperty) throws RepositoryException;
    /**
     * This is the bean form of the overload above. It carries the same null contract, and
     * DerivationMethodImpl gives it the same default of returning null.
     */
    public Expression getPropertyOrigin (Object pBean, boolean pConsiderOverrideProperty) throws RepositoryException;



    /**
     * DerivationMethodImpl returns false by default. Its setPropertyValue never consults this
     * flag; whether a write succeeds depends only on whether getPropertyOrigin yields an
     * expression.
     */
    public boolean isWritable();
    /**
     * DerivationMethodImpl leaves this method to each subclass. The queryability rule in
     * DerivationMethodImpl.validate checks the derived property descriptor's isQueryable, not this
     * method.
     */
    public boolean isQueryable();

    /**
     * Creates a query expression for comparing this derivation method with another
     * expression.
     * <p>
     * Comparison and min/max queries are created by the same method, we distinguish
     * between these two types of queries with the pCount parameter. This parameter
     * is true if a comparison query is being constructed, otherwise it is false.
     * <p>
     * This method may throw an unmodifiable repository exception, if
     * derived properties do not support the comparison operation with the
     * specified query object.
     *@param pOtherExpression
     *      the expression being compared to this object
     *@param pOperator
     *      either an integer opcode defined in {@link QueryExpression} or
     *      one of the integer opcodes defined in {@link QueryBuilder} (e.g.
     *      {@link QueryBuilder#LIKE} or {@link QueryBuilder#IN}
     *@param pDerivedPropertyOnLeft
     *      if true, the derived property appears at a leaf of a
     *      {@link PropertyQueryExpression}; if false then the derived property
     *      appears at the leaf of an
     *      {@link atg.repository.query.SetPropertyExpression}. This parameter
     *      is necessary to determine how the derived query will be expanded.
     *@param pCount
     *      if true, a comparison query is being constructed; if false then a
     *      min/max query is being constructed
     *@param pBuilder
     *      the query builder used to create the query expression
     *@param pParentProperty
     *      the parent of a property query expression
     *@param pChildPropertyList
     *      a list of String objects containing property names
     *@throws RepositoryException when the query expression cannot be built
     *@throws UnsupportedFeatureException when this query type is not
     *      supported by this type of derivation method
     */
    public Query createComparisonQuery(QueryExpressionImpl pOtherExpression,
				       int pOperator, boolean pDerivedPropertyOnLeft,
				       boolean pCount,
				       QueryBuilder pBuilder,
				       PropertyQueryExpression pParentProperty,
				       List pChildPropertyList)
	throws RepositoryException;

    /**
     * Creates a query used to test collection membership in the repository item
     * held by the provided QueryExpression.
     * <p>
     * Derivation methods that support list-valued properties must implement this method,
     * otherwise an UnsupportedFeatureException should be thrown if an attempt
     * is made to create a query using IncludesQuery.
     *@param pOtherExpression
     *      the expression being compared to this object
     *@param pDerivedPropertyOnLeft
     *      if true, the derived property appears at a leaf of a
     *      {@link PropertyQueryExpression}; if false then the derived property
     *      appears at the leaf of an
     *      {@link atg.repository.query.SetPropertyExpression}. This parameter
     *      is necessary to determine how the derived query will be expanded.
     *@param pBuilder
     *      the query builder used to create the query expression
     *@param pParentProperty
     *      the parent of a property query expression
     *@param pChildPropertyList
     *      a list of String objects containing property names
     *@throws RepositoryException when the query expression cannot be built
     *@throws UnsupportedOperationException when this query type is not
     *      supported by this type of derivation method
     *@see Query
     */
    public Query createIncludesQuery(QueryExpressionImpl pOtherExpression,
				     boolean pDerivedPropertyOnLeft,
				     QueryBuilder pBuilder,
				     PropertyQueryExpression pParentProperty,
				     List pChildPropertyList)
	throws RepositoryException;

    /**
     * Creates a query applying the IncludesAnyQuery operation to the property.
     *@param pOtherExpression
     *      the expression being compared to this object
     *@param pDerivedPropertyOnLeft
     *      if true, the derived property appears at a leaf of a
     *      {@link PropertyQueryExpression}; if false then the derived property
     *      appears at the leaf of an
     *      {@link atg.repository.query.SetPropertyExpression}. This parameter
     *      is necessary to determine how the derived query will be expanded.
     *@param pBuilder
     *      the query builder used to create the query expression
     *@param pParentProperty
     *      the parent of a property query expression
     *@param pChildPropertyList
     *      a list of String objects containing property names
     *@throws RepositoryException when the query expression cannot be built
     *@throws UnsupportedOperationException when this query type is not
     *      supported by this type of derivation method
     *@see IncludesAnyQuery
     */
    public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression, boolean pDerivedPropertyOnLeft,
					QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
					List pChildPropertyList) throws RepositoryException;

    /**
     * Creates a query applying the IncludesAllQuery operation to the property.
     *@param pOtherExpression
     *      the expression being compared to this object
     *@param pDerivedPropertyOnLeft
     *      if true, the derived property appears at a leaf of a
     *      {@link PropertyQueryExpression}; if false then the derived property
     *      appears at the leaf of an
     *      {@link atg.repository.query.SetPropertyExpression}. This parameter
     *      is necessary to determine how the derived query will be expanded.
     *@param pBuilder
     *      the query builder used to create the query expression
     *@param pParentProperty
     *      the parent of a property query expression
     *@param pChildPropertyList
     *      a list of String objects containing property names
     *@throws RepositoryException when the query expression cannot be built
     *@throws UnsupportedOperationException when this query type is not
     *      supported by this type of derivation method
     *@see IncludesAllQuery
     */
    public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
					boolean pDerivedPropertyOnLeft,
					QueryBuilder pBuilder,
					PropertyQueryExpression pParentProperty,
					List pChildPropertyList)
	throws RepositoryException;

    /**
     * Creates a query used to test collection membership in the repository item
     * held by the provided QueryExpression.
     * <p>
     * Derivation methods that support list-valued properties must implement this method,
     * otherwise an UnsupportedFeatureException should be thrown if an attempt
     * is made to create a query using IncludesQuery.
     *@param pQuery the query representing the set to be matched
     *@param pBuilder the query builder used to create the query expression
     *@param pParentProperty the parent of a property query expression
     *@param pChildPropertyList a list of String objects containing property names
     *@throws RepositoryException when the query expression cannot be built
     *@throws UnsupportedOperationException when this query type is not
     *      supported by this type of derivation method
     *@see IncludesItemQuery
     */
    public Query createIncludesItemQuery(Query pQuery,
                                        QueryBuilder pBuilder,
                                        PropertyQueryExpression pParentProperty,
				        List pChildPropertyList)
	throws RepositoryException;

    /**
     * Creates a query used to test that a ReferencedByQuery condition holds
     * on a property
     *@param pQuery the query representing the set to be matched
     *@param pBuilder the query builder used to create the query expression
     *@param pProperty a RepositoryPropertyDescriptor defining the referencing property
     *@throws RepositoryException when the query expression cannot be built
     *@throws UnsupportedOperationException when this query type is not
     *      supported by this type of derivation method
     *@see ReferencedByQuery
     */
    public Query createReferencedByQuery(Query pQuery,
                                        QueryBuilder pBuilder,
                                        RepositoryPropertyDescriptor pProperty)
	throws RepositoryException;

    /**
     * Creates a query expression for comparing this derivation method
     * using a regular expression.
     * <p>
     * This method may throw an unmodifiable repository exception, if
     * derived properties do not support the comparison operation with the
     * specified query object.
     *@param pOtherExpression
     *      the expression being compared to this object, must evaluate to a
     *      string;
     *@param pMatchingOperation
     *      an integer opcode defined as one of {@link QueryBuilder#LIKE},
     *      {@link QueryBuilder#MATCHES}, {@link QueryBuilder#MATCHES_IN},
     *      {@link QueryBuilder#INEXPENSIVE_MATCHES}, {@link QueryBuilder#INEXPENSIVE_MATCHES_IN},
     *      {@link QueryBuilder#CONTAINS} or
     *      {@link QueryBuilder#STARTS_WITH}
     *@param pIgnoreCase
     *      if true, then the query is case insenstive; otherwise the query
     *      is case sensitive
     *@param pDerivedPropertyOnLeft
     *      if true, the derived property appears at a leaf of a
     *      {@link PropertyQueryExpression}; if false then the derived property
     *      appears at the leaf of an
     *      {@link atg.repository.query.SetPropertyExpression}. This parameter
     *      is necessary to determine how the derived query will be expanded.
     *@param pBuilder
     *      the query builder used to create the query expression
     *@param pParentProperty
     *      the parent of a property query expression
     *@param pChildPropertyList
     *      a list of String objects containing property names
     *@throws RepositoryException when the query expression cannot be built
     *@throws UnsupportedOperationException when this query type is not
     *      supported by this type of derivation method
     */
    public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression,
					 int pMatchingOperation,
					 boolean pIgnoreCase,
					 boolean pDerivedPropertyOnLeft,
					 QueryBuilder pBuilder,
					 PropertyQueryExpression pParentProperty,
					 List pChildPropertyList)
	throws RepositoryException;

    /**
     * Creates a text search query on the derived property.
     * @param pPattern the search pattern
     * @param pFormat the format of the search pattern
     * @param pMinScore the minimum score for matches
     * @param pBuilder the query builder used to create the query expression
     * @param pParentProperty the parent of a property query expression
     * @param pChildPropertyList the names of child properties, if any
     * @return the text search query
     */
    public Query createTextSearchQuery(QueryExpressionImpl pPattern,
                                       QueryExpressionImpl pFormat,
                                       QueryExpressionImpl pMinScore,
                                       QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty,
				       List pChildPropertyList)
        throws RepositoryException;

    /**
     * Creates an IsNullQuery by delegating to the root query expression.
     * When a query is begun from the root expression of a derived property,
     * for this method to be applicable pParentProperty must be null.
     *@param pBuilder
     *      the query builder used to create the query expression
     *@param pParentProperty
     *      the parent of a property query expression
     *@param pChildPropertyList
     *      a list of String objects containing property names
     *@throws RepositoryException when the query expression cannot be built
     */
    public Query createIsNullQuery(QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList) throws RepositoryException;


}
