package atg.integrations;

import java.util.Map;

/**
 * As a return result of Command.execute, a CommandResult object is returned.
 * Command result contains the result Object which is a return value
 * of an invoked command along with the command context.
 * 
 */
public class CommandResult {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/CommandResult.java#2 $$Change: 651448 $";

	/**
	 * Both fields start as null and hold what was set; the context map is stored as given, not
	 * copied.
	 */
	Object mResult;
	Map mContext;

	public void setResult(Object pResult) {
		this.mResult = pResult;
	}

	public Object getResult() {
		return mResult;
	}

	public void setContext(Map pContext) {
		this.mContext = pContext;
	}

	public Map getContext() {
		return mContext;
	}
}
