package atg.userdirectory.repository;

import atg.beans.DynamicBeans;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.security.AccessRight;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * Wraps one role repository item of a RepositoryUserDirectoryImpl. The same class serves as a
 * RelativeRole: the relative-role readers return values only when the item's descriptor is the
 * directory's relative role view, and null otherwise.
 */
public class RoleImpl implements Role, RelativeRole {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RoleImpl.java#2 $$Change: 651448 $";
	
	/**
	 * The sort codes are 0, 1, 3 and 4, and 2 is not used. The switch statements in
	 * getAssigneeUsers and getUserMembers recognise only these four values. Any other code leaves
	 * the sort property null.
	 */
	public static final int SORT_ON_LOGIN = 0;
	public static final int SORT_ON_FIRST_NAME = 1;
	public static final int SORT_ON_LAST_NAME = 3;
	public static final int SORT_ON_EMAIL = 4;

	//-------------------------------------
	// member variables
	//-------------------------------------
	protected RepositoryItem mRepositoryItem = null;
	protected RepositoryUserDirectoryImpl mDirectory = null;
	protected atg.repository.Query mParentFolderQuery = null;
	/**
	 * This query and the two beside it are built lazily and then reused for the life of the
	 * instance. Each embeds mRepositoryItem as a constant, so each stays valid only because the
	 * item is fixed at construction.
	 */
	protected atg.repository.Query mAssigneeOrgsQuery = null;
	protected atg.repository.Query mAssigneeUsersQuery = null;

	/**
	 * Neither argument is checked. Nearly every method dereferences mDirectory, and getPrimaryKey,
	 * hashCode and equals dereference the item.
	 */
	public RoleImpl(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pItem)  {     
	  mDirectory = pDirectory;
	  mRepositoryItem = pItem;
	}

	/**
	 * Removes this role from its parent folder, and from any assigned
	 * entities. 
	 */
	public void remove() throws DirectoryModificationException {
		// This check runs before any demarcation is begun, so a read-only repository fails without
		// touching a transaction.
		if (! (mDirectory.getRepository() instanceof MutableRepository)) {
			throw new DirectoryModificationException(RepositoryUserDirectoryConstants.REPOSITORY_NOT_MUTABLE);
		}

		MutableRepository rep = (MutableRepository)mDirectory.getRepository();

		TransactionManager tm = mDirectory.getTransactionManager();
		TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
		// The steps run in a fixed order: detach from the parent folder, drop from every assignee,
		// detach from the target organization, and only then delete the item, so nothing still
		// refers to it when it is removed.
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			RoleFolderImpl parentFolder = (RoleFolderImpl)getParentFolder();
			// remove from parentFolder
			if (parentFolder != null) {
				RepositoryItem parentItem = parentFolder.getRepositoryItem();
				// we actually do need an updateable item, and the repository
				// will help out with the cache invalidation.
				MutableRepositoryItem mutParentItem = 
					rep.getItemForUpdate(parentItem.getRepositoryId(),
										 parentItem.getItemDescriptor().getItemDescriptorName());
				if (parentItem != null) {
					// need to remove from old parent folder
					Set parentChildItems = (Set)DynamicBeans.getSubPropertyValue(mutParentItem, 
							mDirectory.getRepositoryUserDirectoryProperties().
							getFolderChildItemsPropertyName());
					// The role item itself is the element removed. If the folder has no child set,
					// null is written back unchanged.
					if (parentChildItems != null) parentChildItems.remove(getRepositoryItem());
					
					DynamicBeans.setSubPropertyValue(mutParentItem, 
							mDirectory.getRepositoryUserDirectoryProperties().
							getFolderChildItemsPropertyName(), parentChildItems);

					// The folder is written back before any assignee is changed.
					rep.updateItem(mutParentItem);
				}
			}

			// remove from all assignees
			Collection ents = getAssignees();
			OrganizationalEntityImpl ent = null;
			// getAssignees returns a new HashSet, so removeRole cannot disturb this iteration. A
			// non-assignable role yields the empty set, and the loop is skipped.
			if (ents != null && ents.size() > 0) {
				Iterator it = ents.iterator();
				while (it.hasNext()) {
					ent = (OrganizationalEntityImpl)it.next();
					ent.removeRole(this);
				}
			}
			// remove from target principal (if this is an org. role)
			OrganizationImpl targetOrg = (OrganizationImpl)getTargetPrincipal();
			// Only relative roles have a target organization. For every other role
			// getTargetPrincipal returns null, and this step does nothing.
			if (targetOrg != null) {
				targetOrg.removeRelativeRole(this);
			}	
		
			// remove the item
			rep.removeItem(getRepositoryItem().getRepositoryId(), 
							getRepositoryItem().getItemDescriptor().getItemDescriptorName());
		}
       	catch (Exception e) {
			// Any failure, including a ClassCastException from the casts above, reaches callers as
			// a DirectoryModificationException.
			throw new DirectoryModificationException(e);
		}
		finally {
			// An exception thrown from this finally block replaces any exception already leaving
			// the try block.
			try {
				td.end();
			}
			catch (TransactionDemarcationException e) {
				throw new DirectoryModificationException(e);
			}
		}
	}

	/**
	 * Returns the organization this role is relative to, if this is a relative role;
	 * otherwise null.
	 */
	public DirectoryPrincipal getTargetPrincipal() {
		TransactionManager tm = mDirectory.getTransactionManager();
		TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
        
			// check for relative roles. These are items of the relative role view,
			// and point at the organization they are relative to.
			// Otherwise, return null.
			String descName = getRepositoryItem().getItemDescriptor().getItemDescriptorName();
			// Only items of the relative role view carry the relative-to organization. The
			// organization is taken from the directory's organization cache.
			if (descName.equals(mDirectory.getRelativeRoleViewName())) {
				RepositoryItem item = getRepositoryItem();
				RepositoryItem orgItem = (RepositoryItem)DynamicBeans.getSubPropertyValue(item,
						mDirectory.getRepositoryUserDirectoryProperties().getOrganizationalRoleRelativeToPropertyName());
				OrganizationImpl org = (OrganizationImpl)mDirectory.getOrganizationCache().get(mDirectory.findPrimaryKey(orgItem, 1));
				return org;
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			return null;
		} 
		finally {
			try {
				td.end();
			}
			catch (TransactionDemarcationException e) {
				logError(e);
				// A return inside this catch overrides the try block's return. So if ending the
				// demarcation fails, the method reports null even when an organization was found.
				return null;
			}
		} 
	}

	/**
	 * @return - the target function name for this Role.
	 * Assumes - this role implementing RelativeRole
	 * Only used for organization roles - other roles will return null.
	 */
	 public String getFunctionName() {
		TransactionManager tm = mDirectory.getTransactionManager();
		TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			String descName = getRepositoryItem().getItemDescriptor().getItemDescriptorName();
			// Uses the same view-name test as getTargetPrincipal, so function name and target
			// organization are present or absent together.
			if (descName.equals(mDirectory.getRelativeRoleViewName())) {
				RepositoryItem item = getRepositoryItem();
				String functionName = (String)DynamicBeans.getSubPropertyValue(item,
						mDirectory.getRepositoryUserDirectoryProperties().getOrganizationalRoleFunctionPropertyName());			
				return functionName;
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			return null;
		} 
		finally {
			try {
				td.end();
			}
			catch (TransactionDemarcationException e) {
				// Unlike getTargetPrincipal, a failure to end is only logged here, and the
				// function name already read is still returned.
				logError(e);
			}
		} 
	}

	/**
	 * Returns the UserDirectory that contains this Role.
	 */
	public atg.userdirectory.UserDirectory getUserDirectory() { return mDirectory; }

	

	/**
	 * Returns the repository item representing this Role.
	 */
	public RepositoryItem getRepositoryItem() {
		return mRepositoryItem;
	}

	/**
	 * Return true if this Role can be added to an OrganizationalMember as an assigned Role.
	 */
	public boolean isAssignable() {
		// Assignability depends only on the repository being mutable, never on the role item
		// itself.
		if (! (mDirectory.getRepository() instanceof MutableRepository)) {
			// repository not mutable = can't assign to organizationalmember.
			if (isLoggingDebug()) logDebug("repository not mutable = role not assignable");
			return false;
		}
		return true;
	}

	/**
	 * Returns the RoleFolder that is this Role's parent.
	 */
	public RoleFolder getParentFolder() {
		String parentId = null;
		TransactionManager tm = mDirectory.getTransactionManager();
		TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			atg.repository.RepositoryView folderView = mDirectory.getRepository().getView(mDirectory.getFolderViewName());
			// build an 'includes' query on this item, to find the folder containing it.
			if (mParentFolderQuery == null) {	
				QueryBuilder folderBuilder = folderView.getQueryBuilder();
				QueryExpression propExp = folderBuilder.createPropertyQueryExpression(mDirectory.getRepositoryUserDirectoryProperties().getFolderChildItemsPropertyName());
				QueryExpression constExp = folderBuilder.createConstantQueryExpression(getRepositoryItem());
				mParentFolderQuery = folderBuilder.createIncludesQuery(propExp, constExp);
			}

			RepositoryItem[] folders = folderView.executeQuery(mParentFolderQuery);
			int numFolders = (folders == null) ? 0 : folders.length;

			// More than one folder holding the role raises an exception, which the catch below
			// logs. Callers then get null, the same answer as for a role with no folder.
			if (numFolders > 1) { 
				throw new RuntimeException(java.text.MessageFormat.format(
					RepositoryUserDirectoryConstants.ROLE_IN_MULTIPLE_FOLDERS, 
					new Object[] {getRepositoryItem().getRepositoryId()}));
			}
			if (numFolders == 1) {
				parentId = mDirectory.findPrimaryKey(folders[0], 3);
			}
			if (isLoggingDebug()) logDebug("folder with this role as a child: " + parentId);
			if (parentId == null) return null;
			return (RoleFolder)mDirectory.getFolderCache().get(parentId);
		}
		catch (Exception e) {
			if (isLoggingError()) logError(e);
			return null;
		} finally {
			try {
				td.end();
			}
			catch (TransactionDemarcationException tde) {
			}
		}
	}

	/**
	 * Returns a Collection of all assigned Organizations and Users that have this Role.
	 */
	public java.util.Collection getAssignees() {
		// Collections.EMPTY_SET is immutable, so callers must copy the result before adding to it.
		if (! isAssignable()) return Collections.EMPTY_SET;
		Collection ret = null;
		Collection users = getAssigneeUsers();
		if (users != null) {
			// Users and organizations share one HashSet, so each entity is listed once.
			ret = new HashSet(users.size());
			ret.addAll(users);
		}
		Collection orgs = getAssigneeOrganizations();
		if (orgs != null) {
			if (ret == null) ret = new HashSet(orgs.size());
			ret.addAll(orgs);
		}
		if (ret == null) return Collections.EMPTY_SET;
		return ret;
	}

	/**
	 * Returns a Collection of all assigned Organizations that have this Role.
	 */
	public Collection getAssigneeOrganizations() {
		// -1 is passed through unchanged as the end index. getMembers documents -1 as "return
		// all".
		return getAssigneeOrganizations(-1);
	}
	
	/**
	 * Returns a Collection of all assigned Organizations that have this Role.
	 */
	public Collection getAssigneeOrganizationsSortOnName(int pStartIndex, int pEndIndex, int pSortOrder) {
		// This sorted variant begins no demarcation and builds a new query on every call. An
		// ArrayList keeps the order the query returned.
		Collection members = null;
		
		try {
			RepositoryView organizationView = mDirectory.getRepository().getView(
					mDirectory.getOrganizationViewName());
			QueryBuilder builder = organizationView.getQueryBuilder();
			RepositoryItem roleItem = getRepositoryItem();

			// Filters on the fixed property name "roles", while getAssigneeOrganizations(int) uses
			// the configured organization roles property name.
			QueryExpression orgRoleProperty =
					builder.createPropertyQueryExpression(PROPERTY_ROLES);
			QueryExpression orgRoleConst = builder.createConstantQueryExpression(roleItem);
			Query orgAssignRoleQuery = builder.createIncludesQuery(orgRoleProperty, orgRoleConst);

			// Sort values on the appropriate field
			SortDirectives sortDirectives = new SortDirectives();
			String translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getOrganizationNamePropertyName();
			sortDirectives.addDirective(new SortDirective(translatedSortField, pSortOrder));
			QueryOptions queryOptions = new QueryOptions(pStartIndex, pEndIndex, sortDirectives, null);

			RepositoryItem[] orgs = organizationView.executeQuery(orgAssignRoleQuery, queryOptions);
			if (orgs != null) {
				for (int i = 0; i < orgs.length; i++)
				{
					// Organizations the directory cannot resolve by key are skipped. A page asked
					// for with start 0 and end 20 can therefore hold fewer than 20 entries.
					Organization organization = mDirectory.findOrganizationByPrimaryKey(orgs[i].getRepositoryId());
					if (organization != null) {
						if (members == null) {
							members = new ArrayList();
						}
						members.add(organization);
					}
				}
			}
		}
		catch (RepositoryException re) {
			// Only RepositoryException is caught. It is logged, and the caller gets the empty set.
			if (isLoggingError()) {
				logError(re);
			}
		}
		
		if (members == null) {
			return Collections.EMPTY_SET;
		}
		
		return members;
	}
	
	/**
	 * Returns a Collection of all assigned Organizations that have this Role.
	 */
	public java.util.Collection getAssigneeOrganizations(int pMaxResults) {
		// This unpaged form collects into a HashSet, so no order is kept. Its only start index is
		// 0.
		if (! isAssignable()) return Collections.EMPTY_SET;
		if (isLoggingDebug()) logDebug("maxresults = " + pMaxResults);
		
		int start = 0;
		int end = pMaxResults;
    
		Collection ret = null;
		
		// run this query in a transaction
		TransactionManager tm = mDirectory.getTransactionManager();
		TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);

			RepositoryView orgView = mDirectory.getRepository().getView(mDirectory.getOrganizationViewName());
			// build an 'includes' query on this item, to find all the organizations with this role
			if (mAssigneeOrgsQuery == null) {	
				QueryBuilder builder = orgView.getQueryBuilder();
				QueryExpression propExp = builder.createPropertyQueryExpression(mDirectory.getRepositoryUserDirectoryProperties().getOrganizationRolesPropertyName());
				QueryExpression constExp = builder.createConstantQueryExpression(getRepositoryItem());
				mAssigneeOrgsQuery = builder.createIncludesQuery(propExp, constExp);
			}

			RepositoryItem[] orgs = orgView.executeQuery(mAssigneeOrgsQuery, start, end);
			int numOrgs = (orgs == null) ? 0 : orgs.length;
			Organization org = null;
			for (int i = 0; i < numOrgs; i++) {
				// Null slots in the result array and keys the directory cannot resolve are both
				// skipped.
				if (orgs[i] != null) {
					// look in the cache by the item descriptor and primary key
					org = mDirectory.findOrganizationByPrimaryKey(orgs[i].getRepositoryId());
					if (org != null) {
						if (ret == null) {
							ret = new HashSet();
						}
						ret.add(org);
					}
				}
			}
		}
		catch (Exception tde) {
			// log error
			if (mDirectory.isLoggingError()) mDirectory.logError(tde);
			// Any failure, including one to begin the demarcation, yields the empty set. A failure
			// to end it is ignored.
			return Collections.EMPTY_SET;
		}
		finally {
			try {
				td.end();
			}
			catch (TransactionDemarcationException tde) {

			}
		}
		if (ret == null) return Collections.EMPTY_SET;
		return ret;
	}

	/**
	 * Returns a Collection of all Users with whom this Role has been assigned.
	 */
	public java.util.Collection getAssigneeUsers() {
		return getAssigneeUsers(-1);
	}
	
	/**
	 * Returns a Collection of all Users with whom this Role has been assigned, sorted, and
	 * within the boundary defind by pStartIndex and pEndIndex.
	 */
	public Collection getAssigneeUsersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getAssigneeUsers(SORT_ON_LOGIN, pStartIndex, pEndIndex, pSortOrder);
	}

	/**
	 * Returns a Collection of all Users with whom this Role has been assigned, sorted, and
	 * within the boundary defind by pStartIndex and pEndIndex.
	 */
	public Collection getAssigneeUsersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getAssigneeUsers(SORT_ON_FIRST_NAME, pStartIndex, pEndIndex, pSortOrder);
	}

	/**
	 * Returns a Collection of all Users with whom this Role has been assigned, sorted, and
	 * within the boundary defind by pStartIndex and pEndIndex.
	 */
	public Collection getAssigneeUsersSortOnLastName(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getAssigneeUsers(SORT_ON_LAST_NAME, pStartIndex, pEndIndex, pSortOrder);
	}

	/**
	 * Returns a Collection of all Users with whom this Role has been assigned, sorted, and
	 * within the boundary defind by pStartIndex and pEndIndex.
	 */
	public Collection getAssigneeUsersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getAssigneeUsers(SORT_ON_EMAIL, pStartIndex, pEndIndex, pSortOrder);
	}
	
	/**
	 * Returns a Collection of all Users with whom this Role has been assigned, sorted, and
	 * within the boundary defind by pStartIndex and pEndIndex.
	 */
	protected Collection getAssigneeUsers(int pSortField, int pStartIndex, int pEndIndex, int pSortOrder) {
		Collection members = null;
		
		try {
			// Sort values on the appropriate field
			SortDirectives sortDirectives = new SortDirectives();
			String translatedSortField = null;
			// Maps a SORT_ON code to the configured user property to sort on.
			switch(pSortField) {
				case SORT_ON_LOGIN: 
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserLoginPropertyName();
					break;
				case SORT_ON_FIRST_NAME: 
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserFirstNamePropertyName();
					break;
				case SORT_ON_LAST_NAME: 
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserLastNamePropertyName();
					break;
				case SORT_ON_EMAIL: 
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserEmailAddressPropertyName();
					break;
			}
			sortDirectives.addDirective(new SortDirective(translatedSortField, pSortOrder));
			QueryOptions queryOptions = new QueryOptions(pStartIndex, pEndIndex, sortDirectives, null);

			RepositoryView roleView = mDirectory.getRepository().getView(mDirectory.getUserViewName());
			QueryBuilder builder = roleView.getQueryBuilder();
			RepositoryItem roleItem = getRepositoryItem();
			// A missing role item returns null here, where the other empty paths return the empty
			// set.
			if (roleItem == null) return null;
			QueryExpression userRoleExp = builder.createPropertyQueryExpression(PROPERTY_ROLES);
			QueryExpression userRoleConst = builder.createConstantQueryExpression(roleItem);
			Query userHasRoleExplicitly = builder.createIncludesQuery(userRoleExp, userRoleConst);

			RepositoryItem[] users = roleView.executeQuery(userHasRoleExplicitly, queryOptions);
			int numUsers = (users == null) ? 0 : users.length;

			for (int i = 0; i < numUsers; i++) {
				if (users[i] != null) {
					// look in the cache by the item descriptor and primary key
					User user = mDirectory.findUserByPrimaryKey(users[i].getRepositoryId());
					if (user != null) {
						// An ArrayList preserves the order of the sorted query.
						if (members == null) members = new ArrayList();
                		members.add(user);	
					}
				}
			}
		}
		catch (RepositoryException re) {
			if (isLoggingError()) {
				logError(re);
			}
		}
		
		if (members == null) {
			return Collections.EMPTY_SET;
		}
		
		return members;
	}

	/**
	 * Returns a Collection of all Users with whom this Role has been assigned.
	 */
	public java.util.Collection getAssigneeUsers(int pMaxResults) {
		// Same contract as getAssigneeOrganizations(int): empty set when not assignable or on any
		// error, and a HashSet otherwise.
		if (! isAssignable()) return Collections.EMPTY_SET;
		if (isLoggingDebug()) logDebug("maxresults = " + pMaxResults);
		
		int start = 0;
		int end = pMaxResults;
    
		Collection ret = null;
		
		// run this query in a transaction
		TransactionManager tm = mDirectory.getTransactionManager();
		TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
		try {
			td.begin(tm, TransactionDemarcation.REQUIRED);
			
			RepositoryView roleView = mDirectory.getRepository().getView(mDirectory.getUserViewName());
			// build an 'includes' query on this item, to find all the users with this role
			if (mAssigneeUsersQuery == null) {	
				QueryBuilder builder = roleView.getQueryBuilder();
				QueryExpression propExp = builder.createPropertyQueryExpression(mDirectory.getRepositoryUserDirectoryProperties().getUserRolesPropertyName());
			    QueryExpression constExp = builder.createConstantQueryExpression(getRepositoryItem());
			  	mAssigneeUsersQuery = builder.createIncludesQuery(propExp, constExp);
			}

			RepositoryItem[] users = roleView.executeQuery(mAssigneeUsersQuery, start, end);
			int numUsers = (users == null) ? 0 : users.length;
			User user = null;
			for (int i = 0; i < numUsers; i++) {
				if (users[i] != null) {
					// look in the cache by the item descriptor and primary key
					user = mDirectory.findUserByPrimaryKey(users[i].getRepositoryId());
					if (user != null) {
						if (ret == null) ret = new HashSet();
                		ret.add(user);
					}
				}
			}
		}
		catch (Exception tde) {
			// log error
			if (mDirectory.isLoggingError()) mDirectory.logError(tde);
			return Collections.EMPTY_SET;
		}
		finally {
			try {
				td.end();
			}
			catch (TransactionDemarcationException tde) {
			}
		}
		if (ret == null) return Collections.EMPTY_SET;
		return ret;
	}

	/**
	 * Return true if this Role is assigned to the given OrganizationalEntity
	 */
	public boolean isAssignedTo(OrganizationalEntity pChild) {
		if (! isAssignable()) return false;
		// the OrganizationalEntity is implemented by user and organization.
		OrganizationalEntityImpl ent = (OrganizationalEntityImpl)pChild;
		// Casts without checking. An OrganizationalEntity that is not an OrganizationalEntityImpl
		// throws ClassCastException.
		return ent.hasAssignedRole(this);
	}

	/*
	 * Returns a Collection of AccessRight objects representing different operations that 
	 * users with this Role are allowed to carry out. 
	 */
	public java.util.Collection getAccessRights() {
		try {
			Collection accessRightItems = (Collection)DynamicBeans.getSubPropertyValue(mRepositoryItem,
					mDirectory.getRepositoryUserDirectoryProperties().getRoleAccessRightsPropertyName());
			// The role's own rights and those of its template roles go into one set.
			Collection accessRights = new HashSet();
			if (accessRightItems != null) {
				Iterator itemIter = accessRightItems.iterator();
				while (itemIter.hasNext()) {
					RepositoryItem rightItem = (RepositoryItem)itemIter.next();
					String name = (String)rightItem.getPropertyValue(
							mDirectory.getRepositoryUserDirectoryProperties().getAccessRightNamePropertyName());
					String description = (String)rightItem.getPropertyValue(
							mDirectory.getRepositoryUserDirectoryProperties().getAccessRightDescriptionPropertyName());
					AccessRight accessRight = new atg.security.GenericAccessRight(name, description);
					accessRights.add(accessRight);
				}
			}
			// a role can also have template roles, which are also made up of AccessRights. We need to 
			// add these in also.
			Collection templateRoles = getTemplateRoles();
			// Each template role is read as a repository item carrying its own access-rights
			// property.
			if (templateRoles != null) {
				Iterator templateRoleIter = templateRoles.iterator();
				while (templateRoleIter.hasNext()) {
					RepositoryItem templateRole = (RepositoryItem)templateRoleIter.next();
					Collection templateAccessRights = (Collection)templateRole.getPropertyValue(
							mDirectory.getRepositoryUserDirectoryProperties().getRoleAccessRightsPropertyName());
					Iterator iter = templateAccessRights.iterator();
					while (iter.hasNext()) {
						RepositoryItem rightItem = (RepositoryItem)iter.next();
						String name = (String)rightItem.getPropertyValue(
							mDirectory.getRepositoryUserDirectoryProperties().getAccessRightNamePropertyName());
						String description = (String)rightItem.getPropertyValue(
							mDirectory.getRepositoryUserDirectoryProperties().getAccessRightDescriptionPropertyName());
						AccessRight accessRight = new atg.security.GenericAccessRight(name, description);
						accessRights.add(accessRight);
					}
				}
			}
			return accessRights;

		}
		catch (Exception e) {
			if (isLoggingError()) logError(e);
			// Any failure returns null, whereas a role with no rights returns an empty set.
			return null;
		}
	}

	/**
	 * @return - a Collection of the template roles which this role is "made up of."
	 * Assigning this role is equivalent to assigning the collection of "template roles".
	 */
	public Collection getTemplateRoles() {
		try {
			return (Collection)DynamicBeans.getSubPropertyValue(mRepositoryItem,
					mDirectory.getRepositoryUserDirectoryProperties().getRoleTemplateRolesPropertyName());
		}
		catch (Exception e) {
			if (isLoggingError()) logError(e);
			return null;
		}
	}

	/**
	 * Returns the 'display' name of this Role.
	 */
	public String getName() {
		try {
			return (String)DynamicBeans.getSubPropertyValue(mRepositoryItem,
					mDirectory.getRepositoryUserDirectoryProperties().getRoleNamePropertyName());
		}
		catch (Exception e) {
			if (isLoggingError()) logError(e);
			return null;
		}
	}

	/**
	 * Returns a description of this Role.
	 */
	public String getDescription() {
		try {
			return (String)DynamicBeans.getSubPropertyValue(mRepositoryItem,
					mDirectory.getRepositoryUserDirectoryProperties().getRoleDescriptionPropertyName());
		}
		catch (Exception e) {
			if (isLoggingError()) logError(e);
			return null;
		}
	}
    
    /**
     * Returns the repository id of this role's item.
     */
    public Object getPrimaryKey() {
        return mRepositoryItem.getRepositoryId();  
    }
	

	/**
	 * @return - a Collection of the resolved effective principals on this role. 
	 * For a role, this collection is always empty.
	 */
	public java.util.Collection getEffectivePrincipals() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Returns the collection of members of this role.
	 */
	public Collection getMembers() {
		return getMembers(-1);
	}
	
	/**
	 * Returns the collection of members of this role.
	 */
	public Collection getAllMembers() {
		return getMembers();
	}
	
	/**
	 * Returns a Collection of the users and organizations assigned this Role, plus the
	 * members of those organizations.
	 * pMaxResults = the maximum number of members to return. If passed in with -1, 
	 * will return all members.
	 */
	public Collection getMembers(int pMaxResults) {
		// A max of -1 stays -1 through every step and means no limit.
		if (mDirectory.isLoggingDebug()) logDebug("getting members for role: " + getName());
		Collection members = null;
		
		int membersSoFar = 0;
		int max = pMaxResults;
		
		// Get the users that have this role assigned directly to them
		Collection assigneeUsers = getAssigneeUsers(max);
		// Direct user assignees are counted first, so they take precedence over organizations when
		// a limit applies.
		if (assigneeUsers != null && assigneeUsers.size() > 0) {
			members = new HashSet();
			members.addAll(assigneeUsers);
			membersSoFar = assigneeUsers.size();
		}
		
		// if we're respecting maxresults, we'll need to lower max before making the next query
		if (max != -1) max = max - membersSoFar;

		// Get all the organizations that were assigned this role
		Collection assigneeOrgs = getAssigneeOrganizations(max);
		if (assigneeOrgs != null && assigneeOrgs.size() > 0) {
			if (members == null) members = new HashSet();
			members.addAll(assigneeOrgs);
			if (max != -1) max = max - assigneeOrgs.size();

			// Get all the members (users included) in each organization that was assigned this role
			Iterator orgIterator = assigneeOrgs.iterator();
			Organization org = null;
			Collection orgMembers = null;
			while (orgIterator.hasNext()) {
				org = (Organization)orgIterator.next();
				orgMembers = org.getMembers();
				if (orgMembers != null && orgMembers.size() > 0) {
					// Without a limit every member of every assigned organization is added. The
					// HashSet drops principals that are already present.
					if (max == -1) {
						members.addAll(orgMembers);
					}
					else {
						Iterator it = orgMembers.iterator();
						// max counts down what the organizations before this one left.
						while (it.hasNext() && max > 0) {
							members.add(it.next());
							max--;
						}
					}
				}
			}
		}
		// Only an empty set is immutable. A non-empty result is a fresh HashSet the caller owns.
		if (members == null) return Collections.EMPTY_SET;
		return members;		
	}

	public Collection getUserMembersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getUserMembers(SORT_ON_LOGIN, pStartIndex, pEndIndex, pSortOrder);
	}

	public Collection getUserMembersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getUserMembers(SORT_ON_FIRST_NAME, pStartIndex, pEndIndex, pSortOrder);
	}

	public Collection getUserMembersSortOnLastName(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getUserMembers(SORT_ON_LAST_NAME, pStartIndex, pEndIndex, pSortOrder);
	}

	public Collection getUserMembersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortOrder) {
		return getUserMembers(SORT_ON_EMAIL, pStartIndex, pEndIndex, pSortOrder);
	}

	public Collection getOrganizationMembersSortOnName(int pStartIndex, int pEndIndex, int pSortOrder) {
		Collection members = null;

		try {
			RepositoryView organizationView = mDirectory.getRepository().getView(mDirectory.getOrganizationViewName());
			QueryBuilder builder = organizationView.getQueryBuilder();
			RepositoryItem roleItem = getRepositoryItem();

			QueryExpression orgRoleProperty =
					builder.createPropertyQueryExpression(PROPERTY_ROLES);
			QueryExpression orgRoleConst = builder.createConstantQueryExpression(roleItem);
			Query orgAssignRoleQuery = builder.createIncludesQuery(orgRoleProperty, orgRoleConst);

			QueryExpression orgAncExp =
					builder.createPropertyQueryExpression(PROPERTY_ORGANIZATION_ANCESTORS);
			// Matches organizations that have an ancestor organization assigned this role.
			Query orgAncHasRole = builder.createIncludesItemQuery(orgAncExp, orgAssignRoleQuery);

			Query[] queryElements = {orgAncHasRole, orgAssignRoleQuery};
			// An organization qualifies if it holds the role directly or through an ancestor
			// organization.
			Query organizationsInRoleQuery = builder.createOrQuery(queryElements);

			// Sort values on the appropriate field
			SortDirectives sortDirectives = new SortDirectives();
			String translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getOrganizationNamePropertyName();
			sortDirectives.addDirective(new SortDirective(translatedSortField, pSortOrder));
			QueryOptions queryOptions = new QueryOptions(pStartIndex, pEndIndex, sortDirectives, null);

			RepositoryItem[] orgs = organizationView.executeQuery(organizationsInRoleQuery, queryOptions);
			if (orgs != null) {
				for (int i = 0; i < orgs.length; i++)
				{
					Organization organization = mDirectory.findOrganizationByPrimaryKey(orgs[i].getRepositoryId());
					if (organization != null) {
						if (members == null) {
							members = new ArrayList();
						}
						members.add(organization);
					}
				}
			}
		}
		catch (RepositoryException re) {
			if (isLoggingError()) {
				logError(re);
			}
		}
		
		if (members == null) {
			return Collections.EMPTY_SET;
		}
		
		return members;
	}

	protected Collection getUserMembers(int pSortField, int pStartIndex, int pEndIndex, int pSortOrder) {
		Collection members = null;
		
		try {
			RepositoryView roleView = mDirectory.getRepository().getView(mDirectory.getUserViewName());
			QueryBuilder builder = roleView.getQueryBuilder();
			// Covers direct assignment, assignment to an ancestor organization and, where
			// supported, to a secondary organization.
			Query usersInRoleQuery = createUsersInRoleQuery(builder);

			SortDirectives sortDirectives = new SortDirectives();
			String translatedSortField = null;
			switch(pSortField) {
				case SORT_ON_LOGIN:
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserLoginPropertyName();
					break;
				case SORT_ON_FIRST_NAME:
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserFirstNamePropertyName();
					break;
				case SORT_ON_LAST_NAME:
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserLastNamePropertyName();
					break;
				case SORT_ON_EMAIL:
					translatedSortField = mDirectory.getRepositoryUserDirectoryProperties().getUserEmailAddressPropertyName();
					break;
			}
			sortDirectives.addDirective(new SortDirective(translatedSortField, pSortOrder));
			QueryOptions queryOptions = new QueryOptions(pStartIndex, pEndIndex, sortDirectives, null);
			RepositoryItem[] users = roleView.executeQuery(usersInRoleQuery, queryOptions);
			int numUsers = (users == null) ? 0 : users.length;
			for (int i = 0; i < numUsers; i++)
			{
				if (users[i] != null)
				{
					// look in the cache by the item descriptor and primary key
					User user = mDirectory.findUserByPrimaryKey(users[i].getRepositoryId());
					if (user != null)
					{
						if (members == null) {
							members = new ArrayList();
						}
						members.add(user);
					}
				}
			}
		}
		catch (RepositoryException re) {
			if (isLoggingError()) {
				logError(re);
			}
		}

		if (members == null) {
			return Collections.EMPTY_SET;
		}

		return members;
	}

	/**
	 * Returns a Query that gets all the users who are in this role
	 * either through direct assignment, or via an assigned organization,
	 * or via an assigned organization's ancestor.
	 * The passed-in QueryBuilder should be for the user view in the repository.
	 */
	protected Query createUsersInRoleQuery(QueryBuilder pSubjectQueryBuilder)
			throws RepositoryException {
		RepositoryItem roleItem = getRepositoryItem();
		// With no role item, null is returned and no query is built.
		if (roleItem == null) return null;
		
		// a user is a direct member if the role is directly assigned to him
		// i.e. his roles includes the current role
		QueryExpression userRoleExp = 
					pSubjectQueryBuilder.createPropertyQueryExpression(PROPERTY_ROLES);
		QueryExpression userRoleConst = pSubjectQueryBuilder.createConstantQueryExpression(roleItem);
		Query userHasRoleExplicitly = pSubjectQueryBuilder.createIncludesQuery(userRoleExp, userRoleConst);

		// a user is also a member if an organization is assigned the role and the
		// organization is one of the user's ancestors.
		String orgViewName = mDirectory.getOrganizationViewName();
		RepositoryView orgView = mDirectory.getRepository().getView(orgViewName);
		QueryBuilder orgBuilder = orgView.getQueryBuilder();

		QueryExpression orgRoleProperty = orgBuilder.createPropertyQueryExpression(PROPERTY_ROLES);
		QueryExpression orgRoleConst = orgBuilder.createConstantQueryExpression(roleItem);
		// This subquery is built with the organization view's builder and then nested inside the
		// user query, not run by itself.
		Query orgAssignRoleQuery = orgBuilder.createIncludesQuery(orgRoleProperty, orgRoleConst);

		QueryExpression userAncExp = pSubjectQueryBuilder.createPropertyQueryExpression(PROPERTY_ANCESTORS);
		// Matches users whose ancestors include an organization that holds the role.
		Query userAncHasRole = pSubjectQueryBuilder.createIncludesItemQuery(userAncExp, orgAssignRoleQuery);

		Query[] queryElements = {userHasRoleExplicitly, userAncHasRole};

		RepositoryItemDescriptor userItemDescriptor =
				roleItem.getRepository().getItemDescriptor(mDirectory.getUserViewName());
		// The secondary organization clause is added only when the user descriptor declares that
		// property, so the same query works for user schemas without it.
		if (userItemDescriptor != null && userItemDescriptor.hasProperty(PROPERTY_SECONDARY_ORGANIZATIONS))
		{
			QueryExpression secParentOrg = pSubjectQueryBuilder.createPropertyQueryExpression(PROPERTY_SECONDARY_ORGANIZATIONS);
			Query userSecHasRole = pSubjectQueryBuilder.createIncludesItemQuery(secParentOrg, orgAssignRoleQuery);
			queryElements = new Query[]{userHasRoleExplicitly, userAncHasRole, userSecHasRole};
		}
		Query userHasRole = pSubjectQueryBuilder.createOrQuery(queryElements);
		return userHasRole;
	}

	/**
	 * Returns true if this Role contains the given principal as a member, i.e. if
	 * this Role is among the principal's effective principals.
	 */
	public boolean hasMember(java.security.Principal pMember) {
		// Only DirectoryPrincipal instances can be members. Anything else, including null, is
		// answered false.
		if (pMember == null) return false;
		if (! (pMember instanceof DirectoryPrincipal)) {
			logDebug("hasMember: pMember is not an instance of DirectoryPrincipal");
			return false;
		}

		DirectoryPrincipal principal = (DirectoryPrincipal)pMember;
		Collection effectivePrincipals = principal.getEffectivePrincipals();
		if (effectivePrincipals != null && effectivePrincipals.size() > 0) {
			// contains relies on RoleImpl.equals, so a different RoleImpl for the same key and
			// directory still counts as a match.
			return effectivePrincipals.contains(this);
		}
		return false;
	}

	/**
	 * Roles have no relative roles; always returns an empty List.
	 */
	public java.util.List getRelativeRoles() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Roles have no relative roles; always returns null.
	 */
	public atg.userdirectory.RelativeRole getRelativeRole(String pFunctionName) {
		return null;
	}

	/**
	 * Not supported for roles; always throws DirectoryModificationException.
	 */
	public atg.userdirectory.RelativeRole createRelativeRole(String pFunctionName)
   		throws DirectoryModificationException {
		// operation not supported - roles can't have child roles relative to themselves
		if (isLoggingDebug()) logDebug("can't create role relative to another role");
		// Always throws. Roles cannot have roles relative to themselves.
		throw(new DirectoryModificationException(RepositoryUserDirectoryConstants.NO_ROLE_RELATIVE_ROLES));   
	}

	//----------------------------------------------------------------------
	// hashCode and equals
	//----------------------------------------------------------------------
	/**
	 * Returns a hash code representing this RoleImpl.
	 */
	public int hashCode() {
		// Combines the same two fields equals compares. Example: a key hash of 5 and a directory
		// hash of 2 give 5 * 37 + 2 = 187.
		return getPrimaryKey().hashCode() * 37 + getUserDirectory().hashCode();
	}
  
	/**
	 * Returns true if the passed in object is equal to us; in other words,
	 * the primary keys and the directories to which the roles belong are the same.
	 */
	public boolean equals(Object pOtherObject) {
		// Equal only to another RoleImpl with an equal primary key in an equal directory, which
		// keeps it consistent with hashCode.
		if (! (pOtherObject instanceof RoleImpl)) return false;
		RoleImpl otherObject = ((RoleImpl)pOtherObject);
		return (getPrimaryKey().equals(otherObject.getPrimaryKey()) &&
				getUserDirectory().equals(otherObject.getUserDirectory()));    
	}
  
	/**
	 * Returns plain-text String representing us.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n-- RoleImpl.name: " + getName() + "\n");
		buf.append("-- RoleImpl.primary key: " + getPrimaryKey() + "\n");
		buf.append("-- RoleImpl.directory: " + getUserDirectory() + "\n");
		return buf.toString();
	}

	/**
	 * Logging info
	 */
	private boolean isLoggingDebug() { return mDirectory.isLoggingDebug(); }
	private void logDebug(String mDebugString) { mDirectory.logDebug(mDebugString); }
	private boolean isLoggingWarning() { return mDirectory.isLoggingWarning(); }
	private void logWarning(String mDebugString) { mDirectory.logWarning(mDebugString); }
	private boolean isLoggingError() { return mDirectory.isLoggingError(); }
	private void logError(String mDebugString) { mDirectory.logError(mDebugString); }
	private void logError(Exception e) { mDirectory.logError(e); }
  	
	//----------------------------------------------------------------------
	// constants
	//----------------------------------------------------------------------
	static final String USER_DIRECTORY_PATH = "/atg/userprofiling/ProfileUserDirectory";

	// repository property names
	static final String PROPERTY_ANCESTORS = "ancestors";
	static final String PROPERTY_ROLES = "roles";
	static final String PROPERTY_ORGANIZATION_ANCESTORS = "ancestorOrganizations";
	static final String PROPERTY_SECONDARY_ORGANIZATIONS = "secondaryOrganizations";
}
