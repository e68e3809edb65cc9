package atg.rview;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Implemented by objects that can take a parameters object and extract
 * parameter values from it.
 */
interface ParameterSource {

    /**
     * Interface fields are implicitly public static final. ParameterSources adds each returned
     * count to the index before calling the next source, so a wrong count shifts every later
     * parameter to the wrong placeholder.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ParameterSource.java#2 $$Change: 651448 $";

    /**
     * Adds parameters extracted from the specified object to the current
     * query's PreparedStatement.
     * @param pStatement the PreparedStatement to which the parameters
     * should be added.
     * @param pIndex the index at which the first parameter is set.
     * Implementers must return the number of parameters added.
     * @param pParameters the object from which parameters should be derived.
     */
    public int setPreparedStatementParameters(PreparedStatement pStatement,
                                              int pIndex,
                                              Object pParameters)
        throws SQLException;

    /**
     * Returns the parameter values extracted from the specified object
     * for the evaluation of an expression.
     * @param pParameters the object from which parameters should be derived.
     */
    public SqlTypedValue[] getPreparedStatementParameters(Object pParameters)
        throws SQLException;

}
