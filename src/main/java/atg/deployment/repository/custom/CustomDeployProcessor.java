package atg.deployment.repository.custom;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Map;

/**
 * Provides custom processing of a map-valued property while an item is deployed.
 */
public interface CustomDeployProcessor {
	/**
	 * An implementation gets the source map value and returns the map to set on the destination
	 * item. The destination item may already exist with its own value for the property, or it may
	 * have just been created.
	 */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/custom/CustomDeployProcessor.java#2 $$Change: 651448 $";

	/**
	 * This method is to return a processed value for a property thru some custom processing.
	 * @param pSrcItem - The repository item from the source repository
	 * @param pDestItem - The destination repository item which already exists or is newly created
	 * @param pPropertyName - The property name that is considered for processing
	 * @param pDestPropDesc - The destination property descriptor
	 * @param pSrcValue - The value of the property in the source repository
	 * @return the processed value for the property
	 */
	public Map processValue(RepositoryItem pSrcItem, MutableRepositoryItem pDestItem, String pPropertyName, RepositoryPropertyDescriptor pDestPropDesc, Map pSrcValue) throws RepositoryException;

}
