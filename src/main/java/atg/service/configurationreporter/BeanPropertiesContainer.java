package atg.service.configurationreporter;

import atg.naming.NameContextElement;
import atg.nucleus.Nucleus;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the readable properties of a live Nucleus component, found through JavaBeans
 * introspection. It compares only against another BeanPropertiesContainer.
 */
public class BeanPropertiesContainer extends PropertyContainer
  implements Serializable {
	//-------------------------------------
	/**
	 * The class version string.
	 */
	public static final String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/BeanPropertiesContainer.java#2 $$Change: 651448 $";

	//---------------------------------------------------------------------
	static final long serialVersionUID = 6317019164588899913L;

	//---------------------------------------------------------------------
	Object[] NULL_ARGS = new Object[0];
	/**
	 * Stands in for a null or unreadable property value, so every table entry has a non-null value
	 * for Hashtable and for the getClass call below.
	 */
	public static final String NULL_VALUE = "NULL";

	//---------------------------------------------------------------------
	ContainerFactory mContainerFactory;

	/**
	 * Creates an empty container.
	 */
	public BeanPropertiesContainer() {
    }

	/**
	 * Construct the Container with a factory and a nucleus name.
	 */
	public BeanPropertiesContainer( String pBeanName,
									ContainerFactory pContainerFactory ) {

		// The factory is used at once, so a null factory throws NullPointerException.
		super(pContainerFactory.getLogging());
		mContainerFactory = pContainerFactory;
		
		setName(pBeanName);

	}

	/**
	 * Look up the component with the specified nucleus name.
	 * Build the property list for it.  If the nucleus name
	 * cannot be resolved to a component, set the error state
	 * to let the component reporter know of the failure.
	 */
	public void populate() {

		// Resolve the component in nucleus
		Nucleus nucleus = mContainerFactory.getNucleus();

		// Failing to resolve the name sets state 1 and leaves the property table untouched.
		Object object = null;

		// Try to resolve the component
		try {

			// Try to find object using the nucleusName given
			if ( (object = nucleus.resolveName(getName(), null, false)) == null ) {

				logDebug("AdminBeanPropertiesContainer unable to resolve " + getName() );

				// Set error state
				setState(1);

				return;
			}

		} catch ( Exception e ) {

			logDebug("AdminBeanPropertiesContainer unable to resolve " + getName() + " exception thrown " + e );

			// Set error state
			setState(1);

			return;
        }

		logDebug( "BeanPropertiesContainer: Successfully resolved component " + getName() );

        // Try to derive component property list from component
		try {
			Class beanClass = object.getClass();

			// Inherited properties are included, such as "class" from getClass.
			BeanInfo info = Introspector.getBeanInfo(beanClass);

			// Get properties
			PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();

			// Cycle through properties
			String name = null;
			Object value = null;
			Class type = null;
			PropertyDescriptor pd = null;

			for(int i = 0; i < propertyDescriptors.length; i++) {
				pd = propertyDescriptors[i];

				name = pd.getName();
				type = pd.getPropertyType();

				// Don't carry over the previous property's value
				value = null;

				// Get value
				try {
					Method method = pd.getReadMethod();

					if ( method != null ) {

						// A failing getter is only logged, and that property is still recorded as
						// NULL_VALUE.
						value = method.invoke(object, NULL_ARGS);

					}
				} catch ( Exception e ) {

                    // Log error
					logDebug( "Exception invoking method on " + name + " " + e );
                }

				if ( value == null ) {

					value = NULL_VALUE;

				}

				String resolvedNameContext = null;

				// Special handling for NameContextElements:
				// if resolvable, then the resolved version is placed as a string
				// to prevent further processing.
				if (value instanceof NameContextElement
					&& (((NameContextElement)value).getNameContext() != null
					|| value == nucleus)){
					NameContextElement element = (NameContextElement) value;
					resolvedNameContext = nucleus.getAbsoluteName(element);
				}

				// Handle object and multivalued attributes
				// if the property is multivalued, break out values into
				// string array and add to container
				if ( value.getClass().isArray() ) {

					int length = Array.getLength(value);
					String[] valueStrings = new String[length];

					for ( int j = 0; j < length; j++ ) {

						valueStrings[j] = String.valueOf(Array.get(value, j));
                    }

					getPropertyTable().put( name, new MultiValueProperty( name, valueStrings, type.toString() ) );

				} else {

					// add attribute name, value to hashtable
					String valueString = null;
					if(resolvedNameContext == null) {
						valueString = value.toString();
					} else {
						valueString = resolvedNameContext;
					}
					getPropertyTable().put(name, new SingleValueProperty(name, valueString, type.toString()) );
				}

			}

		} catch ( Exception e ) {

			// Any failure here ends the loop. Properties added so far stay in the table, and the
			// state is not changed.
			logDebug("BeanPropertiesContainer exception " + e + " on " + getName() );

		}

    }

    /**
	 * Compare this container to another container
	 * return a Hashtable of difference objects.
	 */
    public Hashtable compareTo( PropertyContainer pOtherPropertyContainer ) {

		Hashtable differenceTable = new Hashtable();

		Hashtable properties = getPropertyTable();

		// Returns null rather than an empty table for another container type, so callers must
		// check for null.
		if ( pOtherPropertyContainer instanceof BeanPropertiesContainer == false ) {

			return null;
		}

		BeanPropertiesContainer otherPropertyContainer = (BeanPropertiesContainer) pOtherPropertyContainer;

		Hashtable otherProperties = otherPropertyContainer.getPropertyTable();

		// Cycle through properties
		Enumeration e = properties.keys();

		while ( e.hasMoreElements() ) {

			// Get key from hashtable
			Object objectKey = e.nextElement();

			if ( objectKey == null ) {

				// shouldn't happen
				continue;

            }

			// Get the object value of the property
			Object valueObject = properties.get(objectKey);

			if ( valueObject == null ) {

				continue;
            }

			// Get the value of the property
            if ( valueObject instanceof SingleValueProperty ) {

				// Cast object as property object
				SingleValueProperty property = (SingleValueProperty) valueObject;

				String name = property.getName();
				String value = property.getValue();
				String type = property.getType();

				// Now check other hastable for same property
				Object otherPropertyObject = otherProperties.get(objectKey);

				// Properties found only here, or held as a different kind in the other container,
				// are not reported. Properties found only in the other container are never
				// visited.
				if ( otherPropertyObject == null ) {

					continue;
				}

				// Cast object as property object
				SingleValueProperty otherProperty = null;

				if ( otherPropertyObject instanceof SingleValueProperty ) {

					otherProperty = (SingleValueProperty) otherPropertyObject;
				}

				if ( otherProperty == null ) {

					continue;
				}

				// Get property object, compare values
				String otherName = otherProperty.getName();
				String otherValue = otherProperty.getValue();
				String otherType = otherProperty.getType();

				// compare values
				int nameDifference = name.compareTo(otherName);

				int valueDifference = 0;

				// check for memory addresses
				if ( value != null && otherValue != null ) {

					// "Foo@1a2b" and "Foo@3c4d" both become "Foo" and count as equal, so identity
					// hash codes in toString output are not reported. A null value on either side
					// counts as equal.
					valueDifference = stripMemoryLocation(value).compareTo(stripMemoryLocation(otherValue));
				}

				int typeDifference = type.compareTo(otherType);

				if ( (nameDifference != 0) || (valueDifference != 0) || (typeDifference != 0) ) {

					// create a PropertyDifference object
					differenceTable.put( property.getName(), new SingleValuePropertyDifference(property, otherProperty) );
				}

			} else if ( valueObject instanceof MultiValueProperty ) {

				// Cast object as property object
				MultiValueProperty property = (MultiValueProperty) valueObject;

				// Now check other hastable for same property
				Object otherPropertyObject = otherProperties.get(objectKey);

				if ( otherPropertyObject == null ) {

					continue;
				}

				// Cast object as property object
				MultiValueProperty otherProperty = null;

				if ( otherPropertyObject instanceof MultiValueProperty ) {

					otherProperty = (MultiValueProperty) otherPropertyObject;
				}

				if ( otherProperty == null ) {

					continue;
				}

				// Get property object, arrays of values
				String[] values = (String[]) property.getValue();
				String[] otherValues = (String[]) otherProperty.getValue();

				// rudimentary compare
				if ( values.length == otherValues.length ) {

					// compare values
					for ( int i = 0; i < values.length; i++ ) {

						if ( values[i] != null && otherValues[i] != null ) {

                            // compare values
							int valueDifference = stripMemoryLocation(values[i]).compareTo(stripMemoryLocation(otherValues[i]));

							if ( valueDifference != 0 ) {

								// create a PropertyDifference object
								differenceTable.put( property.getName(), new MultiValuePropertyDifference(property, otherProperty));
                            }
                        }
					}
				} else {

					// create a PropertyDifference object
					differenceTable.put( property.getName(), new MultiValuePropertyDifference(property, otherProperty));
				}
            }
        }
		return differenceTable;
    }

	/**
	 * Remove the memory location portion of the string (@123448)
	 */
    protected String stripMemoryLocation(String value) {

		// Cuts at the last '@', so "a@b@1f" becomes "a@b". Any string with an '@' loses its tail,
		// for example "a@b" becomes "a". Without '@' the value comes back unchanged.
		int index = value.lastIndexOf("@");

		if ( index == -1 ) {

			return value;
        }

		return value.substring(0, index);
    }

    /**
	 * Print representation of property container
	 */
    public void output( PrintWriter pPrintWriter ) {

		// The component line is printed even when there is no property table.
		pPrintWriter.println("<component>" + getName() + "</component>");

		Object value = null;
		Object key = null;

		Hashtable propertiesTable = getPropertyTable();

		if ( propertiesTable == null ) {

			return;
		}

		Enumeration e = propertiesTable.keys();

		while ( e.hasMoreElements() ) {

			key = e.nextElement();
			value = propertiesTable.get(key);
			// The order follows Hashtable enumeration and is not sorted.
			pPrintWriter.println("<name>" + key + "<value>" + value);
		}

	}

	/**
	 * Method to customize serialization
	 */
	private void writeObject( ObjectOutputStream pOut )
		throws IOException, java.lang.ClassNotFoundException {

		// Only name and table are written. A deserialized container has no factory, so populate
		// cannot be called on it. The write order must match readObject.
		pOut.writeObject(getName());

		pOut.writeObject( getPropertyTable() );
	}

	/**
	 * Method to customize de-serialization
	 */
	private void readObject( ObjectInputStream pIn )
		throws IOException, java.lang.ClassNotFoundException {

		// A ClassNotFoundException is swallowed, and whatever was not read yet stays unset.
		try {
			setName((String) pIn.readObject());
			setPropertyTable( (Hashtable)  pIn.readObject() );
		} catch ( java.lang.ClassNotFoundException cnfe ) {

            // Ignore class not found
		}
	}

}
