/*
 * Declares a container whose children are themselves Composite instances, so objects can nest into
 * a tree whose children are reached by reference, by integer position, or through an enumeration.
 */
package atg.server.snmp.util;

import java.util.Enumeration;

public interface Composite {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/snmp/util/Composite.java#2 $$Change: 651448 $";

	public void addComponent(Composite c);

	public void addComponent(Composite c, int i);

	public void removeComponent(Composite c);

	public void removeComponent(int i);

	public Composite getComponent(int i);
	public void setComponent(int i, Composite c);
	public int countComponents();
	public Enumeration getComponents();
}
