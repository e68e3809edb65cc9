/*
 * Parses command-line switches by matching each "-name" token against registered Argument objects
 * keyed by their names, then calling performAction with the plain tokens that follow the switch.
 * Arguments must be added before parse is called, and a second argument with the same name is
 * rejected. An unknown switch throws unless unknown switches are allowed. getUsage builds help
 * text from each argument's name and description through UsageHelper.
 */
package atg.core.util.commandline;

import atg.core.util.usage.UsageEntry;
import atg.core.util.usage.UsageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>This class is used to parse java command line arguments.</p>
 */
public class ArgumentParser {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/commandline/ArgumentParser.java#2 $$Change: 651448 $";
	/**
	 * Keyed by getName(), so a lookup or removal matches any argument with that name, not only the
	 * same object.
	 */
	Map mArgs = new HashMap(10);
	public boolean mUnknownSwitchAllowed = false;

	public void addArgument(Argument pArg) throws ArgumentParsingException {
		if (hasArgument(pArg)) 
			throw new ArgumentParsingException("The argument " + pArg.getName() + " has already been added to the parser.");
		mArgs.put(pArg.getName(), pArg);
	}

	public void removeArgument(Argument pArg) {
		mArgs.remove(pArg.getName());
	}

	public boolean hasArgument(Argument pArg) {
		return mArgs.containsKey(pArg.getName());
	}

	public void parse(String[] pArgs) throws ArgumentParsingException {
		if (null == pArgs) {
			throw new ArgumentParsingException("The given argument list was null.");
		}

		String dash = "-";
		// loop through all the arguments
		for (int i = 0; i < pArgs.length; i++) {
			// Tokens without a leading dash are skipped here; they reach an argument only as
			// options of the switch before them.
			if (pArgs[i].startsWith(dash)) {
				String switchName = pArgs[i];
				// check to see if it's a verb with options
				// peek ahead
				String[] options = getOptions(pArgs, i + 1);
				// The leading dash is stripped, so "-db" looks up "db".
				Argument arg = (Argument) mArgs.get(switchName.substring(1, switchName.length()));
				if (arg != null) {
					// dispatch
					arg.performAction(options);
				} else if (!mUnknownSwitchAllowed) {
					throw new ArgumentParsingException("Unknown switch " + switchName);
				}
			}
		}
	}

	private String[] getOptions(String[] pList, int pStart) {
		ArrayList list = new ArrayList();
		for (int i = pStart; i < pList.length; i++) {
			// For {"-db", "oracle", "-v"} starting at index 1, this collects {"oracle"} and stops
			// at "-v".
			if (!pList[i].startsWith("-")) {
				list.add(pList[i]);
			} else {
				// the next switch ends this switch's options
				break;
			}
		}
		return (String[])list.toArray(new String[0]);
	}

	public boolean isUnknownSwitchAllowed() {
		return mUnknownSwitchAllowed;
	}
	public void setUnknownSwitchAllowed(boolean pUnknownSwitchAllowed) {
		mUnknownSwitchAllowed = pUnknownSwitchAllowed;
	}

	/**
	 * Get the usage for this program.  
	 */
	public String getUsage() {
		UsageHelper helper = new UsageHelper();
		// iterate through the args
		Iterator iter = mArgs.values().iterator();
		while (iter.hasNext()) {
			Argument arg = (Argument) iter.next();
			helper.addEntry(new UsageEntry("-" + arg.getName(), arg.getDescription()));
		}
		// Uses one space of padding, a 25-wide command column and a 40-wide comment column;
		// entries follow HashMap order, which is unspecified.
		return helper.getUsageString(1, 25, 40);
	}
}
