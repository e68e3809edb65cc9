/*
 * Declares hooks that receive the GSARepository during service startup and initialization;
 * postInitialize also reports whether the reference databases were initialized.
 */
package atg.adapter.gsa;

public interface GSAInitializationCallbacks
{

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAInitializationCallbacks.java#2 $$Change: 651448 $";

  public void beginDoStartService(GSARepository pRepository);
  public void preInitialize(GSARepository pRepository);
  public void preDatabaseInitialization(GSARepository pRepository);
  public void postInitialize(GSARepository pRepository, boolean pInitializedReferenceDBs);

  public void endDoStartService(GSARepository pRepository);
}
