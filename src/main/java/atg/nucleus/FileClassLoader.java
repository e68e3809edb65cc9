package atg.nucleus;

public class FileClassLoader extends java.net.URLClassLoader {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/FileClassLoader.java#2 $$Change: 651448 $";
	/**
	 * Public constructor.
	 */
	public FileClassLoader(java.net.URL[] pURLs, ClassLoader pParentClassLoader) {
		super(pURLs, pParentClassLoader);
	}

	/**
	 * Public constructor.
	 */
	public FileClassLoader(java.net.URL[] pURLs, ClassLoader pParentClassLoader, boolean pParentFirst) {
		super(pURLs, pParentClassLoader);

		// Runs after the field initializer, so this value replaces the default of true.
		mParentFirst = pParentFirst;
	}

	/** whether or not to search parents first for class **/
	private boolean mParentFirst = true;

	/**
	 * Given a class name, this method should determine whether the class should
	 * be found as from the parent class loader, or from this class loader.
	 * The parent class loader is the one passed in to the constructor of this
	 * class.
	 * @param pName Name of the class to check.
	 * @param pClassName whether pName is a class name
	 * @return the parentFirst setting of this class loader.
	 */
	protected boolean shouldParentFirst(String pName, boolean pClassName)
	{
		// The name is ignored, so the same order applies to every class; subclasses may decide per
		// name.
		return mParentFirst;
	}

	/**
	 * Loads a class from this class loader.
	 * If parent-first class loading is wanted, the parent classloader
	 * is checked first, and then the URL class loader.
	 * @param pName Name of the class to load. The name should be fully 
	 * qualified. The syntax is the same as for Class.forName(classname).
	 * @param pResolve whether to resolve the loaded class
	 * @return Class that was loaded.
	 * @exception ClassNotFoundException if no class could be loaded
	 */
	protected synchronized Class loadClass(String pName, boolean pResolve) throws ClassNotFoundException
	{
		Class c;

		// A class this loader already defined is returned at once.
		c = findLoadedClass(pName);
		if (c != null) return c;

		if (shouldParentFirst(pName, true)) {
			return super.loadClass(pName, pResolve);
		} else {
			try {
				// Child first: this loader's own URLs are searched, and the normal parent lookup
				// is used only when they lack the class.
				c = findClass(pName);
			} catch (ClassNotFoundException e) {
			}
			if (c == null) c = super.loadClass(pName, pResolve);
			if (pResolve) resolveClass(c);
			return c;
		}
	}
}
