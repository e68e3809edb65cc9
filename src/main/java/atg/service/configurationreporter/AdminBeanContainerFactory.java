/*
 * Turns a token holding a component or directory tag into an AdminBeanPropertiesContainer named by
 * that tag's content. The factory passes itself to the container, so the container can reach the
 * Nucleus and logging given to the superclass.
 */
package atg.service.configurationreporter;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;

public class AdminBeanContainerFactory extends ContainerFactory {
	static public String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/AdminBeanContainerFactory.java#2 $$Change: 651448 $";





	public AdminBeanContainerFactory(Nucleus pNucleus, ApplicationLogging pLogging) {
		super(pNucleus, pLogging);
	}

	public PropertyContainer create(String pToken) {

		String componentName =null;

 		// The component tag is checked first, so a token with both tags uses the component name.
 		// With neither tag, or when the tag reader throws, the name stays null and create returns
 		// null.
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
		return new AdminBeanPropertiesContainer(componentName, this);
		else {
			return null;
		}
	}





}
