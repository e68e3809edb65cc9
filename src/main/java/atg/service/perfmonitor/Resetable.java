package atg.service.perfmonitor;

/**
 * An object that a PerformancePool reuses: reset puts it back in the state
 * of a new one when it returns to the pool.
 */
public interface Resetable {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/Resetable.java#2 $$Change: 651448 $";

  public void reset();
}
