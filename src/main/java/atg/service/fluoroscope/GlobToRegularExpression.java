package atg.service.fluoroscope;

/**
 * <p>
 * Convert a Filename Glob pattern into a Regular expression pattern string.
 * </p>
 *
 * <p>
 * The <i>Glob</i> pattern provides a simple pattern matching language for file and directory names.
 * The following characters are handled specially:
 * </p>
 *
 * <strong>\\</strong> - Backslash handling.  A backslash followed by a character that is not a Glob
 * special character is copied together with that character; otherwise an escaped backslash is emitted.
 *
 * <strong>[</strong> - Starts a character set.  A '^', '!' or ']' directly after it is copied as part of the set.
 *
 * <strong>]</strong> - Ends a character set; outside of a set it is escaped.
 *
 * <strong>?</strong> - Matches any single character, or zero or one characters if so set in the options.
 *
 * <strong>*</strong> - Matches any sequence of zero or more characters, or one or more characters if
 * so set in the options.
 *
 * Other regular expression special characters outside of a character set are escaped.
 */
public class GlobToRegularExpression {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/GlobToRegularExpression.java#2 $$Change: 651448 $";

    /**
     * Convert a Glob pattern to a regular expression pattern.
     *
     * @param pOptions Options to manually handle the terminal nodes.  Leave as null for Unix behavior.
     */
    public static String convertGlobToRegularExpression(char[] pGlob, Options pOptions) {

        // Normally star matches zero characters unless otherwise specified.
        boolean bStarMatchesZeroChars = pOptions != null ? pOptions.isStarMatchesZeroCharacters() : true;
        // Normally question mark matches exactly one character.
        boolean bQuestionMatchesZero = pOptions != null ? pOptions.isQuestionsMatchesZeroOrOne() : false;

        // A null pGlob throws NullPointerException; an empty array yields an empty pattern.
        int len = pGlob.length;

        // Most characters emit at most two, so a 10-character glob starts with room for 20.
        StringBuilder strbuf = new StringBuilder(len * 2);

        boolean bInCharSet = false;

        // Some cases consume the next character by advancing i, so the loop skips it.
        for (int i = 0; i < len; i++) {

            switch (pGlob[i]) {
            case '?':
                if (bInCharSet) {
                    // Inside a character set '?' is a literal.
                    strbuf.append('?');
                }
                else if (bQuestionMatchesZero) {
                    strbuf.append(".?");
                }
                else {
                    strbuf.append('.');
                }
                break;

            case '*':
                if (bInCharSet) {
                    // Inside a character set '*' is a literal.
                    strbuf.append('*');
                }
                else if (bStarMatchesZeroChars) {
                    strbuf.append(".*");
                }
                else {
                    strbuf.append(".+");
                }
                break;

            case '[':
                // '[' is copied even inside a set, where it becomes a member.
                strbuf.append(pGlob[i]); // '['

                if ( !bInCharSet ) { // Start Of CharacterClass.
                    bInCharSet = true;
                    // A leading '^', '!' or ']' belongs to the set and is copied as is.
                    if (i + 1 < len) {
                        char chNext = pGlob[i + 1];

                        // A character copied here is skipped by the loop, so a leading ']' does
                        // not close the set.
                        if (chNext == '^' || chNext == '!' || chNext == ']') {
                            strbuf.append(chNext);
                            i++;
                        }
                    }
                }
                break;

            case ']':
                // Ends a character set; outside of a set it is a literal and gets escaped.
                if (bInCharSet) {
                    // Sets do not nest; the first ']' after an opening '[' always ends the set.
                    bInCharSet = false;
                    strbuf.append(pGlob[i]);
                } else {
                    strbuf.append("\\]");
                }
                break;

            case '\\':
                strbuf.append(pGlob[i]);

                // At the end of the pattern or before a Glob special character, emit an escaped backslash;
                // otherwise copy the following character along with the backslash.
                if (i == len - 1 || isGlobSpecialCharacter(pGlob[i+1])) {
                    strbuf.append('\\');
                }
                else {
                    i++;
                    strbuf.append(pGlob[i]);
                }
                break;

            default:
                // Outside of a character set, regular expression special characters are escaped.
                if ( !bInCharSet && isRegularExpressionSpecialCharacter(pGlob[i])) {
                    strbuf.append('\\');
                }
                strbuf.append(pGlob[i]);
                break;
            }
        }
        // The result has no ^ or $ anchors, so whole-name matching needs Matcher.matches() rather
        // than find().
        return strbuf.toString();
    }

    /** Predicate: true if parameter character ch is a regex language special character */
    private static boolean isRegularExpressionSpecialCharacter(char ch) {
        switch(ch) {
            case '.':
            case '?':
            case '+':
            case '*':
            case '^':
            case '$':
            case '|':
            case '{':
            case '}':
            case '(':
            case ')':
            case '[':
            case ']':
            case '\\':
                return true;

            default:
                return false;
        }
    }

    /** Predicate: true if parameter character ch is a Glob special character */
    private static boolean isGlobSpecialCharacter(char pChar) {
        // The backslash is not listed, so a doubled backslash is copied through as an escaped
        // backslash that matches one backslash.
        return pChar == '[' || pChar == ']' || pChar == '*' || pChar == '?';
    }

    /**
     * Options for the Glob terminal nodes.
     *
     * Unix Glob behavior is as follows:
     *
     * <strong>Asterisk (*)</strong> - Matches zero or more characters including the empty string.  In Java regex,
     * this is specified by ".*"
     *
     * <strong>Question Mark (?)</strong> - Any single character can match except the empty string. In Java regex,
     * this is specified by ".".
     */
    public static class Options {
        /**
         * These defaults match the behaviour used when pOptions is null.
         */
        private boolean mStarMatchesZeroCharacters = true;
        private boolean mQuestionsMatchesZeroOrOne = false;

        public void setStarMatchesZeroCharacters(boolean pStarMatchesZeroCharacters) {
            mStarMatchesZeroCharacters = pStarMatchesZeroCharacters;
        }

        public boolean isStarMatchesZeroCharacters() {
            return mStarMatchesZeroCharacters;
        }

        public void setQuestionsMatchesZeroOrOne(boolean pQuestionsMatchesZeroOrOne) {
            mQuestionsMatchesZeroOrOne = pQuestionsMatchesZeroOrOne;
        }

        public boolean isQuestionsMatchesZeroOrOne() {
            return mQuestionsMatchesZeroOrOne;
        }
    }
}
