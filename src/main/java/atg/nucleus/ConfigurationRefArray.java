/*
 * Holds an element type and an ordered list of component names, and resolves them into a typed
 * array of components. Resolution runs in passes. First it marks the filtered names, then it
 * resolves every other name and collects failures instead of stopping at the first, then it drops
 * the filtered slots to compact the array. If any name failed, the partly filled array is attached
 * to an IncompleteConfigurationException that carries each failure as a parent.
 */
package atg.nucleus;

import atg.core.util.ClassAlias;
import atg.naming.NameResolver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;

public class ConfigurationRefArray
  extends ConfigurationPropertyImpl
{
  static final long serialVersionUID = 6587515624912306444L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationRefArray.java#2 $$Change: 651448 $";

  private ClassAlias mType;
  private String mRefNames[];

  public ConfigurationRefArray(Class pType, String pRefNames[])
  {
    // The element type is held through a class alias, and getType and getValue read the class back
    // from it.
    mType = new ClassLoaderServiceClassAlias(pType);
    mRefNames = pRefNames;
  }

  /**
   * Keeps positions aligned with the input. A null entry becomes a null name, which getValue
   * reports as unresolved unless the resolver marks it filtered.
   */
  public static ConfigurationRefArray
    createFromConfigurationRefs(Class pType, ConfigurationRef pRefs[])
  {
    String refNames[] = new String[pRefs.length];
    for (int i = 0; i < pRefs.length; i++) {
      ConfigurationRef ref = pRefs[i];
      if (ref != null)
        refNames[i] = ref.getRefName();
      else
        refNames[i] = null;
    }

    return new ConfigurationRefArray(pType, refNames);
  }

  public Class getType()
  {
    return mType.getAliasedClass();
  }

  public Object getValue(NameResolver pResolver)
    throws ConfigurationException
  {
    Object ret = Array.newInstance(mType.getAliasedClass(), mRefNames.length);
    IncompleteConfigurationException confExc = null;
    HashSet setIndexesToRemove = new HashSet();

    // This pass only marks filtered positions, so the next pass can skip resolving them and the
    // compaction step can leave them out.
    for (int i = 0; i < mRefNames.length; i++) {
      if (isFilteredComponent(mRefNames[i], pResolver)) {
        if (setIndexesToRemove == null)
          setIndexesToRemove = new HashSet();
        setIndexesToRemove.add(new Integer(i));
      }
    }

    for (int j = 0; j < mRefNames.length; j++) {
      // Each failure is caught for its own index so that all unresolved names are reported
      // together; failed slots stay null in the array.
      try {
        Object service = null;
        if (mRefNames[j] !=null && ! setIndexesToRemove.contains(new Integer(j)))
          service = pResolver.resolveName(mRefNames[j]);
        // A filtered index has no service and is left empty without raising an error.
        if (service != null)
          Array.set(ret, j, service);
        else if (! setIndexesToRemove.contains(new Integer(j))) {
          Object args[] = new Object[] { mRefNames[j] };
          throw new ConfigurationException(getResource("cantResolveComponent",
                                                       args));
        }
      }
      catch (ConfigurationException exc) {
        if (confExc == null)
          confExc = new IncompleteConfigurationException();
        confExc.addParentException(exc);
      }
    }

    // Example: names a, b, c with b filtered produce the three-slot array [A, null, C], which is
    // copied into the two-slot array [A, C].
    if (! setIndexesToRemove.isEmpty()) {
      ArrayList alistNew = new ArrayList();
      for (int i = 0; i < mRefNames.length; i++) {
        if (! setIndexesToRemove.contains(new Integer(i)))
          alistNew.add(Array.get(ret,i));
      }
      Object retTrimmed = Array.newInstance(mType.getAliasedClass(), alistNew.size());
      for (int i = 0; i < alistNew.size(); i++) {
        Array.set(retTrimmed, i, alistNew.get(i));
      }
      ret = retTrimmed;
    }

    if (confExc != null) {
      // Callers receive the partial array, already compacted, on the exception.
      confExc.setIncompleteValue(ret);
      throw confExc;
    }
    else
      return ret;
  }

  public String[] getRefNames()
  {
    return mRefNames;
  }

  public ConfigurationRef[] getAsConfigurationRefs()
  {
    // Makes one ConfigurationRef per position, null names included.
    ConfigurationRef refs[] = new ConfigurationRef[mRefNames.length];
    for (int i = 0; i < mRefNames.length; i++)
      refs[i] = new ConfigurationRef(mRefNames[i]);
    return refs;
  }

  public String toString()
  {
    // Joins the names with commas and no spaces, e.g. "/a,/b".
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mRefNames.length; i++) {
      sb.append(mRefNames[i]);
      if ((i + 1) < mRefNames.length)
        sb.append(",");
    }

    return sb.toString();
  }
}
