/*
 * Builds a full-text CONTAINS predicate that matches a property against a search string, which is
 * either a literal value or a query parameter. In phase 2 it writes CONTAINS(property, search,
 * label) > score, where score is the optional minimum score and 0 when none is set. Other phases
 * only pass the phase to the property and search-string expressions, without writing the wrapper.
 * Equality and hashing take in the minimum score along with the descriptor and search string.
 * rebuild recreates the same query through the builder of a translation context.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * The query object generates ConText syntax for Search Query.
 */
public class ConTextQuery 
extends TextQuery
{
  //-------------------------------------
  /**
   * Class version string
   */
   
  public static final String CLASS_VERSION =
             "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/ConTextQuery.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Constructor for ConTextQuery
   */
  ConTextQuery (Builder pBuilder, 
                PropertyExpression pProperty, 
                Value pSearchString) {
     super(pBuilder, pProperty, pSearchString);
  }

  //-------------------------------------
  /**
   * Constructor for ConTextQuery
   */
  ConTextQuery (Builder pBuilder, 
                PropertyExpression pProperty, 
                ParameterExpression pSearchString) {
     super(pBuilder, pProperty, pSearchString);
  }

  //-------------------------------------
  /**
   * Return the minimum score
   * @return The miniScore property -String
   * or null if miniScore is not set
   */
  String mMiniScore = null;
  
  /**
   * Returns null until setMiniScore has been given an Integer value.
   */
  public String getMiniScore() {
    return mMiniScore;
  }

  /**
   * Only an Integer value is kept, so the stored string always parses as an integer in rebuild. A
   * null or non-Integer argument leaves the previous minimum score in place. For example, a Value
   * holding 30 stores "30".
   */
  public void setMiniScore(Value pMiniScore) {
    if (pMiniScore != null &&
         pMiniScore.getValue() instanceof Integer)
      mMiniScore = pMiniScore.getValue().toString();
  }

  
  /**
   * Generate the appropriate SQL
   * @param pSQLQuery the SQL query object
   * @param pPhase the repository generation phase
   */
  public void generate (SQLQuery pSQLQuery, int pPhase) {
    // Phase 2 writes the SQL text itself. Other phases still visit both sub-expressions, so each
    // can do its own work for that phase.
    if (pPhase == 2) {
      pSQLQuery.append("CONTAINS(");
      mPropertyExpression.generate(pSQLQuery,pPhase,mPropertyDescriptor);
      pSQLQuery.append(',');
      // A literal search string is used first, and the parameter expression only when no literal
      // is held.
      if (mSearchString != null) {
         mSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);
      } else {
        mParameterSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);
      }
      pSQLQuery.append(',');
      // The label from the SQL query object becomes the third CONTAINS argument.
      pSQLQuery.append(pSQLQuery.generateConTextLabel());
      // For example, a minimum score of 30 produces CONTAINS(...) > 30. With no minimum score the
      // result is > 0, so any match at all qualifies.
      if (mMiniScore == null)
        pSQLQuery.append(") > 0");
      else
        pSQLQuery.append(") > "+mMiniScore);
    } else {
      mPropertyExpression.generate(pSQLQuery,pPhase,mPropertyDescriptor);
      if (mSearchString != null) {
        mSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);
      } else {
        mParameterSearchString.generate(pSQLQuery,pPhase,mPropertyDescriptor);
      }
    }

  }

  //-------------------------------------
  /**
   * Return true if other query is equal to this one
   */
  public boolean equals(Object pOther) {
    if ( pOther == this ) return true;
    if ( pOther == null || ! (pOther instanceof ConTextQuery) ) 
      return false;
    // The casts to ConTextQuery below cannot fail, because the instanceof test above has already
    // passed.
    TextQuery other = (TextQuery) pOther;
    boolean isMiniScoreEqual;
    // The minimum score is compared null-safely, so two queries without one are equal on this
    // point.
    if ( mMiniScore != null ) {
      isMiniScoreEqual = mMiniScore.equals(((ConTextQuery)other).getMiniScore());
    } else {
      isMiniScoreEqual = ((ConTextQuery)other).getMiniScore() == null;
    }
    // The descriptor is compared null-safely. The search string is compared in whichever form,
    // literal or parameter, this query holds.
    return
     isMiniScoreEqual                                                                   &&
     mBuilder.equals(other.getBuilder())                                                &&
     ( ( mPropertyDescriptor != null && 
         mPropertyDescriptor.equals(other.mPropertyDescriptor) ) ||
       ( mPropertyDescriptor == null && other.mPropertyDescriptor == null ) )           &&
     ( (mSearchString == null) ? (mParameterSearchString.equals(other.mParameterSearchString)):
                                 (mSearchString.equals(other.mSearchString))  )  ;
     
  }

  //-------------------------------------
  /**
   * Return hash code for this query
   */
  public int hashCode() 
  {
    // The hash XORs the hashes of the non-null components, and a null component adds nothing. The
    // builder is left out, which still gives equal queries equal hashes.
    int hashCode = 0;
    if ( mMiniScore != null ) {
      hashCode ^= mMiniScore.hashCode();
    }
    if ( mPropertyDescriptor != null ) {
      hashCode ^= mPropertyDescriptor.hashCode();
    }
    if ( mSearchString != null )
      hashCode ^= mSearchString.hashCode();
    if ( mParameterSearchString != null )
      hashCode ^= mParameterSearchString.hashCode();
      
    return hashCode; 
  }

  //-------------------------------------
  /**
   * Rebuild state of query expression object
   * @param pContext translation context for rebuilding query expressions
   * @return null if is not necessary to maintain state of query,
   *         or object to rebuilt query
   */
  public QueryExpression rebuild(TranslationContext pContext)
    throws RepositoryException 
  {

     QueryBuilder qb = getBuilder(pContext);  
     QueryExpression prop = mPropertyExpression.rebuild(pContext);
     QueryExpression searchString = (mSearchString == null) ? 
                                       mParameterSearchString.rebuild(pContext) :
                                       mSearchString.rebuild(pContext);
     // This constant tells the builder which text-search syntax the rebuilt query uses.
     QueryExpression format =  qb.createConstantQueryExpression ("ORACLE_CONTEXT");
     QueryExpression score;
     // The string is converted back to an Integer. The default of 0 matches the "> 0" that
     // generate writes when no minimum score is set.
     if (getMiniScore() != null) {
       score = getBuilder(pContext).createConstantQueryExpression(
                                     Integer.valueOf(getMiniScore()));
     } else {
       score = getBuilder(pContext).createConstantQueryExpression(0);
     }

     Query textSearchQuery = qb.createTextSearchQuery(
                                           prop, searchString, format,score);
     // The noop flag is carried over, so the rebuilt query behaves the same at execution.
     textSearchQuery.setNoop(isNoop());
     return textSearchQuery;
  }
}
