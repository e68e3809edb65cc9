package atg.nucleus;

/**
* ClassLoader which is owned by a particular ClassLoaderService; used, among other
* things, to help prevent classloader leaks when a ClassLoader goes out of scope.
*/
public interface ClassLoaderServiceOwnedClassLoader
{
    /**
	* Class version string.
	**/
	static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ClassLoaderServiceOwnedClassLoader.java#2 $$Change: 651448 $";

    /**
     * Method used to return the ClassLoaderService which owns this ClassLoader
     */
    public ClassLoaderService getClassLoaderService();
}
