package atg.vfs;

import atg.core.util.MiniRegex;

import java.util.HashMap;
import java.util.Map;

/**
 * this class acts as a wrapper for the
 * {@link atg.core.util.MiniRegex MiniRegex} utility class.
 * @see atg.core.util.MiniRegex
 */
public class RegexVirtualFilenameFilter
	implements VirtualFilenameFilter {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/RegexVirtualFilenameFilter.java#2 $$Change: 651448 $";
  

	boolean mAcceptDirectories			= true;

	String mExpression;

	MiniRegex mRegex = null;

	Map mExclusions = null;

/**
 * constructor
 */
	public RegexVirtualFilenameFilter() {
	}

/**
 * constructor
 * @param pExpression regular expression string to be used for the filter
 */
	public RegexVirtualFilenameFilter (String pExpression) {
		setExpression( pExpression );
		}

	public boolean getAcceptDirectories() {
		return( mAcceptDirectories );
	}

	public void setAcceptDirectories( boolean pAcceptDirectories) {
		mAcceptDirectories = pAcceptDirectories;
	}

	public String getExpression() {
		return( mExpression );
	}

	public void setExpression( String pExpression ) {
		mExpression = pExpression;
		// A null expression clears the regex, after which every name that is not excluded is
		// accepted.
		if ( mExpression != null ) {
			mRegex = new MiniRegex( mExpression );
		} else {
			mRegex = null;
		}
	}

	public String[] getExclusions() {
		return( (String[]) mExclusions.keySet().toArray( new String[0] ));
	}

/**
 * Sets the names to exclude; matching is case-insensitive.
 */
	public void setExclusions( String[] pExclusions ) {
		mExclusions = new HashMap();

		for ( int index=0; index < pExclusions.length; ++index ) {
			// Keys are lower-cased to match the lower-casing in accept. Each call replaces the
			// previous exclusion set.
			mExclusions.put( pExclusions[index].toLowerCase(), null );
		}
	}

/**
 * Rejects excluded names; names not matching the expression are accepted
 * only if they are directories and directories are accepted.
 */
	public boolean accept( VirtualFile pDirectory, String pName ) {
		// Exclusions are checked before the expression, so an excluded name is rejected even if it
		// matches or is a directory.
		if ( ( mExclusions != null ) && mExclusions.containsKey( pName.toLowerCase() ) ) {
			return ( false );
		}

		if ( ( mRegex != null ) && ( !mRegex.matches( pName ) ) ) {
			if ( !mAcceptDirectories ) {
				return ( false );
			} else {
				// Only here is the file system consulted, to let directories through regardless of
				// the expression.
				VirtualFile file = pDirectory.getChild( pName );
				return ( file.isDirectory() );
			}

		}

		return ( true );
	}

}
