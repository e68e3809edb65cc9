package atg.repository.xml;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;

/**
 * Manages a set of ItemDescriptorMapping objects, each holding a
 * repository, its item descriptors and their mapping file names.
 */

public class ItemDescriptorMappingManager extends GenericService {
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/ItemDescriptorMappingManager.java#2 $$Change: 651448 $";

    /** 
     * Item descriptor mappings per repository
     */
    ItemDescriptorMapping[] mItemDescriptorMappings;


    /**
     * Set the itemDescriptorMappings
     */
    public void setItemDescriptorMappings(ItemDescriptorMapping[] pItemDescriptorMappings) {
        mItemDescriptorMappings = pItemDescriptorMappings;
    }

    /**
     * Return the itemDescriptorMappings
     */
    public ItemDescriptorMapping[] getItemDescriptorMappings() { 
        return mItemDescriptorMappings;
    }


    /** 
    * return the xml file mapped to a given item descriptor
    */
    public String getMappingFileName(Repository pRepository, String pItemDescriptorName) { 
        // A null repository or an empty descriptor name returns null instead of throwing, the same
        // result as a repository with no mapping.
        if (pRepository == null || StringUtils.isEmpty(pItemDescriptorName))
            return null;   

        ItemDescriptorMapping rma = getIDMByRepository(pRepository);
        if (rma == null) {
	      return null;
	    }  
        return rma.getMappingFileName(pItemDescriptorName);
    }

    /** 
     * return the xml file mapped to a given item descriptor
     */
    public String getMappingFileName(String pRepositoryPath, String pItemDescriptorName) { 
        if (StringUtils.isEmpty(pRepositoryPath) || StringUtils.isEmpty(pItemDescriptorName))
            return null;   

        ItemDescriptorMapping rma = getIDMByRepositoryPath(pRepositoryPath);
        if (rma == null) {
	      return null;
	    }
        return rma.getMappingFileName(pItemDescriptorName);
    }

    /**
     * Add an item descriptor to mapping file entry to the mapping
     * of the given repository path, if such a mapping exists
     */
    public void addToItemDescriptorMapping(String pRepositoryPath, String pItemDescriptorName, 
	      String pMappingFileName) throws RepositoryException {
        // If any argument is empty, the call does nothing. An unknown repository path also drops
        // the entry, because no mapping is created for it.
        if (StringUtils.isEmpty(pRepositoryPath) || StringUtils.isEmpty(pItemDescriptorName)
                || StringUtils.isEmpty(pMappingFileName))
            return;   

        ItemDescriptorMapping rma = getIDMByRepositoryPath(pRepositoryPath);
        if (rma != null) {
            rma.addMapping(pItemDescriptorName, pMappingFileName);
        }
    }



    /*
     * Gets the item descriptor mapping holder for a certain repository path.
     */
    public ItemDescriptorMapping getIDMByRepositoryPath(String pRepositoryPath) {
        
        if (StringUtils.isEmpty(pRepositoryPath))
            return null;
        // This check must come before the synchronized block, since synchronizing on a null array
        // throws NullPointerException.
        if ((mItemDescriptorMappings == null) || (mItemDescriptorMappings.length == 0))
            return null;

        // The lock is the array object itself. A later setItemDescriptorMappings call installs a
        // new array and so a different lock, and the setter takes no lock.
        synchronized(mItemDescriptorMappings) {
            for (int i = 0; i < mItemDescriptorMappings.length; i++) {
                ItemDescriptorMapping rma = mItemDescriptorMappings[i];
                // Elements must not be null. Entries with a null path are skipped, the match is an
                // exact String equals, and the first match wins.
                if (rma.getRepositoryPath() != null && rma.getRepositoryPath().equals(pRepositoryPath))
                    return rma;
            }   
            return null;
        }
    }


    /*
     * Gets the item descriptor mapping holder for a certain repository.
     */
    public ItemDescriptorMapping getIDMByRepository(Repository pRepository) {

        if (pRepository == null)
	      return null;

        if ((mItemDescriptorMappings == null) || (mItemDescriptorMappings.length == 0))
	         return null;

        synchronized(mItemDescriptorMappings) {
            for (int i = 0; i < mItemDescriptorMappings.length; i++) {
                ItemDescriptorMapping rma = mItemDescriptorMappings[i];
                // Repositories are matched with equals rather than identity. Entries with a null
                // repository are skipped, and the first match wins.
                if (rma.getRepository() != null && rma.getRepository().equals(pRepository))
	                  return rma;
            }   
        }
        return null;  
    }
   

}
