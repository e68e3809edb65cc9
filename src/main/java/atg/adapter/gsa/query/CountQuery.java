package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;

import java.util.List;

/**
 * This class represents a comparison query on the count of a property.
 *
 */

public class CountQuery
extends ComparisonQuery
{
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/CountQuery.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * The property to count
     */

    PropertyExpression mPropertyExpression;

    //-------------------------------------
    /**
     * Return property expression.
     *
     * @return the property expression
     */

    public PropertyExpression getPropertyExpression() {
        return mPropertyExpression;
    }

    //-------------------------------------
    /**
     * The property descriptor
     */

    GSAPropertyDescriptor mPropertyDescriptor;

    //-------------------------------------
    /**
     * Return the property descriptor.
     *
     * @return the property descriptor
     */

    public GSAPropertyDescriptor getPropertyDescriptor() {
        return mPropertyDescriptor;
    }

    //-------------------------------------
    /**
     * Return a boolean indicating whether predicate span tables.
     *
     * @param pTables the Table object
     * @param pInOrClause a boolean indicating whether query in or/clause context
     * @return true if predicate spans tables
     */

    protected boolean isSplit(List pTables,
                              boolean pInOrClause) {
        // The dummy split table is added to the list before delegating, so the base check already
        // sees it.
        addDummySplitTable(pTables);
        return super.isSplit(pTables,pInOrClause);
    }
    
    //-------------------------------------
    /**
     * Constructor count query expression.
     */

    CountQuery(Builder pBuilder, 
               Atom pLeft,
               Atom pRight,
               Operator pOperator) {
        super(pBuilder,pLeft,pRight,pOperator);
        // The left side is checked first. If neither side is a property expression, the descriptor
        // stays null and no multi-property is recorded.
        if (mLeft instanceof PropertyExpression) {
            mPropertyExpression = (PropertyExpression)mLeft;
        }
        else if (mRight instanceof PropertyExpression) {
            mPropertyExpression = (PropertyExpression)mRight;
        }
        if (mPropertyExpression!=null) {
            mPropertyDescriptor = mPropertyExpression.getPropertyDescriptor();
            addMultiProperty(mPropertyDescriptor);
        }
    }

    //-------------------------------------
    /**
     * Constructor for count query expression
     */

    CountQuery () {
    }

    //-------------------------------------
    /**
     * Generate the appropriate SQL
     *
     * @param pSQLQuery the SQL query object
     * @param pPhase the repository generation phase
     */

    public void generate (SQLQuery pSQLQuery, int pPhase) {
        if (pPhase==2) {
            pSQLQuery.append('(');
            // The side that is not the counted property is cast to Value and its value is bound as
            // a parameter. Any other Atom there fails the cast.
            if (mLeft!=mPropertyExpression) {
                pSQLQuery.addParameter(((Value)mLeft).getValue());
            }
            else {
                mLeft.generate(pSQLQuery,pPhase,mPropertyDescriptor);
            }
            pSQLQuery.space();
            mOperator.generate(pSQLQuery,pPhase,mPropertyDescriptor);
            pSQLQuery.space();
            if (mRight!=mPropertyExpression) {
                pSQLQuery.addParameter(((Value)mRight).getValue());
            }
            else {
                mRight.generate(pSQLQuery,pPhase,mPropertyDescriptor);
            }
            // The parentheses keep the whole comparison a single operand when it is combined with
            // other predicates.
            pSQLQuery.append(')');
        }
        else {
            super.generate(pSQLQuery,pPhase);
        }
    }

    //-------------------------------------
    /**
     * Negate
     */

    public Query negate() {
        // Negation keeps both operands and flips only the operator. A new query is returned and
        // this one is not changed.
        Operator negation = mOperator.negate();
        return new CountQuery(mBuilder, mLeft, mRight, negation) ;
    }
}
