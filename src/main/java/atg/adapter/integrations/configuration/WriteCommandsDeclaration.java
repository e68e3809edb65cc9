package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

/**
 * This class contains the configuration information associated with the write commands for an item descriptor.
 */
public class WriteCommandsDeclaration
{
	/**
	 * Groups the update, add and remove declarations. Any of them may be null, and the setters
	 * store them by reference without checks.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/WriteCommandsDeclaration.java#2 $$Change: 651448 $";

	/**
	 * This property configures a UpdateItemCommandDeclaration object.
	 */
	private UpdateItemCommandDeclaration mUpdateItemCommand;

	/**
	 * Set the UpdateItemCommandDeclaration object.
	 */
	public void setUpdateItemCommand(UpdateItemCommandDeclaration pUpdateItemCommand)
	{
		mUpdateItemCommand = pUpdateItemCommand;
	}

	/**
	 * Get the UpdateItemCommandDeclaration object.
	 */
	public UpdateItemCommandDeclaration getUpdateItemCommand()
	{
		return mUpdateItemCommand;
	}


	/**
	 * This property configures a AddItemCommandDeclaration object.
	 */
	private AddItemCommandDeclaration mAddItemCommand;

	/**
	 * Set the AddItemCommandDeclaration object.
	 */
	public void setAddItemCommand(AddItemCommandDeclaration pAddItemCommand)
	{
		mAddItemCommand = pAddItemCommand;
	}

	/**
	 * Get the AddItemCommandDeclaration object.
	 */
	public AddItemCommandDeclaration getAddItemCommand()
	{
		return mAddItemCommand;
	}


	/**
	 * This property configures a RemoveItemCommandDeclaration object.
	 */
	private RemoveItemCommandDeclaration mRemoveItemCommand;

	/**
	 * Set the RemoveItemCommandDeclaration object.
	 */
	public void setRemoveItemCommand(RemoveItemCommandDeclaration pRemoveItemCommand)
	{
		mRemoveItemCommand = pRemoveItemCommand;
	}

	/**
	 * Get the RemoveItemCommandDeclaration object.
	 */
	public RemoveItemCommandDeclaration getRemoveItemCommand()
	{
		return mRemoveItemCommand;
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

		// The labels carry a "write commands" prefix. A null declaration prints a single "no ...
		// command" line instead.
		if (getUpdateItemCommand() == null) {
			pBuf.append(indent + "no updateItem command\n");
		} else {
			pBuf.append(indent + "write commands updateItem command:\n");
			// Nested declarations print at pIndent + 2. From pIndent 0, the update command's own
			// lines start with two spaces.
			getUpdateItemCommand().print(pBuf, pIndent + 2);
		}

		if (getAddItemCommand() == null) {
			pBuf.append(indent + "no addItem command\n");
		} else {
			pBuf.append(indent + "write commands addItem command:\n");
			getAddItemCommand().print(pBuf, pIndent + 2);
		}

		if (getRemoveItemCommand() == null) {
			pBuf.append(indent + "no removeItem command\n");
		} else {
			pBuf.append(indent + "write commands removeItem command:\n");
			getRemoveItemCommand().print(pBuf, pIndent + 2);
		}

	} // print()
} // WriteCommandsDeclaration
