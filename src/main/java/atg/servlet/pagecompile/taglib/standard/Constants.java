package atg.servlet.pagecompile.taglib.standard;

/**
 * The messages of the standard action tags (MessageFormat patterns).
 */
public interface Constants
{
  /** {0}: the parameter's name */
  public static final String UNENCLOSED_PARAM =
    "The parameter {0} is not within an include, forward or plugin action";

  public static final String UNENCLOSED_PARAMS =
    "jsp:params is not within a jsp:plugin action";

  /** {0}: the page */
  public static final String INCLUDE_PAGE_NOT_FOUND =
    "The included page {0} was not found";

  /** {0}: the page, {1}: the exception */
  public static final String INCLUDE_EXCEPTION =
    "Including the page {0} failed: {1}";
}
