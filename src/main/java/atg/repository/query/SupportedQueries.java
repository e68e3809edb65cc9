package atg.repository.query;

import java.io.Serializable;

/**
 * <p>
 * This class encapsulates a configuration for representing supported queries.
 * 
 */
public class SupportedQueries
        implements Serializable {
    /** Class version identification string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/SupportedQueries.java#2 $$Change: 651448 $";

    /**
     * Fixed so that serialized configurations stay readable while the class changes. All fields
     * are booleans or a String array, which default serialization covers.
     */
    static final long serialVersionUID = 1558748039716977076L;

    /**
     * Attribute name for this configuration.
     */
    public static final String ATTRIBUTE_NAME = "atg.repository.query.SupportedQueries";

    /**
     * Set if AND queries are supported.
     */
    boolean mAndQuerySupported = true;

    /**
     * Like most flags here, AND support defaults to true. Only includes-item, referenced-by,
     * case-insensitive pattern matching, text search and text-search property start false.
     */
    public boolean isAndQuerySupported() {
        return mAndQuerySupported;
    }

    public void setAndQuerySupported(boolean pAndQuerySupported) {
        mAndQuerySupported = pAndQuerySupported;
    }

    /**
     * Set if comparison queries are supported.
     */
    boolean          mComparisonQuerySupported = true;

    public boolean isComparisonQuerySupported() {
        return mComparisonQuerySupported;
    }

    public void setComparisonQuerySupported(boolean pComparisonQuerySupported) {
        mComparisonQuerySupported = pComparisonQuerySupported;
    }

    /**
     * Set if constant query expressions are supported.
     * @beaninfo description: Set if constant query expressions are supported.
     */
    boolean mConstantQueryExpressionSupported = true;

    public boolean isConstantQueryExpressionSupported() {
        return mConstantQueryExpressionSupported;
    }

    public void setConstantQueryExpressionSupported(boolean pConstantQueryExpressionSupported) {
        mConstantQueryExpressionSupported = pConstantQueryExpressionSupported;
    }

    /**
     * Set if count query expressions are supported.
     * @beaninfo description: Set if count query expressions are supported.
     */
    boolean mCountQueryExpressionSupported = true;

    public boolean isCountQueryExpressionSupported() {
        return mCountQueryExpressionSupported;
    }

    public void setCountQueryExpressionSupported(boolean pCountQueryExpressionSupported) {
        mCountQueryExpressionSupported = pCountQueryExpressionSupported;
    }

    /**
     * Set if elementAt query expressions are supported.
     * @beaninfo description: Set if elementAt query expressions are supported.
     */
    boolean mElementAtQueryExpressionSupported = true;

    public boolean isElementAtQueryExpressionSupported() {
        return mElementAtQueryExpressionSupported;
    }

    public void setElementAtQueryExpressionSupported(boolean pElementAtQueryExpressionSupported) {
        mElementAtQueryExpressionSupported = pElementAtQueryExpressionSupported;
    }

    /**
     * Set if in-folders queries are supported.
     */
    boolean mInFoldersQuerySupported = true;

    public boolean isInFoldersQuerySupported() {
        return mInFoldersQuerySupported;
    }

    public void setInFoldersQuerySupported(boolean pInFoldersQuerySupported) {
        mInFoldersQuerySupported = pInFoldersQuerySupported;
    }

    /**
     * Set if queries of type "includesAll" are supported.
     */
    boolean mIncludesAllQuerySupported = true;

    public boolean isIncludesAllQuerySupported() {
        return mIncludesAllQuerySupported;
    }

    public void setIncludesAllQuerySupported(boolean pIncludesAllQuerySupported) {
        mIncludesAllQuerySupported = pIncludesAllQuerySupported;
    }

    /**
     * Set if queries of type "includesAny" are supported.
     */
    boolean mIncludesAnyQuerySupported = true;

    public boolean isIncludesAnyQuerySupported() {
        return mIncludesAnyQuerySupported;
    }

    public void setIncludesAnyQuerySupported(boolean pIncludesAnyQuerySupported) {
        mIncludesAnyQuerySupported = pIncludesAnyQuerySupported;
    }

    /**
     * Set if queries of type "includes" are supported.
     * @beaninfo description: Set if queries of type "includes" are supported.
     */
    boolean mIncludesQuerySupported = true;

    public boolean isIncludesQuerySupported() {
        return mIncludesQuerySupported;
    }

    public void setIncludesQuerySupported(boolean pIncludesQuerySupported) {
        mIncludesQuerySupported = pIncludesQuerySupported;
    }

    /**
     * Set to true if queries of type "INCLUDES-ITEM" are supported.
     */
    boolean mIncludesItemQuerySupported = false;

    /**
     * Defaults to false, so INCLUDES-ITEM queries count as unsupported unless this is set. The
     * long constructor does not take this flag.
     */
    public boolean isIncludesItemQuerySupported() {
        return mIncludesItemQuerySupported;
    }

    public void setIncludesItemQuerySupported(boolean pIncludesItemQuerySupported) {
        mIncludesItemQuerySupported = pIncludesItemQuerySupported;
    }

    /**
     * Set to true if queries of type "REFERENCEDBY" are supported.
     */
    boolean mReferencedByQuerySupported = false;

    /**
     * Refers to queries whose operation is ReferencedByQuery's REFERENCEDBY identifier. Defaults
     * to false and is not set by the long constructor.
     */
    public boolean isReferencedByQuerySupported() {
        return mReferencedByQuerySupported;
    }

    public void setReferencedByQuerySupported(boolean pReferencedByQuerySupported) {
        mReferencedByQuerySupported = pReferencedByQuerySupported;
    }

    /**
     * Set if indexOf query expressions are supported.
     */
    boolean mIndexOfQueryExpressionSupported = true;

    public boolean isIndexOfQueryExpressionSupported() {
        return mIndexOfQueryExpressionSupported;
    }

    public void setIndexOfQueryExpressionSupported(boolean pIndexOfQueryExpressionSupported) {
        mIndexOfQueryExpressionSupported = pIndexOfQueryExpressionSupported;
    }

    /**
     * Set if QueryIsNull query objects are supported.
     */
    boolean mIsNullQuerySupported = true;

    public boolean isIsNullQuerySupported() {
        return mIsNullQuerySupported;
    }

    public void setIsNullQuerySupported(boolean pIsNullQuerySupported) {
        mIsNullQuerySupported = pIsNullQuerySupported;
    }

    /**
     * Set if MatchIdQuery query objects are supported.
     */
    boolean mMatchIdQuerySupported = true;

    public boolean isMatchIdQuerySupported() {
        return mMatchIdQuerySupported;
    }

    public void setMatchIdQuerySupported(boolean pMatchIdQuerySupported) {
        mMatchIdQuerySupported = pMatchIdQuerySupported;
    }

    /**
     * Set to true if not queries are supported.
     * @beaninfo description: Set to true if Not queries are supported.
     */
    boolean mNotQuerySupported = true;

    public boolean isNotQuerySupported() {
        return mNotQuerySupported;
    }

    public void setNotQuerySupported(boolean pNotQuerySupported) {
        mNotQuerySupported = pNotQuerySupported;
    }

    /**
     * Set to true if or queries are supported.
     * @beaninfo description: Set to true if Or queries are supported.
     */
    boolean mOrQuerySupported = true;

    public boolean isOrQuerySupported() {
        return mOrQuerySupported;
    }

    public void setOrQuerySupported(boolean pOrQuerySupported) {
        mOrQuerySupported = pOrQuerySupported;
    }

    /**
     * Set to true if pattern matching queries are supported.
     * @beaninfo description: Set true if pattern matching queries are
     *           supported.
     */
    boolean mPatternMatchQuerySupported = true;

    public boolean isPatternMatchQuerySupported() {
        return mPatternMatchQuerySupported;
    }

    public void setPatternMatchQuerySupported(boolean pPatternMatchQuerySupported) {
        mPatternMatchQuerySupported = pPatternMatchQuerySupported;
    }

    /**
     * Set to true if property query expressions are supported.
     * @beaninfo description: Set true if property queries are supported.
     */
    boolean mPropertyQueryExpressionSupported = true;

    public boolean isPropertyQueryExpressionSupported() {
        return mPropertyQueryExpressionSupported;
    }

    public void setPropertyQueryExpressionSupported(boolean pPropertyQueryExpressionSupported) {
        mPropertyQueryExpressionSupported = pPropertyQueryExpressionSupported;
    }

    /**
     * Set to true if property-of query expressions are supported.
     */
    boolean mPropertyOfExpressionQueryExpressionSupported = true;

    public boolean isPropertyOfExpressionQueryExpressionSupported() {
        return mPropertyOfExpressionQueryExpressionSupported;
    }

    public void setPropertyOfExpressionQueryExpressionSupported(boolean pPropertyOfExpressionQueryExpressionSupported) {
        mPropertyOfExpressionQueryExpressionSupported = pPropertyOfExpressionQueryExpressionSupported;
    }

    /**
     * Set to true if unconstrained queries are supported.
     */
    boolean mUnconstrainedQuerySupported = true;

    public boolean isUnconstrainedQuerySupported() {
        return mUnconstrainedQuerySupported;
    }

    public void setUnconstrainedQuerySupported(boolean pUnconstrainedQuerySupported) {
        mUnconstrainedQuerySupported = pUnconstrainedQuerySupported;
    }

    /**
     * Set to true if case-insensitive pattern matching is supported.
     */
    boolean mPatternMatchIgnoreCaseSupported = false;

    /**
     * Defaults to false. The long constructor leaves it unchanged, so only this setter can enable
     * it.
     */
    public boolean isPatternMatchIgnoreCaseSupported() {
        return mPatternMatchIgnoreCaseSupported;
    }

    public void setPatternMatchIgnoreCaseSupported(boolean pPatternMatchIgnoreCaseSupported) {
        mPatternMatchIgnoreCaseSupported = pPatternMatchIgnoreCaseSupported;
    }

    /**
     * Set to true if queries made using TextSearchQuery are supported.
     */
    boolean mTextSearchQuerySupported = false;

    /**
     * Defaults to false and is not among the long constructor's arguments.
     */
    public boolean isTextSearchQuerySupported() {
        return mTextSearchQuerySupported;
    }

    public void setTextSearchQuerySupported(boolean pTextSearchQuerySupported) {
        mTextSearchQuerySupported = pTextSearchQuerySupported;
    }

    /**
     * Set to true if TextSearchQuery queries use a PropertyQueryExpression
     */
    boolean mTextSearchPropertySupported = false;

    /**
     * Defaults to false. It is not a constructor argument and does not appear in toString output.
     */
    public boolean isTextSearchPropertySupported() {
        return mTextSearchPropertySupported;
    }

    public void setTextSearchPropertySupported(boolean pTextSearchPropertySupported) {
        mTextSearchPropertySupported = pTextSearchPropertySupported;
    }

    /**
     * Set to the textsearch formats that are supported.
     */
    String[] mTextSearchFormats = new String[0];

    /**
     * Stores the given array reference itself, so later changes to the caller's array show through
     * here. Null is accepted, after which the getter returns null.
     */
    public void setTextSearchFormats(String[] pTextSearchFormats) {
        mTextSearchFormats = pTextSearchFormats;
    }

    /**
     * Returns the held array, not a copy. It is empty by default rather than null, and toString
     * does not list it.
     */
    public String[] getTextSearchFormats() {
        return mTextSearchFormats;
    }

    /**
     * Default constructor.
     */
    public SupportedQueries() {
    }

    /**
     * Construct SupportedQueries object.
     */
    public SupportedQueries(boolean pAndQuerySupported,
            boolean                    pComparisonQuerySupported,
            boolean                    pConstantQueryExpressionSupported,
            boolean                    pCountQueryExpressionSupported,
            boolean                    pElementAtQueryExpressionSupported,
            boolean                    pInFoldersQuerySupported,
            boolean                    pIncludesAllQuerySupported,
            boolean                    pIncludesAnyQuerySupported,
            boolean                    pIncludesQuerySupported,
            boolean                    pIndexOfQueryExpressionSupported,
            boolean                    pIsNullQuerySupported,
            boolean                    pMatchIdQuerySupported,
            boolean                    pNotQuerySupported,
            boolean                    pOrQuerySupported,
            boolean                    pPatternMatchQuerySupported,
            boolean                    pPropertyQueryExpressionSupported,
            boolean                    pPropertyOfExpressionQueryExpressionSupported,
            boolean                    pUnconstrainedQuerySupported) {
        // Every argument is a positional boolean, so swapping two arguments compiles without
        // complaint. Callers must follow this exact order. Includes-item, referenced-by,
        // ignore-case, text-search, text-search-property and text-search formats keep their field
        // defaults.
        setAndQuerySupported(pAndQuerySupported);
        setComparisonQuerySupported(pComparisonQuerySupported);
        setConstantQueryExpressionSupported(pConstantQueryExpressionSupported);
        setCountQueryExpressionSupported(pCountQueryExpressionSupported);
        setElementAtQueryExpressionSupported(pElementAtQueryExpressionSupported);
        setInFoldersQuerySupported(pInFoldersQuerySupported);
        setIncludesAllQuerySupported(pIncludesAllQuerySupported);
        setIncludesAnyQuerySupported(pIncludesAnyQuerySupported);
        setIncludesQuerySupported(pIncludesQuerySupported);
        setIndexOfQueryExpressionSupported(pIndexOfQueryExpressionSupported);
        setIsNullQuerySupported(pIsNullQuerySupported);
        setMatchIdQuerySupported(pMatchIdQuerySupported);
        setNotQuerySupported(pNotQuerySupported);
        setOrQuerySupported(pOrQuerySupported);
        setPatternMatchQuerySupported(pPatternMatchQuerySupported);
        setPropertyQueryExpressionSupported(pPropertyQueryExpressionSupported);
        setPropertyOfExpressionQueryExpressionSupported(pPropertyOfExpressionQueryExpressionSupported);
        setUnconstrainedQuerySupported(pUnconstrainedQuerySupported);
    }

    /**
     * Return a string description of this class, for debugging purposes.
     * 
     * @return a string listing the supported query flags
     * @beaninfo description: A string description of this class for debugging
     *           purposes.
     */
    @Override
    public String toString() {
        // Lists one flag per line in the form "  AndQuerySupported: true", between
        // "SupportedQueries {" and "}". TextSearchPropertySupported and the text-search formats
        // are not included.
        StringBuffer buf = new StringBuffer();

        buf.append("SupportedQueries {\n");
        buf.append("  AndQuerySupported: " + isAndQuerySupported() + "\n");
        buf
                .append("  ComparisonQuerySupported: "
                        + isComparisonQuerySupported() + "\n");
        buf
                .append("  ConstantQueryExpressionSupported: "
                        + isConstantQueryExpressionSupported() + "\n");
        buf
                .append("  CountQueryExpressionSupported: "
                        + isCountQueryExpressionSupported() + "\n");
        buf
                .append("  ElementAtQueryExpressionSupported: "
                        + isElementAtQueryExpressionSupported() + "\n");
        buf.append("  InFoldersQuerySupported: "
                + isInFoldersQuerySupported() + "\n");
        buf.append("  IncludesAllQuerySupported: "
                + isIncludesAllQuerySupported() + "\n");
        buf.append("  IncludesAnyQuerySupported: "
                + isIncludesAnyQuerySupported() + "\n");
        buf.append("  IncludesQuerySupported: " + isIncludesQuerySupported()
                + "\n");
        buf
                .append("  IncludesItemQuerySupported: "
                        + isIncludesItemQuerySupported() + "\n");
        buf.append("  ReferencedByQuerySupported: "
                + isReferencedByQuerySupported() + "\n");
        buf
                .append("  IndexOfQueryExpressionSupported: "
                        + isIndexOfQueryExpressionSupported() + "\n");
        buf.append("  IsNullQuerySupported: " + isIsNullQuerySupported() + "\n");
        buf.append("  MatchIdQuerySupported: " + isMatchIdQuerySupported()
                + "\n");
        buf.append("  NotQuerySupported: " + isNotQuerySupported() + "\n");
        buf.append("  OrQuerySupported: " + isOrQuerySupported() + "\n");
        buf.append("  PatternMatchQuerySupported: "
                + isPatternMatchQuerySupported() + "\n");
        buf.append("  PatternMatchIgnoreCaseSupported: "
                + isPatternMatchIgnoreCaseSupported() + "\n");
        buf.append("  PropertyQueryExpressionSupported: "
                + isPropertyQueryExpressionSupported() + "\n");
        buf
                .append("  PropertyOfExpressionQueryExpressionSupported: "
                        + isPropertyOfExpressionQueryExpressionSupported()
                        + "\n");
        buf.append("  UnconstrainedQuerySupported: "
                + isUnconstrainedQuerySupported() + "\n");
        buf.append("  TextSearchQuerySupported: "
                + isTextSearchQuerySupported() + "\n");
        buf.append("}");
        return buf.toString();
    }

}
