package atg.cortex;

/**
 * Objects implementing this interface can create Cortex objects.
 */
public interface CortexFactory {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/CortexFactory.java#2 $$Change: 651448 $";
	/**
	 * CortexIntrospectorImpl calls this after creating the factory with its no-argument
	 * constructor.
	 */
	public Cortex createCortex();}
