package atg.rview;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Encapsulates a list of parameter sources.
 */
class ParameterSources
    implements ParameterSource {

    /**
     * Declared without final, so this field hides the interface's constant of the same name.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ParameterSources.java#2 $$Change: 651448 $";

    /**
     * Holds the sources in the order their parameters are bound.
     */
    Vector mSources;

    /**
     * Returns the number of sources in this list.
     */
    public int getSourceCount() {
        return mSources.size();
    }

    /**
     * Returns the source at the specified index.
     */
    public ParameterSource getSource(int pIndex) {
        return (ParameterSource)mSources.elementAt(pIndex);
    }

    /**
     * Adds a source to the list.
     */
    public void addSource(ParameterSource pSource) {
        mSources.addElement(pSource);
    }

    //-------------------------------------
    /** Creates a new ParameterSources instance. **/
    public ParameterSources() {
        mSources = new Vector();
    }

    //-------------------------------------
    /**
     * Adds parameters extracted from the specified object by each source,
     * in order, to the current query's PreparedStatement.
     * @param pStatement the PreparedStatement to which the parameters
     * should be added.
     * @param pIndex the index at which the first parameter is set.
     * @param pParameters the object from which parameters should be derived.
     * @return the total number of parameters added.
     */
    public int setPreparedStatementParameters(PreparedStatement pStatement,
                                              int pIndex,
                                              Object pParameters)
        throws SQLException
    {
        int total = 0;
        // Sources are visited in list order. An empty list sets nothing and returns 0.
        for (int i = 0; i < getSourceCount(); i++) {
            ParameterSource source = getSource(i);
            int count = source.setPreparedStatementParameters(pStatement, pIndex, pParameters);
            // The next source starts right after this one's values. For example, with pIndex 1, a
            // source adding 2 moves the next start to 3.
            pIndex += count;
            total += count;
        }
        return total;
    }

    /**
     * Returns the parameter values extracted from the specified object by
     * each source, in order, for the evaluation of an expression.
     * @param pParameters the object from which parameters should be derived.
     */
    public SqlTypedValue[] getPreparedStatementParameters(Object pParameters)
        throws SQLException
    {
        Vector v = new Vector();
        for (int i = 0; i < getSourceCount(); i++) {
            ParameterSource source = getSource(i);
            SqlTypedValue[] vals = source.getPreparedStatementParameters(pParameters);
            // Each source must return a non-null array, or this loop throws NullPointerException.
            for (int j = 0; j < vals.length; j++) {
                v.addElement(vals[j]);
            }
        }
        // An empty list yields a zero-length array, never null.
        SqlTypedValue[] ret = new SqlTypedValue[v.size()];
        v.copyInto(ret);
        return ret;
    }

}
