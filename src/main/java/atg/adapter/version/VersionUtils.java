package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.SQLInsert;
import atg.adapter.gsa.SQLUpdate;
import atg.adapter.gsa.Utils;
import atg.adapter.secure.GenericSecuredRepository;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * Static helpers of the version repository.
 */
public class VersionUtils
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionUtils.java#2 $$Change: 651448 $";

  /** true if the array is null or empty */
  public static boolean isEmpty(GSAItem[] pItems) {
    return pItems == null || pItems.length == 0;
  }

  /** the repository a secured repository wraps; any other repository itself */
  public static Repository unwrapSecuredRepository(Repository pRepository) {
    Repository rep = pRepository;
    while (rep instanceof GenericSecuredRepository)
      rep = ((GenericSecuredRepository)rep).getRepository();
    return rep;
  }

  public static Repository unwrapSecuredRepository(MutableRepository pRepository) {
    return unwrapSecuredRepository((Repository)pRepository);
  }

  /** true if items of the type are deployed */
  public static boolean itemDeployable(RepositoryItemDescriptor pDesc) {
    return Utils.isDeployable(pDesc);
  }

  /**
   * True if the property is deployed with its item: it is neither derived nor transient, and a
   * reference only counts if the referenced type is deployable.
   */
  public static boolean deployable(RepositoryPropertyDescriptor pProp, RepositoryItemDescriptor pDesc) {
    if (pProp.isDerived() || !pProp.isPersistent())
      return false;
    RepositoryItemDescriptor ref = pProp.getPropertyItemDescriptor();
    if (ref == null)
      ref = pProp.getComponentItemDescriptor();
    return ref == null || itemDeployable(ref);
  }

  /**
   * The UPDATE matching an INSERT: the given columns are set to their values in the rows whose
   * other columns have the insert's values.
   */
  public static SQLUpdate convertInsertToUpdate(SQLInsert pInsert, String[] pSetColumns) {
    SQLUpdate update = new SQLUpdate(pInsert.getTable());
    java.util.List set = java.util.Arrays.asList(pSetColumns);
    java.util.List cols = pInsert.getColumns();
    for (int i = 0; i < cols.size(); i++) {
      if (set.contains(cols.get(i)))
        update.addSetColumnValue((String)cols.get(i), pInsert.getParameter(i));
      else
        update.addKeyColumnValue((String)cols.get(i), pInsert.getParameter(i));
    }
    return update;
  }

  /** the history id of a version item: its id without the version part */
  public static String convertVersionIdToHistoryId(VersionItemDescriptor pDescriptor, GSAId pVersionId) {
    return pDescriptor.convertVersionIdToHistoryId(pVersionId).toString();
  }
}
