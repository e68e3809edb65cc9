package atg.versionmanager.factories;

import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * Interface for operations on development line items.
 *
 *
 **/
public interface DevelopmentLineFactory extends Factory {
	/**
	 * getLine is documented to return null for an unknown URI rather than throw. getAllLines
	 * declares no checked exception, so it cannot report a failure as a VersionException. The Set
	 * it returns is a raw type, so callers cast each line.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/factories/DevelopmentLineFactory.java#2 $$Change: 651448 $";

	/**
	 * Returns a <code>Set</code> of all development lines.
	 * @return a <code>Set</code> containing all the lines available in the repository
	 */
	public Set getAllLines();

	/**
	 * Retrieves development line based on the URI.
	 * 
	 * @param pURI
	 *            a <code>VersionManagerURI</code> which identifies the development line.
	 * @return a <code>DevelopmentLineImpl</code> object if the line exists; <code>null</code> otherwise.
	 * @exception VersionException if an error occurs
	 */
	public DevelopmentLine getLine(VersionManagerURI pURI) throws VersionException;

	/**
	 * Retrieves development line based on the name.
	 * 
	 * @param pLineName a <code>String</code> value
	 * @return a <code>DevelopmentLineImpl</code> object
	 * @exception VersionException if an error occurs
	 */
	public DevelopmentLine getLineByName(String pLineName) throws VersionException;

	/**
	 * Retrieves development line based on the lineID.
	 * 
	 * @param pLineID a <code>String</code> value
	 * @return a <code>DevelopmentLineImpl</code> object
	 * @exception VersionException if an error occurs
	 */
	public DevelopmentLine getLineByID(String pLineID) throws VersionException;
}
