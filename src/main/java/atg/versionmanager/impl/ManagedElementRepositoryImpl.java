package atg.versionmanager.impl;

import atg.repository.MutableRepository;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

/**
 * Base class for objects implementing the ManagedElement interface.
 *
 */
public abstract class ManagedElementRepositoryImpl
    implements ManagedElement {
        
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/ManagedElementRepositoryImpl.java#2 $$Change: 651448 $";
    
    protected VersionManagerURI m_uri;
    protected VersionManager m_versionManager;
    protected MutableRepository mRepository;
    
    public ManagedElementRepositoryImpl(VersionManager pVersionManager, MutableRepository pRepository, VersionManagerURI pID) {
        m_versionManager = pVersionManager;
        m_uri = pID;
        mRepository = pRepository;
    }
    
    /**
     * Return the URI associated with the object.
     */
     public VersionManagerURI getURI() {
         return m_uri;
     }
     
     /**
      * Return the URI associated with this item as a string.
      */
      public String getURIAsString() 
        throws VersionException {
            // Goes through getURI(), so subclass overrides of it apply to the string form.
            return getURI().toString();
      }     
    
    
    /**
     * Returns the version manager with which this managed element is associated.
     * @return the version manager associated with this item.
     */
    public VersionManager getVersionManager() {
        return m_versionManager;
    }

    /**
     * Returns the repository of this managed element.
     */
    public MutableRepository getRepository () {
        return mRepository;
    }

    /**
     * Method to retrieve the name of this managed element.
     * @return the URIs name part.
     */
    public String getName() {
        // Reads m_uri directly rather than through getURI(), so a subclass that versions its URI
        // lazily is not normalized here.
        return m_uri.getNameURIPart();
    }

    /**
     * Method to retrieve the display name of this managed element.
     */
    public abstract String getDisplayName();
    
    /**
     * Compares two managed elements. They are equal if their
     * respective URIs are equal.
     * @param obj the object to compare to.
     * @return true if the objects are the same.
     */
    public boolean equals(Object obj) {
        // Equal when the other object is a ManagedElement with an equal URI. A null argument fails
        // the instanceof test.
        if((obj instanceof ManagedElement)
           && ((ManagedElement)obj).getURI().equals(getURI())) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Uses getURI(), so a subclass override of getURI decides the hash.
        return getURI().hashCode();
    }
}
