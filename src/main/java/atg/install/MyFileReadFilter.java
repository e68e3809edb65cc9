package atg.install;

/**
 * Accepts Windows registry keys
 *
 * @see atg.install.FileReadFilter
 */
class MyFileReadFilter implements FileReadFilter {

  // internal state
  boolean mAccepting = false;
  /**
   * mDone is set only when the blank line after the last key in smKeys is read; a file that ends
   * without that blank line never reports done.
   */
  boolean mDone = false;
  private int mKey = 0;

  // pass through and reset
  public void init() {
    // Resetting all three fields lets the same filter be reused for another read.
    mKey = 0;
    mAccepting = false;
    mDone = false;
  }

  // accept this line?
  public boolean accept(String pLine) {

    if (! mAccepting) {
      // Outside a key section, only lines starting with smBase can open one; every other line is
      // rejected.
      if (pLine.startsWith(smBase)) {
        // look for another key we want
        int i = mKey;
        // The search starts at mKey, so keys must appear in smKeys order; a key earlier in the
        // list than the current one is never matched again.
        while (i < smKeys.length) {
          if (pLine.equals(smKeys[i])) {
            mKey = i;
            mAccepting = true;
          }
          i++;
        }
      }
    } else {
      // A blank line closes the section and is itself accepted.
      if (pLine.length() == 0) {
        mAccepting = false;
        // For example, with five keys this is true only when mKey is 4.
        mDone = (mKey == smKeys.length - 1);
        return true;
      }
    }

    return mAccepting;
  }
  
  public boolean isDone() { return mDone; }

  public static final String smBase =
    "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services";
  /** Dynamo3 Registry key */
  public static final String smISAPIModule = smBase +
    "\\EventLog\\Dynamo3 ISAPI Module]";
  /** MimeMap registry key */
  public static final String smMimeMap = smBase +
    "\\InetInfo\\Parameters\\MimeMap]";
  /** W3SVC registry key */
  public static final String smW3SVCParameters = smBase +
    "\\W3SVC\\Parameters]";
  /** Dynamo startup root registry key */
  public static final String smDynamoRoots = smBase +
    "\\W3SVC\\Parameters\\Dynamo Roots]";
  /** Virtual Roots registry key */
  public static final String smVirtualRoots = smBase +
    "\\W3SVC\\Parameters\\Virtual Roots]";
  /** the full list of Dynamo registry keys */
  public static final String[] smKeys = { smISAPIModule, smMimeMap,
                                          smW3SVCParameters,
                                          smDynamoRoots, smVirtualRoots };
}
