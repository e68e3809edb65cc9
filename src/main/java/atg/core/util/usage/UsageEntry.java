package atg.core.util.usage;

import java.util.ArrayList;

/**
 * Represents a single entry in a usage page.  This has a command and 
 * comment that is composed together to form a line for the commandline
 * usage.
 */
public class UsageEntry {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/usage/UsageEntry.java#2 $$Change: 651448 $";
  String mCommand;
  String mComment;

  /** 
   * Empty CTOR.
   */
  public UsageEntry() {
    super();
  }

  /**
   * Create a new usage entry with these parameters.
   */
  public 
  UsageEntry(String pCommand, String pComment) 
  {    
    super();
    mCommand = pCommand;
    mComment = pComment;
  }

  /**
   * Set the command for this entry.
   *
   * @param pCommand the command
   */
  public void setCommand(String pCommand) {
    mCommand = pCommand;
  }

  /**
   * Fetch the command for this enty.
   *
   * @return the command
   */
  public String getCommand() {
    return mCommand;
  }

  /**
   * Set the comment for this entry.
   *
   * @param pComment the comment for this entry.
   */
  public void setComment(String pComment) {
    mComment = pComment;
  }
  
  /**
   * Fetch the comment for this entry.
   *
   * @return the comment for this entry.
   */
  public String getComment() {
    return mComment;
  }

  /**
   * Format this UsageEntry given the parameters.
   *
   * @param pPrePadding The number of spaces before this token is indented.
   * @param pCommandWidth The width of the command column.
   * @param pCommentWidth The width of the comment column.
   * 
   * @return Returns a formatted string for this usage entry.
   */
  public String format(int pPrePadding, int pCommandWidth, int pCommentWidth) {
    // The capacity is only a starting size; a row is really pPrePadding twice plus both widths
    // plus a newline, so 1, 25, 40 gives 67 characters and the newline.
    StringBuffer formatted = 
      new StringBuffer(pPrePadding + pCommandWidth + pCommentWidth);
    
    // build the padding 
    StringBuffer padding = new StringBuffer(pPrePadding);
    for (int i=0; i< pPrePadding; i++) 
      padding.append(" ");

    // build an empty command 
    StringBuffer emptyCommandColumn = new StringBuffer(pCommandWidth);
    for (int i=0; i< pCommandWidth; i++)
      emptyCommandColumn.append(" ");
    
    // build an empty comment 
    StringBuffer emptyCommentColumn = new StringBuffer(pCommentWidth);
    for (int i=0; i< pCommentWidth; i++)
      emptyCommentColumn.append(" ");

    // wrap the command and the comment
    ArrayList commandArray = wrapString(mCommand, pCommandWidth);
    ArrayList commentArray = wrapString(mComment, pCommentWidth);        
    int commentLength = commentArray.size(); 
    int commandLength = commandArray.size();        
    // Rows run to the taller column; the shorter one is filled with blank lines of its full width
    // so the other column stays aligned.
    int longest = 0;
    if (commandLength > commentLength)
      longest = commandLength;
    else 
      longest = commentLength;      

    // loop through the number of lines of data 
    // for one of the columns
    for (int i = 0; i < longest; i++) {
      formatted.append(padding.toString());
      if (i >= commandArray.size()) 
        formatted.append(emptyCommandColumn.toString());            
      else 
        formatted.append((String)commandArray.get(i));
      // Padding also goes before the comment, so the two columns are separated by pPrePadding
      // spaces.
      formatted.append(padding.toString());
      if (i >= commentArray.size()) 
        formatted.append(emptyCommentColumn.toString());            
      else 
        formatted.append((String)commentArray.get(i));      
      formatted.append("\n"); // append newline
    }
    return formatted.toString();

  }
    
  /**
   * This method will wrap the given string to fit within the given pWidth.
   *
   * @param pString The string to wrap to fit within the pWidth.
   *
   * @return a list of the string wrapped within the given width 
   */
  ArrayList
  wrapString(String pString, int pWidth) 
  {
    ArrayList wrapper = new ArrayList();
    boolean moreToWrap = true;    
    int start = 0;
    // A null string throws NullPointerException here. An empty string still yields one line of
    // pWidth spaces.
    int remaining = pString.length();
    int end = start + pWidth;
    int nextSpace = -1;
    
    int nbrPad = 0;

    // break by words at the end of the line if we can find 
    // them....
    while (moreToWrap) 
    {
      if (remaining > pWidth) {
        // If no space lies at or before end, the whole rest goes on one line, wider than pWidth.
        // If the only such space lies before start, the line is cut at pWidth in mid-word.
        nextSpace = pString.lastIndexOf(" ", end);
        if (pString.charAt(start) == ' ') // need to trim the leading space
          start = start + 1;
        
        // something wrong happened, we never found the space 
        // in the region between end and smallest
        if (nextSpace == -1) 
          end = pString.length();        
        else if (nextSpace < end && nextSpace > start) {
          // we need to add space padding so that the rows aren't ragged
          nbrPad = end - nextSpace - 1;
          // we are always appending ' ' to the token so we add 
          // one to the nextSpace
          end = nextSpace + 1;
        }
        // add padding to the end of the string
        StringBuffer padding = new StringBuffer();
        for (int i = 0; i< nbrPad; i++) {
          padding.append(" ");
        }
        nbrPad = 0;
        // With "hello world" at width 8 the space is at 5, so nbrPad is 8 - 5 - 1 = 2 and the rows
        // are "hello   " and "world   ".
        wrapper.add(pString.substring(start, end) + padding.toString());
        // remaining counts from end in the source text, not from the padded row.
        remaining = pString.length() - end;
        // reset the pointers
        start = end; 
        end = start + pWidth;
      }
      else {
        // we are done so append the rest of the data.. we must
        // also add space padding to the end of this...
        moreToWrap = false;
        // add padding to the end of the string
        StringBuffer padding = new StringBuffer();        
        // The last row is padded to exactly pWidth when remaining is below it.
        for (int i = remaining; i< pWidth; i++) {
          padding.append(" ");
        }
        wrapper.add(pString.substring(start, pString.length()) 
                    + padding.toString());
      }
    }
    return wrapper;
  }
}
