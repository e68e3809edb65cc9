/*
 * Finds a Cortex for a class by trying three sources in order: the cache, the class itself as a
 * CortexFactory, and a class named after it with a "Cortex" suffix. A hit from either of the last
 * two sources is cached under the requested class. A miss is not cached, so the next call tries
 * the slower lookups again.
 */
package atg.cortex;

import java.util.Dictionary;
import java.util.Hashtable;

public class CortexIntrospectorImpl implements CortexIntrospector {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/CortexIntrospectorImpl.java#2 $$Change: 651448 $";
	Dictionary mCache = new Hashtable();
public CortexIntrospectorImpl() {}
public Dictionary getCache() {
	return mCache;}
protected void addToCache(Class pClass, Cortex pCortex) {
	mCache.put(pClass, pCortex);}
Cortex getFromCache(Class pClass) {
	return (Cortex) mCache.get(pClass);}
Cortex getFromCortexFactory(Class pClass) {
	if (CortexFactory.class.isAssignableFrom(pClass)) {
		try {
			CortexFactory cf = (CortexFactory) pClass.newInstance();
			Cortex c = cf.createCortex();
			addToCache(pClass, c);
			return c;} 
		catch (IllegalAccessException exc) {} 
		catch (InstantiationException exc) {}}
	return null;}
Cortex getFromNamedCortexClass(Class pClass) {
	try {
		// For example, a.b.Order leads to a.b.OrderCortex; a missing class, a class that is not a
		// Cortex, or one that cannot be instantiated each give null.
		Class cl = Class.forName(pClass.getName() + "Cortex");
		if (!Cortex.class.isAssignableFrom(cl)) return null;
		try {
			Cortex c = (Cortex) cl.newInstance();
			addToCache(pClass, c);
			return c;}
		catch (IllegalAccessException exc) {} 
		catch (InstantiationException exc) {}}
	catch (ClassNotFoundException exc) {}
	return null;}
public synchronized Cortex getCortex(Class pClass) {
	Cortex ret = null;
	if (ret == null) ret = getFromCache(pClass);
	if (ret == null) ret = getFromCortexFactory(pClass);
	if (ret == null) ret = getFromNamedCortexClass(pClass);
	return ret;
}
public synchronized void registerCortex(Class pClass, Cortex pCortex) {
	mCache.put(pClass, pCortex);}}
