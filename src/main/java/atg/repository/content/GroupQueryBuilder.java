/*
 * Turns equality and inequality tests on a property whose descriptor names a group into that
 * group's stored query, so "property = true" becomes a membership test. createComparisonQuery
 * takes the property name from findPropertyName and asks generateGroupQuery for the group query.
 * generateGroupQuery uses the descriptor and GroupProperties supplied by the two-argument
 * constructor. The result is negated when the compared value asks for non-members. Other
 * comparisons, and properties that map to no group, go to ContentQueryBuilderImpl.
 */
package atg.repository.content;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryView;
import atg.repository.groups.GroupProperties;
import atg.repository.query.ConstantQueryExpression;
import atg.repository.query.ContentQueryBuilderImpl;
import atg.repository.query.PropertyQueryExpression;

/** 
 * This class converts comparisons on group properties to group queries.
 */
public class GroupQueryBuilder extends ContentQueryBuilderImpl {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/GroupQueryBuilder.java#2 $$Change: 651448 $";
  
  //---------------------------------------------------------------------------
  // member variables 
  //---------------------------------------------------------------------------
  GroupProperties mGroupProperties = null;
  /**
   * Both fields stay null under the single-view constructor, so generateGroupQuery always returns
   * null there and every comparison falls through to the superclass.
   */
  RepositoryItemDescriptor mItemDescriptor = null;
  
  //---------------------------------------------------------------------------
  public GroupQueryBuilder(RepositoryView pView) {
    super(pView);
  }
  //---------------------------------------------------------------------------
  public GroupQueryBuilder(RepositoryItemDescriptor pItemDescriptor, 
                           GroupProperties pProperties) {
    // The superclass builds queries against the descriptor's own view, so pItemDescriptor must be
    // non-null.
    super(pItemDescriptor.getRepositoryView());
    mItemDescriptor = pItemDescriptor;
    mGroupProperties = pProperties;
  }
  //---------------------------------------------------------------------------
  
  /**
   * Equality comparisons (relations 4 and 5) on a group property are turned
   * into the group's query, negated where needed; everything else is handled
   * by the superclass.
   */
  public Query createComparisonQuery(QueryExpression pExpression1, QueryExpression pExpression2, int pComparisonRelation) throws RepositoryException {

    // if comparing to a boolean value, we can turn this into a group membership test
    if (pComparisonRelation == QueryBuilder.EQUALS || 
        pComparisonRelation == QueryBuilder.NOT_EQUALS) {
      // If both sides are property expressions, only the first side's name is used.
      String propertyName=findPropertyName(pExpression1, pExpression2);
      Query query=generateGroupQuery(propertyName);
      if (query!=null) {
        // Defaults to true, so a constant that is neither Boolean nor String, or no constant side
        // at all, is treated as a test for membership.
        boolean propertyValue = true;
        Object obj = null;
        if (pExpression2 instanceof ConstantQueryExpression)
          obj = ((ConstantQueryExpression)pExpression2).getValue();
        else if (pExpression1 instanceof ConstantQueryExpression)
          obj = ((ConstantQueryExpression)pExpression1).getValue();
          
        // Strings go through Boolean.valueOf, which accepts "true" in any case and maps anything
        // else, such as "yes", to false.
        if (obj instanceof Boolean)
          propertyValue = (Boolean)obj;
        else if (obj instanceof String)
          propertyValue = Boolean.valueOf((String)obj).booleanValue();

        // Negation happens in exactly two cases. "= false" and "!= true" both get the negated
        // group query. "!= false" and "= true" keep the plain membership query.
        if ((pComparisonRelation == QueryBuilder.EQUALS && propertyValue == false) ||
            (pComparisonRelation == QueryBuilder.NOT_EQUALS && propertyValue == true)) {
          query=createNotQuery(query);
        }      
        
        return query;
      }
    }
    return super.createComparisonQuery(pExpression1,pExpression2,pComparisonRelation);
  }

  /**
   * Returns null as soon as any link is missing: the name, the group properties, the descriptor,
   * the property descriptor, its "GroupName" attribute, or a group by that name. The caller takes
   * null as the signal to fall back.
   */
  Query generateGroupQuery(String pPropertyName) throws RepositoryException { 
    // lookup bean property 
    if (pPropertyName != null && mGroupProperties != null && mItemDescriptor != null) {
      DynamicPropertyDescriptor propertyDescriptor = mItemDescriptor.getPropertyDescriptor(pPropertyName); 
      if (propertyDescriptor != null) {                                                        
        // The attribute value is cast, so it must be a String when present.
        String groupName = (String) propertyDescriptor.getValue("GroupName"); 
        if (groupName != null) { 
          // lookup group and return its query 
          RepositoryItemGroup group = mGroupProperties.getGroup(groupName);
          if (group != null) 
            return group.getGroupQuery();
        } 
      } 
    }
    return null; 
  } 
  //---------------------------------------------------------------------------
  /**
   * get one of the property names in the two argument expressions
   */
  String findPropertyName(QueryExpression pExpression1, QueryExpression pExpression2) {
    // The first expression is checked first, which gives it priority when both are properties.
    if (pExpression1 instanceof PropertyQueryExpression)
      return ((PropertyQueryExpression) pExpression1).getPropertyName();
    if (pExpression2 instanceof PropertyQueryExpression) 
      return ((PropertyQueryExpression) pExpression2).getPropertyName();
    return null;
  }
}
