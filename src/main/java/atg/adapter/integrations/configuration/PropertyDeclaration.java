package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

/**
 * This class represents a property declaration.
 * Property has name that is name of the property as 
 * specified in the Repository XML file.
 * Property has externalName, that is name of the property
 * that will be specified in mapping files.
 */
public class PropertyDeclaration
{
	/**
	 * Both names are plain strings with no validation, and either may be null. print reports a
	 * null one as "no name" or "no external name" instead of failing.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/PropertyDeclaration.java#2 $$Change: 651448 $";

	/**
	 * This is the name of the property as it is specified
	 * in repository definition file(CXD).
	 */
	private String mName;

	/**
	 * This is the name of the property as it will 
	 * be specified in the mapping files.
	 */	
	private String mExternalName;

	/**
	 * Set the name of the item descriptor property. 
	 */
	public void setName(String pName)
	{
		mName = pName;
	}

	/**
	 * Get the name of the item descriptor property. 
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Set the property external name. 
	 * External name allows to have different name of the same 
	 * property between Repository and external system.
	 */
	public void setExternalName(String pExternalName)
	{
		mExternalName = pExternalName;
	}

	/**
	 * Get the external name of the item descriptor property.
	 */
	public String getExternalName()
	{
		return mExternalName;
	}

	/**
	 * Creates a string representation of this object
	 * using its print() method.
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		print(buf, 0);
		return buf.toString();
	} // toString()


	/**
	 * Creates a human readable representation of this object for display, logging, or debugging.
	 * Values of null are indicated clearly in the string.
	 * @param pBuf The StringBuffer to which to append the human-readable state.
	 * @param pIndent The number of spaces to indent the string.
	 */
	void print(StringBuffer pBuf, int pIndent)
	{
		// A null buffer is rejected before anything is appended, with a message built from
		// PBUF_NULL.
		if (pBuf == null) {
			throw new IllegalArgumentException(
				MessageFormat.format(IntegrationRepositoryConstants.PBUF_NULL, (Object[])null));
		}

		String indent = "";
		StringBuffer indentBuffer = new StringBuffer();
		// The indent is pIndent spaces. Zero or a negative value gives no indent.
		for (int i = 0; i < pIndent; i++) {
			indentBuffer.append(" ");
		}
		indent = indentBuffer.toString();

		if (getName() == null) {
			pBuf.append(indent + "no name\n");
		} else {
			pBuf.append(indent + "name:  ");
			pBuf.append(getName() + "\n");
		}

		if (getExternalName() == null) {
			pBuf.append(indent + "no external name\n");
		} else {
			pBuf.append(indent + "external name:  ");
			pBuf.append(getExternalName() + "\n");
		}


	} // print()
} // PropertyDeclaration
