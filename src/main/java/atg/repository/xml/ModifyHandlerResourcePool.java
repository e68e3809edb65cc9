package atg.repository.xml;

import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePool;
import atg.service.resourcepool.ResourcePoolException;

/**
 * extended from <code>ResourcePool</code> to clear after check in
 */

public class ModifyHandlerResourcePool extends ResourcePool {
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/ModifyHandlerResourcePool.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Methods
    //-------------------------------------

    /** 
     * overrides checkIn from ResourcePool to clear context. We know
     * that every resource checked in is a ModifyHandler.
     */
    @Override
    public void checkIn(ResourceObject pResource) throws ResourcePoolException {

	    // Every non-null pooled resource is cast to ModifyHandler; any other type throws
	    // ClassCastException. Context is cleared before the handler goes back to the pool, so the
	    // next checkout starts without state from the previous use.
	    if (pResource.getResource()!=null)
	        ((ModifyHandler)pResource.getResource()).clearContext();

        super.checkIn(pResource);
    }

    /** The pooled handlers are the add handlers AddService checks out. */
    @Override
    public Object createResource() throws ResourcePoolException {
        return new AddHandler();
    }


} // end of ModifyHandlerResourcePool class
