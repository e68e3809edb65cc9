package atg.core.util;

import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Utility class that matches strings against a set of rules configured as glob
 * patterns.
 * 
 * A glob pattern is a string, generally from the shell, that will match against
 * certain wildcard rules. It is similar to a regular expression. In the table
 * below are some of globs and their matching rules:
 * 
 * <pre>
 * /regex/ matches strings against a regex pattern
 * foo matches values that contain foo
 * *foo matches values that contain foo
 * foo* matches values that contain foo
 * *foo* matches values that contain foo
 * </pre>
 * 
 * Any valid regular expression will be matchable, just make sure to surround
 * them with slashes (/). The whole value must match the expression, and
 * matching is case-insensitive. For more information on Java regular
 * expressions, see the documentation for the class
 * {@link java.util.regex.Pattern}.
 * <p>
 * 
 * To use this service, add some rules to the rules property and then call
 * {@link #matches}. An example in nucleus config might look like:
 * 
 * <pre>
 *  {@code
 *  $class=atg.core.util.StringMatcher
 *  rules=/^foo.*&#47;,*dp_status
 *  }
 * </pre>
 * 
 * <img src="../../../resources/graphics/beaninfo/services/StringMatcher.gif">
 * 
 * 
 * 
 */
public class StringMatcher extends GenericService {
	// -----------------------------------
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/StringMatcher.java#2 $$Change: 651448 $";

	// ---------------------------------------------------------------------

	// ---------------------------------------
	/**
	 * Constructor to create a StringMatcher with no rules.
	 */
	public StringMatcher() {
	}

	// ---------------------------------------
	// Properties
	// ---------------------------------------

	// ---------------------------------------
	/** Property: rules */
	private List<String> mRules = new ArrayList<String>();

	// -----------------------------------------------------
	/**
	 * Returns the set of rules currently configured.
	 * 
	 * @return A list containing the rules.
	 */
	public List<String> getRules() {
		// The live list is returned. Editing it does not change the compiled matchers until
		// setRules is called again.
		return mRules;
	}

	// -----------------------------------------------------
	/**
	 * Sets the rules for this component. Each time this method is called any
	 * previous rules are overwritten.
	 * 
	 * @param pRules
	 *            - A list of Strings containing the rules to apply to this
	 *            component.
	 */
	public void setRules(List<String> pRules) {
		// A null argument empties the current list and leaves no matchers, so matches() then
		// returns false for every value.
		if (pRules != null) {
			mRules = pRules;
		} else {
			mRules.clear();
		}
		// Patterns are compiled only here, so they always reflect the last list passed in.
		mMatchers = processRules(mRules);
	}

	// ---------------------------------------
	/** Property: matchers */
	private ArrayList<Pattern> mMatchers = new ArrayList<Pattern>();

	// -----------------------------------------------------
	/**
	 * Returns the set of patterns that have been converted from glob patterns
	 * to regular expressions and are used internally by this class. You
	 * probably don't want to call this method
	 * 
	 * @return A list containing the regular expression patterns.
	 */
	public List<Pattern> getMatchers() {
		return mMatchers;
	}

	// ---------------------------------------
	// End of properties
	// ---------------------------------------

	// ---------------------------------------------------------------------
	// Public Methods
	// ---------------------------------------------------------------------

	// ---------------------------------------------------------------------
	/**
	 * Tests to see if the input string pValue matches any of the rule patterns.
	 * 
	 * @param pValue
	 *            - The string to attempt to match the patterns against.
	 * @return <b>true</b> if the input string matched any of the patterns, or
	 *         <b>false</b> if no patterns have been configured, the string is
	 *         null, or if no pattern matches.
	 */
	public boolean matches(String pValue) {
		// With no rules or a null value nothing can match, so no pattern is tried.
		if (mMatchers.isEmpty() || (pValue == null)) {
			return false;
		}

		for (Pattern pattern : mMatchers) {
			// matches() needs the whole value to fit the pattern. Globs get a leading and trailing
			// .* so that they act as "contains".
			if (pattern.matcher(pValue).matches()) {
				return true;
			}
		}

		return false;
	}

	// ---------------------------------------------------------------------
	// Private Methods
	// ---------------------------------------------------------------------

	// ---------------------------------------------------------------------
	/**
	 * Converts a set of rules into a List of Pattern objects.
	 * 
	 * @param pRules
	 *            - A list of rules that define glob patterns.
	 * @return A list of regular expression patterns.
	 */
	private ArrayList<Pattern> processRules(List<String> pRules) {

		// The list is sized for every rule, though rules that fail to parse are left out.
		ArrayList<Pattern> result = new ArrayList<Pattern>(pRules.size());
		for (String rule : pRules) {
			Pattern pattern = parseRule(rule);
			if (pattern != null) {
				result.add(pattern);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------
	/**
	 * Takes a glob pattern and converts it to a regular expression pattern.
	 * 
	 * @param pRule
	 *            - The glob pattern to convert.
	 * @return A Pattern object containing the regular expression that can be
	 *         compared against.
	 */
	private Pattern parseRule(String pRule) {
		try {
			String rule;

			// An empty or null rule is logged and dropped, and the remaining rules still apply.
			if (pRule == null || pRule.length() == 0) {
				if (isLoggingError()) {
					logError("Unable to parse empty rule");
				}
				return null;
			}

			rule = pRule;
			// The length check keeps a lone "/" out of this branch. It is treated as a glob
			// instead and matches any value containing a slash.
			if (rule.startsWith("/") && rule.endsWith("/") && rule.length() > 1) // convert
																				// to
																				// regex
			{
				// strip off the delimiters and return the compiled patter
				rule = rule.substring(1, rule.length() - 1);
				return Pattern.compile(rule, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			}

			// Example: \/abc\/ becomes /abc/, which then goes through the glob steps below and
			// matches values containing "/abc/".
			if (rule.startsWith("\\/") && rule.endsWith("\\/")
					&& rule.length() > 3) // if string is escaped on both ends,
											// don't treat
			// it as a variable to replace but strip out
			// the escape characters
			{
				rule = "/" + rule.substring(2, rule.length() - 2) + "/";
			}

			// Example: "foo" becomes "*foo*" after these two steps, and then ".*foo.*" below.
			if (!rule.startsWith("*")) { // if it doesn't start with an * add
											// one
				rule = "*" + rule;
			}

			if (!rule.endsWith("*")) { // if it doesn't end with an * add one
				rule = rule + "*";
			}

			// treat regex metacharacters other than the wildcards as literals
			rule = rule.replaceAll("(?<!\\\\)([.+()\\[\\]{}^$|])", "\\\\$1");

			// turn unescaped * and ? wildcards into their regex forms
			rule = rule.replaceAll("([^\\\\])" + "\\*", "$1" + ".*");
			// A leading * has no character before it for the previous replacement to capture, so
			// it is converted separately.
			rule = rule.replaceAll("^\\*", ".*");
			// ? becomes .?, which matches zero or one character. A * or ? preceded by a backslash
			// is left as a literal.
			rule = rule.replaceAll("([^\\\\])" + "\\?", "$1" + ".?");

			return Pattern.compile(rule, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		} catch (PatternSyntaxException e) {
			// An invalid pattern is logged and dropped rather than failing the whole rule set.
			if (isLoggingError()) {
				logError("Unable to parse rule \"" + pRule + "\"", e);
			}
			return null;
		}
	}

}
