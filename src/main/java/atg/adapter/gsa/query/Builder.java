package atg.adapter.gsa.query;

import atg.adapter.gsa.Constants;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.adapter.version.SnapshotQuery;
import atg.adapter.version.VersionItemDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.CompositeIdQueryBuilder;
import atg.repository.CompositeKey;
import atg.repository.ContextFilteringRule;
import atg.repository.ContextFilteringRules;
import atg.repository.ParameterSupportQueryBuilder;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.UnsupportedFeatureException;
import atg.repository.content.ContentQueryBuilder;
import atg.repository.dp.DerivedProperties;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.DerivedPropertyQueryBuilder;
import atg.repository.dp.TranslationContext;
import atg.repository.groups.GroupProperty;
import atg.repository.query.PropertyQueryExpression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is an implementation of the
 * {@link atg.repository.QueryBuilder QueryBuilder}
 * interface for the
 * {@link atg.adapter.gsa.GSARepository GSARepository}.
 * See the javadoc for
 * {@link atg.repository.QueryBuilder QueryBuilder}
 * for details on the usage of the
 * class.  This Builder provides the creation of {@link Query Query} objects
 * against {@link GSAItemDescriptor GSAItemDescriptor} objects.
 */
public class Builder
implements ParameterSupportQueryBuilder, Constants, Serializable, ContentQueryBuilder, DerivedPropertyQueryBuilder,
               CompositeIdQueryBuilder {

  private static final long serialVersionUID = 1554475793302549556L;
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Builder.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  private GSAItemDescriptor mItemDescriptor;

  //-------------------------------------
  /** Set the item descriptor (should only be called internally) */
  private void setItemDescriptor(GSAItemDescriptor pItemDescriptor) {
    // The repository is derived from the descriptor and kept in step with it, so a null descriptor
    // leaves the repository null too.
    mItemDescriptor = pItemDescriptor;
    if (mItemDescriptor == null)
      mRepository = null;
    else
      mRepository = mItemDescriptor.getGSARepository();
  } // setItemDescriptor()

  //-------------------------------------
  /** Return the item descriptor associated with this builder. */
  public GSAItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  } // getItemDescriptor()

  //-------------------------------------
  /** 
   * Return the RepositoryView associated with this builder.
   */
  public RepositoryView getRepositoryView() {
    return mItemDescriptor.getRepositoryView();
  } // getRepositoryView()

   //-------------------------------------
  /** 
   * Returns the repository object for this query builder.
   */
  public GSARepository getRepository() {
    return mRepository;
  } // getRepository()

  GSARepository mRepository;

  //---------------------------------------------------------------------------

  public ParameterExpression mSingleParameterExpression = new ParameterExpression(this);
  
  //---------------------------------------------------------------------------
  /**
   * Constructs a Builder for the specified {@link GSAItemDescriptor GSAItemDescriptor}. 
   *
   * @param pItemDescriptor the item descriptor
   */
  public Builder(GSAItemDescriptor pItemDescriptor) {
    this.setItemDescriptor(pItemDescriptor);
  } // Builder()

  //-----------------------------------
  /**
   *
   */
  public Query createIdMatchingQuery(String[] pIds)
    throws RepositoryException
  {
    if ( (pIds == null) || (pIds.length == 0) ) {
      throw new RepositoryException(format("ERR_NO_IDS"));
    } else {
      CompositeKey[] newIds = new CompositeKey[pIds.length];
      GSAItemDescriptor desc = this.getItemDescriptor();
      for (int i = 0; i < pIds.length; i++) {
        // Each string id is converted to a raw key through the descriptor. Null or empty input is
        // rejected before any conversion.
        newIds[i] = desc.stringToRawId(pIds[i]);
      }
      return new IdQuery(this, newIds);
    }
  } // createIdMatchingQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createIdMatchingQuery(CompositeKey[] pIds)
    throws RepositoryException {

    if ( (pIds == null) || (pIds.length == 0) ) {
      throw new RepositoryException(format("ERR_NO_IDS"));
    } else {
      int colcnt = this.getItemDescriptor().getPrimaryTable().getIdColumnCount();
      for (int i = 0; i < pIds.length; i++) {
        // Every key must carry exactly as many values as the primary table has id columns. For
        // example, a two-column id needs keys with two values.
        if (pIds[i].getValueCount() != colcnt) {
          throw new RepositoryException(format ("ERR_INVALID_KEY_VALUES",
               this.getItemDescriptor().getItemDescriptorName()));
        }
      } // for
      return new IdQuery(this, pIds);
    } // else success

  } // createIdMatchingQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public QueryExpression createConstantQueryExpression(Object pValue)
  throws RepositoryException {

    // Object arrays (including String[], by Java array covariance) and collections become a
    // ValueList. For example, {"a","b"} gives a list of two. Primitive arrays and null become a
    // scalar Value. A parameter expression (a parameter of a named query) stays one.
    if (pValue instanceof ParameterExpression) {
      return (ParameterExpression)pValue;
    } else if (pValue instanceof Object[]) {
      return new ValueList(this, Arrays.asList((Object[])pValue));
     } else if (pValue instanceof Collection) {
       return new ValueList(this, (Collection)pValue);
     } else {
       return new Value(this, pValue);
     } // else scalar

  } // createConstantQueryExpression()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public QueryExpression createParameterQueryExpression()
  throws RepositoryException {
    if (this.isLoggingDebug())
      this.debug("createParamQueryExpression()", 10);
    // Every call returns this same instance, so all parameter expressions from one builder are the
    // same object.
    return mSingleParameterExpression;
  } // createParameterQueryExpression()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public QueryExpression createPropertyQueryExpression(String pPropertyName)
  throws RepositoryException {

    QueryExpression pe;

    if (this.isLoggingDebug()) {
      this.debug("createPQE(" + pPropertyName, 10);
    }

    if ( (pPropertyName == null) || (pPropertyName.length() == 0) ) {
      String descriptorName = this.getItemDescriptor().getItemDescriptorName();
      throw new RepositoryException(format("ERR_INVALID_PROPERTY", pPropertyName, descriptorName));
    } // failed validation

    // A dotted name is resolved one step at a time. For "a.b.c", "a" is looked up on this
    // descriptor or any subtype, then "b" and "c" are chained through the parent-expression
    // overload.
    String pieces[] = StringUtils.splitStringAtCharacter(pPropertyName, '.');

    String parentName = pieces[0];
    RepositoryPropertyDescriptor pd = this.getChildPropertyDescriptor(this.getItemDescriptor(), parentName);
    if (pd == null) {
      String descriptorName = this.getItemDescriptor().getItemDescriptorName();
      throw new RepositoryException(format("ERR_INVALID_PROPERTY", parentName, descriptorName));
    } // nonexistent property
    // Existence and queryability are checked on the first step only. Later steps are checked
    // inside the chaining overload.
    if (!pd.isQueryable()) {
      String descriptorName = this.getItemDescriptor().getItemDescriptorName();
      throw new RepositoryException(format("ERR_PROPERTY_NOT_QUERYABLE", parentName, descriptorName));
    } // property not queryable

    if (pd instanceof GSAPropertyDescriptor) {
      GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)pd;
      pe = new PropertyExpression(this, gpd);
      for (int i = 1; i < pieces.length; i++) {
        pe = this.createPropertyQueryExpression(pe, pieces[i]);
      } // chain parent property expressions
    } else if (pd instanceof GroupProperty) {
      return new GroupPropertyExpression((GroupProperty)pd);
    } else if (pd.isDerived()) {
      PropertyExpression thisPe = new PropertyExpression(this,parentName);
      thisPe.setNeedTranslation(true);
      pe = thisPe;
      for (int i = 1; i < pieces.length; i++)
        pe = this.createPropertyQueryExpression(pe, pieces[i]);
    }  
    else {
      String descriptorName = this.getItemDescriptor().getItemDescriptorName();
      throw new RepositoryException(format("ERR_INVALID_PROPERTY", pPropertyName, descriptorName));
    } // other kinds of properties aren't supported

    return pe;

  } // createPropertyQueryExpression()

  //---------------------------------------------------------------------------
  /**
   * Create a Query Expression for the given parent Query Expression and
   * property name.
   */
  public QueryExpression createPropertyQueryExpression(QueryExpression pParentProperty,
                                                       String pPropertyName)
  throws RepositoryException {
    GSAItemDescriptor itemDescriptor = null;
    PropertyExpression parent = null;
    GSAPropertyDescriptor pd = null;
    String descriptorName = null;

    if (this.isLoggingDebug()) {
      this.debug("createPQE(parent=" + pParentProperty +
                 ", name="+pPropertyName, 10);
    }

    try {
      parent = (PropertyExpression)pParentProperty;
      pd = parent.getPropertyDescriptor();
      // A parent without a GSA descriptor, such as a derived property awaiting translation, gets a
      // generic child expression. Its name is resolved later.
      if (pd == null) {
        // create a generic solitary property expression
        return new PropertyExpression(this, pPropertyName, parent);
      } else {
        itemDescriptor = (GSAItemDescriptor)pd.getPropertyItemDescriptor();
        // When this builder is not versioned but the target descriptor is, the wrapped descriptor
        // is used. That way the child lookup and the later expression both refer to unversioned
        // properties.
        if ((!(this.getItemDescriptor() instanceof VersionItemDescriptor)) && (itemDescriptor instanceof VersionItemDescriptor)) {
          VersionItemDescriptor vdesc = (VersionItemDescriptor) itemDescriptor;
          itemDescriptor = vdesc.getWrappedDescriptor();
        } // we dont want the wrapped descriptor as target of query
      } 
    } catch (ClassCastException cce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),cce);
    }

    // Data type code 17 sends the name to the map branch. The map expression attaches to the map
    // property's own parent, so the map property itself is not kept as a path step.
    if (pd.getDataTypes()[0] == GSAPropertyDescriptor.MAP) { 
      // mapped property expression:  key.value
      MapPropertyDescriptor mapsub = new MapPropertyDescriptor(pd, pPropertyName);
      PropertyExpression mapparent = parent.getParent();
      if (mapparent != null) {
        return new MapPropertyExpression(this, mapsub, mapparent);
      } else {
        return new MapPropertyExpression(this, mapsub);
      } // else bundled up MapPropertyName
    }

    // Only single-valued item references can be walked into. Multi-valued parents and non-item
    // parents fall through to ERR_NO_SUB_PROPERTIES.
    if ( (itemDescriptor != null) && (!pd.isMultiValued()) ) {
      // a property is associated with a property expression...yield property expr
      RepositoryPropertyDescriptor sub = this.getChildPropertyDescriptor(itemDescriptor, pPropertyName);
      if (sub == null) {
        if (itemDescriptor != null)
          descriptorName = itemDescriptor.getItemDescriptorName();
        throw new RepositoryException(format("ERR_INVALID_PROPERTY",
                                                 pPropertyName,descriptorName));
      }
      if (sub instanceof GSAPropertyDescriptor) {
        if (!sub.isQueryable()) {
          descriptorName = itemDescriptor.getItemDescriptorName();
          throw new RepositoryException(format("ERR_PROPERTY_NOT_QUERYABLE",
                                                   pPropertyName, descriptorName));
        }
        GSAPropertyDescriptor gsub = (GSAPropertyDescriptor)sub;
        return new PropertyExpression(this, gsub, parent);
      } else if (sub.isDerived()) {
        PropertyExpression pe = new PropertyExpression(this,pPropertyName,parent);
        pe.setNeedTranslation(true);
        return pe;
      } else if (sub instanceof GroupProperty) {
        return new GroupPropertyExpression((GroupProperty)sub, parent);
      } else if (!sub.isQueryable()) {
        if (itemDescriptor != null)
          descriptorName = itemDescriptor.getItemDescriptorName();
        throw new RepositoryException(format("ERR_PROPERTY_NOT_QUERYABLE",
                                                 pPropertyName, descriptorName));
      } else {
        if (itemDescriptor != null)
          descriptorName = itemDescriptor.getItemDescriptorName();
        throw new RepositoryException(format("ERR_INVALID_PROPERTY",
                                                 pPropertyName, descriptorName));
      }
    } else {
      // its an error -- no sub-properties for this guy
      throw new RepositoryException(format("ERR_NO_SUB_PROPERTIES",
                                               pd.getName()));
    } // no subproperties for multi-valued properties

  } // createPropertyQueryExpression()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createAndQuery(Query[] pQueryElements)
  throws RepositoryException {

    if ( (pQueryElements == null) || (pQueryElements.length < 1) ) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    } // failed general validation

    for (int i = 0; i < pQueryElements.length; i++)
      if (pQueryElements[i] == null) {
        throw new RepositoryException(format("ERR_INVALID_QUERY_ELEMENT", Integer.valueOf(i)));
      } // invalid element

    // special cases
    if (pQueryElements.length == 1)
      return pQueryElements[0];

    Clause[] elements = new Clause[pQueryElements.length];

    try {
      System.arraycopy(pQueryElements, 0, elements, 0, elements.length);
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY",ce));
    }
    return new CompoundQuery(this, elements, Logical.AND());

  } // createAndQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createOrQuery(Query[] pQueryElements)
  throws RepositoryException {

    if ( (pQueryElements == null) || (pQueryElements.length < 1) ) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    } // failed general validation

    for (int i = 0; i < pQueryElements.length; i++)
      if (pQueryElements[i] == null) {
        throw new RepositoryException(format("ERR_INVALID_QUERY_ELEMENT", Integer.valueOf(i)));
      } // invalid element

    // A single element is returned as is. For example, createInFoldersQuery with one folder id
    // yields a bare comparison.
    if (pQueryElements.length == 1)
      return pQueryElements[0];

    Clause[] elements = new Clause[pQueryElements.length];

    try {
      System.arraycopy(pQueryElements, 0, elements, 0, elements.length);
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY",ce));
    }

    return new CompoundQuery(this, elements, Logical.OR());
  } // createOrQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createNotQuery(Query pQueryElement)
  throws RepositoryException {
    
    //In certain cases we need to rebuild the query so that it does not contain any
    //table alias information.
    if(pQueryElement instanceof MultiQuery) {
      MultiQuery multiQuery = (MultiQuery)pQueryElement;
      PropertyExpression pExpression = multiQuery.getPropertyExpression();
      // Only a MultiQuery whose property expression has a table alias is rebuilt. The rebuild uses
      // a non-generic context with the repository as its logger.
      if(pExpression != null && pExpression.getTableAlias() != null) {
        TranslationContext context = new TranslationContext(this.getRepository(), this.getLogger());
        context.setGeneric(false);
        pQueryElement = rebuild(pQueryElement, context);
      } //end if
    } //end if

    Clause me;
    try {
      me = (Clause)pQueryElement;
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }

    // Negation is left to the clause itself, and anything that is not a Clause is rejected.
    return me.negate();

  } // createNotQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createComparisonQuery(QueryExpression pLeft,
                                     QueryExpression pRight,
                                     int pComparisonOperator)
       throws RepositoryException {

  	// Group comparisons are routed before the operator code is validated, so their codes are
  	// checked only by createGroupComparisonQuery.
  	if ( pLeft instanceof GroupPropertyExpression || 
  	     pRight instanceof GroupPropertyExpression) {
  	  return createGroupComparisonQuery(pLeft, pRight, pComparisonOperator);
  	}
    Operator operator = getValidOperator(pComparisonOperator);

    Atom left, right;
    try {
      left = (Atom)pLeft;
      right = (Atom)pRight;
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY",ce));
    }
    // Count expressions are tested before parameter expressions. A count compared with a parameter
    // therefore still becomes a CountQuery.
    if (pLeft instanceof CountPropertyExpression || 
                   pRight instanceof CountPropertyExpression) {
      return (new CountQuery(this, left, right, operator));
    } else
    // comparisons involving a parameter are built separately
    if (pLeft instanceof ParameterExpression || 
        pRight instanceof ParameterExpression) {
      return createParameterComparisonQuery(left, right, operator);
    } else {
      return new ComparisonQuery(this, left, right, operator);
    }
  } // createComparisonQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createComparisonQuery(Value pLeft,
                                     Value pRight,
                                     int pComparisonOperator)
  throws RepositoryException {
    // Validate the operator
    Operator op = getValidOperator(pComparisonOperator);

    // saftey first
    int compValue;
    try {
      // The left value must be Comparable. Otherwise the ClassCastException is reported with both
      // class names.
      Comparable left = (Comparable)pLeft.getValue();
      compValue = left.compareTo(pRight.getValue());
    }
    catch (ClassCastException ce) {
      String lname = pLeft.getValue().getClass().getName();
      String rname = pRight.getValue().getClass().getName();
      throw new RepositoryException(format("ERR_COMPARE_NONCOMPARABLE",lname,rname));
    }

    // compare them and extract the correct in-core query element -- don't be afraid of a few ifs!
    boolean truthValue;
    // Constant folding of two values. For example, 3 compared to 5 with LT gives true, and equal
    // values with NE give false. The result is an unconstrained query or its negation.
    if (compValue < 0) {
      truthValue = (op == Operator.LT || op == Operator.LE || op == Operator.NE);
    }
    else if (compValue > 0) {
      truthValue = (op == Operator.GT || op == Operator.GE || op == Operator.NE);
    }
    else {
      truthValue = (op == Operator.EQ || op == Operator.GE || op == Operator.LE);
    }

    return constantQuery(truthValue);

  } // createComparisonQuery()
  
  //---------------------------------------------------------------------------

  /**
   * <p>Creates a comparison query where one side is a parameter. For the IN
   * operator an InQuery is built.
   *
   * @param pLeft left side of the comparison
   * @param pRight right side of the comparison
   * @param pComparisonOperator
   * @returns <code>Query</code>
   * @exception RepositoryException
   */
  public Query createParameterComparisonQuery(Atom pLeft, 
                                              Atom pRight, 
                                              Operator pComparisonOperator)
  throws RepositoryException {
    // IN needs a property on one side and a parameter on the other. The InQuery always takes the
    // property first, whichever side it was written on, and any other pairing fails the casts.
    if (pComparisonOperator == Operator.IN) {
      try {
        return 
               (pLeft instanceof ParameterExpression) ? 
               (new InQuery(this, (PropertyExpression) pRight, 
                            (ParameterExpression) pLeft)) : 
               (new InQuery(this, (PropertyExpression) pLeft, 
                            (ParameterExpression) pRight));
      } catch (ClassCastException cce) {
        throw new RepositoryException(format("ERR_INVALID_QUERY"),cce);
      }
    }
    return new ComparisonQuery(this, pLeft, pRight, pComparisonOperator);
  } // createParameterComparisonQuery()

  //---------------------------------------------------------------------------

  /**
   *
   */
  protected final Operator getValidOperator(int pCode)
  throws RepositoryException {
    Operator op = Operator.getOperator(pCode);
    if (op == null) {
      throw new RepositoryException(format("ERR_INVALID_COMPARISON_QUERY",String.valueOf(pCode)));
    }
    return op;
  }

  //---------------------------------------------------------------------------
  
  /**
   * Create group comparison query.
   * @param pExpr1 expression for group property
   * @param pExpr2 expression for group property
   * @param pRelation relation between expressions
   * use operations .ne, .eq for boolean result
   * @return Query
   * @throws RepositoryException
   */
  protected Query createGroupComparisonQuery(QueryExpression pExpr1,
                                     QueryExpression pExpr2,
                                     int pRelation)
  throws RepositoryException {
    GroupPropertyExpression ge = null;
    Value ce = null;
    java.lang.Object value = null;
    
    if (pExpr1 instanceof GroupPropertyExpression) {
      ge = (GroupPropertyExpression)pExpr1;
    } else if (pExpr1 instanceof Value) {
      ce = (Value)pExpr1;
      value = ce.getValue();
    }
    if (pExpr2 instanceof GroupPropertyExpression) {
      ge = (GroupPropertyExpression)pExpr2;
    } else if (pExpr2 instanceof Value) {
      ce = (Value)pExpr2;
      value = ce.getValue();
    }

    // A non-Boolean constant becomes true only when its text equals "true", ignoring case. For
    // example "TRUE" gives true, while "yes" or 1 give false.
    if (value != null && !(value instanceof java.lang.Boolean))
      value = Boolean.valueOf(value.toString().equalsIgnoreCase("true"));
    
    if (ge == null || ce == null || value == null) 
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    if (pRelation != EQUALS && pRelation != NOT_EQUALS) {
      // only equality and inequality are supported for boolean comparison
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    }
    Query answer = ge.getGroup().getGroupQuery();
    // A group with no query yields null rather than a Query, so callers must allow for a null
    // result.
    if (answer == null) return null;
    if (ge.mParent != null) {
	  
      // we can apply sub query names only for clauses, but mapped queries 
      // and derived queries become compound clause before execution,
      // so we can always append resulting clause to a
      // subpropertyquery
      Clause answerClause = (Clause)answer;
        
      // we may need to modify derived query:
      // special case for derived properties (find ancestors)
      Builder builder = answerClause.getBuilder();
      GSAItemDescriptor itemDesc = builder.getItemDescriptor();
      // Derived-property translation has to run on the group query before it is wrapped in a
      // SubPropertyQuery, because the wrapper takes the clause as it stands. Direct SQL queries
      // and queries holding a snapshot query are left untranslated.
      if (DerivedProperties.getDerivedProperties(itemDesc).size() > 0 && 
          !(answer instanceof DirectSqlQuery) &&
          !containsSnapshotQuery(answer))
      {
        DerivedPropertyQueryBuilder qb = builder;
        TranslationContext context = DerivedProperties.translateQuery(answer, qb);
        answer = context.getQuery();
        answerClause = (Clause)answer;
      } //end if
        
      answer = new SubPropertyQuery(this, ge.mParent, answerClause);

      String parentExpression = ge.mParent.computeStringValue();
      String groupName = ge.getGroup().getGroupName();
      Boolean groupValue = (Boolean)value;
      if (parentExpression != null && groupName != null && groupValue != null) {
        String groupExpression = parentExpression+"."+groupName;
        ((SubPropertyQuery)answer).setGroupExpression(groupExpression);
        ((SubPropertyQuery)answer).setGroupValue(groupValue);
        ((SubPropertyQuery)answer).setGroupRelation(pRelation);
      }
    }

    if (((Boolean)value).booleanValue()) {
      if (pRelation != EQUALS)
        answer = createNotQuery(answer);
    } else {
      if (pRelation != NOT_EQUALS)
        answer = createNotQuery(answer);
    }
    return answer;
  } // createGroupComparisonQuery()
  
  //---------------------------------------------------------------------------
  
  private boolean containsSnapshotQuery(Query pQuery)
  {
    if (pQuery == null) return false;
    if (pQuery instanceof SnapshotQuery) return true;
    if (pQuery instanceof CompoundQuery) {
      CompoundQuery cq = (CompoundQuery) pQuery;
      Clause[] elements = cq.getElements();
      int length = elements == null ? 0 : elements.length;
      for (int i = 0; i < length; i++) {
        Query q = (Query) elements[i];
        // Only compound and includes-item queries are searched recursively. Any other kind counts
        // as containing no snapshot query.
        if (containsSnapshotQuery(q))
          return true;
      } //end for
    } //end if
    else if (pQuery instanceof IncludesItemQuery) {
      IncludesItemQuery iiq = (IncludesItemQuery) pQuery;
      Query q = iiq.getSubClause();
      return containsSnapshotQuery(q);
    } //end else if
    return false;
  } //end containsSnapshotQuery

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createIsNullQuery(QueryExpression pProperty)
  throws RepositoryException {

    Query answer;

    PropertyExpression prop;
    try {
      prop = (PropertyExpression)pProperty;
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"), ce);
    }

    GSAPropertyDescriptor pd = prop.getPropertyDescriptor();

    // Multi-valued and map-sub properties need a NullMultiQuery. Single-valued properties, and
    // generic expressions with no descriptor, use an IS comparison against a null value.
    if (pd != null && (pd.isMultiValued() || pd.isMapSub())) {
      answer = new NullMultiQuery(this, prop, false);
    } else {
      Value nullString = new Value(this, null);
      answer = new ComparisonQuery(this, prop, nullString, Operator.IS);
    }

    return answer;

  } // createIsNullQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createPatternMatchQuery(QueryExpression pValueString,
                                       QueryExpression pPatternString,
                                       int pMatchingOperation)
  throws RepositoryException {
    return createPatternMatchQuery(pValueString, pPatternString, pMatchingOperation, false);
  } // createPatternMatchQuery()
  
  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createPatternMatchQuery(QueryExpression pValueString,
                                       QueryExpression pPatternString,
                                       int pMatchingOperation,
                                       boolean pIgnoreCase)
  throws RepositoryException {
    // The contents of a parameter pattern are unknown at build time, so the repository's escape
    // setting is passed on unchanged.
    if (pPatternString instanceof ParameterExpression) {
      return createParameterPatternMatchQuery(pValueString,
                                              (ParameterExpression) pPatternString,
                                              pMatchingOperation, pIgnoreCase,
                                              this.getRepository().isEscapeWildcards());
    } else {
      String pattern = null;
      try {
        Value right = (Value)pPatternString;
        pattern = (String)(right.getValue());
      }
      catch (ClassCastException ce) {
        throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
      }
      boolean escape = false;
      // Escaping is requested only when the repository enables it and the pattern actually holds %
      // or _. For example, "50%" escapes and "abc" does not.
      if (this.getRepository().isEscapeWildcards())
        escape = ((pattern.indexOf('%') > -1) || (pattern.indexOf('_') > -1));
      return createPatternMatchQuery(pValueString, pPatternString, pMatchingOperation, pIgnoreCase, escape);
    }
  } // createPatternMatchQuery()
  
  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createPatternMatchQuery(QueryExpression pValueString,
                                       QueryExpression pPatternString,
                                       int pMatchingOperation,
                                       boolean pIgnoreCase,
                                       boolean pEscapeWildcards)
  throws RepositoryException
  {
    if (pPatternString instanceof ParameterExpression) {
      return createParameterPatternMatchQuery(pValueString,
        (ParameterExpression) pPatternString, pMatchingOperation, 
        pIgnoreCase, pEscapeWildcards);
    } else {

      Atom left;
      String pattern;

      try {
        left = (Atom)pValueString;
        Value right = (Value)pPatternString;
        pattern = (String)(right.getValue());
      }
      catch (ClassCastException ce) {
        throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
      }

      // make sure there is a lower function
      String func = getRepository().getSQLLowerFunction();
      if (func == null) {
        throw new RepositoryException(format("ERR_NO_LOWER_FUNCTION"));
      }
      
      // The pattern is lowercased here, before any constant folding. The value side is lowercased
      // to match below.
      if (pIgnoreCase) {
        pattern = pattern.toLowerCase();
      }

      // Since this could be a pattern match against two strings, attempt
      // to collapse as soon as possible.
      if (left instanceof Value) {
        // horsepower on the two values
        String str;
        try {
          str = (String)((Value)left).getValue();
        } catch (ClassCastException ce) {
            throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
        }
        
        if (pIgnoreCase) {
          str = str.toLowerCase();
        }
        
        boolean truth;
        switch (pMatchingOperation) {
        case EQUALS:
          truth = str.equals(pattern);
          break;
        case CONTAINS:
          truth = str.indexOf(pattern) != -1;
          break;
        case STARTS_WITH:
          truth = str.startsWith(pattern);
          break;
        case ENDS_WITH:
          truth = str.endsWith(pattern);
          break;
        default:
          throw new RepositoryException(format("ERR_INVALID_QUERY"));
        }

        return constantQuery(truth);
      }
      
      // create a pattern value that will be used for at least the pattern match query.
      Value patternValue = new Value(this, pattern);

      PropertyExpression pe;
      try {
        pe = (PropertyExpression)left;
      }
      catch (ClassCastException ce) {
        throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
      }

      return new PatternMatchQuery(this, pe, patternValue, 
                                   pMatchingOperation, pIgnoreCase,
                                   pEscapeWildcards);

    } // else pattern string is a constant

  } // createPatternMatchQuery()

  public Query createParameterPatternMatchQuery(QueryExpression pValueString,
                                       ParameterExpression pPatternString,
                                       int pMatchingOperation,
                                       boolean pIgnoreCase,
                                       boolean pEscapeWildcards)
    throws RepositoryException
  {
    Atom left;
    try {
      left = (Atom)pValueString;
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }

    // make sure there is a lower function
    String func = getRepository().getSQLLowerFunction();
    if (func == null) {
      throw new RepositoryException(format("ERR_NO_LOWER_FUNCTION"));
    }
    // A constant left side cannot be folded against an unknown pattern, so it is rejected.
    if (left instanceof Value) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    }
    PropertyExpression pe;
    try {
      pe = (PropertyExpression)left;
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }
    return new
      PatternMatchQuery(this, pe, pPatternString, 
                        pMatchingOperation, pIgnoreCase, pEscapeWildcards);
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a query for text search.
   *
   * <P>The <code>pProperty</code> contains the property expression
   * representing the property that is to be searched.  If <code>pProperty</code>
   * is <code>null</code>, then the search is applied to the "default" properties
   * of the repository item that is the target of the query.  The caller may access
   * the default text search properties of an item descriptor with the method
   * {@link GSAItemDescriptor#getDefaultTextSearchProperties getDefaultTextSearchProperties}.
   *
   * <P>The <code>pSearchString</code> is the string expression that contains
   * the search parameters.
   *
   * <P>The <code>pSearchStringFormat</code> is an optional parameter that defines
   * the format of the search expression.
   *
   * @param pProperty a property expression indicating which property to search;
   * if <code>null</code>, then the default properties are used
   * @param pSearchString the source string against which the search is made
   * @param pSearchStringFormat the search string format, such as "ORACLE_CONTEXT",
   * "SYBASE_SDS", "MSSQL_TSQL", "MSSQL_TSQL_INLINE" or "DB2_TEXT_EXT"
   * @param pMinScore an optional minimum score to pass to Oracle ConText
   *
   */
  public Query createTextSearchQuery(QueryExpression pProperty,
                                     QueryExpression pSearchString,
                                     QueryExpression pSearchStringFormat,
                                     QueryExpression pMinScore)
  throws RepositoryException {

    GSAItemDescriptor d = this.getItemDescriptor();
    if (this.isLoggingDebug()) {
        this.debug("createTextSearchQuery(" + d + ", " + 
                   pProperty + ',' + pSearchString + ',' + 
                   pSearchStringFormat + ')', 4);
    }
    // Simulated text search ignores the format and minimum score. It becomes a case-insensitive
    // pattern match with no wildcard escaping.
    if (getRepository().isSimulateTextSearchQueries()) {

      return createPatternMatchQuery(pProperty, pSearchString,
                                     getRepository().getSimulateTextSearchQueriesMatchingOperation(),
                                     true, false);

    } // simulate text search queries

    else if (pProperty == null) {

      GSAPropertyDescriptor[] props = d.getDefaultTextSearchProperties();
      if (props == null || props.length <= 0) {
        String descName = d.getItemDescriptorName();
        throw new RepositoryException(format("ERR_NO_DEFAULT_SEARCH_PROPERTIES", descName));
      }  
      int num = props.length;
      ArrayList<Query> queries = new ArrayList<Query>(num);
      for (int i = 0; i < num; i++) {
        GSAPropertyDescriptor p = props[i];
        // Composite properties get no query here, and the skip is only logged when debug logging
        // is on.
        if (!p.isComposite()) {
          PropertyExpression pe = new PropertyExpression(this, p);
          queries.add(createTextSearchQuery(pe, pSearchString, pSearchStringFormat, pMinScore));
        } // single valued
        else {
          if (this.isLoggingDebug()) {
            this.logDebug(format("ERR_INVALID_TEXT_SEARCH_QUERY", p.getName()));
          }
        } // complex valued
      } // for each default property

      return createOrQuery(queries.toArray(new Query[queries.size()]));

    } // create a composite query to search the default properties

    else {

      PropertyExpression pe;
      GSAPropertyDescriptor pd;
      String language;
      Value miniScore;
      Value pattern;
      try {
        // An expression from another builder that carries a GSA descriptor is rebuilt as this
        // builder's PropertyExpression.
        if (pProperty instanceof PropertyQueryExpression && 
            ((PropertyQueryExpression)pProperty).getPropertyDescriptor() instanceof GSAPropertyDescriptor) {
          pe = new PropertyExpression(this, (GSAPropertyDescriptor)((PropertyQueryExpression)pProperty).getPropertyDescriptor());
        } else {
          pe = (PropertyExpression)pProperty;
        }
        pd = pe.getPropertyDescriptor();
        if (pd != null && pd.isComposite()) {
          throw new RepositoryException(format("ERR_INVALID_TEXT_SEARCH_QUERY", pd.getName()));
        }
        language = (pSearchStringFormat == null) ? null : (String)((Value)pSearchStringFormat).getValue();
        miniScore = (Value)pMinScore;
        // A parameter search string returns here, before the cast of the search string to Value.
        if (pSearchString instanceof ParameterExpression) {
          return createParameterTextSearchQuery
            (pe, (ParameterExpression) pSearchString, language, miniScore);
        }
        pattern = (Value)pSearchString;
      }
      catch (ClassCastException ce) {
        throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
      }

      // determine which string format is being used
      if (language == null) {
        language = getRepository().getDefaultTextSearchStringFormat();
      }
      if (language == null) {
        language = "ORACLE_CONTEXT";
      }

      // Oracle ConText queries
      if (language.equals("ORACLE_CONTEXT")) {
        ConTextQuery oracleQuery = new ConTextQuery(this, pe, pattern);

        if (miniScore != null) {
          oracleQuery.setMiniScore(miniScore);
        }
        return oracleQuery;

      } // oracle text search queries

      // support Sybase full-text index queries
      else if (language.equals("SYBASE_SDS")) {
        // Sybase search needs a text index table on the property. Generic expressions without a
        // descriptor skip this check.
        if (pd != null && pd.getTextIndexTable() == null) {
          throw new RepositoryException(format("ERR_NO_SYB_TEXT_INDEX", pd.getName()));
        } // no text index when needed

        return new SybaseFullTextQuery(this, pe, pattern);

      } // support for Sybase full-text
      else if (language.equals("MSSQL_TSQL")) {
        return new MssqlFullTextQuery(this, pe, pattern, false);
      } 
      else if (language.equals("MSSQL_TSQL_INLINE")) {
        return new MssqlFullTextQuery(this, pe, pattern, true);
      } 
      // DB2 extender for text
      else if (language.equals("DB2_TEXT_EXT"))
      {
        // DB2 search needs a handle column on the property.
        if (pd != null && pd.getHandleColumn() == null) 
        {
          throw new RepositoryException(format("ERR_NO_DB2_HANDLE", pd.getName()));
        }
        return new DB2TextQuery(this, pe, pattern);
      }
      // what kind of string format is this
      else {
        throw new RepositoryException(format("ERR_INVALID_QUERY"));
      }

    } // else single property search query

  } // createTextSearchQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createTextSearchQuery(QueryExpression pSearchString,
                                     QueryExpression pSearchStringFormat,
                                     QueryExpression pMinScore)
  throws RepositoryException {
    return createTextSearchQuery(null, pSearchString, pSearchStringFormat, pMinScore);
  } // createTextSearchQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  protected Query createParameterTextSearchQuery(PropertyExpression pProperty,
        ParameterExpression pSearchString, String pSearchStringFormat, Value pMinScore
                                                 ) throws RepositoryException {

      String language;

      // determine which string format is being used
      if (pSearchStringFormat == null) {
        language = getRepository().getDefaultTextSearchStringFormat();
      }
      else {
        language = pSearchStringFormat;
      }
      // The fallback order matches createTextSearchQuery: explicit format, then repository
      // default, then ORACLE_CONTEXT.
      if (language == null) {
        language = "ORACLE_CONTEXT";
      }
      
      // Oracle ConText queries
      if (language.equals("ORACLE_CONTEXT")) {
        ConTextQuery oracleQuery = new ConTextQuery(this, pProperty, 
                                                    pSearchString);

        if (pMinScore != null) {
          oracleQuery.setMiniScore(pMinScore);
        }
        return oracleQuery;

      } // oracle text search queries

      // support Sybase full-text index queries
      else if (language.equals("SYBASE_SDS")) {
        GSAPropertyDescriptor pd = pProperty.getPropertyDescriptor();
        if (pd != null && pd.getTextIndexTable() == null) {
          throw new RepositoryException(format("ERR_NO_SYB_TEXT_INDEX", pd.getName()));
        } // no text index when needed

        return new SybaseFullTextQuery(this, pProperty, pSearchString);

      } // support for Sybase full-text
      else if (language.equals("MSSQL_TSQL")) {
        return new MssqlFullTextQuery(this, pProperty, pSearchString, false);
      } 
      else if (language.equals("MSSQL_TSQL_INLINE")) {
        return new MssqlFullTextQuery(this, pProperty, pSearchString, true);
      } 
      else if (language.equals("DB2_TEXT_EXT"))
      {
        GSAPropertyDescriptor pd = pProperty.getPropertyDescriptor();
        if (pd.getHandleColumn() == null) 
        {
          throw new RepositoryException(format("ERR_NO_DB2_HANDLE", pd.getName()));
        }
        return new DB2TextQuery(this, pProperty, pSearchString);
      }
      // what kind of string format is this
      else {
        throw new RepositoryException(format("ERR_INVALID_QUERY"));
      }
  } // createParameterTextSearchQuery()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public Query createUnconstrainedQuery() {
    return new UnconstrainedQuery(this);
  } // createUnconstrainedQuery()

  //---------------------------------------------------------------------------

  /**
   *
   * @unsupported
   */
  public QueryExpression createElementAtQueryExpression(QueryExpression pIndex, QueryExpression pCollection)
    throws RepositoryException {
    throw new UnsupportedFeatureException();
  } // createElementAtQueryExpression()

  //---------------------------------------------------------------------------
  /**
   * @unsupported
   */
  public QueryExpression createIndexOfQueryExpression(QueryExpression pItem, QueryExpression pCollection)
    throws RepositoryException {
    throw new UnsupportedFeatureException();
  } // createIndexOfQueryExpression()

  //---------------------------------------------------------------------------
  /**
   * Create a query to determine if the value specified is contained within
   * the given collection. The collection may be a multi-valued property
   * expression, a list of constant values or a parameter expression.
   */
  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pItem)
    throws RepositoryException {

    if (pCollection == null || pItem == null) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    } // failed validation

    try {

      Atom singleValue = (Atom)pItem;

      if (pCollection instanceof PropertyExpression) {
        PropertyExpression pe = (PropertyExpression)pCollection;
        GSAPropertyDescriptor pd = pe.getPropertyDescriptor();
        // Includes against a property needs a multi-valued property and a single item, not a list.
        if (pd != null && !pd.isMultiValued())
          throw new RepositoryException(format("ERR_INVALID_QUERY"));
        if (singleValue instanceof ValueList)
          throw new RepositoryException(format("ERR_INVALID_QUERY"));

        return new IncludesQuery(this, pe, singleValue);

      } else if (pCollection instanceof ValueList) {
        ValueList vl = (ValueList)pCollection;

        // special case:  empty
        if (vl.getValues().isEmpty())
          return constantQuery(false);

        // special case: single value

        if (singleValue instanceof Value) {
          // A constant item is folded with Collection.contains. For example, item 2 in [1, 2]
          // gives true.
          Object val = ((Value)singleValue).getValue();
          boolean truth = vl.getValues().contains(val);
          return constantQuery(truth);

        }
        else if (singleValue instanceof ParameterExpression) {
          throw new RepositoryException("ERR_INVALID_QUERY");
        } // single value test
        else {

          PropertyExpression pe = (PropertyExpression) singleValue;
          GSAPropertyDescriptor pd = pe.getPropertyDescriptor();
          // A property tested against a list must be single-valued, because it becomes an InQuery.
          if (pd != null && pd.isMultiValued())
            throw new RepositoryException(format("ERR_INVALID_QUERY"));
          return new InQuery(this, pe, vl);

        }

      } else if (pCollection instanceof ParameterExpression) {
 
        ParameterExpression vl = (ParameterExpression)pCollection;
 
        PropertyExpression pe = (PropertyExpression) singleValue;
        GSAPropertyDescriptor pd = pe.getPropertyDescriptor();
        if (pd != null && pd.isMultiValued())
          throw new RepositoryException(format("ERR_INVALID_QUERY"));
        return new InQuery(this, pe, vl);
 
 
      } else {
        throw new RepositoryException(format("ERR_INVALID_QUERY"));
      } // invalid test expression

    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }

  }
  //---------------------------------------------------------------------------
  /**
   * Create a query that tests whether a multi-valued property includes any
   * of the values of the other collection expression.
   */
  public Query createIncludesAnyQuery(QueryExpression pCollection1, QueryExpression pCollection2)
    throws RepositoryException {

    if (pCollection1 == null || pCollection2 == null) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    } // validation failed

    // Try one order of the arguments; if that fails, try the reverse order.
    try {
      return includesAnyHelper(pCollection1, pCollection2);
    } catch (RepositoryException e) {
      return includesAnyHelper(pCollection2, pCollection1);
    }

  } // createIncludesAnyQuery()

  private Query includesAnyHelper(QueryExpression pCollection1, QueryExpression pCollection2)
    throws RepositoryException {

    PropertyExpression pe = null;
    ValueList vals = null;
    ParameterExpression var = null;
    // test the first collection (supposed to be the property value)
    try {
      pe = (PropertyExpression)pCollection1;
    }
    catch (ClassCastException ce) {
        throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }
    
    // test the second collection (supposed to be a value list)
    
    try {
      // The second operand may be a constant list or a parameter. Anything else is rejected as
      // ERR_INVALID_QUERY.
      vals = (ValueList)pCollection2;
    }
    catch (ClassCastException ce) {
      try {
        var = (ParameterExpression) pCollection2;
      } catch (ClassCastException ce2) {
        throw new RepositoryException(format("ERR_INVALID_QUERY"),ce2);
      }
    }

    // special case:  empty
    if (vals != null && vals.getValues().isEmpty())
      return constantQuery(false);

    // A one-element list becomes a plain includes test for that element. For example, {"x"}
    // behaves like includes "x".
    if (vals != null && vals.getValues().size() == 1) {
      Collection valCol = vals.getValues();
      
      Iterator iter = valCol.iterator();
      
      return new IncludesQuery(this, pe, new Value(this, iter.next()));

    }
    GSAPropertyDescriptor pd = pe.getPropertyDescriptor();
    if (pd != null && !pd.isMultiValued())
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
      
    if (var != null) {
      return new IncludesAnyQuery(this, pe, var);
    } else {
      return new IncludesAnyQuery(this, pe, vals);
    }

  } // includesAnyHelper()

  //---------------------------------------------------------------------------
  /**
   * @unsupported
   */
  public Query createIncludesAllQuery(QueryExpression pCollection1, QueryExpression pCollection2)
    throws RepositoryException {
    throw new UnsupportedFeatureException();
  } // createIncludesAllQuery()

  //---------------------------------------------------------------------------
  /**
   * Create a query that tests the items of a multi-valued property against
   * the given query.
   */
  public Query createIncludesItemQuery(QueryExpression pCollection, Query pQuery)
    throws RepositoryException {
    GSAItemDescriptor componentType = null;

    // First, test the collection type.
    PropertyExpression pe;
    try {
      pe = (PropertyExpression)pCollection;

      GSAPropertyDescriptor pd = pe.getPropertyDescriptor();
      if (pd != null && !pd.isMultiValued())
        throw new RepositoryException(format("ERR_INVALID_QUERY"));

      // Ensure that the collection is a collection of repository items.
      if (pd != null) {
        componentType = (GSAItemDescriptor)pd.getComponentItemDescriptor();
        if (componentType == null)
          throw new RepositoryException(format("ERR_INVALID_QUERY"));
      }
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }

    // Test the query clause
    Clause clause;
    try {
      clause = (Clause)pQuery;
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }

    // if we've got a  wrapped version item descriptor, we don't want that to be 
    // used in compare because components will already be unwrapped
    if (!(clause.getBuilder().getItemDescriptor() instanceof VersionItemDescriptor)
       && componentType instanceof VersionItemDescriptor) {
      componentType = ((VersionItemDescriptor)componentType).getWrappedDescriptor();
    } // object descriptor is vd, but query touches unversioned props
    
    // Ensure that the descriptor for the query's target item and the collection
    // are compatible
    if ((componentType != null) &&
        !areTypesCompatible(componentType, clause.getBuilder().getItemDescriptor()))
      throw new RepositoryException(format("ERR_INVALID_QUERY"));

    // Everything looks good. Create the query term
    return new IncludesItemQuery(this, pe, clause);
  } // createIncludesItemQuery()

  //---------------------------------------------------------------------------
  /**
   * Create a query for items of this builder's type that are referenced,
   * through the given property, by items matching the given query.
   * Multi-valued properties yield an IncludesItemQuery, single-valued ones
   * a SubPropertyQuery.
   */
  public Query createReferencedByQuery(RepositoryPropertyDescriptor pPropertyDescriptor,
                                       Query pQuery)
    throws RepositoryException {

    RepositoryPropertyDescriptor pd = null;
    RepositoryItemDescriptor referencingType = null;
    // First, test the collection type.
    try {
      pd = pPropertyDescriptor;
      if (pd == null)
        throw new RepositoryException(format("ERR_INVALID_QUERY"));
      // Wrapped descriptors are unwrapped first. A descriptor on a versioned item is then swapped
      // for the same-named property of the unversioned descriptor, so the queryable check and the
      // types below use unversioned metadata.
      if (WrappedRepositoryPropertyDescriptor.class.isAssignableFrom(pd.getClass()))
        pd = ((WrappedRepositoryPropertyDescriptor)pd).getRepositoryPropertyDescriptor();
        
      if (VersionItemDescriptor.class.isAssignableFrom(pd.getItemDescriptor().getClass()))
      {
        GSAItemDescriptor wrapped = ((VersionItemDescriptor)pd.getItemDescriptor()).getWrappedDescriptor();
        pd = (RepositoryPropertyDescriptor)wrapped.getPropertyDescriptor(pd.getName());
      }
      if (!pd.isQueryable()) 
       throw new RepositoryException(format("ERR_PROPERTY_NOT_QUERYABLE", 
                                      pd.getName(), pd.getItemDescriptor().getItemDescriptorName()));
      referencingType = pd.getItemDescriptor();

      // Ensure that the collection is a collection of repository items.
      GSAItemDescriptor referencedType = null;

      if (pd.isMultiValued()) {
        referencedType = (GSAItemDescriptor)pd.getComponentItemDescriptor();
      }
      else {
        referencedType = (GSAItemDescriptor)pd.getPropertyItemDescriptor();
      }

      // Ensure that the descriptor for the query's target item and the collection
      // are compatible
      if (!areTypesCompatible(getItemDescriptor(), referencedType))
        throw new RepositoryException(format("ERR_INVALID_QUERY"));
        
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }

    // Test the query clause
    Clause clause;
    try {
      clause = (Clause)pQuery;
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }
    
    // Ensure that the descriptor for the query's target item and the collection
    // are compatible
    if (!areTypesCompatible(referencingType, clause.getBuilder().getItemDescriptor()))
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
      
    // no errors -- build the thing
    PropertyExpression reversedPropExp = null;
    // The third constructor argument builds the property expression in reverse, from the
    // referenced side back to the referencing item. Derived properties are marked for later
    // translation.
    if (pd instanceof GSAPropertyDescriptor)
      reversedPropExp = new PropertyExpression(this, (GSAPropertyDescriptor) pd, true);
    else if (pd instanceof DerivedPropertyDescriptor) {
      reversedPropExp = new PropertyExpression(this,pd.getName(),true);
      reversedPropExp.setNeedTranslation(true);
    }  
    else
      throw new UnsupportedFeatureException("Unable to run referenced by queries against custom property "+pd.getName());

    // Multi-valued references test the item collection, while single-valued references become a
    // sub-property query.
    if (pd.isMultiValued())
      return new IncludesItemQuery(this, reversedPropExp, clause, false);
    else
      return new SubPropertyQuery(this, reversedPropExp, clause);

  } // createReferencedByQuery()

  //---------------------------------------------------------------------------
  /**
   * Test if the two types are compatible.
   * This is done by walking up the parents of the sub type until the names
   * match or a top-level type is reached.
   */
  protected boolean areTypesCompatible(RepositoryItemDescriptor pSuperType,
                                       RepositoryItemDescriptor pSubType) {

    if ((pSuperType == null) || (pSubType == null))
      return false;

    // Descriptors are matched by name, not identity. The walk goes up only from the subtype. For
    // example, a type whose parent is "product" is compatible with "product", but "product" is not
    // compatible with it.
    if (pSuperType.getItemDescriptorName().equals(pSubType.getItemDescriptorName()))
      return true;

    // The walk needs GSA parent links. A non-GSA subtype with a different name is never
    // compatible.
    if (!(pSubType instanceof GSAItemDescriptor))
      return false;

    RepositoryItemDescriptor oneTypeHigher = ((GSAItemDescriptor)pSubType).getParentItemDescriptor();
    if (oneTypeHigher == null)
      return false;
    else
      return areTypesCompatible(pSuperType, oneTypeHigher);

  } // areTypesCompatible()

  //---------------------------------------------------------------------------
  /**
   */
  public QueryExpression createCountQueryExpression(QueryExpression pCollection)
    throws RepositoryException {
    PropertyExpression pe;
    try {
      pe = (PropertyExpression)pCollection;
      GSAPropertyDescriptor pd = pe.getPropertyDescriptor();
      if (pd != null && !pd.isMultiValued())
        throw new RepositoryException(format("ERR_INVALID_QUERY"));
    }
    catch (ClassCastException ce) {
      throw new RepositoryException(format("ERR_INVALID_QUERY"),ce);
    }
    // Only multi-valued properties can be counted. Comparisons against the result become
    // CountQuery instances.
    return new CountPropertyExpression(this, pe);
  }


  //-----------------------------------------------------------------------------
  /** 
   * Creates a query for content items contained in any of the provided folders.
   * @param pFolderIds The folderIds of the folder's to be queried.
   * @exception RepositoryException if the item descriptor is not a content
   *            item descriptor, or no folder ids are given
   * @return The generated query
   */
  public Query createInFoldersQuery(String[] pFolderIds)
    throws RepositoryException
  {
    // Only content descriptors that are not folders qualify.
    if (!mItemDescriptor.isContent() || mItemDescriptor.isFolder()) {
      throw new RepositoryException("can't execute in folders query against non-content/folder item descriptor");
    } 

    if ( (pFolderIds != null) && (pFolderIds.length != 0) ) {
      String propertyName = mItemDescriptor.getFolderIdProperty().getName();
      Query[] queryElements = new Query[pFolderIds.length];
      for (int i = 0; i < pFolderIds.length; i++) {
        // One EQUALS comparison on the folder-id property is built per id, and the comparisons are
        // OR'd together.
        queryElements[i] = createComparisonQuery
          (createPropertyQueryExpression(propertyName), 
           createConstantQueryExpression(pFolderIds[i]), EQUALS);
                                                                            
      }
      return createOrQuery(queryElements);
    } // value present
    else {
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    } // no specified values
  } // createInFoldersQuery()

  //-----------------------------------------------------------------------------
  /** 
   * Creates a query for content items contained in any of the provided folders.
   * @param pFolderIds The folderIds of the folder's to be queried.
   * @exception RepositoryException if the item descriptor is not a content
   *            item descriptor, or no folder ids are given
   * @return The generated query
   */
  public Query createInFoldersQuery(CompositeKey[] pFolderIds)
    throws RepositoryException
  {
    if (!mItemDescriptor.isContent() || mItemDescriptor.isFolder()) {
      throw new RepositoryException("can't execute in folders query against non-content/folder item descriptor");
    } 

    if ( (pFolderIds != null) && (pFolderIds.length != 0) ) {
      String propertyName = mItemDescriptor.getFolderIdProperty().getName();
      Query[] queryElements = new Query[pFolderIds.length];
      for (int i = 0; i < pFolderIds.length; i++) {
        queryElements[i] = createComparisonQuery
          (createPropertyQueryExpression(propertyName), 
           createConstantQueryExpression(pFolderIds[i]), EQUALS);
                                                                            
      }
      return createOrQuery(queryElements);
    } // value present
    else {
      throw new RepositoryException(format("ERR_INVALID_QUERY"));
    } // no specified values
  } // createInFoldersQuery()

  //---------------------------------------------------------------------------
  /**
   * Creates a passthrough query used for running SQL passed in by the client.
   * @param pSqlString The sql query to pass to the datasource
   * @param pArgs The arguments of the query
   */
  public Query createSqlPassthroughQuery(String pSqlString, Object[] pArgs)
    throws RepositoryException {
    return new SqlPassthroughQuery(this, pSqlString, pArgs);
  } // createSqlPassthroughQuery()

  //---------------------------------------------------------------------------
  /**
   * Creates a direct SQL query.
   * @param pQuery the SQL string of the query
   * @param pReturnedProps the properties loaded from the result columns
   * @param pDependentProps the dependent properties of the query
   * @param pInputParameterClasses the types of the input parameters
   */
  public Query createDirectSqlQuery(String pQuery,
                                      RepositoryPropertyDescriptor[] pReturnedProps,
                                      RepositoryPropertyDescriptor[] pDependentProps,
                                      Class[] pInputParameterClasses)
    throws RepositoryException {
    return new DirectSqlQuery
      (this, pReturnedProps, pDependentProps, pQuery, pInputParameterClasses);
  } // createDirectSqlQuery()

  //---------------------------------------------------------------------------
  /**
   * Creates a direct SQL query, optionally run as a stored procedure.
   * @param pQuery the SQL string of the query
   * @param pReturnedProps the properties loaded from the result columns
   * @param pDependentProps the dependent properties of the query
   * @param pInputParameterClasses the types of the input parameters
   * @param pIsStoredProcedure whether the query is a stored procedure call
   */
  public Query createDirectSqlQuery(String pQuery,
                                      RepositoryPropertyDescriptor[] pReturnedProps,
                                      RepositoryPropertyDescriptor[] pDependentProps,
                                      Class[] pInputParameterClasses,
                                      boolean pIsStoredProcedure)
    throws RepositoryException {
    return new DirectSqlQuery
      (this, pReturnedProps, pDependentProps, pQuery, pInputParameterClasses, 
       pIsStoredProcedure);
  } // createDirectSqlQuery()

  //---------------------------------------------------------------------------
  /** create a shared constant query */
  protected Query constantQuery(boolean pValue) {
    // A new UnconstrainedQuery is built on every call. False is its negation. The checked
    // exception from createNotQuery is rethrown unchecked so callers need not declare it.
    Query truth = new UnconstrainedQuery(this);

    try {
      return (pValue) ? truth : createNotQuery(truth);
    }
    catch (RepositoryException e) {
      throw new RuntimeException(e.toString());
    }

  } // constantQuery()

  //---------------------------------------------------------------------------
  /**
   * Returns the property descriptor with the given name associated with this
   * item descriptor. If unable to find a descriptor under this item then search
   * the sub-types of the item descriptor for a property with the given name.
   * If unable to find one then return null -- the error will be sent up from the
   * calling class.
   */
  RepositoryPropertyDescriptor getChildPropertyDescriptor(GSAItemDescriptor pItemDescriptor,
                                                                   String pName) {
    // The lookup is depth-first over subtypes and the first match wins, so the order of
    // getSubTypeDescriptors decides which descriptor is used when several subtypes share a name.
    // It returns null when nothing matches, and the caller reports the error.
    RepositoryPropertyDescriptor pd = 
      (RepositoryPropertyDescriptor)pItemDescriptor.getPropertyDescriptor(pName);
    if (pd != null) {
      // found it.
      return pd;
    }
    // recurse into each of the sub-types
    GSAItemDescriptor[] gids = pItemDescriptor.getSubTypeDescriptors();
    int num = gids.length;
    for (int i = 0; i < num; i++) {
      pd = this.getChildPropertyDescriptor(gids[i], pName);
      if (pd != null) {
        break;
      }
    }
    return pd;
  } // getChildPropertyDescriptor()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public String format(String pMsgKey, Object[] pArgs) {
    GSAItemDescriptor desc = this.getItemDescriptor();
    // Without a descriptor no message can be resolved and null is returned.
    if (desc == null) {
      return null;
    } else {
      return desc.format(pMsgKey, pArgs);
    }
  } // format()

  //---------------------------------------------------------------------------
  /**
   *
   */
  public String format(String pMsgKey) {
    return this.format(pMsgKey, null);
  }

  //---------------------------------------------------------------------------
  /**
   *
   */
  public String format(String pMsgKey, Object pArg) {
    Object[] a = { pArg };
    return this.format(pMsgKey, a);
  }

  //---------------------------------------------------------------------------
  /**
   *
   */
  public String format(String pMsgKey, Object pArg1, Object pArg2) {
    Object[] a = { pArg1, pArg2 };
    return this.format(pMsgKey, a);
  }

  //---------------------------------------------------------------------------
  /**
   *
   */
  boolean isLoggingDebug() {
    GSAItemDescriptor desc = this.getItemDescriptor();
    return ((desc != null) && desc.isLoggingDebug());
  }
  
  //---------------------------------------------------------------------------
  /**
   *
   */
  void logDebug(String pMsg) {
    GSAItemDescriptor desc = this.getItemDescriptor();
    if (desc != null) {
        desc.logDebug(pMsg);
    }
  }
  
  //---------------------------------------------------------------------------
  /**
   *
   */
  void debug(String pMsg, int pLevel) {
    GSAItemDescriptor desc = this.getItemDescriptor();
    if (desc != null) {
        desc.debug(pMsg, pLevel);
    }
  }

  
  //---------------------------------------------------------------------------
  // GroupPropertyExpression class
  //---------------------------------------------------------------------------

  protected class GroupPropertyExpression implements QueryExpression {
    /** Class version string */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Builder.java#2 $$Change: 651448 $";

    /**
     * Set only for a group reached through a parent path. createGroupComparisonQuery then wraps
     * the group query in a SubPropertyQuery.
     */
    PropertyExpression        mParent = null;
    
    GroupProperty mGroupProperty;
    private boolean mNoop;
    
    //---------------------------------------------------------------------------
    /**
    * Constructor.
    */
    GroupPropertyExpression(GroupProperty pGroupProperty) {
      mGroupProperty = pGroupProperty;
    }

    GroupPropertyExpression(GroupProperty pGroupProperty, PropertyExpression pParent) {
      mGroupProperty = pGroupProperty;
      mParent = pParent;
    }

    //---------------------------------------------------------------------------
    /**
     * Interface method.
     */
    public String getQueryOperation() {
      return "group";
    }

    //---------------------------------------------------------------------------
    /**
     * Interface method.
     */
    public String getQueryRepresentation() {
      return "group";
    }

    RepositoryItemGroup getGroup() {
      return mGroupProperty.getGroup();
    }
    
    public boolean isNoop() {
      return mNoop;
    }
    public void setNoop(boolean pNoop) {
      mNoop=pNoop;
    }

  } // class GroupPropertyExpression


  //---------------------------------------------------------------------------
  /** 
   *
   */
  public String toString() {
    GSAItemDescriptor d = this.getItemDescriptor();
    if (d == null) {
      return "Builder for null " + this.hashCode();
    } else {
      return "Builder for " + d.getItemDescriptorName();
    }
  } // toString()

  //---------------------------------------------------------------------------
  /** 
   * Rebuilds the given query with the given translation context.
   */
  public Query rebuild(Query pQuery, TranslationContext pContext) 
    throws RepositoryException
  {
    // The query must be an Element. Otherwise the ClassCastException reaches the caller unwrapped.
    Element element = (Element)pQuery;
    return (Query)element.rebuild(pContext);
  }

  //---------------------------------------------------------------------------
  /** 
   * Returns the repository, which is used as the logger of this builder.
   */
  public ApplicationLogging getLogger() 
  {
    // The repository doubles as the logger and is null when the descriptor is null.
    return this.mRepository;
  }

  /** 
   * Used to add context filter rules to a query, if needed.
   * @param pQuery the query that will be added to.
   * @param pRules the filtering rules.
   * @return the amended query.
   */
  public Query addContextMembershipFilters(Query pQuery, 
                                           ContextFilteringRules pRules)
    throws RepositoryException
  {
    RepositoryItemDescriptor itemDescriptor = 
                              this.getRepositoryView().getItemDescriptor();
    Query resultQuery = null;
    
    if (itemDescriptor.isContextMembershipEnabled())
    {
      // When the descriptor splits queries, the compound query is translated first. If it is then
      // split, each element is filtered on its own by recursion, and the original logical operator
      // is kept.
      if (pQuery instanceof CompoundQuery &&
          this.getItemDescriptor() != null &&
          this.getItemDescriptor().getSplitQueries())
      {
        TranslationContext context = 
          DerivedProperties.translateQuery(pQuery, this);
        pQuery = (Clause) context.getQuery();
        if (((CompoundQuery) pQuery).isSplit())
        {
          Clause[] elements = ((CompoundQuery) pQuery).getElements();
          Clause[] newElements = new Clause[elements.length];
          for (int i=0; i<elements.length; i++)
            newElements[i] = (Clause) addContextMembershipFilters(elements[i], 
                                                                  pRules);
          resultQuery = new CompoundQuery(this, newElements, 
                                          ((CompoundQuery) pQuery).getLogicalOperator());
        } //end we need to split and process
      } //end if compound query

      // Otherwise the filter is ANDed onto the whole query. The query comes back unchanged when
      // membership is disabled or no filter results.
      if (resultQuery == null)
      {
        Query cfq = this.getContextFilterQuery(pRules);
        if (cfq != null) {
          Query[] pieces = new Query[] {pQuery, cfq};
          resultQuery = this.createAndQuery(pieces);
        }
      } //end if needed to add context filter restrictions
    } //end if context membership enabled.    
    return resultQuery == null ? pQuery : resultQuery;
  }

  /** 
   * Create a query that represents the context filters specified.
   * @param pRules the filtering rules.
   * @return the context filter query; otherwise null.
   */
  private Query getContextFilterQuery(ContextFilteringRules pRules)
    throws RepositoryException
  {
    RepositoryItemDescriptor itemDescriptor = 
                              this.getRepositoryView().getItemDescriptor();

    // Null rules mean no filter.
    if (pRules == null) return null;
    
    Query resultQuery = null;
    String contextMemProperty = itemDescriptor.
                              getContextMembershipProperty().getName();
    int numRules = pRules.getNumRules();
    QueryExpression conMemPropertyExp = 
        this.createPropertyQueryExpression(contextMemProperty);
        
    // Build the resulting query.
    if (pRules.isGlobal())
    {
      // Handle the Global cases.
      Query isNullQuery = this.createIsNullQuery(conMemPropertyExp);
      
      switch (pRules.getGlobalContextType())
      {
        // NONE matches only items with no membership value. ANY matches only items with a value.
        // ALL matches both and is marked as a no-op.
        case NONE:
          resultQuery = isNullQuery;
          break;
        case ALL:
          resultQuery = this.createOrQuery(new Query[]
                        { 
                          isNullQuery, 
                          this.createNotQuery(isNullQuery)
                        }
                  );
          resultQuery.setNoop(true);
          break;
        case ANY:
          resultQuery = this.createNotQuery(isNullQuery);
          break;
        default:
          throw new RepositoryException("Invalid ContextFilteringRules " +
          "contruction. Invalid global contructor type.");        
      } //end switch global type
    } 
    else if (numRules > 0)
    {
      ArrayList<Query> pieces = new ArrayList<Query>(2);
      Set<String> inclusionContextValuesCollection = new HashSet<String>(0);
      Set<String> exclusionContextValuesCollection = new HashSet<String>(0);
      // Rule values are collected into sets, so duplicates collapse. Because numRules is above
      // zero, at least one set is non-empty and pieces holds one or two queries.
      for (int i=0; i<numRules; i++)
      {
        ContextFilteringRule rule = pRules.getRule(i);
        if (rule.isExclusion())
          exclusionContextValuesCollection.add(rule.getFilterPropertyValue());
        else
          inclusionContextValuesCollection.add(rule.getFilterPropertyValue());
      } //end for each rule
      
      // For example, include A, include B and exclude C give includesAny{A,B} AND NOT
      // includesAny{C}.
      if (!inclusionContextValuesCollection.isEmpty())
      {
        pieces.add(this.createIncludesAnyQuery(conMemPropertyExp, 
                this.createConstantQueryExpression(inclusionContextValuesCollection)));
      } //end includes
      if (!exclusionContextValuesCollection.isEmpty())
      {
        pieces.add(this.createNotQuery(this.createIncludesAnyQuery(
                            conMemPropertyExp, 
                            this.createConstantQueryExpression(
                                       exclusionContextValuesCollection)))
              );
      } //end excludes
      if (pieces.size() > 1)
        resultQuery = createAndQuery(pieces.toArray(new Query[0]));
      else
        resultQuery = pieces.get(0);
    } 
    else
      throw new RepositoryException("Invalid ContextFilteringRules " +
          "contruction. Number of rules cannot be zero.");        

    return (Clause) resultQuery;
  }  
}
