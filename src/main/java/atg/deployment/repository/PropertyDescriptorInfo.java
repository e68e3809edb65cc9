package atg.deployment.repository;

import java.util.Collection;

/**
 * A struct that holds two sets of property descriptors, the destination
 * ones and the required ones, so that both can be returned in one
 * method call.
 */
public class PropertyDescriptorInfo {
    // -------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/PropertyDescriptorInfo.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------------
    // property: destinationPropertyDescriptors
    public Collection mDestinationPropertyDescriptors = null;

    public Collection getDestinationPropertyDescriptors() { return mDestinationPropertyDescriptors; }

    //---------------------------------------------------------------------------
    // property: requiredPropertyDescriptors
    public Collection mRequiredPropertyDescriptors = null;

    public Collection getRequiredPropertyDescriptors() { return mRequiredPropertyDescriptors; }

    //---------------------------------------------------------------------------
    /**
     * Used to set up an instance of this struct to return to clients.
     *
     */
    public PropertyDescriptorInfo(Collection pDestinationPropertyDescriptors, Collection pRequiredPropertyDescriptors) {
        // Both collections are kept by reference, and either may be null. The fields are public,
        // so code that writes them directly changes what the getters return.
        mDestinationPropertyDescriptors = pDestinationPropertyDescriptors;
        mRequiredPropertyDescriptors = pRequiredPropertyDescriptors;
    }
}
