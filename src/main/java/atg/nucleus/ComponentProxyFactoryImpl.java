package atg.nucleus;

/**
 * This class manages the enable/disabled state of ArrayComponentProxyFactory objects.
 */
public class ComponentProxyFactoryImpl extends ComponentProxyFactoryBase implements ArrayComponentProxyFactory.ArrayComponentProxyFactoryChild {
    /** Class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentProxyFactoryImpl.java#2 $$Change: 651448 $";

    /**
     * Holds the ArrayComponentProxyFactory which created this ComponentProxyFactoryImpl.
     */
    volatile ArrayComponentProxyFactory mParentProxyFactory;

    /**
     * Returns the ArrayComponentProxyFactory this factory has been added to, or null.
     */
    public ArrayComponentProxyFactory getParentProxyFactory() {
        // This is null until the factory is added to an ArrayComponentProxyFactory.
        return mParentProxyFactory;
    }

    /**
     * Sets the enabled state and asks the parent factory, if any, to
     * recalculate its own enabled state.
     * @see atg.nucleus.ComponentProxyFactoryBase#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean pEnabled) {
        // Only a real change is passed on, so setting the same value again does not make the
        // parent recalculate.
        if (pEnabled != mEnabled) {
            super.setEnabled(pEnabled);
            // Without a parent, the change stays local to this factory.
            if (mParentProxyFactory != null)
                mParentProxyFactory.recalculateEnabled();
        }
    }

    /**
     * Called when this factory is added to pArrayComponentProxyFactory.
     * @param pArrayComponentProxyFactory The proxy factory it has been added to.
     */
    public void addedToArrayComponentProxyFactory(ArrayComponentProxyFactory pArrayComponentProxyFactory) {
        // The field is volatile so a setEnabled on another thread sees the new parent. A later
        // call replaces the earlier parent, and only the latest one is notified.
        mParentProxyFactory = pArrayComponentProxyFactory;
    }
}
