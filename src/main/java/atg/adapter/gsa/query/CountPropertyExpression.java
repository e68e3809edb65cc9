package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

import java.util.List;

/**
 * This class represents the count of a property.
 *
 */

public class CountPropertyExpression
extends PropertyExpression
{
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/CountPropertyExpression.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * The property to count
     */

    PropertyExpression mPropertyExpression;

    //-------------------------------------
    /**
     * Constructor for CountPropertyExpression
     */

    CountPropertyExpression (Builder pBuilder, 
			     PropertyExpression pPropertyExpression) {
	mBuilder = pBuilder;
	mPropertyExpression = pPropertyExpression;
	mPropertyDescriptor = pPropertyExpression.getPropertyDescriptor();
	// A count yields one value per row, so it is scalar. The prefix is left null so getPrefix
	// builds it on first use.
	mScalar = true ;
	mPrefix = null;

	mTable = mPropertyExpression.getTable();
	mParent = pPropertyExpression.mParent;
	// A counted property reached through a parent lies outside the main table. Its descriptor path
	// is the parent's path plus this descriptor.
	if (mParent!=null) {
	    mInMainTable = false;
	    mPropertyDescriptors.addAll(mParent.getPropertyDescriptors());
	    mPropertyDescriptors.add(mPropertyDescriptor);
	}
    }
      
    //-------------------------------------
    /**
     * Set the property to count.
     */

    public void setPropertyExpression(PropertyExpression pPropertyExpression) {
	mPropertyExpression = pPropertyExpression;
    }

    //-------------------------------------

    public PropertyExpression getPropertyExpression() {
	return mPropertyExpression;
    }

    //-------------------------------------
    /**
     * Generate the appropriate SQL
     *
     * @param pSQLQuery the SQL query object
     * @param pPhase the repository generation phase
     */

    public void generate (SQLQuery pSQLQuery, int pPhase)
    {
	// Phase 2 writes the cached subquery and closes the parenthesis the prefix leaves open. Other
	// phases use the plain property handling.
	if (pPhase==2) {
	    pSQLQuery.append(getPrefix(pSQLQuery));
	    pSQLQuery.append(')');
	}
	else super.generate(pSQLQuery,pPhase,false,true,true);
    }

    //-------------------------------------
    /*
     * Generate the prefix code: a correlated COUNT(*) subquery joined
     * to the parent table, or to the main table if there is no parent alias.
     */

    public String getPrefix(SQLQuery pSQLQuery) {
	// The prefix is built once and cached, so later calls return the same text even for a
	// different SQLQuery.
	if (null==mPrefix) {
	    GSAPropertyDescriptor pd = getPropertyDescriptor();
	    Table t = pd.getTable();
	    String tableName = t.getName();
	    String []idColumnNames = t.getIdColumnNames();
	    PropertyTreeNode parentNode = getNode().getParent();
	    GSAPropertyDescriptor pp = parentNode.getPropertyDescriptor();
	    String joinTableAlias = parentNode.getTableAlias();
	    String[] joinColumnNames=null;
	    // The subquery is correlated to the parent alias only when both the alias and the parent
	    // descriptor exist. Otherwise it joins the main query's id columns unqualified.
	    if (null!=joinTableAlias && null!=pp) {
		joinColumnNames = pp.getColumnNames();
	    }
	    else {
		joinTableAlias = null;
		joinColumnNames = pSQLQuery.getMainIdColumns();
	    }
	    // idColumnNames is indexed up to the join column count, so the counted table needs at
	    // least as many id columns as there are join columns.
	    int joinCnt = joinColumnNames.length;
	    //Make sensible initial line size
	    int size = 54+71*joinCnt;
	    StringBuffer sb = new StringBuffer(size);
	    sb.append("(SELECT COUNT(*) FROM ");
	    sb.append(tableName);
	    sb.append(" WHERE ");
	    for (int i=0 ; i<joinCnt ; i++) {
		if (i>0) sb.append(" AND ");
		sb.append(idColumnNames[i]);
		sb.append(" = ");
		if (null!=joinTableAlias) {
		    sb.append(joinTableAlias);
		    sb.append('.');
		}
		sb.append(joinColumnNames[i]);
	    }
	    // if the table has more than one property, only count rows
	    // where this property's column is set
	    if (t.getPropertyDescriptors().length > 1) {
		sb.append(" AND ");
		sb.append(pd.getColumnNames()[0]);
		sb.append(" IS NOT NULL");
	    }
	    // The prefix deliberately ends without ')', e.g. "(SELECT COUNT(*) FROM t WHERE id =
	    // a.col"; generate appends it.
	    mPrefix = sb.toString();
	}
	return mPrefix;
    }

    //-------------------------------------
    /**
     * Compute the hash code for this query
     */

    public int computeHashCode () {
	int code = super.computeHashCode();
	// Negation keeps equal expressions hashing equal while moving a count away from the same plain
	// property. A base code of 0 still matches.
	return -code;   // make count different than plain query
    }

    //-------------------------------------
    /**
     * Return true if other property expression is equal to this one
     */

    public boolean equals(Object pOther)
    {
	// The subclass test comes first, so a plain property expression never equals its count.
	return (pOther instanceof CountPropertyExpression && super.equals(pOther));
    }

    //-------------------------------------
    /**
     * Return hash code for this expression
     */

    public int hashCode() { return computeHashCode(); }

    //-------------------------------------
    /**
     * Get string value for query expressions
     */

    public String computeStringValue () {
	return "count(" + mPropertyExpression + ")";
    }

    //-------------------------------------
    /**
     * Add the query dependencies for managing projects
     *
     * @param pDep the dependency root for this project
     */

    public void addQueryDependencies(QueryDependency pDep,
				     List pList) {
	mPropertyExpression.addQueryDependencies(pDep,pList);
    }
    
    //-------------------------------------
    /**
     * Rebuild state of query expression object
     * @param pContext translation context for rebuilding query expressions
     * @return null if is not necessary to maintain state of query,
     *         or object to rebuilt query
     */

    public QueryExpression rebuild (TranslationContext pContext)
	throws RepositoryException {
	QueryExpression pe = getPropertyExpression().rebuild(pContext);
	return getBuilder(pContext).createCountQueryExpression(pe);
    }
}
