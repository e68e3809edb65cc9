package atg.versionmanager.factories;

import atg.versionmanager.Branch;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.Set;

/**
 * Interface for operations on snapshot objects.
 *
 *
 **/
public interface SnapshotFactory extends Factory {
	/**
	 * Of the five createSnapshot overloads, only the three-argument form takes an explicit time,
	 * as a java.sql.Timestamp, which can hold nanoseconds beyond the milliseconds of Date. The
	 * other four use the current time. Snapshots can be found by URI, by name or by ID, and
	 * getSnapshotsByParent returns those under one branch. getSnapshots declares no checked
	 * exception, and every Set it returns is raw.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/factories/SnapshotFactory.java#2 $$Change: 651448 $";

	/**
	 * Creates and returns a new snapshot using the current timestamp.
	 * 
	 * @param pURI a <code>VersionManagerURI</code> which identifies the branch for which the snapshot is created.
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot createSnapshot(VersionManagerURI pURI) throws VersionException;

	/**
	 * Creates and returns a new snapshot using the current timestamp.
	 * 
	 * @param pURI a <code>VersionManagerURI</code> which identifies the branch for which the snapshot is created.
	 * @param pBranch a <code>Branch</code> object.
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot createSnapshot(VersionManagerURI pURI, Branch pBranch) throws VersionException;

	/**
	 * Creates and returns a new snapshot using a specific name and using the
	 * current timestamp.
	 * 
	 * @param pSnapshotName a <code>String</code> value
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot createSnapshot(String pSnapshotName) throws VersionException;

	/**
	 * Creates and returns a new snapshot using a specific name.
	 * 
	 * @param pSnapshotName a <code>String</code> value
	 * @param pBranch a <code>Branch</code> object.
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot createSnapshot(String pSnapshotName, Branch pBranch) throws VersionException;
	
	/**
	 * Creates and returns a new snapshot.
	 * 
	 * @param pSnapshotName a <code>String</code> value
	 * @param pBranch a <code>Branch</code> object.
	 * @param pTimestamp a <code>Timestamp</code> object.
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot createSnapshot (String pSnapshotName, Branch pBranch, Timestamp pTimestamp) throws VersionException;

	/**
	 * Returns a complete set of all snapshots.
	 * 
	 * @return a <code>Set</code> object
	 */
	public Set getSnapshots();
	
	/**
	 * Returns a snapshot specified by its VersionManagerURI.
	 * 
	 * @param pURI a <code>VersionManagerURI</code> which identifies the snapshot.
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot getSnapshot(VersionManagerURI pURI) 
		throws VersionException;

	/**
	 * Returns a snapshot specified by its name.
	 * 
	 * @param pSnapshotName a <code>String</code> value
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot getSnapshotByName(String pSnapshotName) 
		throws VersionException;
	
	/**
	 * Returns a snapshot specified by its ID.
	 * 
	 * @param pSnapshotID a <code>String</code> value
	 * @return a <code>Snapshot</code> object
	 * @exception VersionException if an error occurs
	 */
	public Snapshot getSnapshotByID(String pSnapshotID) 
		throws VersionException;
	
	/**
	 * Returns a set of snapshots having the same parent as that submitted as the parameter.
	 * 
	 * @param pParent a <code>Branch</code> object.
	 * @return a <code>Set</code> object
	 * @exception VersionException if an error occurs
	 */
	public Set getSnapshotsByParent(Branch pParent) 
		throws VersionException;
}
