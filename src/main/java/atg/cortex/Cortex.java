package atg.cortex;

/**
 * Marks the class that describes how beans of one class map onto
 * database tables. A Cortex for class X is registered with a
 * CortexIntrospector, made by a CortexFactory that X implements, or found
 * as the class named X + "Cortex".
 */
public interface Cortex {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/Cortex.java#2 $$Change: 651448 $";
}
