package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;

/**
 * This ComponentProxyFactory takes an array and calls getProxy on each element
 * in the array.
 */
public class ArrayComponentProxyFactory
  extends ComponentProxyFactoryBase {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ArrayComponentProxyFactory.java#2 $$Change: 651448 $";
  
  private ComponentProxyFactory[] mComponentProxyFactories;
  public interface ArrayComponentProxyFactoryChild
    extends ComponentProxyFactory {
    public void addedToArrayComponentProxyFactory(ArrayComponentProxyFactory pFactory);
  }
  /**
   * Each child that implements ArrayComponentProxyFactoryChild is told which array now holds it,
   * after the array has been stored. A null array is stored without notifying anyone.
   */
  public void setComponentProxyFactories(ComponentProxyFactory[] pComponentProxyFactories) {
    mComponentProxyFactories = pComponentProxyFactories;
    if(pComponentProxyFactories != null) {
      for(ComponentProxyFactory factoryCur : pComponentProxyFactories) {
        if(factoryCur instanceof ArrayComponentProxyFactoryChild) {
          ((ArrayComponentProxyFactoryChild)factoryCur).addedToArrayComponentProxyFactory(this);
        }
      }
    }
  }
  public ComponentProxyFactory[] getComponentProxyFactories() {
    return mComponentProxyFactories;
  }

  /**
   * Calls the superclass getProxy on the supplied pObject and then getProxy on each
   * enabled ComponentProxyFactory in this service's ComponentProxyFactories property.
   * Each call uses the result from the previous call.
   */
  public Object getProxy(Configuration pConfiguration, NameContext pNameContext, String pAbsolutePath, Object pObject) {
    // The superclass result comes first. Each enabled factory then wraps the previous result, in
    // array order, so reordering the array changes the final proxy.
    Object objResult = super.getProxy(pConfiguration, pNameContext, pAbsolutePath, pObject);
    ComponentProxyFactory[] factories = getComponentProxyFactories();
    if(factories != null) {
      for(int i = 0; i < factories.length; ++i) {
        if(factories[i] != null && factories[i].isEnabled()) {
          objResult = factories[i].getProxy(pConfiguration, pNameContext, pAbsolutePath, objResult);
        }
      }
    }
    return objResult;
  }
  /**
   * Calls the superclass getElement on the supplied pComponent and then getElement on each
   * enabled ComponentProxyFactory in this service's ComponentProxyFactories property.
   * Each call uses the result from the previous call.
   */
  public Object getElement(NameContext pParentContext, ComponentName pName, Object pComponent) {
    Object objResult = super.getElement(pParentContext, pName, pComponent);
    ComponentProxyFactory[] factories = getComponentProxyFactories();
    if(factories != null) {
      for(int i = 0; i < factories.length; ++i) {
        // Null entries are skipped here.
        if(factories[i] != null && factories[i].isEnabled()) {
          objResult = factories[i].getElement(pParentContext, pName, objResult);
        }
      }
    }
    return objResult;
  }
  /**
   * This claims Nucleus' factory slot only when the slot is empty. Calling it again when this
   * factory is already set does nothing, and any other factory is left in place with a warning.
   */
  public synchronized void setAsNucleusComponentProxyFactory() {
    Nucleus nucleus = getNucleus();
    ComponentProxyFactory factoryExisting = nucleus.getComponentProxyFactory();
    if(factoryExisting == null) {
      nucleus.setComponentProxyFactory(this);
    } else if(factoryExisting != this) {
      vlogWarning("Unable to become Nucleus' ComponentProxyFactory because another ComponentProxyFactory is already set.");
    }
  }

  /**
   * This factory is enabled only if at least one child is enabled. A null or empty array leaves it
   * disabled. Call this again whenever a child's enabled state changes.
   */
  public void recalculateEnabled() {
    boolean enabled = false;
    if(mComponentProxyFactories != null) {
      for(ComponentProxyFactory factoryCur : mComponentProxyFactories) {
        if(factoryCur != null && factoryCur.isEnabled()) {
          enabled = true;
        }
      }
    }
    super.setEnabled(enabled);
  }
  
  public void doStartService()
    throws ServiceException {
    super.doStartService();
    // This runs after the superclass start, so that the enabled flag reflects the children.
    recalculateEnabled();
  }
}
