/*
 * Computes a collection-valued derived property as the union of the values of the derivation's
 * property expressions, and turns queries on that property into combinations of per-expression
 * queries. derivePropertyValue evaluates each expression in depth-first order against the bean and
 * adds every non-empty collection it gets into a HashSet or an ArrayList, chosen from the
 * descriptor's property type. The query builders share one loop: each expression becomes a query
 * expression, is rebuilt against the parent and child properties, and yields one subquery. The
 * subqueries are joined with OR, except for the is-null query, which joins them with AND.
 */
package atg.repository.dp;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

//--------------------------------------------
// Class Union
//--------------------------------------------
public class Union
  extends DerivationMethodImpl 
  implements DerivationMethod
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/Union.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------
  protected static final String MY_RESOURCE_NAME =
      "atg.repository.dp.DerivedPropertyResources";

  protected static final String DISPLAY_NAME =
      "Union of properties";

  protected static final String SHORT_DESCRIPTION =
      "The property computes the union of the properties specified in expression list.";

  /**
   * Key under which the static block registers this class; the constructor also uses it as the
   * method's name.
   */
  static final String DERIVATION_NAME="union";
  
  static 
  {
  	// Runs once, when the class is initialized, and maps the name to this class so a derivation
  	// that names it can be resolved.
  	Derivation.registerDerivationMethod(DERIVATION_NAME,Union.class);
  }
  

  /**
   * Only gates the console traces below; nothing in this class sets it to true.
   */
  private boolean debug = false;
  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Default constructor.
   */
  public Union()
  {
    setName(DERIVATION_NAME);
    setDisplayName(DISPLAY_NAME);
    setShortDescription(SHORT_DESCRIPTION);
  }


  /**
   * Derive the value - the union of the item's properties
   * @param pItem the repository item
   * @return the derived value
   */
  public Object derivePropertyValue(RepositoryItemImpl pItem)
    throws RepositoryException
  {
    // The cast selects the Object overload, so repository items and plain beans share one
    // evaluation path.
    return derivePropertyValue((Object)pItem);
  }

  /**
   * Validate the configuration for this derivation method.
   */
  public List validate()
  {
    // Errors from the superclass are returned first and take precedence over the type check.
    List errors = super.validate();

    if (!errors.isEmpty()) { return errors; }

    errors = new LinkedList();

    DerivedPropertyDescriptor pd = getPropertyDescriptor();
    Class type=pd.getPropertyType();
    // isAssignableFrom is true when the declared type is a supertype of Set or List. For example,
    // Collection, Object, Set and List pass, while ArrayList fails because it is not a supertype
    // of List.
    if(!( type.isAssignableFrom(Set.class) || 
                      type.isAssignableFrom(List.class))) {
      errors.add(new RepositoryException
                 (DerivedProperties.format("ERR_NO_SET_LIST")));
    }
    return errors;
  }

  public Object derivePropertyValue(Object pBean)
    throws RepositoryException
  {
    Object value=null;
    Collection result=null;
    DerivedPropertyDescriptor pd = getPropertyDescriptor();
    Class type=pd.getPropertyType();
    // Set is tested first, so Collection or Object types get a HashSet that drops duplicates. Only
    // a List type gets an ArrayList that keeps order and duplicates. For example, [a,b] and [b,c]
    // give [a,b,b,c] for List but {a,b,c} for Set.
    if(type.isAssignableFrom(Set.class)) {
      result = new HashSet();
    } else if(type.isAssignableFrom(List.class)) {
      result = new ArrayList();
    } 
    List exps = getDerivation().getDepthFirstExpressionList();
    Iterator i = exps.iterator();
    while (i.hasNext())
    {
      PropertyExpression pe = (PropertyExpression)i.next();
      value = pe.evaluate(pBean);
      if(debug) System.out.println("value is "+value);
      // Single non-collection values, such as one String, and empty collections are left out of
      // the result.
      if ((value instanceof Collection) && (((Collection) value).size()>0))
      {
        result.addAll((Collection) value);
        if (debug) System.out.println( "adding element " + value);
      } 
      else 
      {
        // isEmpty only decides whether to print the trace; the value is skipped either way.
        if(!isEmpty(value) && debug)
        System.out.println( "The element is of unexpected type." +
                                 " Skipping it. Class type is " + value.getClass().getName());
      }
      if(debug) System.out.println( "result is " + result);
    }
    // If no expression contributed, the empty collection created above is what gets wrapped, not
    // null.
    return wrap( pBean, result );
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem, boolean pConsiderOverrideProperty) throws RepositoryException
  {
    // A union has no single source expression, so no origin is reported.
    return null;
  }

  public Expression getPropertyOrigin(Object pBean, boolean pConsiderOverrideProperty) throws RepositoryException
  {
    return null;
  }

  public boolean isQueryable()
  {
    // Returning true lets the query methods below be used to search on the union property.
    return true;
  }

  public Query createIsNullQuery(QueryBuilder pBuilder,
				 PropertyQueryExpression pParentProperty,
				 List pChildPropertyList)
    throws RepositoryException
  {
    // create query for each of the expressions.....
    Derivation derivation = getDerivation();
    // The union is empty only when every constituent is empty, so the per-expression empty checks
    // are combined with AND further down.
    List list = derivation.getDepthFirstExpressionList();

    List pieces = new ArrayList(list.size());      
    Iterator i = list.iterator();
    while (i.hasNext())
    { 
      PropertyExpression pe = (PropertyExpression)i.next();
      //in case of related items, need to replace the nth parent property to be related childprop
      QueryExpression qe = pe.toQueryExpression(pBuilder);
      // Rebuilding has to come after toQueryExpression and before the query is built, so the
      // subquery targets the related item's property.
      qe = rebuildExpression(pBuilder, qe,pParentProperty,pChildPropertyList);
      Query q = createIsEmptyQuery(pBuilder,qe);
      if(debug) System.out.println("query in IsCreateNullQuery" +q.toString());
      pieces.add(q);
    } //end: while (i.hasNext())

    Query[] elements = (Query[]) pieces.toArray(new Query[pieces.size()]);      
    // With expressions a and b this yields and(isEmpty(a), isEmpty(b)).
    return pBuilder.createAndQuery(elements);
  }

  /**
   * Create query
   *
   * The includes-item query on the union property is the OR of the
   * includes-item queries on each of the properties:
   * <PRE><CODE>
   * includes(unionProperty, pQuery) ==&gt; 
   * or(
   * includes(propertyOne,pQuery),
   * includes(propertyTwo,pQuery),
   * includes(propertyThree,pQuery)
   * ) 
   * </CODE></PRE>
   * 
   * @param pQuery
   * @param pBuilder
   * @param pParentProperty
   * @param pChildPropertyList
   * @return Query
   * @throws RepositoryException
   */

  public Query createIncludesItemQuery(Query pQuery, QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList) 
    throws RepositoryException
  {
   
    // create query for each of the expressions.....
    Derivation derivation = getDerivation();
    List list = derivation.getDepthFirstExpressionList();

    List pieces = new ArrayList(list.size());      
    Iterator i = list.iterator();
    while (i.hasNext())
    { 
      PropertyExpression pe = (PropertyExpression)i.next();
      QueryExpression qe = pe.toQueryExpression(pBuilder);
      qe = rebuildExpression(pBuilder, qe,pParentProperty,pChildPropertyList);
      // Each constituent is rebuilt the same way as in the other builders before its includes-item
      // query is formed.
      Query q = pBuilder.createIncludesItemQuery(qe,pQuery);
      if(debug) System.out.println("Query in includes item is " +q.toString());
      pieces.add(q);
    } //end: while (i.hasNext())

    Query[] elements = (Query[]) pieces.toArray(new Query[pieces.size()]);      
    return pBuilder.createOrQuery(elements);
  }

  public Query createReferencedByQuery(Query pQuery,  QueryBuilder pBuilder, 
                                       RepositoryPropertyDescriptor pProperty) 
    throws RepositoryException 
  {

    // create query for each of the expressions.....
    Derivation derivation = getDerivation();
    List list = derivation.getDepthFirstExpressionList();

    List pieces = new ArrayList(list.size());      
    Iterator i = list.iterator();
    while (i.hasNext())
    { 
      PropertyExpression pe = (PropertyExpression)i.next();
      // make sure the expression is resolved
      pe.resolve();
      RepositoryPropertyDescriptor desc = pe.getPropertyDescriptor();
      Query q = pBuilder.createReferencedByQuery(desc,pQuery);
      pieces.add(q);
    } 

    Query[] elements = (Query[]) pieces.toArray(new Query[pieces.size()]);      
    // An item counts as referenced by the union when any constituent property references it.
    return pBuilder.createOrQuery(elements);    
  }

  /**
   * Builds one subquery per expression and ORs them. The condition therefore holds when any
   * constituent satisfies it, not when the merged collection does.
   */
  protected Query createQuery(int pQueryType, boolean pDerivedPropertyOnLeft,
			      boolean pCountDerivedProperty, 
			      QueryExpression pOther, int pOperator,
			      boolean pIgnoreCase,
			      QueryExpression pMinScore,
			      QueryExpression pSearchStringFormat,
			      Query pItemQuery,
			      QueryBuilder pBuilder, 
			      PropertyQueryExpression pParentProperty, 
			      List pChildPropertyList)
    throws RepositoryException
  {
    if(debug) System.out.println( "In top level query method.");
    // create query for each of the expressions.....
    Derivation derivation = getDerivation();
    List list = derivation.getDepthFirstExpressionList();
    List pieces = new LinkedList();      
    Iterator i = list.iterator();
    while (i.hasNext())
    { 
      PropertyExpression pe = (PropertyExpression)i.next();
      //in case of related items, need to replace the nth parent property to be related childprop
      QueryExpression qe = pe.toQueryExpression(pBuilder);
      qe = rebuildExpression(pBuilder, qe,pParentProperty,pChildPropertyList);
      if(debug) System.out.println("Query expression is " +qe.toString());
      // Counting wraps each constituent on its own. For example, count(union) > 3 becomes count(a)
      // > 3 OR count(b) > 3, which differs from counting the merged collection.
      if(pCountDerivedProperty)  qe = pBuilder.createCountQueryExpression(qe);
      // put the derived property expression on the requested side
      QueryExpression left;
      QueryExpression right;
      // The side matters for operators that are not symmetric. For example, union < 5 and 5 <
      // union need the derived expression on opposite sides.
      if(pDerivedPropertyOnLeft) {
        left=qe;
        right=pOther;
      } else {
        left=pOther;
        right=qe;
      }
      if(debug) System.out.println("left Query expression is " +left.toString() +  " right query exp " +right.toString());
      Query subject=null;
      // pOperator is used only by comparison and pattern match, pIgnoreCase only by pattern match,
      // and the score and format arguments only by text search.
      switch (pQueryType)
      {
        case COMPARISON_QUERY: // comparison
          subject=pBuilder.createComparisonQuery(left, right,pOperator);

          break;

        case INCLUDES_QUERY: // includes
          subject=pBuilder.createIncludesQuery(left, right);
          break;

        case INCLUDES_ANY_QUERY: // includes any
          subject=pBuilder.createIncludesAnyQuery(left, right);
          break;

        case INCLUDES_ALL_QUERY: // includes all
          subject=pBuilder.createIncludesAllQuery(left, right);
          break;

        case PATTERN_MATCH_QUERY: // pattern match
          subject=pBuilder.createPatternMatchQuery(left, right, pOperator,pIgnoreCase);
          break;

        case TEXT_SEARCH_QUERY: // text search
          subject=pBuilder.createTextSearchQuery(left, right,
						 pSearchStringFormat, pMinScore);
          break;
      } 
      if(debug) System.out.println( " subject query is " +subject.toString());
      pieces.add(subject);
    } //end: while (i.hasNext())

    Query[] elements = (Query[]) pieces.toArray(new Query[pieces.size()]);      
    // With expressions a and b and a comparison, this yields or(cmp(a, other), cmp(b, other)).
    return pBuilder.createOrQuery(elements);
  }

}
