package atg.repository.query;

import atg.repository.RepositoryItem;
import atg.repository.UnsupportedFeatureException;

/**
 * A query that invokes a text search.
 * 
 * Its representation has the form:
 * TextSearchQuery(property, string, format, minScore)
 * 
 */
public class TextSearchQuery extends QueryImpl 
{
    /** Class version identification string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/TextSearchQuery.java#2 $$Change: 651448 $";
	
    /**
     * Query operation (identifier) for this query type.
     */
    public static final String OPERATION = "TextSearchQuery";
	
    /**
     * The property query expression.
     */
    PropertyQueryExpression mProperty;

    /**
     * The search string expression.
     */
    QueryExpressionImpl mString;

    /**
     * The format expression.
     */
    QueryExpressionImpl mFormat;

    /**
     * The minimum score expression.
     */
    QueryExpressionImpl mMinScore;

    /**
     * Default constructor.
     */
    public TextSearchQuery() 
    {
    }

    /**
     * Construct a TextSearchQuery from a property, search string, format and minimum score.
     */
    public TextSearchQuery(PropertyQueryExpression pProperty, QueryExpressionImpl pString,
            QueryExpressionImpl pFormat, QueryExpressionImpl pMinScore) 
    {
        // Initialization goes through the public setters, so a subclass that overrides them sees
        // these values during construction.
        setProperty(pProperty);
        setString(pString);
        setFormat(pFormat);
        setMinScore(pMinScore);
    }

    /**
     * Construct a TextSearchQuery with the specified query builder.
     */
    public TextSearchQuery(QueryBuilderImpl pBuilder) 
    {
        // Leaves property, string, format and minimum score null until their setters are called.
        mBuilder = pBuilder;
    }

    /**
     * Construct an TextSearchQuery.
     */
    public TextSearchQuery(QueryBuilderImpl pBuilder, PropertyQueryExpression pProperty, QueryExpressionImpl pString,
            QueryExpressionImpl pFormat, QueryExpressionImpl pMinScore)
    {
        mBuilder = pBuilder;
        setProperty(pProperty);
        setString(pString);
        setFormat(pFormat);
        setMinScore(pMinScore);
    }
	
    /**
     * Set property query expression.
     */
    public void setProperty(PropertyQueryExpression pProperty)
    {
        mProperty = pProperty;
    }

    /**
     * Get property query expression.
     * @return The property query expression
     */
    public PropertyQueryExpression getProperty()
    {
        return mProperty;
    }

    /**
     * Set search string expression.
     * @param pString The search string expression.
     */
    public void setString(QueryExpressionImpl pString)
    {
        mString = pString;
    }

    /**
     * Get search string expression.
     * @return The search string expression
     */
    public QueryExpressionImpl getString()
    {
        return mString;
    }

    /**
     * Set format expression.
     * @param pFormat The format expression
     */
    public void setFormat(QueryExpressionImpl pFormat)
    {
        mFormat = pFormat;
    }

    /**
     * @return The format expression
     */
    public QueryExpressionImpl getFormat()
    {
        return mFormat;
    }

    /**
     * Set minimum score expression.
     * @param pMinScore The minimum score expression.
     */
    public void setMinScore(QueryExpressionImpl pMinScore)
    {
        mMinScore = pMinScore;
    }

    /**
     * Get minimum score expression.
     * @return The minimum score expression.
     */
    public QueryExpressionImpl getMinScore()
    {
        return mMinScore;
    }

    /**
     * @return The query operation represented by this class.
     */
    public String getQueryOperation()
    {
        return OPERATION;
    }

    /**
     * @return The Repository-specific representation of the query
     */
    public String getQueryRepresentation()
    {
        StringBuffer b = new StringBuffer();

        // For example, "TextSearchQuery(p,s,f,m)" with each part rendered by its own toString.
        // Unset parts print as "null", so a builder-only query gives
        // "TextSearchQuery(null,null,null,null)".
        b.append(OPERATION).append('(');
        b.append(getProperty()).append(',');
        b.append(getString()).append(',');
        b.append(getFormat()).append(',');
        b.append(getMinScore()).append(')');
		
        return b.toString();
    }

    /**
     * Same text as getQueryRepresentation.
     */
    public String toString()
    {
        return getQueryRepresentation();
    }
	
    /**
     * Not supported for this query type; an exception is always thrown.
     * 
     * @param pItem the item to test.
     * @return never returns normally.
     */
    public boolean doTest(RepositoryItem pItem)
    {
        // Always throws. The exception is an unchecked RuntimeException that carries only the text
        // of UnsupportedFeatureException, so callers cannot catch it by that type.
        throw new RuntimeException(new UnsupportedFeatureException().toString());
    }
}
