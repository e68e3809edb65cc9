package atg.repository.tojava;

import atg.nucleus.ConfigCreationFilter;
import atg.nucleus.Configuration;
import atg.nucleus.GenericReference;
import atg.nucleus.Nucleus;
import atg.security.GenericAccountInitializer;
import atg.security.RepositoryAccountManager;
import atg.service.jdbc.FakeXADataSource;
import atg.service.jdbc.MonitoredDataSource;
import atg.vfs.repository.ContentRepositoryVFSService;

//----------------------------------------------------------------------

public class RepositoryConfigCreationFilter
    implements ConfigCreationFilter
{

    //====================================================================
    // static variables
    //====================================================================

    //----------------------
    // class version string
    //----------------------

    public static String
	CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/RepositoryConfigCreationFilter.java#2 $$Change: 651448 $";

    //====================================================================
    // methods
    //====================================================================

    //-------------------------------------
    // method: shouldCreateComponent
    //-------------------------------------
    /**
     * Determine whether this service should be created in this
     * context in the configuration. Data sources, account services,
     * content repository VFS services and references whose service
     * name ends in "JTDataSource" are not created.
     */
    public boolean
	shouldCreateComponent (Configuration pConfig)
    {
        // The isAssignableFrom checks below also match subclasses. They throw NullPointerException
        // if the configuration has no service class.
        Class classTarget = pConfig.getServiceClass();

	// Check the service class to see which ones we shouldn't create
	// if running serverless.
	if (MonitoredDataSource.class.isAssignableFrom (classTarget))
            return false;
	if (FakeXADataSource.class.isAssignableFrom (classTarget))
            return false;
	if (GenericAccountInitializer.class.isAssignableFrom (classTarget))
            return false;
	if (RepositoryAccountManager.class.isAssignableFrom (classTarget))
            return false;
        if (ContentRepositoryVFSService.class.isAssignableFrom(classTarget))
            return false;
        // This test applies only to GenericReference and its subclasses, and only when the service
        // name ends in JTDataSource, matched case-sensitively. The name is read only after the
        // class test passes.
        if (GenericReference.class.isAssignableFrom(classTarget) &&
            pConfig.getServiceName ().endsWith ("JTDataSource"))
            return false;
	// Any service class not matched above is created.
	return true;
    }
    
    
    /**
     * Left empty, because this filter keeps no reference to Nucleus.
     */
    public void
        setNucleus (Nucleus pNucleus)
    {
    }

} // end of class
