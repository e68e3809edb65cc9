package atg.server.snmp.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * ArrayEnumeration implements Enumerations for arrays.
 * Usage:<br><code>
 *
 *			  String[] x = {"alpha", "beta", "gamma"};<br>
 *			  ArrayEnumeration a = new ArrayEnumeration(x, x.length);<br>
 *			  while (a.hasMoreElements())<br>
 *				System.out.println("Object = " + a.nextElement());<br>
 *			</code>
 */

public final class ArrayEnumeration implements Enumeration {

	/**
	 * Kept out of the enumeration's logic; nothing here reads it.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/snmp/util/ArrayEnumeration.java#2 $$Change: 651448 $";

	private Object[] data;
	private int count;
	private int last;

	/**
	 * Create an enumeration for the given array (0 ... last).
	 */

	public ArrayEnumeration(Object[] array, int length) {
		this.data = array;
		// last is an exclusive bound and must not exceed array.length. With a 5-element array and
		// length 3, only indexes 0 to 2 are returned.
		this.last = length;
		count = 0;
	}

	/**
	 * Returns true if the next object of the collection is available.
	 * Otherwise, false is returned.
	 */

	public boolean hasMoreElements() {
		return	count < last;
	}

	/**
	 * Returns the first/next object of the enumeration.
	 * Throws NoSuchElementException if there are no more object left.
	 */
	public synchronized Object nextElement() {
		// Each call returns data[count] and then advances. With length 3, calls return indexes 0,
		// 1 and 2, and the fourth call throws.
		if (count < last) {
			return	data[count++];
		} else {
			throw	new	NoSuchElementException("ArrayEnumeration");
		}
	}
}
