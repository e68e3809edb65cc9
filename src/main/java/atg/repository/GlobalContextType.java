package atg.repository;

/**
 * A membership context that stands for every context (ALL), for any
 * context (ANY) or for none (NONE), instead of a list of contexts.
 */
public enum GlobalContextType
{
  ALL, ANY, NONE;

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/GlobalContextType.java#2 $$Change: 651448 $";
}
