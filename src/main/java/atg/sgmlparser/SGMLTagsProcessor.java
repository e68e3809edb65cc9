package atg.sgmlparser;

/**
 * Receives what SGMLTagsParser finds in a page, with the offsets and
 * lines where each piece starts and ends.
 */
public interface SGMLTagsProcessor
{
  /** A start tag; returns whether its content is to be parsed as markup */
  public boolean handleStartTag(String pTagName, int pStartOffset, int pEndOffset,
                                int pStartLine, int pEndLine, Attributes pAttributes);

  public void handleEndTag(String pTagName, int pStartOffset, int pEndOffset,
                           int pStartLine, int pEndLine);

  /** A server-side include &lt;!--#name attributes --&gt; */
  public void handleSSI(String pSSIName, int pStartOffset, int pEndOffset,
                        int pStartLine, int pEndLine, Attributes pAttributes);

  public void handleComment(String pText, int pStartOffset, int pEndOffset,
                            int pStartLine, int pEndLine);

  /** A declaration &lt;!...&gt; */
  public void handleMarkup(String pText, int pStartOffset, int pEndOffset,
                           int pStartLine, int pEndLine);

  public void handleContent(String pContent, int pStartOffset, int pEndOffset,
                            int pStartLine, int pEndLine);

  public void handleEOF(int pOffset, int pEndLine);

  /** The start of a JSP element: &lt;%, &lt;%=, &lt;%! or &lt;%@ (with its attributes) */
  public void handleStartJSP(String pJSPName, int pStartOffset, int pEndOffset,
                             int pStartLine, int pEndLine, Attributes pAttributes);

  /** The end of a JSP element, with its body */
  public void handleEndJSP(String pImage, int pStartOffset, int pEndOffset,
                           int pStartLine, int pEndLine);

  public void handleJSPComment(String pImage, int pStartOffset, int pEndOffset,
                               int pStartLine, int pEndLine);

  /** Whether errors are reported to handleError rather than thrown */
  public boolean handleErrors();

  /**
   * An error: pExpected is null for a scanning error, else what was
   * expected; pStartLine is -1 when the start is not known.
   */
  public void handleError(int pStartLine, int pEndLine, String pString, String[] pExpected);
}
