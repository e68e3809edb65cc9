package atg.service.configurationreporter;

import atg.nucleus.PropertyConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Holds a component's properties as read from its configuration files rather than from a live
 * bean. Values are stored as plain strings.
 */
public class ConfigurationComponentPropertyContainer extends PropertyContainer
  implements Serializable {
	//-------------------------------------
	/**
	 * The class version string.
	 */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/ConfigurationComponentPropertyContainer.java#2 $$Change: 651448 $";

	//-------------------------------------
	static final long serialVersionUID = 1965148176409447496L;

	//---------------------------------------------------------------------
	public static final String NULL_VALUE = "NULL";

	//---------------------------------------------------------------------
	ConfigurationPropertyFactory mContainerFactory = null;

	public ConfigurationComponentPropertyContainer( String pComponentName,
													ConfigurationPropertyFactory pContainerFactory ) {
		// The factory is used at once, so a null factory throws NullPointerException.
		super(pContainerFactory.getLogging());

		mContainerFactory = pContainerFactory;

		setName(pComponentName);
    }

	/**
	 * Derive component properties
	 */
	public void populate() {

		// Get property configuration
		PropertyConfiguration configuration = mContainerFactory.getConfiguration(getName());

		// A missing configuration gives state 1. State 2 is set once one is found, even if it has
		// no properties.
		if ( configuration == null ) {

			logDebug("AdminBeanPropertiesContainer unable to resolve " + getName() );

			// Set error state
			setState(1);

			return;
		}

		setState(2);

        // get its properties
		Properties p = configuration.getProperties();
		
		// A null Properties leaves the table empty with state 2.
		if ( p == null ) {
			return;
		}

		Enumeration e = p.propertyNames();

		while ( e.hasMoreElements() ) {

			String propertyName = e.nextElement().toString();

			// Stored as a raw String, not a SingleValueProperty. propertyNames also lists default
			// properties.
			getPropertyTable().put( propertyName, p.getProperty(propertyName) );
		}
	}

	public void output( PrintWriter pWriter ) {

		pWriter.println("");
		pWriter.println(getName());
		pWriter.println("");

		Object object = null;
		Object value = null;

		Enumeration e = getPropertyTable().keys();

		while ( e.hasMoreElements() ) {

			object = e.nextElement();

			value = getPropertyTable().get(object);

			// Only String values are printed
			if ( value instanceof String ) {

				// Non-String values are skipped.
				pWriter.println("<name>" + object + " <value>" + value);
			}
		}
	}

	/**
	 * Works against any container's table and reports differences both ways. Values are compared
	 * by toString. A missing side is shown as NULL_VALUE, and the type is always null.
	 */
	public Hashtable compareTo( PropertyContainer pOtherPropertyContainer ) {

		Hashtable differenceTable = new Hashtable();

		Hashtable otherProperties = pOtherPropertyContainer.getPropertyTable();

		// Cycle through properties
		Enumeration e = getPropertyTable().keys();

		while ( e.hasMoreElements() ) {

			// Get key from hashtable
			Object nameObject = e.nextElement();

			// ignore null names
			if ( nameObject == null ) {

				continue;
			}

			// get value object
			Object valueObject = getPropertyTable().get(nameObject);
			Object otherValueObject = otherProperties.get(nameObject);

			if ( valueObject == null ) {

				if ( otherValueObject == null ) {

					// no value in this container or in other, no difference
					continue;

				} else {

					// no value for this object, values different
					differenceTable.put( nameObject.toString(), new SingleValuePropertyDifference(new SingleValueProperty(nameObject.toString(), NULL_VALUE, null),
																								  new SingleValueProperty(nameObject.toString(), otherValueObject.toString(), null)) );
				}

			} else {

				if ( otherValueObject == null ) {

					// no value for other object, values different
					differenceTable.put( nameObject.toString(), new SingleValuePropertyDifference(new SingleValueProperty(nameObject.toString(), valueObject.toString(), null),
																								  new SingleValueProperty(nameObject.toString(), NULL_VALUE, null)) );

				} else {

					// values for both properties

					// compare
					if ( valueObject.toString().compareTo(otherValueObject.toString()) != 0 ) {

						// values different
						differenceTable.put( nameObject.toString(), new SingleValuePropertyDifference(new SingleValueProperty(nameObject.toString(), valueObject.toString(), null),
																									  new SingleValueProperty(nameObject.toString(), otherValueObject.toString(), null)) );

					}
				}
			}
		}

		// see if anything is present in the other container, but not this one

		// Cycle through properties again
		Enumeration e2 = otherProperties.keys();

		// This pass only adds keys missing here. Keys present in both were handled by the first
		// pass.
		while ( e2.hasMoreElements() ) {

			// Get key from hashtable
			Object nameObjectOtherContainer = e2.nextElement();

			// get value object
			Object valueObjectOtherContainer = otherProperties.get(nameObjectOtherContainer);

			if ( valueObjectOtherContainer == null ) {

				// no value in the other container, no difference anyway
				continue;
            }

			// get value object from this container
			Object valueObjectThisContainer = getPropertyTable().get(nameObjectOtherContainer);

			if ( valueObjectThisContainer == null ) {

				// no value for this object, values different
				differenceTable.put( nameObjectOtherContainer.toString(), new SingleValuePropertyDifference(new SingleValueProperty(nameObjectOtherContainer.toString(), NULL_VALUE, null),
                                                                                          new SingleValueProperty(nameObjectOtherContainer.toString(), valueObjectOtherContainer.toString(), null)) );

			}
		}

		return differenceTable;
    }

	private void writeObject( ObjectOutputStream pOut )
		throws IOException, java.lang.ClassNotFoundException {

		pOut.writeObject(getName());
		// The state sits between name and table, and readObject must read in this same order.
		pOut.writeObject( new Integer( getState() ) );
		pOut.writeObject( getPropertyTable() );
	}

	private void readObject( ObjectInputStream pIn )
		throws IOException, java.lang.ClassNotFoundException {

		try {
			setName((String) pIn.readObject());
			setState( (Integer) pIn.readObject() );
			setPropertyTable( (Hashtable)  pIn.readObject() );
		} catch ( java.lang.ClassNotFoundException cnfe ) {

            // Propagate class not found
            throw cnfe;
		}
	}

}
