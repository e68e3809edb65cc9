/*
 * Holds a four-part version number (major, minor, point, patch) that can be built from ints, from
 * an int array or from a string such as 10.0.3p2, and turned back into either form. setFromString
 * parses into a temporary array and writes the fields through setFromArray only once every part
 * has parsed, so a failed parse leaves the fields as they were. equals and hashCode read the same
 * four fields, and compareTo orders higher versions first.
 */
package atg.applauncher.versioner;

import atg.applauncher.AppLauncherException;

/**
 * Models an ATG version number of the form M.N.Pp where "."N and
 * "."P are optional.
 */
public class VersionNumber {
    public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/versioner/VersionNumber.java#2 $$Change: 651448 $";
    // version no (maj, min, pt, patch)
    int mMajorVersion, mMinorVersion, mPointVersion, mPatchLevel;

    //constructors----------------------------------------------------
    public VersionNumber( int pMajorVersion,
                          int pMinorVersion,
                          int pPointVersion,
                          int pPatchLevel ) {
        mMajorVersion = pMajorVersion;
        mMinorVersion = pMinorVersion;
        mPointVersion = pPointVersion;
        mPatchLevel = pPatchLevel;
    }

    public VersionNumber( String pVersionString ) throws AppLauncherException {
        setFromString(pVersionString);
    }

    //----------------------------------------------------------------
    // Ordering: higher versions sort first.
    public int compareTo(Object o) {
        // Compares part by part and the first difference wins, returning that minus this so that
        // larger versions come out first. For 10.0 against 9.3 the majors differ and the result is
        // 9 - 10 = -1. Any argument that is not a VersionNumber throws ClassCastException at the
        // cast.
        VersionNumber that = (VersionNumber)o;
        if (this.getMajorVersion() != that.getMajorVersion())
            return( that.getMajorVersion() - this.getMajorVersion());
        if (this.getMinorVersion() != that.getMinorVersion())
            return( that.getMinorVersion() - this.getMinorVersion());
        if (this.getPointVersion() != that.getPointVersion())
            return( that.getPointVersion() - this.getPointVersion());
        if (this.getPatchLevel() != that.getPatchLevel())
            return( that.getPatchLevel() - this.getPatchLevel());
        return(0);
    }

    //----------------------------------------------------------------
    // Array representation methods: convenient for construction.
    public void setFromArray(int[] pArgs) {
    	// Needs at least four elements, in the order major, minor, point, patch; any extra
    	// elements are ignored.
    	mMajorVersion = pArgs[0];
    	mMinorVersion = pArgs[1];
    	mPointVersion = pArgs[2];
    	mPatchLevel = pArgs[3];
    }

    public int[] getAsArray() {
    	int[] result = new int[4];
    	result[0] = mMajorVersion;
    	result[1] = mMinorVersion;
    	result[2] = mPointVersion;
    	result[3] = mPatchLevel;
    	return( result );
    }

    public void setFromString(String pVersionString) throws AppLauncherException {

        // Parses a working copy so that pVersionString stays whole for the error messages. Trace
        // for 10.0.3p2: the patch after the 'p' is cut off (2), the loop takes 10 and then 0 up to
        // each dot, and the remainder 3 becomes the point version.
        String changeVersionString = pVersionString;
        int[] arrayRep = new int[4];
        try
        {
          //==========================================================
          //see if there is a patch ("p" followed by a number: p1).
          //If there is a patch, then get it (as an int), else treat as patch level 0.
          //remove the patch stuff from changeVersionString.
          int idxP = changeVersionString.indexOf('p');
        	if (idxP == -1 || idxP == changeVersionString.length()) {
        		arrayRep[3] = 0;
        	}
        	else {
        		// The text after the 'p' must be a number. For 10p it is empty, so parseInt throws
        		// and the catch below turns that into an AppLauncherException.
        		String strPatchLevel = changeVersionString.substring(idxP+1, changeVersionString.length());
        		changeVersionString = changeVersionString.substring(0,idxP);
        		arrayRep[3] = Integer.parseInt(strPatchLevel);
        	}
            //now extract the first two numbers (major and minor)
            //----------------------------------------------------------------
        	for (int i=0; i < 2; i++) {
        		int idxDot = changeVersionString.indexOf('.');
				if (idxDot == -1) {
					// no '.' so consume changeVersionSTring
					if (changeVersionString.length() > 0) {
						arrayRep[i] = Integer.parseInt(changeVersionString);
						changeVersionString = "";
					}
					else { // if unparsed base is empty...
						// Missing parts default to 0, so 9 parses as 9.0.0.0.
						arrayRep[i] = 0;
					}
				}
				else {
					// read - up to '.'
					String strNum = changeVersionString.substring(0,idxDot);
					// move 1 beyond '.'
					changeVersionString = changeVersionString.substring(idxDot + 1, changeVersionString.length());
					arrayRep[i] = Integer.parseInt(strNum);
				}
        	}
            //----------------------------------------------------------------
            //extract the point version
        	int idxDot = changeVersionString.indexOf('.');
            if (idxDot != -1) {
            	throw new AppLauncherException("Could not parse version string " + pVersionString);
            }
            if (changeVersionString.length() > 0) {
            	arrayRep[2] = Integer.parseInt(changeVersionString);
            }
            else{
            	arrayRep[2] = 0;
            }

        }
        catch (NumberFormatException numEx) {
          // Non-numeric text and empty parts, such as the empty minor in 1..2, end up here. A null
          // string instead fails with NullPointerException, which this catch does not handle.
          throw new AppLauncherException("Could not parse version string " + pVersionString);
        }
        setFromArray(arrayRep);
    }

    //----------------------------------------------------------------
    // equality sameness

    /**
     * Implements equivalence relation on VersionNumber instances.
     */
    public boolean equals(Object pThat) {
    	if (! (pThat instanceof VersionNumber)) {
    		return( false );
    	}
    	VersionNumber typedArg = (VersionNumber)pThat;
    	return( mMajorVersion == typedArg.mMajorVersion
    			&& mMinorVersion == typedArg.mMinorVersion
    			&& mPointVersion == typedArg.mPointVersion
    			&& mPatchLevel == typedArg.mPatchLevel );
    }

    /**
     * This must be defined when you override equals as is done above,
     */
    public int hashCode() {
    	// Adds the four parts weighted by 1, 17, 19 and 23, which matches equals because it reads
    	// the same fields. For 10.0.3p2 this gives 10 + 0 + 57 + 46 = 113.
    	return( mMajorVersion +
    			17 * mMinorVersion +
    			19 * mPointVersion +
    			23 * mPatchLevel );
    }

    /*
     * Gets the string reprentation of the version number.
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(mMajorVersion);
        s.append('.');
        s.append(mMinorVersion);
        if (mPointVersion != 0) {
          s.append('.');
          s.append(mPointVersion);
        }
        if (mPatchLevel != 0) {
            s.append('p');
            s.append(mPatchLevel);
        }
        return( s.toString());
    }

    public String superString() {
        // Object.toString gives the class name, '@' and the hex of the overridden hashCode, so
        // 10.0.3p2 yields atg.applauncher.versioner.VersionNumber@71.
        return( super.toString());
    }
    //----------------------------------------------------------------
    // accessors
    public int getMajorVersion() {
        return mMajorVersion;
    }

    public void setMajorVersion(int pMajorVersion) {
        mMajorVersion = pMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    public void setMinorVersion(int pMinorVersion) {
        mMinorVersion = pMinorVersion;
    }

    public int getPointVersion() {
        return mPointVersion;
    }

    public void setPointVersion(int pPointVersion) {
        mPointVersion = pPointVersion;
    }

    public int getPatchLevel() {
        return mPatchLevel;
    }

    public void setPatchLevel(int pPatchLevel) {
        mPatchLevel = pPatchLevel;
    }
}
