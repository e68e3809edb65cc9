package atg.servlet.pagefilter;

import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Parses XML by extending the HTML state machine: states 21-28 and actions 41-54 are added to
 * copies of the HTML tables, and getEffectiveAction maps the new actions back onto HTML action
 * numbers.
 */
public class XMLFilterParser extends HtmlFilterParser
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagefilter/XMLFilterParser.java#2 $$Change: 651448 $";


  // Extra parser states for XML
  public static final int NUM_EXTRA_STATES = 9;
  public static final int OLD_MAX_STATES = 20;
  /**
   * 20 + 9 = 29 rows, indices 0 to 28, so the highest added state, 28, still fits.
   */
  public static final int NEW_MAX_STATES = OLD_MAX_STATES + NUM_EXTRA_STATES;

  /**
   * Each state number indexes a row of both tables and a column of the action table, so it must
   * stay below NEW_MAX_STATES.
   */
  public static final int STATE_IN_PI = 21;
  public static final int STATE_IN_PI_AFTER_QUEST = 22;
  public static final int STATE_IN_TAGNAME_AFTER_SLASH = 23;
  public static final int STATE_IN_TAG_SLASH_AFTER_WS = 24;
  public static final int STATE_SLASH_AFTER_EQUALS = 25;
  public static final int STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH = 26;
  public static final int STATE_IN_TAG_SLASH_AFTER_IGNORED_CHARS = 27; 
  public static final int STATE_IN_ATTRNAME_AFTER_SLASH = 28;

  // Extra parser actions for XML
  public static final int OLD_MAX_ACTION = 40;

  /**
   * XML action numbers start above OLD_MAX_ACTION so they never collide with an HTML action;
   * augmentHTMLActionTable checks that bound at build time.
   */
  public static final int ACTION_INTO_PI = 41;
  public static final int ACTION_IN_PI = 42;
  public static final int ACTION_IN_PI_AFTER_QUEST = 43;
  public static final int ACTION_OUT_OF_PI = 44;

  public static final int ACTION_XML_CLOSE_AFTER_TAGNAME = 45;
  public static final int ACTION_XML_SLASH_AFTER_WS = 46;
  public static final int ACTION_XML_CLOSE_AFTER_WS = 47;
  public static final int ACTION_XML_NEW_ATTR_AFTER_WS_SLASH = 48;

  public static final int ACTION_XML_CLOSE_AFTER_ATTRNAME = 49;
  public static final int ACTION_XML_CLOSE_AFTER_ATTRVAL = 50;
  public static final int ACTION_SLASH_AFTER_EQUALS = 51;
  public static final int ACTION_XML_CLOSE_AFTER_EQUALS = 52;
  public static final int ACTION_ATTRVAL_BEGINS_WITH_SLASH = 53;
  public static final int ACTION_DANGLING_SLASH_AFTER_EQUALS = 54;


  /**
   * Built once and shared by every instance, so nothing may write into these arrays per instance.
   */
  protected static int[][] sXMLTransitionTable = null;
  protected static volatile int[][] sXMLActionTable = null;


  //-----------------------------------------------------------------------------------

  /** Construct a new XML filter parser, with a null OutputStream. */
  public XMLFilterParser()
  {
    this(null, null, false);
  }

  //-----------------------------------
  /**
   * Create a new XML filter parser.
   * @param pOutput OutputStream to write parser output to.
   */
  public XMLFilterParser(OutputStream pOutput)
  {
    this(pOutput, null, false);
  }

  //-----------------------------------
  /**
   * @param pOutput OutputStream to write parser output to.
   * @param pRequest Dynamo HTTP servlet request object.
   * @param pCreateOffsetTable Whether or not to create an offset table.
   */
  public XMLFilterParser(OutputStream pOutput,
                         DynamoHttpServletRequest pRequest,
                         boolean pCreateOffsetTable)
  {
    super(pOutput, pRequest, pCreateOffsetTable);

    // Create the XML transition and action tables if they have not yet
    // been created.
    if (sXMLActionTable == null) {
      // This unsynchronized test is only a fast path; createTables checks again under its lock.
      createTables();
    }
    // Instances point at the shared arrays and make no copy of them.
    mTransitionTable = sXMLTransitionTable;
    mActionTable = sXMLActionTable;
  }

  //-----------------------------------

  /**
   * This method creates the XML transition and action tables once for all
   * XML filter parser instances.
   *
  **/
  static synchronized void createTables()
  {
    // Checked again under the lock, so threads that raced past the constructor's test build the
    // tables only once.
    if (sXMLActionTable != null)
      return;
    // The transition table is built first because the action table reads sXMLTransitionTable.
    sXMLTransitionTable = augmentHTMLTransitionTable();
    sXMLActionTable = augmentHTMLActionTable();
  }

  //-----------------------------------
  /**
   * Create a new transition table from the HTML transition table,
   *  so as to contain both the HTML and XML transitions.
   *
   * @returns Augmented transition table.
   */
  static int[][] augmentHTMLTransitionTable()
  {
    // 256 columns, one per character value. Each HTML row must have at least 256 entries or
    // arraycopy throws.
    int[][] transNew = new int[NEW_MAX_STATES][256];
    for (int i=0; i<OLD_MAX_STATES; i++)
      System.arraycopy(sTransitionTable[i], 0, transNew[i], 0, 256);

    //  <?  ... .. ? >
    transNew[1][(int)'?'] = STATE_IN_PI;
    // Each row is first filled with a default target and then narrower assignments override it;
    // reversing this order would erase the overrides.
    assignAllTransitions((transNew[STATE_IN_PI]), STATE_IN_PI);
    transNew[STATE_IN_PI]['?'] = STATE_IN_PI_AFTER_QUEST;
    assignAllTransitions((transNew[STATE_IN_PI_AFTER_QUEST]), STATE_IN_PI);
    // Only '>' directly after '?' leaves the PI, back to state 0.
    transNew[STATE_IN_PI_AFTER_QUEST]['>'] = 0;

    //  </ ... />
    transNew[2]['/'] = STATE_IN_TAGNAME_AFTER_SLASH;
    assignAllTransitions((transNew[STATE_IN_TAGNAME_AFTER_SLASH]), 3);
    // A printable non-white character after the slash returns to state 2, so the slash stays part
    // of the tag name.
    assignNonWhitePrintableTransitions((transNew[STATE_IN_TAGNAME_AFTER_SLASH]),2); 
    transNew[STATE_IN_TAGNAME_AFTER_SLASH]['>'] = 0;

      // <foo / >
    transNew[3]['/'] = STATE_IN_TAG_SLASH_AFTER_WS;
    assignAllTransitions((transNew[STATE_IN_TAG_SLASH_AFTER_WS]), 3);
    assignNonWhitePrintableTransitions((transNew[STATE_IN_TAG_SLASH_AFTER_WS]),4);
    transNew[STATE_IN_TAG_SLASH_AFTER_WS]['>'] = 0;


    //<tag foo /= "bar" ... />
    transNew[4]['/']                 = STATE_IN_ATTRNAME_AFTER_SLASH;
    assignAllTransitions((transNew[STATE_IN_ATTRNAME_AFTER_SLASH]), 8);
    // The second call overrides the first for non-white printable characters, so those go to 4
    // and whitespace goes to 8.
    assignNonWhitePrintableTransitions((transNew[STATE_IN_ATTRNAME_AFTER_SLASH]),4);//  Add 4's targets.


    transNew[5]['/']                 = STATE_SLASH_AFTER_EQUALS;
    // Want to allow "<tag blee = / >", so add WS targets first
    assignAllTransitions((transNew[STATE_SLASH_AFTER_EQUALS]), 8);
    // But even after a slash we can still have a quote.  :)
    assignNonWhitePrintableTransitions((transNew[STATE_SLASH_AFTER_EQUALS]),6);
   

    //<tag blee= / >
    transNew[6]['/'] = STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH;
    assignAllTransitions((transNew[STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH]), 6);
    transNew[STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH]['>'] = 0;

    //<tag  / >
    transNew[8]['/'] = STATE_IN_TAG_SLASH_AFTER_IGNORED_CHARS;
    assignAllTransitions((transNew[STATE_IN_TAG_SLASH_AFTER_IGNORED_CHARS]), 8);
    assignNonWhitePrintableTransitions(
      (transNew[STATE_IN_TAG_SLASH_AFTER_IGNORED_CHARS]),4);

    // '>' is assigned last so the printable-character assignment above cannot override it.
    transNew[STATE_IN_TAG_SLASH_AFTER_IGNORED_CHARS]['>'] = 0;
    return transNew;
  }

  //-----------------------------------

  /**
   * Augment the action table for HTML to contain the XML actions.
   *
   * @returns Augmented action table
   */

  static int[][] augmentHTMLActionTable()
  {
    // This may run without createTables, so it builds the transition table it depends on when that
    // table is missing.
    if (sXMLTransitionTable == null)
      sXMLTransitionTable = augmentHTMLTransitionTable();

    int numStatesOld = sActionTable.length;
    int numStatesNew = numStatesOld + NUM_EXTRA_STATES;
    int stateAfterGreaterThan = sXMLTransitionTable[0]['<'];
    int stateAfterGTQuest = sXMLTransitionTable[stateAfterGreaterThan]['?'];
    // The action table is indexed [from state][to state]. HTML rows may be shorter than 29 entries
    // but not longer, or arraycopy throws.
    int[][] actionsNew = new int[NEW_MAX_STATES][NEW_MAX_STATES];
    for (int i=0; i<OLD_MAX_STATES; i++) {
      System.arraycopy(sActionTable[i], 0, actionsNew[i], 0,
                       sActionTable[i].length);
    }
    // An HTML action above 40 would share a number with an XML action, so table construction fails
    // instead.
    int maxAction = findMaxEntry(sActionTable);
    if (maxAction > OLD_MAX_ACTION)
      throw new RuntimeException("MAX_ACTIONS in HtmlFilterParser is not accurate!");

    // Now we need to determine what state leads to skipping past whole PI's.
    int stateInPI = sXMLTransitionTable[stateAfterGreaterThan]['?'];
    int statePreOutOfPI = sXMLTransitionTable[stateInPI]['?'];
    int stateOutOfPI = sXMLTransitionTable[statePreOutOfPI]['>'];

    (actionsNew[1])[STATE_IN_PI] = ACTION_INTO_PI;
    (actionsNew[STATE_IN_PI])[STATE_IN_PI] = ACTION_IN_PI;
    (actionsNew[STATE_IN_PI])[STATE_IN_PI_AFTER_QUEST] =
      ACTION_IN_PI_AFTER_QUEST;
    (actionsNew[STATE_IN_PI_AFTER_QUEST])[0] = ACTION_OUT_OF_PI;

    (actionsNew[2])[STATE_IN_TAGNAME_AFTER_SLASH] = (actionsNew[2])[2];
    (actionsNew[STATE_IN_TAGNAME_AFTER_SLASH])[2] = (actionsNew[2])[2];
    (actionsNew[STATE_IN_TAGNAME_AFTER_SLASH])[3] = (actionsNew[2])[3];
    (actionsNew[STATE_IN_TAGNAME_AFTER_SLASH])[0] =
      ACTION_XML_CLOSE_AFTER_TAGNAME;
    (actionsNew[3])[STATE_IN_TAG_SLASH_AFTER_WS] = ACTION_XML_SLASH_AFTER_WS;
    (actionsNew[STATE_IN_TAG_SLASH_AFTER_IGNORED_CHARS])[4] =
      ACTION_XML_NEW_ATTR_AFTER_WS_SLASH;

    (actionsNew[STATE_IN_TAG_SLASH_AFTER_WS])[0] = ACTION_XML_CLOSE_AFTER_WS;

    (actionsNew[STATE_IN_TAG_SLASH_AFTER_WS])[4] =
      ACTION_XML_NEW_ATTR_AFTER_WS_SLASH;
    (actionsNew[STATE_IN_TAG_SLASH_AFTER_IGNORED_CHARS])[0] =
      ACTION_XML_CLOSE_AFTER_WS;
    (actionsNew[5])[STATE_SLASH_AFTER_EQUALS] = ACTION_SLASH_AFTER_EQUALS;
    (actionsNew[STATE_SLASH_AFTER_EQUALS])[0] = ACTION_XML_CLOSE_AFTER_EQUALS;
    (actionsNew[STATE_SLASH_AFTER_EQUALS])[6] =
      ACTION_ATTRVAL_BEGINS_WITH_SLASH;
    (actionsNew[STATE_SLASH_AFTER_EQUALS])[8] =
      ACTION_DANGLING_SLASH_AFTER_EQUALS;
    (actionsNew[4])[STATE_IN_ATTRNAME_AFTER_SLASH] = (actionsNew[4])[4];
    (actionsNew[STATE_IN_ATTRNAME_AFTER_SLASH])[4] = (actionsNew[4])[4];
    (actionsNew[STATE_IN_ATTRNAME_AFTER_SLASH])[8] = (actionsNew[4])[8];
    (actionsNew[STATE_IN_ATTRNAME_AFTER_SLASH])[0] = 
      ACTION_XML_CLOSE_AFTER_ATTRNAME;
    (actionsNew[STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH])[6] = (actionsNew[6])[6];
    (actionsNew[6])[STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH] = (actionsNew[6])[6];
    (actionsNew[STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH])[8] = (actionsNew[6])[8];
    
    (actionsNew[STATE_IN_UNQUOTED_ATTRVAL_AFTER_SLASH])[0] = 
      ACTION_XML_CLOSE_AFTER_ATTRVAL;
    // In the assignments above, moves that keep a slash inside a tag name, attribute name or
    // unquoted value copy the HTML action of the matching move without the slash. For example,
    // [2][23] gets [2][2].
    return actionsNew;
  }

  //-----------------------------------  

  /**
   *Finds the maximum integer in an array of arrays
   *   of integers.
   *
   *@param pIntArrayArray An array of int arrays.
   *
   *@returns The maximum integer found.
   */
  static int findMaxEntry(int[][] pIntArrayArray)
  {
    // An empty table yields Integer.MIN_VALUE, which passes the OLD_MAX_ACTION check.
    int max = Integer.MIN_VALUE;
    for (int i=0; i<pIntArrayArray.length; i++) {
      for (int j=0; j<pIntArrayArray[i].length; j++) {
        if (max < pIntArrayArray[i][j])
          max = pIntArrayArray[i][j];
      }
    }
    return max;
  }
  //-----------------------------------

  protected int getEffectiveTransitionChar (int pSourceChar, int pCurrentState)
  {
    // Characters above 255 are treated like an ordinary letter.
    if (pSourceChar > 255)
      return 'z';
    else
      return pSourceChar;
  }



  //-----------------------------------

  protected int getEffectiveAction(int pAction, int pChar)
  {
    // Map the XML actions onto the HTML parser's actions.
    switch (pAction) {
    // Drops the last buffered character, the slash, before handing off as HTML action 4; the
    // buffer must hold at least one character.
    case ACTION_XML_CLOSE_AFTER_TAGNAME:
      mBuf.setLength(mBuf.length() - 1);
      return ACTION_CLOSE_AFTER_TAGNAME;

    case ACTION_XML_CLOSE_AFTER_WS:
      return ACTION_CLOSE_AFTER_WS;

    case ACTION_XML_NEW_ATTR_AFTER_WS_SLASH:
      return ACTION_BEGIN_ATTRNAME;

    case ACTION_XML_CLOSE_AFTER_ATTRNAME:
      mBuf.setLength(mBuf.length() - 1);  // to trim off the slash
      return ACTION_CLOSE_AFTER_ATTRNAME;

    case ACTION_XML_CLOSE_AFTER_ATTRVAL:
      mBuf.setLength(mBuf.length() - 1);  // to trim off the slash
      return ACTION_CLOSE_AFTER_ATTRVAL;

    case ACTION_SLASH_AFTER_EQUALS:
      return ACTION_BEGIN_UNQUOTED_ATTRVAL;

    case ACTION_XML_CLOSE_AFTER_EQUALS:
      // Clears the whole buffer, not just the slash.
      mBuf.setLength(0);
      return ACTION_CLOSE_AFTER_EQUALS;

    case ACTION_ATTRVAL_BEGINS_WITH_SLASH:
      return ACTION_UNQUOTED_ATTRVAL;

    case ACTION_DANGLING_SLASH_AFTER_EQUALS:
      return ACTION_WS_AFTER_ATTRVAL;

    }
    // Actions without a case here, including 41-44 and 46, pass through unchanged.
    return pAction;
  }  

  //------------------------------------

   public void parseChar(int ch) throws IOException {
    // Runs the superclass step first, so mAction holds the action for this character.
    super.parseChar(ch);

    // A slash right before a new attribute name belongs to the name.
    if (mAction == ACTION_XML_NEW_ATTR_AFTER_WS_SLASH) {
      if (mAtt != null) {
        // Only when the attribute name began one position back is the slash prepended and the
        // start moved back by one. For example, with mPos 10 the start moves from 9 to 8.
        if (mAtt.getAttributeNamePos() == (mPos - 1)) {
          mBuf.insert(0, '/');
          mAtt.setAttributeNamePos(mPos - 2);
        }
    }
  }
  }

  public void handleNewTag(ParsedTag pTag) throws IOException {
    super.handleNewTag(pTag);
  }  

}
