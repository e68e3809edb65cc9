package atg.userdirectory.repository;

/**
 * The names of the repository item properties the repository user directory
 * reads and writes, for each kind of item: users, organizations, relative
 * (organizational) roles, roles, role folders and access rights. Each is
 * configurable; the defaults are the plain names shown by each getter.
 */
public class RepositoryUserDirectoryProperties
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryUserDirectoryProperties.java#2 $$Change: 651448 $";

  String mUserLoginPropertyName = "login";
  String mUserPasswordPropertyName = "password";
  String mUserFirstNamePropertyName = "firstName";
  String mUserLastNamePropertyName = "lastName";
  String mUserEmailAddressPropertyName = "email";
  String mUserRolesPropertyName = "roles";
  String mUserAncestorOrganizationsPropertyName = "ancestorOrganizations";
  String mUserParentOrganizationPropertyName = "parentOrganization";
  String mUserSecondaryOrganizationsPropertyName = "secondaryOrganizations";
  String mUserAccessRightsPropertyName = "accessRights";
  String mOrganizationNamePropertyName = "name";
  String mOrganizationDescriptionPropertyName = "description";
  String mOrganizationMembersPropertyName = "members";
  String mOrganizationChildOrganizationsPropertyName = "childOrganizations";
  String mOrganizationParentOrganizationPropertyName = "parentOrganization";
  String mOrganizationAncestorOrganizationsPropertyName = "ancestorOrganizations";
  String mOrganizationRolesPropertyName = "roles";
  String mOrganizationRelativeRolesPropertyName = "relativeRoles";
  String mOrganizationalRoleFunctionPropertyName = "function";
  String mOrganizationalRoleRelativeToPropertyName = "relativeTo";
  String mRoleNamePropertyName = "name";
  String mRoleDescriptionPropertyName = "description";
  String mRoleAccessRightsPropertyName = "accessRights";
  String mRoleTemplateRolesPropertyName = "templateRoles";
  String mFolderNamePropertyName = "name";
  String mFolderDescriptionPropertyName = "description";
  String mFolderTypePropertyName = "type";
  String mFolderParentPropertyName = "parent";
  String mFolderChildItemsPropertyName = "childItems";
  String mFolderChildFoldersPropertyName = "childFolders";
  String mAccessRightNamePropertyName = "name";
  String mAccessRightDescriptionPropertyName = "description";

  //-------------------------------------
  /** The user property holding the login */
  public String getUserLoginPropertyName() { return mUserLoginPropertyName; }
  public void setUserLoginPropertyName(String pName) { mUserLoginPropertyName = pName; }

  //-------------------------------------
  /** The user property holding the password */
  public String getUserPasswordPropertyName() { return mUserPasswordPropertyName; }
  public void setUserPasswordPropertyName(String pName) { mUserPasswordPropertyName = pName; }

  //-------------------------------------
  /** The user property holding the first name */
  public String getUserFirstNamePropertyName() { return mUserFirstNamePropertyName; }
  public void setUserFirstNamePropertyName(String pName) { mUserFirstNamePropertyName = pName; }

  //-------------------------------------
  /** The user property holding the last name */
  public String getUserLastNamePropertyName() { return mUserLastNamePropertyName; }
  public void setUserLastNamePropertyName(String pName) { mUserLastNamePropertyName = pName; }

  //-------------------------------------
  /** The user property holding the email address */
  public String getUserEmailAddressPropertyName() { return mUserEmailAddressPropertyName; }
  public void setUserEmailAddressPropertyName(String pName) { mUserEmailAddressPropertyName = pName; }

  //-------------------------------------
  /** The user property holding the roles */
  public String getUserRolesPropertyName() { return mUserRolesPropertyName; }
  public void setUserRolesPropertyName(String pName) { mUserRolesPropertyName = pName; }

  //-------------------------------------
  /** The user property holding the ancestor organizations */
  public String getUserAncestorOrganizationsPropertyName() { return mUserAncestorOrganizationsPropertyName; }
  public void setUserAncestorOrganizationsPropertyName(String pName) { mUserAncestorOrganizationsPropertyName = pName; }

  //-------------------------------------
  /** The user property holding the parent organization */
  public String getUserParentOrganizationPropertyName() { return mUserParentOrganizationPropertyName; }
  public void setUserParentOrganizationPropertyName(String pName) { mUserParentOrganizationPropertyName = pName; }

  //-------------------------------------
  /** The user property holding the secondary organizations */
  public String getUserSecondaryOrganizationsPropertyName() { return mUserSecondaryOrganizationsPropertyName; }
  public void setUserSecondaryOrganizationsPropertyName(String pName) { mUserSecondaryOrganizationsPropertyName = pName; }

  //-------------------------------------
  /** The user property holding the access rights */
  public String getUserAccessRightsPropertyName() { return mUserAccessRightsPropertyName; }
  public void setUserAccessRightsPropertyName(String pName) { mUserAccessRightsPropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the name */
  public String getOrganizationNamePropertyName() { return mOrganizationNamePropertyName; }
  public void setOrganizationNamePropertyName(String pName) { mOrganizationNamePropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the description */
  public String getOrganizationDescriptionPropertyName() { return mOrganizationDescriptionPropertyName; }
  public void setOrganizationDescriptionPropertyName(String pName) { mOrganizationDescriptionPropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the members */
  public String getOrganizationMembersPropertyName() { return mOrganizationMembersPropertyName; }
  public void setOrganizationMembersPropertyName(String pName) { mOrganizationMembersPropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the child organizations */
  public String getOrganizationChildOrganizationsPropertyName() { return mOrganizationChildOrganizationsPropertyName; }
  public void setOrganizationChildOrganizationsPropertyName(String pName) { mOrganizationChildOrganizationsPropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the parent organization */
  public String getOrganizationParentOrganizationPropertyName() { return mOrganizationParentOrganizationPropertyName; }
  public void setOrganizationParentOrganizationPropertyName(String pName) { mOrganizationParentOrganizationPropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the ancestor organizations */
  public String getOrganizationAncestorOrganizationsPropertyName() { return mOrganizationAncestorOrganizationsPropertyName; }
  public void setOrganizationAncestorOrganizationsPropertyName(String pName) { mOrganizationAncestorOrganizationsPropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the roles */
  public String getOrganizationRolesPropertyName() { return mOrganizationRolesPropertyName; }
  public void setOrganizationRolesPropertyName(String pName) { mOrganizationRolesPropertyName = pName; }

  //-------------------------------------
  /** The organization property holding the relative roles */
  public String getOrganizationRelativeRolesPropertyName() { return mOrganizationRelativeRolesPropertyName; }
  public void setOrganizationRelativeRolesPropertyName(String pName) { mOrganizationRelativeRolesPropertyName = pName; }

  //-------------------------------------
  /** The relative (organizational) role property holding the function */
  public String getOrganizationalRoleFunctionPropertyName() { return mOrganizationalRoleFunctionPropertyName; }
  public void setOrganizationalRoleFunctionPropertyName(String pName) { mOrganizationalRoleFunctionPropertyName = pName; }

  //-------------------------------------
  /** The relative (organizational) role property holding the relative to */
  public String getOrganizationalRoleRelativeToPropertyName() { return mOrganizationalRoleRelativeToPropertyName; }
  public void setOrganizationalRoleRelativeToPropertyName(String pName) { mOrganizationalRoleRelativeToPropertyName = pName; }

  //-------------------------------------
  /** The role property holding the name */
  public String getRoleNamePropertyName() { return mRoleNamePropertyName; }
  public void setRoleNamePropertyName(String pName) { mRoleNamePropertyName = pName; }

  //-------------------------------------
  /** The role property holding the description */
  public String getRoleDescriptionPropertyName() { return mRoleDescriptionPropertyName; }
  public void setRoleDescriptionPropertyName(String pName) { mRoleDescriptionPropertyName = pName; }

  //-------------------------------------
  /** The role property holding the access rights */
  public String getRoleAccessRightsPropertyName() { return mRoleAccessRightsPropertyName; }
  public void setRoleAccessRightsPropertyName(String pName) { mRoleAccessRightsPropertyName = pName; }

  //-------------------------------------
  /** The role property holding the template roles */
  public String getRoleTemplateRolesPropertyName() { return mRoleTemplateRolesPropertyName; }
  public void setRoleTemplateRolesPropertyName(String pName) { mRoleTemplateRolesPropertyName = pName; }

  //-------------------------------------
  /** The role folder property holding the name */
  public String getFolderNamePropertyName() { return mFolderNamePropertyName; }
  public void setFolderNamePropertyName(String pName) { mFolderNamePropertyName = pName; }

  //-------------------------------------
  /** The role folder property holding the description */
  public String getFolderDescriptionPropertyName() { return mFolderDescriptionPropertyName; }
  public void setFolderDescriptionPropertyName(String pName) { mFolderDescriptionPropertyName = pName; }

  //-------------------------------------
  /** The role folder property holding the type */
  public String getFolderTypePropertyName() { return mFolderTypePropertyName; }
  public void setFolderTypePropertyName(String pName) { mFolderTypePropertyName = pName; }

  //-------------------------------------
  /** The role folder property holding the parent */
  public String getFolderParentPropertyName() { return mFolderParentPropertyName; }
  public void setFolderParentPropertyName(String pName) { mFolderParentPropertyName = pName; }

  //-------------------------------------
  /** The role folder property holding the child items */
  public String getFolderChildItemsPropertyName() { return mFolderChildItemsPropertyName; }
  public void setFolderChildItemsPropertyName(String pName) { mFolderChildItemsPropertyName = pName; }

  //-------------------------------------
  /** The role folder property holding the child folders */
  public String getFolderChildFoldersPropertyName() { return mFolderChildFoldersPropertyName; }
  public void setFolderChildFoldersPropertyName(String pName) { mFolderChildFoldersPropertyName = pName; }

  //-------------------------------------
  /** The access right property holding the name */
  public String getAccessRightNamePropertyName() { return mAccessRightNamePropertyName; }
  public void setAccessRightNamePropertyName(String pName) { mAccessRightNamePropertyName = pName; }

  //-------------------------------------
  /** The access right property holding the description */
  public String getAccessRightDescriptionPropertyName() { return mAccessRightDescriptionPropertyName; }
  public void setAccessRightDescriptionPropertyName(String pName) { mAccessRightDescriptionPropertyName = pName; }

}
