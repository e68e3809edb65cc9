package atg.adapter.gsa;

import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;

/**
 * Listens to the changes of an item descriptor whose table another item descriptor shares, and
 * drops the other descriptor's cached items and queries, whose rows may have changed with them.
 */
public class TableInvalidationListener
  implements PropertiesChangedListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/TableInvalidationListener.java#2 $$Change: 651448 $";

  /** the item descriptor whose caches are dropped */
  GSAItemDescriptor mDescriptor;

  /** the shared table */
  Table mTable;

  public TableInvalidationListener(GSAItemDescriptor pDescriptor, Table pTable) {
    mDescriptor = pDescriptor;
    mTable = pTable;
  }

  public GSAItemDescriptor getDescriptor() {
    return mDescriptor;
  }

  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    mDescriptor.invalidateCaches();
  }
}
