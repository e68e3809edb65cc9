/*
 * Declares no methods; its only member is the version string constant.
 */
package atg.cortex;

public interface CortexBean {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/CortexBean.java#2 $$Change: 651448 $";
}
