package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

/**
 * This class contains the configuration information associated with the read commands for an item descriptor commands.
 */

public class ReadCommandsDeclaration
{
	/**
	 * Groups the query and getItem declarations. Either may be null. Nothing in this class links
	 * them to the fields of the same name on ItemDescriptorDeclaration.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/ReadCommandsDeclaration.java#2 $$Change: 651448 $";
	/**
	 * This property configures a QueryCommandDeclaration object.
	 */
	private QueryCommandDeclaration mQueryCommand;

	/**
	 * Set the QueryCommandDeclaration object.
	 */
	public void setQueryCommand(QueryCommandDeclaration pQueryCommand)
	{
		mQueryCommand = pQueryCommand;
	}

	/**
	 * Get the QueryCommandDeclaration object.
	 */
	public QueryCommandDeclaration getQueryCommand()
	{
		return mQueryCommand;
	}



	/**
	 * This property configures a GetItemCommandDeclaration object.
	 */
	private GetItemCommandDeclaration mGetItemCommand;

	/**
	 * Set the GetItemCommandDeclaration object.
	 */
	public void setGetItemCommand(GetItemCommandDeclaration pGetItemCommand)
	{
		mGetItemCommand = pGetItemCommand;
	}

	/**
	 * Get the GetItemCommandDeclaration object.
	 */
	public GetItemCommandDeclaration getGetItemCommand()
	{
		return mGetItemCommand;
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

		// The labels carry a "read commands" prefix, and each nested declaration prints at pIndent
		// + 2. From pIndent 0, the query command's own lines start with two spaces.
		if (getQueryCommand() == null) {
			pBuf.append(indent + "no query command\n");
		} else {
			pBuf.append(indent + "read commands query command:\n");
			getQueryCommand().print(pBuf, pIndent + 2);
		}

		if (getGetItemCommand() == null) {
			pBuf.append(indent + "no getItem command\n");
		} else {
			pBuf.append(indent + "read commands getItem command:\n");
			getGetItemCommand().print(pBuf, pIndent + 2);
		}

	} // print()
} // ReadCommandsDeclaration
