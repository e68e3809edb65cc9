package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;
import java.util.Set;

/**
 * Version manager development line object. This object is an
 * object which acts as a representation of the development
 * line concept in the version manager.
 * 
 * @see VersionManager
 */

public interface DevelopmentLine
extends ManagedElement
{
  /**
   * Branch declares its own CLASS_VERSION, which hides this one when the name is reached through
   * Branch.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/DevelopmentLine.java#2 $$Change: 651448 $";
	
	/** 
   * Get the unique ID of the development line.
   * @return the ID of the development line.
   */
	public String getID ();


  /**
   * Get the date/time that the development line was created
   * @return the date/time the development line was created as
   *         milliseconds since the base time (i.e. value is
   *         suitable for passing into a  new java.util.Date() )
   */
public long getDateCreated();
 
 
  /**
   * Gets the parent branch for this development line.
   * @return The parent branch for this development line.
   * @throws VersionException if an error occurs accessing the branch
   */
	public Branch getParentBranch ()
		throws VersionException;

  /**
   * Gets the parent development line for this development line.
   * @return The parent development line for this development line.
   * @throws VersionException if an error occurs accessing the branch
   */
public DevelopmentLine getParentLine ()
  throws VersionException;


  /**
   * Gets all the immediate child development lines of this development line.
   * An immediate child is one that has this development line as it's 
   * parent.
   * @return the immediate child development lines of this 
   *         development line.
   */
public Collection getChildLines ();

  /**
   * Gets a count of all the immediate child development lines of this development line.
   * @return the number of immediate child development lines of this 
   *         development line.
   */
public int getCountOfChildLines ();


  /**
   * Returns the Asset object on this development line for the given Virtual Version URI
   * @param vmurl virtual version URI for the asset
   * @return the Asset object referenced
   * @throws VersionException if an error occurs accessing the asset
   */
public Asset getAsset (VersionManagerURI vmurl)
  throws VersionException;

	/**
	 * Sets hold no duplicates under equals, and the interface promises no order.
	 */
	public Set getAssets ()
		throws VersionException;

  /**
   * final on a parameter of an abstract method binds nothing, so implementations may declare
   * serverCap without it. The interface gives serverCap no range.
   */
  public Set getAssets (final int serverCap)
		throws VersionException;

  public Set getCurrentAssetVersions ()
  	throws VersionException;

  public Set getCurrentAssetVersions (final int serverCap)
  	throws VersionException;

  /**
   * The single-argument overloads differ only by int versus checker. A null literal can only
   * select this one, because null cannot convert to int.
   */
  public Set getCurrentAssetVersions (final VersionContainerIncludeChecker checker)
  	throws VersionException;

  public Set getCurrentAssetVersions (final int serverCap, final VersionContainerIncludeChecker checker)
  	throws VersionException;

	/**
	 * Unlike the Set getters, the count methods declare no VersionException. Implementations
	 * therefore cannot throw that checked exception here, and any failure must surface as an
	 * unchecked exception or be handled inside.
	 */
	public int getCurrentAssetVersionsCount ();
	
  public Set getAllAssetVersions ()
    throws VersionException;

  public Set getAllAssetVersions (final int serverCap)
    throws VersionException;

  public Set getAllAssetVersions (final VersionContainerIncludeChecker checker)
    throws VersionException;

public Set getAllAssetVersions (final int serverCap, final VersionContainerIncludeChecker checker)
    throws VersionException;
	
	/**
	 * Count of all asset versions on the line.
	 */
	public int getAllAssetVersionsCount ();
	
	/**
	 * This looks up the asset's version from the line side. The interface does not require it to
	 * return the same object as Asset.getVersion(DevelopmentLine).
	 */
	public AssetVersion getAssetVersion (Asset ai) 
		throws VersionException;
	
	
  /**
   * The deleted-version getters follow the same four-way overload pattern as the current and
   * all-version getters.
   */
  public Set getDeletedAssetVersions ()
    throws VersionException;

  public Set getDeletedAssetVersions (final int serverCap)
    throws VersionException;
  
  public Set getDeletedAssetVersions (final VersionContainerIncludeChecker checker)
    throws VersionException;
  
  public Set getDeletedAssetVersions (final int serverCap, final VersionContainerIncludeChecker checker)
  	throws VersionException;
  
	
	/**
	 * Count of deleted asset versions on the line.
	 */
	public int getDeletedAssetVersionsCount ();
	
}
