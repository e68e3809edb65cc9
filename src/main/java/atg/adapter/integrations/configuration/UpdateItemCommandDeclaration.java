package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

/**
 * This class contains the configuration information associated with an update item command in an item descriptor commands.
 */
public class UpdateItemCommandDeclaration
{
	/**
	 * Defaults: changedPropertiesOnly true, updateLocalWithResult false, ignoreExternalIdChange
	 * true. The string and derived-property fields start null, and no setter validates its input.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/UpdateItemCommandDeclaration.java#2 $$Change: 651448 $";
	/**
	 * The update item command to be declarated. The name of the command in the $remoteCommand$
	 * table (for JDBC).
	 */
	private String mCommand;

	/**
	 * Set the update item command to be declarated.
	 */
	public void setCommand(String pCommand)
	{
		mCommand = pCommand;
	}

	/**
	 * Get the update item command to be declarated.
	 */
	public String getCommand()
	{
		return mCommand;
	}


	/**
	 * This property specifies the mapping file to use for the setItemProperties
	 * operation which will be used to  map data before update.
	 */
	private String mMappingFile;

	/**
	 * Set the mapping file to use for the setItemProperties operation on update.
	 */
	public void setMappingFile(String pMappingFile)
	{
		mMappingFile = pMappingFile;
	}

	/**
	 * Get the mapping file to use for the setItemProperties operation on update.
	 */
	public String getMappingFile()
	{
		return mMappingFile;
	}


	/**
	 * This property specifies a timeout response string to use if a pending update item command times out.
	 * <P>
	 * Options for the timeout response include returning a null string, returning
	 * the string "success", or throwing an exception. If this property has a  
	 * value of a string other than the above three possibilities, the value
	 * of the string will be used to look up a resource string.  For the return
	 * an empty string case, this property can be just an empty string; for 
	 * success, "success", for exception "exception", and otherwise a resource 
	 * string in the following format:
	 * <P><pre>
	 *  <b>resourceBundle:collectionName::tag</b>
	 * </pre>
	 * For example, the configuration might set this property to the following value:
	 * <P><pre>
	 *   atg.resources.RepPropsRes:RepPropsRes::timeoutresponse
	 * </pre>
	 * In this example, atg.resources.RepPropsRes is the bundle name, RepPropsRes is 
	 * the collection name, and timeoutresponse is the tag name.  The value of 
	 * the message resource in this example is the following string: 
	 * <P><pre>
	 *   ErrNoResponseFromCommand
	 * </pre>
	 * <p>
	 * If no timeoutResponse is configured, <b>exception</b> timeout response will be used by default.
	 */
	private String mTimeoutResponse;

	/**
	 * Set update item command timeout response.
	 */
	public void setTimeoutResponse(String pTimeoutResponse)
	{
		// Stored verbatim, with no check against the accepted forms. Null stays null, so applying
		// the default is left to whatever reads this value.
		mTimeoutResponse = pTimeoutResponse;
	}

	/**
	 * Get update item command timeout response.
	 */
	public String getTimeoutResponse()
	{
		return mTimeoutResponse;
	}


	/**
	 * This property indicates whether only changed properties should be updated, or
	 * if all properties should be updated regardless of whether or not they have changed.
	 */
	private boolean mChangedPropertiesOnly = true;

	/**
	 * Set changed properties only property. If true means that only changed properties
	 * should be updated.
	 */
	public void setChangedPropertiesOnly(boolean pChangedPropertiesOnly)
	{
		// Defaults to true. Passing false asks for all properties to be sent on update.
		mChangedPropertiesOnly = pChangedPropertiesOnly;
	}

	/**
	 * Get changed properties only property. If true then only changed properties
	 * should be updated when object property set method can't be invoked on update.
	 */
	public boolean isChangedPropertiesOnly()
	{
		return mChangedPropertiesOnly;
	}


	/**
	 * For update item command used by those item descriptors that did not have
	 * readCommands configured, the 'updateLocalWithResult' property indicates whether local
	 * object should be updated with result by setItemProperties method invocation.
	 */
	private boolean mUpdateLocalWithResult = false;

	/**
	 * Set update local with result property. If true means that local object
	 * should be updated with result by setItemProperties method invocation.
	 */
	public void setUpdateLocalWithResult(boolean pUpdateLocalWithResult)
	{
		// Defaults to false, so the local object is left unchanged by the result unless this is
		// enabled.
		mUpdateLocalWithResult = pUpdateLocalWithResult;
	}

	/**
	 * Get update local with result property. If true means that local object
	 * should be updated with result by setItemProperties method invocation.
	 */
	public boolean isUpdateLocalWithResult()
	{
		return mUpdateLocalWithResult;
	}


	/**
	 * The property <b>ignoreExternalIdChange</b> defaults to true, and indicates whether changes to the external
	 * identifier should be ignored.
	 */
	private boolean mIgnoreExternalIdChange = true;

	/**
	 * Set ignore external id property.
	 * Property indicates whether changes to the external identifier should be ignored.
	 * This generally should be the default:  true. Changes to the 
	 * external identifier should be ignored if objects are sent to 
	 * the update item command and the identifier is being modified
	 * locally.
	 */
	public void setIgnoreExternalIdChange(boolean pIgnoreExternalIdChange)
	{
		// Defaults to true. Setting false lets a locally modified external identifier be treated
		// as a change.
		mIgnoreExternalIdChange = pIgnoreExternalIdChange;
	}

	/**
	 * Get ignore external id property.
	 */
	public boolean isIgnoreExternalIdChange()
	{
		return mIgnoreExternalIdChange;
	}


	/**
	 * This property contains a DerivedPropertiesDeclaration object 
	 * which defines derived properties passed to a update item command.
	 */
	private DerivedPropertiesDeclaration mDerivedProperties;

	/**
	 * This property sets the DerivedPropertiesDeclaration object which 
	 * defines derived properties that must be passed to a update item command.
	 */
	public void setDerivedProperties(DerivedPropertiesDeclaration pDerivedProperties)
	{
		// Held by reference, not copied, and may stay null.
		mDerivedProperties = pDerivedProperties;
	}

	/**
	 * This property gets DerivedPropertiesDeclaration object, which 
	 * defines derived properties passed to a update item command.
	 */
	public DerivedPropertiesDeclaration getDerivedProperties()
	{
		return mDerivedProperties;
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
		for (int i = 0; i < pIndent; i++) {
			indentBuffer.append(" ");
		}
		indent = indentBuffer.toString();

		// Each null string field prints as its own "no ..." line, so the output always shows all
		// three.
		if (getCommand() == null) {
			pBuf.append(indent + "no command\n");
		} else {
			pBuf.append(indent + "command:  ");
			pBuf.append(getCommand() + "\n");
		}
		if (getMappingFile() == null) {
			pBuf.append(indent + "no mapping file\n");
		} else {
			pBuf.append(indent + "mapping file:  ");
			pBuf.append(getMappingFile() + "\n");
		}
		if (getTimeoutResponse() == null) {
			pBuf.append(indent + "no timeout response\n");
		} else {
			pBuf.append(indent + "timeout response:  ");
			pBuf.append(getTimeoutResponse() + "\n");
		}

		// The booleans always print as true or false. A fresh instance shows true, false, true for
		// these three lines.
		pBuf.append(indent + "changed properties only:  ");
		pBuf.append(isChangedPropertiesOnly() + "\n");

		pBuf.append(indent + "update local with result:  ");
		pBuf.append(isUpdateLocalWithResult() + "\n");


		pBuf.append(indent + "ignore external id change:  ");
		pBuf.append(isIgnoreExternalIdChange() + "\n");


		// A null value is reported as "no derived properties" instead of failing.
		if (getDerivedProperties() == null) {
			pBuf.append(indent + "no derived properties\n");
		} else {
			pBuf.append(indent + "derived properties:  ");
			// Appended through string concatenation, so this uses the object's toString() rather
			// than a nested print call, and its lines get no extra indent.
			pBuf.append(getDerivedProperties() + "\n");
		}

	} // print()


} // UpdateItemCommandDeclaration
