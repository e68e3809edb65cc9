package atg.repository;

import atg.nucleus.Nucleus;
import atg.repository.nucleus.RepositoryGroupContainer;

import java.util.Arrays;
import java.util.List;

/**
 * The GroupMembersPropertyDescriptor class is a property
 * descriptor that is used to identify a programmatically
 * generated virtual property in which the PropertyValue
 * is a list of the repository items in one of the repository's
 * groups.  This propertyDescriptor should only be used on a
 * user defined repository for which RepositoryGroups are
 * defined.
 * <p> 
 * This property is non-queryable.
 *
 */
public class GroupMembersPropertyDescriptor extends RepositoryPropertyDescriptor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/GroupMembersPropertyDescriptor.java#2 $$Change: 651448 $";

  /**
   * the descriptor type name for the GroupMembersPropertyDescriptor
   */
  private static final String TYPE_NAME = "groupMembers";
  
  /**
   * repositoryName param name for the GroupMembersPropertyDescriptor params file
   */
  static final String REPOSITORY_NAME_PARAM = "repositoryName";

  /**
   * groupNameProperty param name for the GroupMembersPropertyDescriptor params file
   */
  static final String GROUP_NAME_PROPERTY_PARAM = "groupNameProperty";
  
  /**
   * nameIsComponentPath param name for the GroupMembersPropertyDescriptor params file
   */
  static final String NAME_IS_COMPONENT_PATH_PARAM = "nameIsComponentPath";

  /**
   * groupName param name for the GroupMembersPropertyDescriptor params file
   */
  static final String GROUP_NAME_PARAM = "groupName";

  /**
   * groupContainerPath param name for the GroupMembersPropertyDescriptor params file
   */
  static final String GROUP_CONTAINER_PATH_PARAM = "groupContainerPath";

  /**
   * the default path to the RepositoryGroupContainer
   */
  static final String DEFAULT_GROUP_CONTAINER_PATH = "/atg/registry/RepositoryGroups";

  /**
   * debug mode flag
   */
  static final boolean DEBUG = false;

  /**
   * Register our type name with the factory.
   */
  static {
    // Registration happens when this class is loaded, mapping "groupMembers" to this class.
    RepositoryPropertyDescriptor.
      registerPropertyDescriptorClass(TYPE_NAME,
                                      GroupMembersPropertyDescriptor.class);
  }


  /**
   * the name of the repository with the groups that this
   * propertyDescriptor connects to
   */
  String mRepositoryName = null;

  /**
   * the name of the property that holds the name of the
   * group to which this item should be connected
   */
  String mGroupNameProperty = null;
  
  /**
   * a flag used to identify whether the groupName string
   * is a name or componentPath
   */
  boolean mNameIsComponentPath = false;
		
  /**
   * the name of the group to which this item should be connected. Used
   * only when mGroupNameProperty is not set
   */
  String mGroupName = null;

  /**
   * path to the RepositoryGroupContainer
   */
  String mGroupContainerPath = DEFAULT_GROUP_CONTAINER_PATH;

 /**
   * cached RepositoryGroupContainer
   */
  transient RepositoryGroupContainer mContainer = null;

  /**
   * constructor
   */
  public GroupMembersPropertyDescriptor() { 
    setPropertyType (List.class);
  }

  /**
   * constructor
   * @param pPropertyName the name of this property
   * @param pPropertyType the class type of this property
   * @param pShortDescription the description of this property
   */
  public GroupMembersPropertyDescriptor(String pPropertyName, Class pPropertyType,
                                   String pShortDescription) {
    super (pPropertyName,pPropertyType,pShortDescription);
    // Overrides the pPropertyType just passed to super: the value is always a List.
    setPropertyType (List.class);
  }

  /**
   * since this property is virtual, this property is not queryable
   * @return false
   */
  @Override
  public boolean isQueryable() {
    return false;
  }

  /**
   * since this property is virtual this property is not a value
   * property in the database
   * @return false
   */
  @Override
  public boolean isWritable() {
    return false;
  }

  /**
   * get the value of this property
   * @param pItem the item that this property belongs to
   * @param pValue passed in value that is ignored
   */
  @Override
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    // With neither groupName nor groupNameProperty configured, the value is always null.
    if (mGroupName == null && mGroupNameProperty == null)
      return null;

    String groupName = null;
    // groupNameProperty takes precedence over groupName when both are set. The item's value must
    // be a String, or the cast throws.
    if (mGroupNameProperty != null) {
      groupName = (String) pItem.getPropertyValue(mGroupNameProperty);
    } else {
      groupName = mGroupName;
    }
    if (groupName != null) {
      // The container is resolved lazily on the first read that has a group name.
      initialize(pItem, pValue);
      RepositoryItemGroup group = null;
      // Component-path mode skips the container and the repository name. The resolved component
      // must be a RepositoryItemGroup, or the cast throws.
      if (mNameIsComponentPath) {
	group = (RepositoryItemGroup) Nucleus.getGlobalNucleus().resolveName (groupName);
      } else if (mContainer != null) {
	String repositoryName = mRepositoryName;
	if (repositoryName == null) {
	  Repository repository = pItem.getRepository();
	  // A proxyable repository is looked up under the name of the repository it exposes.
	  if (repository instanceof ProxyableRepository) {
	    repository = ((ProxyableRepository)repository).getExposedRepository();
	  }
	  repositoryName = repository.getRepositoryName();
	}
	group = mContainer.getGroup(repositoryName, groupName);
      }
      if (group != null) {
	RepositoryItem[] members = group.getGroupMembers();
	if (members == null)
	  return null;
	// Fixed-size view backed by the members array: add and remove throw, and set writes through to
	// that array.
	return Arrays.asList(members);
      }
    }
    return null;
  }

  /**
   * initialize the variables in this object
   */
  protected void initialize(RepositoryItemImpl pItem, Object pValue) {
    // mContainer is transient, so it is null after deserialization and is resolved again here. It
    // stays null, and is retried on each read, if the path resolves to nothing. Once cached, later
    // changes to groupContainerPath have no effect.
    if (mContainer == null &&
	mGroupContainerPath != null) {
      mContainer = (RepositoryGroupContainer)
	Nucleus.getGlobalNucleus().resolveName(mGroupContainerPath);
    }
  }


  /**
   * the method is used to set properties on this property descriptor at
   * configuration time.
   * @param pAttributeName the name of the property
   * @param pValue the value for the property
   */
  @Override
  public void setValue(String pAttributeName, Object pValue) {
    // Super runs first, so the base class sees every attribute. A null name or value is then
    // ignored here, so these fields cannot be reset to null.
    super.setValue (pAttributeName,pValue);

    if(pValue == null ||
       pAttributeName == null) {
      return;
    }

    // Attribute names match regardless of case.
    if (pAttributeName.equalsIgnoreCase (REPOSITORY_NAME_PARAM)) {
      mRepositoryName = pValue.toString();
    } else if (pAttributeName.equalsIgnoreCase (GROUP_NAME_PROPERTY_PARAM)) {
      mGroupNameProperty = pValue.toString();
    } else if (pAttributeName.equalsIgnoreCase (NAME_IS_COMPONENT_PATH_PARAM)) {
      // True only for the text "true" in any case; any other value gives false.
      mNameIsComponentPath = Boolean.valueOf (pValue.toString()).booleanValue();
    } else if (pAttributeName.equalsIgnoreCase (GROUP_NAME_PARAM)) {
      mGroupName = pValue.toString();
    } else if (pAttributeName.equalsIgnoreCase (GROUP_CONTAINER_PATH_PARAM)) {
      mGroupContainerPath = pValue.toString();
    }
  }

  /**
   * Returns the property type name
   */
  @Override
  public String getTypeName() {
    return TYPE_NAME;
  }
}
