package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLParameter;
import atg.adapter.gsa.SQLQuery;
import atg.repository.RepositoryItem;
import atg.repository.query.QueryDependency;

import java.util.List;

/**
 * This abstract class represents a constant in our SQL-like query language.
 *
 */

public abstract class Constant
extends Atom
{
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Constant.java#2 $$Change: 651448 $";

    //-------------------------------------
    public void addQueryDependencies(QueryDependency pDep,
            List pList) {
    }
    //-----------------------------
    
    boolean mReversed = false;
    
    /**
     * The flag is only stored here. The addValue overloads take their own reverse argument instead
     * of reading it.
     */
    public boolean isReversed() {
        return mReversed;
    }
    public void setReversed(boolean pReversed) {
        mReversed = pReversed;
    }
    
    /**
     * The four overloads differ only in whether an index and a reverse flag reach the
     * SQLParameter. All of them convert the value to its raw form first.
     */
    public final static void addValue(SQLQuery pSQLQuery, 
            Object pValue, int pValueIndex, 
            GSAPropertyDescriptor pPropertyDescriptor) {
        // A null value is written inline as the SQL keyword NULL rather than bound, so no
        // parameter is added.
        if (pValue == null) {
            pSQLQuery.append("NULL");
            return;
        }
        pSQLQuery.addParameter(new SQLParameter(pPropertyDescriptor, 
                realToRaw(pValue,pPropertyDescriptor),
                pValueIndex));
        
    }
    public final static void addValue(SQLQuery pSQLQuery, 
            Object pValue, GSAPropertyDescriptor pPropertyDescriptor) {
        if (pValue == null) {
            pSQLQuery.append("NULL");
            return;
        }
        pSQLQuery.addParameter(new SQLParameter(pPropertyDescriptor, 
                realToRaw(pValue,pPropertyDescriptor)));
        
    }
    
    /**
     * Same thing, but passing the reverse flag on to the SQLParameter.
     */
    public final static void addValue(SQLQuery pSQLQuery, 
            Object pValue, int pValueIndex, 
            GSAPropertyDescriptor pPropertyDescriptor, boolean pReversed) {
        if (pValue == null) {
            pSQLQuery.append("NULL");
            return;
        }
        pSQLQuery.addParameter(new SQLParameter(pPropertyDescriptor, 
                realToRaw(pValue,pPropertyDescriptor),
                pValueIndex, pReversed));
        
    }
    public final static void addValue(SQLQuery pSQLQuery, 
            Object pValue, GSAPropertyDescriptor pPropertyDescriptor, boolean pReversed) {
        if (pValue == null) {
            pSQLQuery.append("NULL");
            return;
        }
        pSQLQuery.addParameter(new SQLParameter(pPropertyDescriptor, 
                realToRaw(pValue,pPropertyDescriptor),pReversed));
        
    }
    
    /**
     * Generate the SQL for this constant
     *
     * @param pSQLQuery the SQL query object
     * @param pPhase the repository generation phase
     * @param pPropertyDescriptor the property descriptor the constant applies to
     */
    
    public abstract void generate(SQLQuery pSQLQuery, int pPhase, 
            GSAPropertyDescriptor pPropertyDescriptor);
    
    /**
     * In SQL, a parameter is provided as a raw, underlying value.  In our
     * query language, it could have been provided as a real (mapped) value.
     * This method returns a given real value as a raw value when necessary.
     */
    
    static final Object realToRaw (Object pRealValue, 
            GSAPropertyDescriptor pPropertyDescriptor) {
        // Null passes through unchanged whether or not a descriptor is given.
        if (pRealValue == null) return pRealValue;
        // With a descriptor, its own mapping decides the raw form. Without one, only repository
        // items are mapped, to their ids.
        if (pPropertyDescriptor!=null) {
            return pPropertyDescriptor.realToRaw(pRealValue);
        }
        else {
            return realToRaw(pRealValue);
        }
    }
    
    
    static final Object realToRaw(Object pRealValue) {
        // GSAItem is tested first so it yields its raw repository id rather than the general one.
        if (pRealValue instanceof GSAItem) {
            return ((GSAItem) pRealValue).getRawRepositoryId();
        } else if (pRealValue instanceof RepositoryItem) {
            return ((RepositoryItem) pRealValue).getRepositoryId();
        } else {
            return pRealValue;
        }
    }
}
