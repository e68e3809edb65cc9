package atg.service.configurationreporter;

/**
 * SimpleTagContentReader reads in the content of a tag into a string
 * using the contained start/end Strings as the delimiters. Nesting
 * is not taking into account. Content is assumed to be the content
 * between the first start tag found and the first end tag found.
 * 
 * @beta 
 */
public class SimpleTagContentReader {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/SimpleTagContentReader.java#2 $$Change: 651448 $";

  /**
   * SimpleTagContentReader. This does not support parsing of
   * names of nested delimiters.
   *
   * @param pStartTag   is the start delimiter tag
   * @param pEndTag     is the end delimiter tag
   * @param pToken      the string to be parsed
   *
   * @return the contents of the tag. For example, "abcdef" in
   *         &lt;tag&gt;abcdef&lt;/tag&gt;
   *
   */
  public static String getStringContent
    (String pStartTag, String pEndTag, String pToken)
    throws NoStartTagFoundException, NoEndTagFoundException {

    int beginIndex = 0;
    // The search runs from the start, so the first start tag wins. For example, <a>x</a><a>y</a>
    // gives x.
    if ((beginIndex = pToken.indexOf(pStartTag)) == -1) {
      throw new NoStartTagFoundException("Could not find " + pStartTag + " in token " + pToken);
    }

    int endIndex = pToken.lastIndexOf(pEndTag);
    // The first end tag is used. If it appears before the end of the start tag, substring throws
    // StringIndexOutOfBoundsException.
    if ((endIndex = pToken.indexOf(pEndTag)) == -1) {
      throw new NoEndTagFoundException("Could not find " + pEndTag + " in token " + pToken);
    }

    // Both tags are excluded from the result. For <tag>abcdef</tag>, the content starts at 0 + 5
    // and endIndex is 11, giving abcdef.
    return pToken.substring(beginIndex + pStartTag.length(), endIndex);
  }
}
