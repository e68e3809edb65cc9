package atg.servlet.sessionsaver;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import javax.servlet.http.HttpSession;

import atg.nucleus.GenericService;

/**
 * Saves listed properties of session (or window) scoped components into
 * the HttpSession, where a session backup server can copy them, and
 * restores them into a fresh component.  The list names
 * "/component/Path.propertyName"; values are stored as session attributes
 * named prefix + component path + "." + property name.
 */
public class SessionSaverTools extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SessionSaverTools.java#1 $$Change: 651448 $";

  /** Builds the saved components of a list of "/component.property" entries */
  public SavedComponents computeSavedComponents(String[] pPropertyList) {
    SavedComponents ret = new SavedComponents();
    if (pPropertyList == null) return ret;
    for (String entry : pPropertyList) {
      if (entry == null || entry.trim().length() == 0) continue;
      String e = entry.trim();
      int dot = e.indexOf('.', e.lastIndexOf('/') + 1);
      String name = (dot < 0) ? e : e.substring(0, dot);
      SavedComponent c = ret.getSavedComponent(name);
      if (c == null) {
        c = new SavedComponent(name);
        ret.addSavedComponent(c);
      }
      if (dot >= 0)
        c.addSavedProperty(new PendingProperty(e.substring(dot + 1)));
    }
    return ret;
  }

  /** As computeSavedComponents(String[]), for the components of a scope */
  public SavedComponents computeSavedComponents(String pScope, String[] pPropertyList) {
    if (isLoggingDebug())
      logDebug("computing saved components of scope " + pScope);
    return computeSavedComponents(pPropertyList);
  }

  /**
   * A property named in the list whose component class is not known yet;
   * it is replaced by a real SavedProperty at the first save or restore.
   */
  static class PendingProperty extends SavedProperty {
    PendingProperty(String pName) {
      setPropertyName(pName);
    }
  }

  /** The saved property of the index, made real for the component's class */
  SavedProperty resolve(SavedComponent pComponent, int pIndex, Object pInstance) {
    SavedProperty p = pComponent.getSavedProperty(pIndex);
    if (!(p instanceof PendingProperty)) return p;
    try {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(pInstance.getClass()).getPropertyDescriptors()) {
        if (pd.getName().equals(p.getPropertyName())) {
          SavedProperty real = new SavedProperty(p.getPropertyName(), pd);
          synchronized (pComponent) {
            pComponent.mProperties.set(pIndex, real);
          }
          return real;
        }
      }
    }
    catch (Exception e) {
      if (isLoggingError()) logError(e);
    }
    if (isLoggingWarning())
      logWarning("No property " + p.getPropertyName() + " in " + pComponent.getComponentName());
    return null;
  }

  String key(String pPrefix, SavedComponent pComponent, SavedProperty pProperty) {
    return (pPrefix == null ? "" : pPrefix) + pComponent.getComponentName() + "." + pProperty.getPropertyName();
  }

  /** Stores the listed properties of the component in the session */
  public void saveSessionValue(String pPrefix, SavedComponent pComponent, HttpSession pSession,
                               Object pInstance) {
    for (int i = 0; i < pComponent.getSavedPropertyCount(); i++) {
      SavedProperty p = resolve(pComponent, i, pInstance);
      if (p == null || p.getPropertyDescriptor().getReadMethod() == null) continue;
      try {
        pSession.setAttribute(key(pPrefix, pComponent, p), p.getPropertyValue(pInstance));
      }
      catch (Exception e) {
        if (isLoggingError()) logError("can't save " + key(pPrefix, pComponent, p), e);
      }
    }
  }

  /** Restores the listed properties of the component from the session */
  public void loadSessionValue(String pPrefix, HttpSession pSession, SavedComponent pComponent,
                               Object pInstance) {
    for (int i = 0; i < pComponent.getSavedPropertyCount(); i++) {
      SavedProperty p = resolve(pComponent, i, pInstance);
      if (p == null || p.getPropertyDescriptor().getWriteMethod() == null) continue;
      String key = key(pPrefix, pComponent, p);
      Object value = pSession.getAttribute(key);
      if (value == null) continue;
      try {
        p.setPropertyValue(pInstance, value);
      }
      catch (Exception e) {
        if (isLoggingError()) logError("can't restore " + key, e);
      }
    }
  }
}
