package atg.server.snmp.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
* Object value conversion.
*/

public class Convert {

	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/snmp/util/Convert.java#2 $$Change: 651448 $";

	// private data members

	private static final Class _String			= "".getClass();
	/**
	 * Targets are matched with equals on these wrapper classes, so a primitive type such as
	 * int.class matches none of them and convert returns null.
	 */
	private static final Class _Integer			= (new Integer(0)).getClass();
	private static final Class _Long			= (new Long(0)).getClass();
	private static final Class _Float			= (new Float(0)).getClass();
	private static final Class _Double			= (new Double(0)).getClass();
	private static final Class _Boolean			= (new Boolean(true)).getClass();
	private static final Class _Character		= (new Character('a')).getClass();
	private static final Class _StringBuffer	= (new StringBuffer("")).getClass();
	private static final Class _Object			= Object.class;
	/**
	 * Holds the concrete class of the local host's address. It stays null if that lookup fails,
	 * and then the host-name branch at the end matches only the general address class.
	 */
	private static       Class _InetAddress;

	static {
		try {
			_InetAddress = InetAddress.getLocalHost().getClass();
		}
		catch (UnknownHostException exception) {
			System.err.println("Java does not support Class literals (InetAddress)");
		}
	}

	// not allowed to instantiate this class

	private Convert() {}

	// methods

	/**
	* Returns the value as specified in type
	*
	* @param object instance to convert
	* @param type   class to convert to
	* @return       object converted to class type or null if invalid type is supplied.
	*/

	public static Object convert(Object object, Class type) {

		// see if object is of type or a subclass of type

		Class oldtype = object.getClass();
		// Only interfaces declared directly by the object's own class are matched here. Interfaces
		// of its superclasses are not checked.
		Class[] interfaces = oldtype.getInterfaces();

		for (int i = 0; i < interfaces.length; i++) {
			if (interfaces[i].equals(type)) {
				return object;
			}
		}

		if (oldtype.equals(type)) {
			return object;
		}

		// Climbs the superclass chain up to Object. An object of exactly class Object was already
		// handled by the equals check above.
		while (!oldtype.equals(_Object)) {
			oldtype = oldtype.getSuperclass();
			if (oldtype.equals(type)) {
				return object;
			}
		}


		// try to convert from Number/Boolean to other types

		if (object instanceof Number) {
			// These are narrowing conversions: Double 3.9 gives Integer 3, and a Long outside int
			// range wraps.
			if (type.equals(_Integer)) {
				return Integer.valueOf(((Number) object).intValue());
			}
			else
			if (type.equals(_Long)) {
				return Long.valueOf(((Number) object).longValue());
			}
			else
			if (type.equals(_Float)) {
				return Float.valueOf(((Number) object).floatValue());
			}
			else
			if (type.equals(_Double)) {
				return Double.valueOf(((Number) object).doubleValue());
			}
		}

		// true maps to 1, false to 2
		if (object instanceof Boolean) {
			// Any other target type falls through to the string path, so Boolean to String gives
			// "true" or "false".
			if (type.equals(_Integer)) {
				return Integer.valueOf(((Boolean) object).booleanValue() ? 1 : 2);
			}
			else
			if (type.equals(_Long)) {
				return Long.valueOf(((Boolean) object).booleanValue() ? 1L : 2L);
			}
			else
			if (type.equals(_Float)) {
				return Float.valueOf(((Boolean) object).booleanValue() ? 1.0F : 2.0F);
			}
			else
			if (type.equals(_Double)) {
				return Double.valueOf(((Boolean) object).booleanValue() ? 1.0 : 2.0);
			}
		}

		// convert the object to string format

		String string;

		if (object instanceof String) {
			string = (String)object;
		}
		else {
			string = object.toString();
		}

		// sometimes 'toString' is not natural

		if (object instanceof InetAddress) {
			// getHostName may do a reverse lookup, so this can block on name resolution.
			string = ((InetAddress)object).getHostName();
		}

		// convert from string format to other types

		String value = string;

		// Tested before the plain String case because an array's toString gives its type and hash,
		// not its contents. {1, -2, 127} becomes "1 -2 127", with signed values.
		if (type.equals(_String)
			&& object.getClass().isArray()
			&& (object.getClass().getComponentType() == byte.class) ) {
			byte[] ary; ary = (byte[])object;
			StringBuffer buf; buf = new StringBuffer();
			for (int i=0; i<ary.length; i++) {
				if ( i > 0 ) { buf.append(" "); }
				buf.append(Byte.toString(ary[i]));
			}
			return buf.toString();
		} else
		if (type.equals(_String)) {
			return value;
		}

		// Parse failures yield null instead of throwing. An empty string asked for as Character
		// also yields null. Boolean.valueOf gives false for anything other than "true", ignoring
		// case.
		try {
			if (type.equals(_Integer)) {
				return Integer.valueOf(value);
			}
			else
			if (type.equals(_Long)) {
				return Long.valueOf(value);
			}
			else
			if (type.equals(_Float)) {
				return Float.valueOf(value);
			}
			else
			if (type.equals(_Double)) {
				return Double.valueOf(value);
			}
			else
			if (type.equals(_Boolean)) {
				return Boolean.valueOf(value);
			}
			else
			if (type.equals(_Character)) {
				return Character.valueOf(string.charAt(0));
			}
			else
			if (type.equals(_StringBuffer)) {
				return new StringBuffer(string);
			}
		}
		catch (Exception exception) {
			return null;
		}

		try {
			if (type.equals(_InetAddress) || type.equals(InetAddress.class)) {
				// Uses the first resolved address. An unknown host, or any unmatched type, yields
				// null.
				return InetAddress.getAllByName(string)[0];
			}

			return null;
		}
		catch (UnknownHostException exception) {
			return null;
		}
	}
}
