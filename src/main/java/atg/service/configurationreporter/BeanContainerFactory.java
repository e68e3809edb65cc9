/*
 * Turns a token holding a component or directory tag into a BeanPropertiesContainer named by that
 * tag's content, or returns null when no name is found.
 */
package atg.service.configurationreporter;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;

public class BeanContainerFactory extends ContainerFactory {
	static public String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/BeanContainerFactory.java#2 $$Change: 651448 $";





	public BeanContainerFactory(Nucleus pNucleus, ApplicationLogging pLogging) {
		super(pNucleus, pLogging);
	}

	public PropertyContainer create(String pToken) {

		String componentName =null;

 		// A component tag wins over a directory tag. Exceptions from the reader are swallowed and
 		// leave the name null. A null token throws NullPointerException here.
 		if(pToken.indexOf("<component>")!=-1) {
 			//find the component tag
	    		try {
	    			componentName = SimpleTagContentReader.getStringContent("<component>", "</component>",pToken);
	    		} catch (Exception e) {}
 		} else if(pToken.indexOf("<directory>")!=-1) {
 			//find the directory token
	    		try {
	    			componentName = SimpleTagContentReader.getStringContent("<directory>", "</directory>",pToken);
	    		} catch (Exception e) {}
 		}

 		if(componentName!=null)
		return new BeanPropertiesContainer(componentName, this);
		else {
			return null;
		}
	}





}
