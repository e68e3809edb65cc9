package atg.repository.query;

import atg.adapter.version.VersionItemDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Arrays;
import java.util.List;

/**
 * A subclass of QueryDependency that includes support
 * for identifying the ids of the repository items on
 * which a query depends.
 */

public class IdQueryDependency
  extends QueryDependency
{

  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/IdQueryDependency.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // Property: Ids

  String[] mIds;

  //---------------------------------------------------------------------------
  // constructors

  public IdQueryDependency (ItemDescriptorImpl pItemDescriptor)
  {
    super(pItemDescriptor);
  }

  public IdQueryDependency (ItemDescriptorImpl pItemDescriptor,
                            String[] pIds)
  {
    super(pItemDescriptor);
    mIds = pIds;
  }

  //---------------------------------------------------------------------------
  // methods

  /** Set the ids. */

  public void setIds (String[] pIds)
  {
    mIds = pIds;
  }

  /** Return the ids. */

  public String[] getIds ()
  {
    return mIds;
  }

  /**
   * Only handle the event if the id of the changed item is in mIds.
   */
  public void propertiesChanged (PropertiesChangedEvent pEvent)
  {
    // Events for items whose id is not in mIds are dropped before the inherited handling runs.
    if (!idsMatch(pEvent)) return;
    super.propertiesChanged(pEvent);
  }

  /**
   * Return true if the pEvent repository id matches any of the ids in this query
   */
  public boolean idsMatch (PropertiesChangedEvent pEvent) {
    boolean idmatch=false;
    String id = pEvent.getRepositoryId();
    String ids[] = getIds();
    // no match if either the ids or the event id are unspecified
    if (ids == null || id == null) return idmatch;
    int i;
    // An empty ids array never matches. Every entry must be non-null, because equals is called on
    // it.
    for (i=0; i < ids.length; i++) {
      if (ids[i].equals(id)) idmatch = true;
    }
    return idmatch;
  }

   public void addProperty (List pList,
                            ItemDescriptorImpl pImpl,
                            RepositoryPropertyDescriptor pProperty)
   {
    int size = pList.size();
    QueryDependency qd = null;
    ItemDescriptorImpl qdid = null;
    for (int i = 0; i < size; i++) {
      qd = (QueryDependency) pList.get(i);
      qdid = qd.getItemDescriptor();
      // An entry matches when its descriptor is pImpl itself or a VersionItemDescriptor wrapping
      // pImpl, so a wrapper and the descriptor it wraps share one entry.
      if (qdid == pImpl ||
          ((qdid instanceof VersionItemDescriptor) &&
           ((VersionItemDescriptor) qdid).getWrappedDescriptor() == pImpl))
        {
          break;
        }
      // Resetting here leaves qd non-null after the loop only on a break; an empty list also
      // leaves it null.
      qd = null;
    }
    if (qd == null) {
      // A new entry is a plain QueryDependency without ids.
      qd = new QueryDependency(pImpl);
      pList.add(qd);
    }
    qd.addProperty(pProperty);
  }

  public boolean equals (Object pObject)
  {
    // The exact class is required, so a subclass instance never equals an IdQueryDependency.
    if (pObject == null || !pObject.getClass().equals(IdQueryDependency.class)) {
      return false;
    }

    // Descriptors are compared by identity and ids by position, so {"a","b"} and {"b","a"} are
    // unequal.
    IdQueryDependency o = (IdQueryDependency) pObject;

    // item descriptors must be identical
    if (o.getItemDescriptor() != getItemDescriptor()) {
      return false;
    }

    // check id equality
    if (!((o.getIds() == null && getIds() == null) ||
          Arrays.equals(o.getIds(), getIds()))) {
      return false;
    }

    // check to see of both include all properties
    if (o.getAllProperties() != getAllProperties()) {
      return false;
    }

    // the all properties flag is the same, so if it's set, then we know
    // both include all properties, and consequently that they're equal
    if (getAllProperties()) {
      return true;
    }

    // the property lists must be equal, in the same order
    List prop1 = getProperties();
    List prop2 = o.getProperties();
    return prop1 == prop2 ||
      (prop1 != null && prop1.equals(prop2));
  }

  public int hashCode ()
  {
    // Needs a non-null item descriptor. Null ids are skipped, and a single id "a" gives 31*h + 97,
    // where h is the descriptor hash.
    int hc = getItemDescriptor().hashCode();

    // include hash code of the ids.
    if (mIds != null) {
      for (int i = 0; i < mIds.length; i++) {
        if (mIds[i] != null) {
          hc = 31 * hc + mIds[i].hashCode();
        }
      }
    }

    // only calculate the properties hash code if allProperties is not set
    if (!getAllProperties()) {
      // Properties are left out when allProperties is set, matching equals, which ignores them in
      // that case.
      List p = getProperties();
      hc += (p == null ? 0 : p.hashCode());
    }

    return hc;
  }

}
