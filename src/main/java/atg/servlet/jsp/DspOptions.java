package atg.servlet.jsp;

/**
 * Switches of the DSP tag library's include behaviour, read from system
 * properties (atg.dsp.includeWriteToBodyContent,
 * atg.dsp.disableIncludeTopLevelFlush).
 */
public class DspOptions
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/DspOptions.java#1 $$Change: 651448 $";

  static final DspOptions sInstance = new DspOptions();

  boolean mDspIncludeWriteToBodyContent =
    Boolean.getBoolean("atg.dsp.includeWriteToBodyContent");
  boolean mDisableIncludeTopLevelFlush =
    Boolean.getBoolean("atg.dsp.disableIncludeTopLevelFlush");

  /** The options */
  public static DspOptions getInstance() {
    return sInstance;
  }

  /** Whether dsp:include writes into the current body content */
  public boolean isDspIncludeWriteToBodyContent() { return mDspIncludeWriteToBodyContent; }
  public void setDspIncludeWriteToBodyContent(boolean p) { mDspIncludeWriteToBodyContent = p; }

  boolean mDspPageLoggingBodyError =
    !"false".equals(System.getProperty("atg.dsp.pageLoggingBodyError"));

  /** Whether dsp:page logs an exception thrown in its body */
  public boolean isDspPageLoggingBodyError() { return mDspPageLoggingBodyError; }
  public void setDspPageLoggingBodyError(boolean p) { mDspPageLoggingBodyError = p; }

  /** Whether a top-level dsp:include skips flushing before it includes */
  public boolean isDisableIncludeTopLevelFlush() { return mDisableIncludeTopLevelFlush; }
  public void setDisableIncludeTopLevelFlush(boolean p) { mDisableIncludeTopLevelFlush = p; }
}
