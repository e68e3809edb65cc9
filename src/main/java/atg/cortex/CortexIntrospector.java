/*
 * Contract for finding the Cortex for a class and for registering one for a class.
 */
package atg.cortex;

public interface CortexIntrospector {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/CortexIntrospector.java#2 $$Change: 651448 $";
public Cortex getCortex(Class pClass);
public void registerCortex(Class pClass, Cortex pCortex);}
