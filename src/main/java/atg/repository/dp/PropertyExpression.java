package atg.repository.dp;

import atg.repository.query.PropertyQueryExpression;

import atg.beans.DynamicBeans;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An expression naming a property, possibly through a path of item
 * references ("address.city"), relative to an item descriptor.
 */
public class PropertyExpression extends Expression
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/PropertyExpression.java#2 $$Change: 651448 $";

  transient RepositoryItemDescriptor mItemDescriptor;
  String mPath;
  String[] mNames;
  transient RepositoryPropertyDescriptor[] mDescriptors;

  //-------------------------------------
  public PropertyExpression(RepositoryItemDescriptor pItemDescriptor, String pPath) {
    mItemDescriptor = pItemDescriptor;
    mPath = pPath;
    StringTokenizer st = new StringTokenizer(pPath, ".");
    List<String> names = new ArrayList<String>();
    while (st.hasMoreTokens())
      names.add(st.nextToken().trim());
    mNames = names.toArray(new String[names.size()]);
  }

  //-------------------------------------
  /**
   * Finds the property descriptors along the path.
   * @exception RepositoryException if a name is not a property of the
   *   item descriptor it is looked up in
   */
  public void resolve() throws RepositoryException {
    if (mDescriptors != null)
      return;
    RepositoryPropertyDescriptor[] pds = new RepositoryPropertyDescriptor[mNames.length];
    RepositoryItemDescriptor desc = mItemDescriptor;
    for (int i = 0; i < mNames.length; i++) {
      Object pd = desc == null ? null : desc.getPropertyDescriptor(mNames[i]);
      if (!(pd instanceof RepositoryPropertyDescriptor))
        throw new RepositoryException(DerivedProperties.format(
          "ERR_UNKNOWN_PROPERTY", new Object[] {mNames[i], mPath}));
      pds[i] = (RepositoryPropertyDescriptor) pd;
      desc = pds[i].getPropertyItemDescriptor();
    }
    mDescriptors = pds;
  }

  //-------------------------------------
  /** The descriptor of the last property of the path (null if unresolved). */
  public RepositoryPropertyDescriptor getPropertyDescriptor() {
    try {
      resolve();
    }
    catch (RepositoryException e) {
      return null;
    }
    return mDescriptors[mDescriptors.length - 1];
  }

  /** The property names along the path. */
  public String[] getPropertyNames() { return mNames; }

  //-------------------------------------
  /**
   * True if the path uses the given property, directly or through a
   * derived property whose expressions use it.
   */
  public boolean references(RepositoryPropertyDescriptor pProperty) {
    return references(pProperty, new java.util.HashSet());
  }

  boolean references(RepositoryPropertyDescriptor pProperty, java.util.Set pSeen) {
    try {
      resolve();
    }
    catch (RepositoryException e) {
      return false;
    }
    for (RepositoryPropertyDescriptor pd : mDescriptors) {
      if (pd == pProperty)
        return true;
      if (pd instanceof DerivedPropertyDescriptor && pSeen.add(pd)) {
        Derivation d = ((DerivedPropertyDescriptor) pd).getDerivation();
        if (d == null)
          continue;
        try {
          for (Object o : d.getDepthFirstExpressionList())
            if (o instanceof PropertyExpression &&
                ((PropertyExpression) o).references(pProperty, pSeen))
              return true;
        }
        catch (RepositoryException e) {
          return false;
        }
      }
    }
    return false;
  }

  //-------------------------------------
  /** The value of the path in the item or bean; null if a step is null. */
  public Object evaluate(Object pBean) throws RepositoryException {
    Object value = pBean;
    for (int i = 0; i < mNames.length && value != null; i++) {
      if (value instanceof RepositoryItem)
        value = ((RepositoryItem) value).getPropertyValue(mNames[i]);
      else {
        try {
          value = DynamicBeans.getPropertyValue(value, mNames[i]);
        }
        catch (Exception e) {
          throw new RepositoryException(e);
        }
      }
    }
    return value;
  }

  //-------------------------------------
  /** Sets the last property of the path on the item the path leads to. */
  public void setPropertyValue(Object pBean, Object pValue) {
    Object target = pBean;
    try {
      for (int i = 0; i < mNames.length - 1 && target != null; i++)
        target = target instanceof RepositoryItem ?
          ((RepositoryItem) target).getPropertyValue(mNames[i]) :
          DynamicBeans.getPropertyValue(target, mNames[i]);
      if (target == null)
        throw new IllegalArgumentException("no item at " + mPath + " to set");
      String last = mNames[mNames.length - 1];
      if (target instanceof atg.repository.MutableRepositoryItem)
        ((atg.repository.MutableRepositoryItem) target).setPropertyValue(last, pValue);
      else
        DynamicBeans.setPropertyValue(target, last, pValue);
    }
    catch (IllegalArgumentException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  //-------------------------------------
  /** The query expression for the path. */
  public QueryExpression toQueryExpression(QueryBuilder pBuilder) throws RepositoryException {
    QueryExpression qe = new PropertyQueryExpression(mNames[0]);
    for (int i = 1; i < mNames.length; i++)
      qe = new PropertyQueryExpression(qe, mNames[i]);
    return qe;
  }

  //-------------------------------------
  public String toString() { return mPath; }
}
