package atg.adapter.integrations;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * A property of an integration item descriptor. It stands for a property
 * of the local item descriptor and names the property of the remote
 * (command result) object it is read from, its external name.
 */
public class IntegrationRepositoryPropertyDescriptor extends RepositoryPropertyDescriptor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryPropertyDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  private RepositoryPropertyDescriptor mLocalPropertyDescriptor;

  /** The property of the local item descriptor */
  public RepositoryPropertyDescriptor getLocalPropertyDescriptor() {
    return mLocalPropertyDescriptor;
  }

  //-------------------------------------
  private String mExternalName;

  public void setExternalName(String pExternalName) { mExternalName = pExternalName; }

  /** The property name on the remote object; by default the local property name */
  public String getExternalName() {
    return mExternalName != null ? mExternalName : getName();
  }

  //-------------------------------------
  public IntegrationRepositoryPropertyDescriptor(IntegrationRepositoryItemDescriptor pItemDescriptor,
                                                 RepositoryPropertyDescriptor pLocal) {
    super(pLocal.getName());
    mLocalPropertyDescriptor = pLocal;
    setItemDescriptor(pItemDescriptor);
    setPropertyType(pLocal.getPropertyType());
    setComponentPropertyType(pLocal.getComponentPropertyType());
    setPropertyItemDescriptor(pLocal.getPropertyItemDescriptor());
    setComponentItemDescriptor(pLocal.getComponentItemDescriptor());
    setReadable(pLocal.isReadable());
    setWritable(pLocal.isWritable());
    setQueryable(pLocal.isQueryable());
    setRequired(pLocal.isRequired());
    setIdProperty(pLocal.isIdProperty());
    setDefaultValue(pLocal.getDefaultValue());
    Object external = pLocal.getValue("externalName");
    if (external instanceof String) mExternalName = (String) external;
  }

  //-------------------------------------
  /**
   * Called once the repository is set up: item valued properties refer to
   * the integration repository's item descriptor of the same name where
   * it has one.
   */
  public void initialize(IntegrationRepository pRepository) throws RepositoryException {
    RepositoryItemDescriptor d = getPropertyItemDescriptor();
    if (d != null && pRepository.hasItemDescriptor(d.getItemDescriptorName()))
      setPropertyItemDescriptor(pRepository.getItemDescriptor(d.getItemDescriptorName()));
    d = getComponentItemDescriptor();
    if (d != null && pRepository.hasItemDescriptor(d.getItemDescriptorName()))
      setComponentItemDescriptor(pRepository.getItemDescriptor(d.getItemDescriptorName()));
  }
}
