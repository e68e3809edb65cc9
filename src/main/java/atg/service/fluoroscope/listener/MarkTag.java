package atg.service.fluoroscope.listener;

/**
 * A mark tag (&lt;&lt;&lt;atg:content&gt;&gt;&gt;) found in a page's
 * output by a MarkTagFilterParser: its content and the position in the
 * output, counted without the mark tags, where it stood.
 */
public class MarkTag {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/MarkTag.java#2 $$Change: 651448 $";

  String mContent;
  long mNoTagPos;

  public MarkTag(String pContent, long pNoTagPos) {
    mContent = pContent;
    mNoTagPos = pNoTagPos;
  }

  /** The text between "&lt;&lt;&lt;atg:" and "&gt;&gt;&gt;" */
  public String getContent() { return mContent; }

  /** The number of output characters before the tag, mark tags not counted */
  public long getNoTagPos() { return mNoTagPos; }

  public String toString() { return "MarkTag[" + mContent + "@" + mNoTagPos + "]"; }
}
