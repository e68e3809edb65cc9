/*
 * Builds a Representation from the inherited container table and the JVM system properties, with
 * null as the third argument.
 */
package atg.service.configurationreporter;

public class AdministrationBuilder extends Builder {
	static public String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/AdministrationBuilder.java#2 $$Change: 651448 $";


       public Representation getRepresentation() {
		return new Representation(mContainerObjectTable, System.getProperties(),null);
	}

	
	

}
