/*
 * Implements CacheAdapter with no-op behavior: each lookup returns null, each key and element size
 * is zero, and removal does nothing, so a cache wired to this adapter never loads any element.
 */
package atg.service.collections.filter;

import atg.service.cache.CacheAdapter;

/**
 * <p>Adapter to satisfy CacheAdapter
 *
 */

public class FilterCacheAdapter implements CacheAdapter {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/filter/FilterCacheAdapter.java#2 $$Change: 651448 $";
  
  public Object getCacheElement(Object pKey) throws Exception{
	return null;
  }

  public Object[] getCacheElements(Object[] pKeys) throws Exception{
	return null;
  }
  
  public int getCacheKeySize(Object pKey){
	return 0;	
  }

  public int getCacheElementSize(Object pElement, Object pKey){
	return 0;
  }
  
  public void removeCacheElement(Object pElement, Object pKey){
  }
 
}
