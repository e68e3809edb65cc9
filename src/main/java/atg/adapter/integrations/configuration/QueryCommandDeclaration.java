package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

/**
 * This class contains the configuration information associated with a query command in an item descriptor.
 */
public class QueryCommandDeclaration
{
	/**
	 * Holds the query settings only. Nothing here runs the command or enforces ranges on the
	 * numbers.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/QueryCommandDeclaration.java#2 $$Change: 651448 $";
	/**
	 * The query command to be run by the Item descriptor query view.
	 */
	private String mCommand;

	/**
	 * Set the query command
	 */
	public void setCommand(String pCommand)
	{
		mCommand = pCommand;
	}

	/**
	 * Get the query command
	 */
	public String getCommand()
	{
		return mCommand;
	}


	/**
	 * This property specifies the number of rows  which will be read from 
	 * the remote system at once from query view.
	 */
	private int mQueryCacheSize = 0;

	/**
	 * Set the maximum number of results to cache in the item descriptor query view.
	 */
	public void setQueryCacheSize(int pQueryCacheSize)
	{
		// No range check. The default 0 is kept unless changed, and negative values are stored as
		// given.
		mQueryCacheSize = pQueryCacheSize;
	}

	/**
	 * Get the maximum number of results to cache in the item descriptor query view.
	 */
	public int getQueryCacheSize()
	{
		return mQueryCacheSize;
	}


	/**
	 * This property specifies the class of view to use for the query itself.
	 */
	private String mViewClass = null;


	/**
	 * Set the view class for the query view.
	 * It could be nucleus:DataObjectView, nucleus:CDataObjectView, 
	 * DataObjectView, CDataObjectView.
	 */
	public void setViewClass(String pViewClass)
	{
		// Stored verbatim. It is not checked against the view class names listed above.
		mViewClass = pViewClass;
	}


	/**
	 * Get the view class for the query view.
	 */
	public String getViewClass()
	{
		return mViewClass;
	}


	/**
	 * Default value of query expire timeout is 0.	If results could be  
	 * retrieved in less time then specified at query timeout we still need
	 * to wait for the rest of the results. But if query is not completed 
	 * within 'queryExpireTimeout' milliseconds no more data will be read 
	 * by query EIS connection  and query will return whatever results 
	 * are collected before query timeout. 
	 */
	private int mQueryExpireTimeout = 0;


	/**
	 * Set the timeout after which query will try to terminate current EIS 
	 * read session and there cause query to return accumulated results.
	 * ms units.  The default is 0 and this property won't be used by connection.
	 * This is in <b>milliseconds<b> units.<br>
	 */
	public void setQueryExpireTimeout(int pQueryExpireTimeout)
	{
		// Milliseconds held in an int, so the largest value is about 24.8 days. No range check is
		// made, and negative values are accepted.
		mQueryExpireTimeout = pQueryExpireTimeout;
	}


	/**
	 * Get the value of query timeout after which query will try to terminate 
	 * current EIS read session and there cause query to return accumulated 
	 * results. The default is 0 and this property won't be used by connection.
	 */
	public int getQueryExpireTimeout()
	{
		return mQueryExpireTimeout;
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

		if (getCommand() == null) {
			pBuf.append(indent + "no command\n");
		} else {
			pBuf.append(indent + "command:  ");
			pBuf.append(getCommand() + "\n");
		}

		// The view class is printed even when null. String concatenation renders it as "null",
		// unlike the command, which prints "no command".
		pBuf.append(indent + "view class:  ");
		pBuf.append(getViewClass() + "\n");

		// The numeric fields always print. A fresh instance shows "query cache size:  0" and
		// "query expire timeout:  0".
		pBuf.append(indent + "query cache size:  ");
		pBuf.append(getQueryCacheSize() + "\n");
		
		pBuf.append(indent + "query expire timeout:  ");
		pBuf.append(getQueryExpireTimeout() + "\n");		

	} // print()


} // QueryCommandDeclaration
