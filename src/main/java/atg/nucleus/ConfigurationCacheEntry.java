package atg.nucleus;

/**
 * A plain holder whose fields are package-visible and mutable, with no methods or locking of its
 * own.
 */
class ConfigurationCacheEntry
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationCacheEntry.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------
  // data members

  // The cached configuration of the component
  Configuration configuration;

  // The time when the configuration was defined.
  // This is kept separately so that we don't have to
  // reflectively get the value off of the definition.
  long timeDefined;

  // Any scope?  So that different directory (and thus
  // scope) implementations can let a component definition
  // match any context where the search is done.
  boolean anyScope;
}
