/*
 * An unchecked exception with an optional message; because it extends RuntimeException, callers
 * need not declare or catch it.
 */
package atg.server.snmp.util;

public class NonCompositeException extends  java.lang.RuntimeException {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/snmp/util/NonCompositeException.java#2 $$Change: 651448 $";

	public NonCompositeException() {
		super();
	}

	public NonCompositeException(String msg) {
		super(msg);
	}
}
