package atg.nucleus;

import atg.core.util.ClassAlias;

import java.io.Serializable;

/**
 * Manages classes with  the same name as a class which already
 * exists, but where the two classes have difference ClassLoaderServices.
 * mClassName contains the name of the class that may have different
 * ClassLoaderService implementations.
 *
 * The path of the ClassLoaderService owning the class's ClassLoader is
 * kept in mClassLoaderServicePath.
 */
public class ClassLoaderServiceClassAlias extends ClassAlias
                                    implements Serializable {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ClassLoaderServiceClassAlias.java#2 $$Change: 651448 $";

    /**
	 * Serial version id used during deserialization.
	 */
	static final long serialVersionUID = -4378465812696387885L;

    /**
     * A string with the path to the class's ClassLoaderService.  Currently this will
     * be null if the class is in the standard ClassPath. Note that if Nucleus is not
     * running, then the ClassLoaderService string will alwasy be null, as well.
     */
    String mClassLoaderServicePath;

    /**
     * Creates a new class alias
     *
     * @param pClass The class which might be an alias of a class which currently exists.
     */
    public ClassLoaderServiceClassAlias(Class pClass)
    {
        // Java requires super to run first, so ClassAlias receives the class before the null check
        // can throw.
        super(pClass);

        if (null == pClass)
            throw new IllegalArgumentException("pClass cannot be null");

        ClassLoader cl = pClass.getClassLoader();
        // The path is recorded only for classes from a service-owned loader while a global Nucleus
        // exists. Otherwise it stays null, and getCustomClassLoader returns null.
        if ((cl instanceof ClassLoaderServiceOwnedClassLoader) && (Nucleus.getGlobalNucleus() != null)) {
            ClassLoaderServiceOwnedClassLoader ownedClassLoader =
                (ClassLoaderServiceOwnedClassLoader) cl;

            // The owner is kept as a String path, not a reference, so it can be serialized with
            // the alias and resolved again later.
            mClassLoaderServicePath = Nucleus.getGlobalNucleus().
                getAbsoluteNameOf(ownedClassLoader.getClassLoaderService());
        }
    }

    /**
     * Accessor for the class's ClassLoaderService.
     */
    public String getClassLoaderServicePath() {
        return mClassLoaderServicePath;
    }

    /**
     * Returns the custom ClassLoader which is determined by the name of the
     * ClassLoaderService which this ClassLoaderServiceClassAlias is associated with.
     */
    @Override
    protected ClassLoader getCustomClassLoader() {
        super.getCustomClassLoader();

        // Both a running Nucleus and a recorded path are needed. Without either, there is no
        // custom loader.
        if ((Nucleus.getGlobalNucleus() != null) && (mClassLoaderServicePath != null)) {
            System.out.println("Attempting to resolve " + mClassLoaderServicePath + " for " +
                               getClassName());
            // The cast throws ClassCastException if the path now names some other kind of
            // component.
            ClassLoaderService cls = (ClassLoaderService) Nucleus.getGlobalNucleus().
                resolveName(mClassLoaderServicePath);

            System.out.println("cls = " + cls);
            // If nothing is found at the path, the method falls through and returns null.
            if (cls != null) {
                System.out.println("cl = " + cls.getClassLoader());
                return cls.getClassLoader();
            }
        }
        return null;
    }
}
