package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;

public interface MultiRootServiceConfigurator
{
    static final String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/MultiRootServiceConfigurator.java#2 $$Change: 651448 $";
    
    //--------------------------------------------------------------------------
    /**
     ** Configure the given service
     *
     * @param pNameResolver the MultiRootNameResolver that created the service
     * @param pService the service to be configured
     * @param pConfiguration the configuration of the given service.  This may
     * be <I>null</I>, in which case the service should be configured nominally
     * @param pContexts an array of the NameContext associated with 
     * public scopes
     * @param pHasLocalConfig true if the service was installed with local
     * configuration data, false if nominal configuration data.
     * @param pLogging ApplicationLogging object to use
     */
    public void configureService (MultiRootNameResolver pNameResolver, 
                                  Object pService, Configuration pConfiguration,
                                  NameContext []pContexts, 
                                  boolean pHasLocalConfig, 
                                  ApplicationLogging pLogging);
}
