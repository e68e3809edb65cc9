package atg.adapter.gsa.xml;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.repository.RepositoryException;

/**
 * An item descriptor to export (or to write the tables of), by name.
 *
 * @see TemplateParser#sortExportList
 */
public class GSAExportDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/xml/GSAExportDescriptor.java#2 $$Change: 651448 $";

  GSARepository mRepository;
  String mItemDescriptorName;

  public GSAExportDescriptor(GSARepository pRepository, String pItemDescriptorName) {
    mRepository = pRepository;
    mItemDescriptorName = pItemDescriptorName;
  }

  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /** the item descriptor, null if the repository has none of that name */
  public GSAItemDescriptor getItemDescriptor() {
    try {
      return (GSAItemDescriptor)mRepository.getItemDescriptor(mItemDescriptorName);
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  public String toString() {
    return mItemDescriptorName;
  }
}
