/*
 * Merges a map property of repository items into the destination item's current map. Each source
 * entry is re-pointed to the destination repository item with the same repository id, and
 * destination entries whose keys the source lacks are kept. The merged map is returned, not
 * written to pDestItem.
 */
package atg.deployment.repository.custom;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomDeployProcessorMergeImpl implements CustomDeployProcessor {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/custom/CustomDeployProcessorMergeImpl.java#2 $$Change: 651448 $";

	public CustomDeployProcessorMergeImpl() {
		super();
	}
	
	public Map processValue(RepositoryItem pSrcItem, MutableRepositoryItem pDestItem, String pPropertyName, RepositoryPropertyDescriptor pDestPropDesc, Map pSrcValue) throws RepositoryException {
		
		// Both the repository and the descriptor name come from the destination property's
		// component item descriptor, so every value is looked up in the destination repository.
		MutableRepository destRep =  (MutableRepository) pDestPropDesc.getComponentItemDescriptor().getRepository();
		String componentItemDescName = pDestPropDesc.getComponentItemDescriptor().getItemDescriptorName();
			
		Map srcMap = pSrcValue;
		
		if (srcMap != null && srcMap.size() != 0) {
			// source entries are mapped to their counterparts in the destination repository
			Map mapValue = new HashMap();
			Iterator iter = srcMap.keySet().iterator();
			while (iter.hasNext()) {
				Object keyItem = iter.next();
				RepositoryItem publishingItem = (RepositoryItem)srcMap.get(keyItem);
				// If no destination item has that id, getItem yields null and the key maps to
				// null. Source values must be non-null RepositoryItems, since getRepositoryId is
				// called on each.
				RepositoryItem productionItem = destRep.getItem(publishingItem.getRepositoryId(), componentItemDescName );
				mapValue.put(keyItem,productionItem);
			}
			
			Map destMap = (Map) pDestItem.getPropertyValue(pPropertyName);

			if (destMap != null && destMap.size() != 0) {
				// keep destination entries whose keys are not in the source
				iter = destMap.keySet().iterator();
				while (iter.hasNext()) {
					Object keyItem = iter.next();
					// Source keys win on conflict. Example: source {a→X} and destination {a→Y,
					// b→Z} give {a→X', b→Z}, where X' is X's destination counterpart.
					if (!mapValue.containsKey(keyItem)){
						RepositoryItem valueItem = (RepositoryItem) destMap.get(keyItem);
						mapValue.put(keyItem,valueItem);
					}
				}
				return mapValue;

			}else{
				return mapValue;
			}
			
			
			
		}else {
		  // A null or empty source returns the destination's current value unchanged, so this path
		  // never alters the property.
		  return (Map) pDestItem.getPropertyValue(pPropertyName);
		}
	}

}
