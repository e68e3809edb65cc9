package atg.adapter.ldap;

import atg.service.dynamo.LangLicense;

import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static helpers for array sets, DN strings, and messages looked up in the LDAPAdapterResources
 * bundle.
 */
public class Utils {
	
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/Utils.java#2 $$Change: 651448 $";

	//-------------------------------------------------------------------------------------------
	// CONSTANTS
	//-------------------------------------------------------------------------------------------
	
	private static ResourceBundle sResourceBundle = 
		ResourceBundle.getBundle ("atg.adapter.ldap.LDAPAdapterResources",
															LangLicense.getLicensedDefault());
	
	/**
	 * Returns true if the first given set is a superset of the second.
	 */	
	public static boolean contains (Object[] pSet1, Object[] pSet2) {
		// Check lengths.
		if (pSet1.length < pSet2.length)
			return false;
		// For each element in the second set, see if it's contained in the
	  // first.
		for (int i = 0; i < pSet2.length; i++) {
			// Each element of pSet2 is matched by equals, so an empty pSet2 always passes and the
			// order of elements is ignored.
			if (!contains (pSet1, pSet2[i]))
				return false;
		}
		return true;
	}

	/**
	 * Returns true if the given set contains the given element.
	 */
	public static boolean contains (Object[] pSet, Object pElement) {
		// Loop through the set and see if any of the elements match.
		for (int i = 0; i < pSet.length; i++) {
			// equals is called on pElement, so pElement must not be null, while null entries in
			// pSet simply never match.
			if (pElement.equals (pSet[i]))
				return true;
		}
		return false;		
	}

	/**
	 * Merges two arrays together and returns the result.
	 */
	public static Object[] merge (Object[] pArray1, Object[] pArray2) {
		// Check for null or empty input arrays.
		if ((pArray1 == null) || (pArray1.length == 0))
			return pArray2;
		// When either input is null or empty, the other array itself is returned rather than a
		// copy.
		if ((pArray2 == null) || (pArray2.length == 0))
			return pArray1;
		
		// Allocate the array to be returned.
		Class type = pArray1.getClass().getComponentType(); 
		// The result takes its component type from pArray1, so String[2] plus String[3] gives a
		// String[5], and pArray2 elements must fit that type or arraycopy throws
		// ArrayStoreException.
		Object[] array = (Object[])Array.newInstance (type, pArray1.length + pArray2.length);
		
		// Copy both arrays into the returned array.
		System.arraycopy (pArray1, 0, array, 0, pArray1.length);
		// pArray2 follows pArray1, and duplicates are kept.
		System.arraycopy (pArray2, 0, array, pArray1.length, pArray2.length);

		return array;		
	}
	
	/**
	 * Creates a RDN string based on the given attribute name and value.
	 */
	public static String createRDN (String pAttributeName, String pAttributeValue) {
		// No escaping is done here: ("cn", "jdoe") gives "cn=jdoe".
		return pAttributeName + "=" + pAttributeValue;
	}
	
	/**
	 * Creates a DN string based on the given parent DN and RDN.
	 */
	public static String createDN (String pParentDN, String pRDN) {

		// Deal with empty RDNs
		
		if (pRDN.equals("")) return pParentDN;
		
		// If the RDN is quoted, it's assumed to contain a comma delimiter
		// before the closing quote, i.e. xyz="abc, def, ghi"; first, 
		// unquote, append the parent, then quote again.
		
		else if (pRDN.endsWith("\""))
			return pRDN.substring(0,(pRDN.length()-1)) + ',' + pParentDN + '"';
		
		// The normal case.
		
		else return pRDN + ',' + pParentDN;
	}
	
	/**
	 * Removes any space characters after commas in a DN, unless the comma
	 * was preceeded by a backslash.
	 */
	public static String canonicalizeDN (String pDN) {
		// default
		if (pDN == null) return null;

		// shortcut
		int i = pDN.indexOf(", ");
		// Returns the same instance when no comma is followed by a space.
		if (i == -1) return pDN;
		
		String dn = pDN;
		StringBuffer buf = new StringBuffer(pDN.length());
		while (i != -1) {
			buf.append(dn.substring(0,i));
			// A comma escaped by a backslash keeps exactly one following space: "cn=a\, b, o=c"
			// becomes "cn=a\, b,o=c".
			if ((i == 0) || !String.valueOf(dn.charAt(i-1)).equals("\\")) {
				buf.append(',');
			}
			else {
				buf.append(", ");
			}
			// The substring starts at the space; trim drops it and any further spaces, so "cn=a,
			// o=c" becomes "cn=a,o=c".
			dn = dn.substring(i+1).trim();
			i = dn.indexOf(", ");
		}
		
		buf.append(dn);
		return buf.toString();
	}

	/**
	 * given an error code, get the mapped text from the LDAPAdapterResources bundle
	 * and return it as a string.
	 */
	public static String formatResourceString(String pResourceString) {
		String msg = null;
		try {
			// An unknown key gives a fallback text here rather than an exception.
			msg = sResourceBundle.getString(pResourceString);
			if (msg == null) {
				return "No text found for error code: " + pResourceString;
			}
			return msg;
		} catch (MissingResourceException ex) {
			return "No text found for error code: " + pResourceString;
		}
	}
	
	/**
	 * given an error code, get the mapped text from the LDAPAdapterResources bundle
	 * and format any variables using the passed in parameters and return the result as
	 * a string.
	 */
	public static String formatResourceString(String pResourceString, Object[] pArgs) {
		// Unlike the one-argument form, a missing key here propagates MissingResourceException.
		// The text is a MessageFormat pattern, so pArgs fill {0}, {1} and so on.
		String msg = sResourceBundle.getString(pResourceString);
		if (msg == null) {
			return "No text found for error code: " + pResourceString;
		}
		return MessageFormat.format(msg, pArgs);
	}
	
	/**
	 * given an error code, get the mapped text from the LDAPAdapterResources bundle
	 * and format any variables using the passed in parameters and return the result as
	 * a string.
	 */
	public static String formatResourceString(String pResourceString, Object pArg1) {
		// pArg1 fills {0}.
		Object[] args = {pArg1};
		return formatResourceString(pResourceString, args);
	}
	
	/**
	 * given an error code, get the mapped text from the LDAPAdapterResources bundle
	 * and format any variables using the passed in parameters and return the result as
	 * a string.
	 */
	public static String formatResourceString(String pResourceString, Object pArg1, Object pArg2) {
		Object[] args = {pArg1, pArg2};
		return formatResourceString(pResourceString, args);
	}

	/**
	 * given an error code, get the mapped text from the LDAPAdapterResources bundle
	 * and format any variables using the passed in parameters and return the result as
	 * a string.
	 */
	public static String formatResourceString(String pResourceString, Object pArg1, Object pArg2, Object pArg3) {
		Object[] args = {pArg1, pArg2, pArg3};
		return formatResourceString(pResourceString, args);
	}
	
	/**
	 * given an error code, get the mapped text from the LDAPAdapterResources bundle
	 * and format any variables using the passed in parameters and return the result as
	 * a string.
	 */
	public static String formatResourceString(String pResourceString, Object pArg1, Object pArg2, Object pArg3, Object pArg4) {
		Object[] args = {pArg1, pArg2, pArg3, pArg4};
		return formatResourceString(pResourceString, args);
	}
	
	/**
	 * Returns the non-qualified portion of the class name.
	 */
	public static String getShortName(Class pClass) {
		// Only the package prefix is removed, so a nested class keeps its "Outer$Inner" form;
		// "atg.adapter.ldap.query.LDAPQuery" gives "LDAPQuery".
		String name = pClass.getName();
		int index = name.lastIndexOf(".");
		if (index != -1)
			name = name.substring(index + 1);

		return name;
	}

	/**
	 * Returns null if value is null or equals the empty string.
	 */	
	public static String nonEmptyValue (String pValue) {
		// Normalises the empty string to null so callers need only test for null.
		if ((pValue == null) || pValue.equals(""))
			return null;
		else
			return pValue;
	}

	/**
	 * Returns a boolean value from the given string.
	 */
	public static boolean booleanValue (String pValue) {
		// Only the exact lowercase "true" gives true ("TRUE" gives false), and a null value throws
		// NullPointerException.
		return pValue.equals("true");
	}
}
