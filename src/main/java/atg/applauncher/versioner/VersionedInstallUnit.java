/*
 * Describes one installed unit by name and version, read from the main attributes of its manifest,
 * together with the set of versions it declares itself compatible with. The constructor stores the
 * root directory and manifest before parsing, so parse errors can name the directory. equals and
 * hashCode use name and version, while compareTo orders by version through VersionNumber, and that
 * ordering is what Candidates sorts by. isCompatibleWith and containsAppModule answer queries
 * against the parsed data and the directory tree, and the candidates array is only held here for
 * other code to set and read.
 */
package atg.applauncher.versioner;

import atg.applauncher.AppLauncherException;

import java.io.File;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class VersionedInstallUnit implements Comparable {
    public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/versioner/VersionedInstallUnit.java#2 $$Change: 651448 $";
    /**
     * Switch on/off debug output
     */
    private final static boolean kDebug = false;

    String mName;
    File mRootDir;
    Manifest mManifest;
    VersionNumber mVersionNumber;
    /**
     * After initialization it always holds the unit's own version, plus any versions listed under
     * ATG-Install-Compatible. Membership uses VersionNumber.equals and hashCode.
     */
    HashSet mCompatibleVersions;  // Set<VersionNumber>
    /**
     * This class only stores and returns this array; nothing here fills it.
     */
    Candidates[] mCandidatesForRequirements;

    public VersionedInstallUnit( File pRootDir,
                                 Manifest pManifest )
        throws AppLauncherException {
        // Both fields must be set before initializeFromManifest runs, because its error messages
        // call getRootDir.
        mRootDir = pRootDir;
        mManifest = pManifest;
        initializeFromManifest(pManifest);
    }

    /**
     * Initializes the VersionedInstallUnit from the Manifest.
     */
    void initializeFromManifest(Manifest pManifest)
      throws AppLauncherException{
        Attributes attributes = pManifest.getMainAttributes();
        if (attributes == null) {
            throw new AppLauncherException("No main attributes found in manifest file for ATG install-unit at "
                                           + getRootDir());
        } else {
            String strInstUnitAttrVal = attributes.getValue(InstallUnitConstants.installUnitAttr);
            String strInstVersionAttrVal = attributes.getValue(InstallUnitConstants.installVersionAttr);

            // When ATG-Install-Version is present it decides both name and version, and
            // ATG-Install-Unit is ignored.
            if (strInstVersionAttrVal != null) {
                // If ATG-Install-Version is there, we use it; it has the form <dynamo module name>@<version number>.

                // Parse the version attribute value
                int idxAt = strInstVersionAttrVal.indexOf('@');
                if ((idxAt == -1) || (idxAt == strInstVersionAttrVal.length() - 1)) {
                    throw new AppLauncherException("Cannot parse the following String in the attribute value for "
                                                   + InstallUnitConstants.installVersionAttr
                                                   + ": \"" + strInstVersionAttrVal + "\".");
                } else {
                    // the first part of the String is the install unit name
                    // (e.g. the Dynamo module name).
                    String strName = strInstVersionAttrVal.substring(0, idxAt);

                    // The version number follows the '@'.
                    String strVersionNumber = strInstVersionAttrVal.substring(idxAt + 1);
                    setName(strName);
                    setVersionNumber( new VersionNumber(
                                                        strVersionNumber
                                                        )
                                      );
                }
            } else if (strInstUnitAttrVal != null) {
                // fallback to InstallUnitConstants.installUnitAttr.
                setName(strInstUnitAttrVal);
                setVersionNumber(new VersionNumber(0,0,0,0));
            } else {
                throw new AppLauncherException("The manifest file for the install-unit at  "
                                               + getRootDir()
                                               + " contains neither the "
                                               + InstallUnitConstants.installUnitAttr
                                               + " or the "
                                               + InstallUnitConstants.installVersionAttr
                                               + " attributes."
                                               );
            }
            // Add this to compatible versions. The compatible-list attribute may list more versions.
            mCompatibleVersions = new HashSet();
            // The unit's own version goes in first, so isCompatibleWith accepts it even without
            // ATG-Install-Compatible.
            mCompatibleVersions.add(getVersionNumber());

            //add additional compatible versions (if specified)
            String strInstCompatibleVal = attributes.getValue(InstallUnitConstants.installCompatibleAttr);
            if (strInstCompatibleVal != null) {
                // The attribute is a whitespace-separated list of version numbers.
                StringTokenizer tok = new StringTokenizer(strInstCompatibleVal);
                // Tokens are split on whitespace, as in "10.0.2 10.0.1". A bad token stops
                // initialization, and the root directory is added to the parse message.
                while (tok.hasMoreTokens()) {
                    try {
                        mCompatibleVersions.add( new VersionNumber( tok.nextToken()));
                    }
                    catch (AppLauncherException appex) {
                        throw new AppLauncherException(
                                 "An error occurred while parsing the attribute "
                                  + InstallUnitConstants.installCompatibleAttr
                                  + " of the manifest for the ATG application installed at "
                                  + getRootDir()
                                  + ":  "
                                  + appex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Implements equivalence relation on VersionedInstallUnit.
     */
    public boolean equals( Object pArg ) {
        if (!(pArg instanceof VersionedInstallUnit)) {
            return (false);
        }
        VersionedInstallUnit typedArg = (VersionedInstallUnit)pArg;
        // Same object returns true at once. Otherwise name and version must both be equal, and
        // both must be non-null for the calls below.
        if (this == typedArg) {
            return (true);
        }

        return (getName().equals(typedArg.getName()) && getVersionNumber().equals(typedArg.getVersionNumber()));
    }

    public int hashCode() {
        // Uses the same two values as equals, so equal units get the same hash.
        return (getName().hashCode() + getVersionNumber().hashCode());
    }

    /**
     * Equal units give 0; otherwise only the versions are compared, higher first. Units with
     * different names but the same version therefore also give 0. An argument that is not a
     * VersionedInstallUnit throws ClassCastException at the cast.
     */
    public int compareTo(Object o) {
        // equal?
        if (this.equals(o)) {
            return (0);
        }

        // if not equal, compare by version number alone
        VersionedInstallUnit that = (VersionedInstallUnit)o;
        return (this.getVersionNumber().compareTo(that.getVersionNumber()));
    }

    /**
     * representation of a VersionedInstallUnit as a String.
     */
    public String toString() {
        return (getName() + "@" + getVersionNumber());
    }

    //----------------------------------------------------------------
    public boolean isCompatibleWith(VersionNumber pVerNum) {
        // A null version is accepted without checking. Otherwise the version must equal the unit's
        // own version or one listed as compatible, so 10.0.3 with the compatible list 10.0.2
        // accepts 10.0.2 but not 9.0.
        if (pVerNum == null) {
            return (true);
        }
        return (mCompatibleVersions.contains(pVerNum));
    }

    //----------------------------------------------------------------
    // Checks whether this install unit contains the application module
    // with the given dotted name (a directory holding a manifest).
    public boolean containsAppModule(String pModuleName) {
        // replace dots with path separators.
        String modulePath = pModuleName.replace('.', File.separatorChar);
        // The dotted name becomes a relative path under the root, e.g. DCS.Search becomes
        // DCS/Search on a '/' file system. The module counts as present when that directory exists
        // and holds META-INF/MANIFEST.MF; the manifest itself is not read.
        File moduleDirectory = new File(mRootDir, modulePath);
        if (!moduleDirectory.isDirectory())
            return (false);
        File manifestFile = new File(moduleDirectory, InstallUnitConstants.MANIFEST_PATH);
        if (!manifestFile.exists())
            return (false);
        return (true);
    }

    //----------------------------------------------------------------
    // accessors
    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public File getRootDir() {
        return mRootDir;
    }

    public void setRootDir(File pRootDir) {
        mRootDir = pRootDir;
    }

    public Manifest getManifest() {
        return mManifest;
    }

    public void setManifest(Manifest pManifest) {
        mManifest = pManifest;
    }

    /**
     * @return String nameAtVersion (e.g., atg.acme.core@4.5)
     * is the unique identifier for a version of an install unit.
     */
    public String getNameAtVer() {
        return (mName + "@" + mVersionNumber.toString());
    }

    public VersionNumber getVersionNumber() {
        return mVersionNumber;
    }

    public void setVersionNumber(VersionNumber pVersionNumber) {
        mVersionNumber = pVersionNumber;
    }

    //----------------------------------------------------------------
    // Solution functionality.

    public void setCandidatesForRequirements(Candidates[] pCandidatesForRequirements) {
        // Stores the array reference as given.
        mCandidatesForRequirements = pCandidatesForRequirements;
    }

    public Candidates[] getCandidatesForRequirements() {
        return (mCandidatesForRequirements);
    }
}
