package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

/**
 * This class contains the configuration information associated with a remove item command in an item descriptor commands.
 */

public class RemoveItemCommandDeclaration
{
	/**
	 * Holds the remove command name and its timeout response. Both are plain strings, and neither
	 * is checked.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/RemoveItemCommandDeclaration.java#2 $$Change: 651448 $";
	/**
	 * The remove item command. The name of the command in the $remoteCommand$ table (for JDBC).
	 */
	private String mCommand;

	/**
	 * Set the remove item command.
	 */
	public void setCommand(String pCommand)
	{
		mCommand = pCommand;
	}

	/**
	 * Get the remove item command.
	 */
	public String getCommand()
	{
		return mCommand;
	}


	/**
	 * This property specifies a timeout response string to use if a pending remove item command times out.
	 * <P>
	 * Options for the timeout response property include returning a null string, returning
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
	 * Set remove item command timeout response.
	 */
	public void setTimeoutResponse(String pTimeoutResponse)
	{
		// Stored verbatim, with no check against the accepted forms. Null stays null here, so
		// applying the default described above is left to whatever reads this value.
		mTimeoutResponse = pTimeoutResponse;
	}

	/**
	 * Get remove item command timeout response.
	 */
	public String getTimeoutResponse()
	{
		return mTimeoutResponse;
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

		// Each null string field prints as its own "no ..." line. Otherwise the label is followed
		// by the value.
		if (getCommand() == null) {
			pBuf.append(indent + "no command\n");
		} else {
			pBuf.append(indent + "command:  ");
			pBuf.append(getCommand() + "\n");
		}
		// Only null counts as missing here. An empty string prints the label with nothing after
		// it.
		if (getTimeoutResponse() == null) {
			pBuf.append(indent + "no timeout response\n");
		} else {
			pBuf.append(indent + "timeout response:  ");
			pBuf.append(getTimeoutResponse() + "\n");
		}

	} // print()
} // RemoveItemCommandDeclaration
