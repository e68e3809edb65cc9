package atg.servlet.pagefilter;

import atg.core.util.StringUtils;
import atg.servlet.DynamoHttpServletRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Streaming HTML parser that drives a table-based state machine. It echoes the page to the output,
 * passes each link attribute value through the request's URL encoder, and records where each
 * encoded value sits in the input.
 */
public class HtmlFilterParser extends FilterParser {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagefilter/HtmlFilterParser.java#2 $$Change: 651448 $";

    //-------------------------------------
    // class members
    //-------------------------------------

    public static final boolean DEBUG = false;
  
    /**
     * The maximum number of states in the DFA.
     */
    public static final int MAX_STATES = 20;
  
    /**
     * The maximum number of actions in the DFA.
     */
    public static final int MAX_ACTIONS = 40;

    /**
     * STATE_BEGIN and STATE_TEXT must stay 0. Both tables leave most entries unassigned, and Java
     * zero-fills new int arrays, so an unlisted transition falls back to text. An unlisted action
     * pair runs the default case, which echoes the character as text.
     */
    public static final int STATE_BEGIN = 0;
    public static final int STATE_TEXT = 0;
    public static final int STATE_AFTER_GT = 1;
    public static final int STATE_TAGNAME = 2;
    public static final int STATE_IN_TAG_AFTER_WS = 3;
    public static final int STATE_ATTRNAME = 4;
    public static final int STATE_ATTR_EQUALS = 5;
    public static final int STATE_UNQUOTED_ATTRVAL = 6;
    /**
     * this state is used for working in uncommon circumstances.  It essentially
     * traps all the weird characters people happen to use.
     */
    public static final int STATE_IN_TAG_IGNORED_CHARS = 8;

    /**
     * this action is performed after the parser reads a closing character of
     * some tag name, marking the end.
     */
    public static final int ACTION_CLOSE_AFTER_TAGNAME = 4;
    /**
     * closes the tag directly after an attribute name.
     */
    public static final int ACTION_CLOSE_AFTER_ATTRNAME = 9;
    /**
     * closes the tag directly after an unquoted attribute value.
     */
    public static final int ACTION_CLOSE_AFTER_ATTRVAL = 17;
    /**
     * closes the tag after whitespace following the tag name.
     */
    public static final int ACTION_CLOSE_AFTER_WS = 6;
    /**
     * this action indicates the parser is beginning an attribute named, and a
     * buffer will be allocated to hold the name.
     */
    public static final int ACTION_BEGIN_ATTRNAME = 7;

    /**
     * this is the first character after '<!' in a declaration.
     */

    public static final int ACTION_INTO_DECL = 24;
    public static final int ACTION_WITHIN_DECL = 35;
    public static final int ACTION_OUTOF_DECL = 36;

    /**
     * this closes the tag when '>' follows the equals sign.
     */
    public static final int ACTION_CLOSE_AFTER_EQUALS = 12;
    public static final int ACTION_BEGIN_UNQUOTED_ATTRVAL = 14;
    public static final int ACTION_UNQUOTED_ATTRVAL = 16;
    public static final int ACTION_WS_AFTER_ATTRVAL = 18;
  
    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * the content we'll use as we parse.  reset it with every new tag.
     */
    protected ParsedTag mTag = null;
    /**
     * the attribute we'll use as we parsed.  reset it with every tag.
     */
    protected ParsedAttribute mAtt = null;

    /**
     * this flag indicates when the parser should encode 'src' and 'background' attribues, and
     * 'BACKGROUND' attributes of the TD tag.
     */
    protected boolean mEncodeImgURI = false;

    boolean mCreateOffsetTable = false;
    OffsetTable mOffsetTable = null;

    // states used while skipping the cdata content of these tags.
    static final int STATE_APPLET = 100;
    /**
     * Each cdata tag owns a block of ten states. Base + 0 waits for '<', base + 1 follows '<', and
     * base + 2 onward counts matched letters of the closing name. A six-letter name is matched at
     * offsets 2 to 7, so it stays inside its block.
     */
    static final int STATE_SCRIPT = 110;
    static final int STATE_STYLE = 120;
  
  
    //-------------------------------------
    // public constructors and methods.
    //-------------------------------------

    /**
     * the output stream is where to write the processed html.  the parser
     * will encode any src tags within it.
     */
    public HtmlFilterParser(OutputStream pOutput,
                            DynamoHttpServletRequest pRequest,
                            boolean pCreateOffsetTable) {
        super(pOutput, pRequest);
        mCreateOffsetTable = pCreateOffsetTable;
        // With the flag off, no table exists and parse() returns null. The table is stamped with
        // the current clock, and image URIs are never encoded.
        if (pCreateOffsetTable)
            mOffsetTable = new OffsetTable();
    }
  
    /**
     * the output stream is where to write the processed html.  the parser
     * will encode any src tags within it.
     */
    public HtmlFilterParser(OutputStream pOutput,
                            DynamoHttpServletRequest pRequest,
                            long pFileLastModified) {
        this(pOutput, pRequest, pFileLastModified,
             /* encodeImgURI= */ false);
    }

    /**
     * the output stream is where to write the processed html.  the parser
     * will encode any src tags within it.
     */
    public HtmlFilterParser(OutputStream pOutput,
                            DynamoHttpServletRequest pRequest,
                            long pFileLastModified,
                            boolean pEncodeImgURI) {
        super(pOutput, pRequest);
        // These constructors always build a table stamped with the page's modification time, so a
        // cached table can be checked against the file.
        mCreateOffsetTable = true;
        mOffsetTable = new OffsetTable(pFileLastModified);
        mEncodeImgURI = pEncodeImgURI;
    }
  
    
    /**
     * the output writer is where to write the processed html.  the parser
     * will encode any src tags within it.
     */
    public HtmlFilterParser(Writer pWriter,
                            DynamoHttpServletRequest pRequest,
                            long pFileLastModified) {
        this(pWriter, pRequest, pFileLastModified,
             /* encodeImgURI= */ false);
    }

    /**
     * the output writer is where to write the processed html.  the parser
     * will encode any src tags within it.
     */
    public HtmlFilterParser(Writer pWriter,
                            DynamoHttpServletRequest pRequest,
                            long pFileLastModified,
                            boolean pEncodeImgURI) {
        super(pWriter, pRequest);
        mCreateOffsetTable = true;
        mOffsetTable = new OffsetTable(pFileLastModified);
        mEncodeImgURI = pEncodeImgURI;
    }
  
  
    /**
     * retrieve the offset table, which is the locations in the html
     * that must be rewritten.
     */
    public OffsetTable getOffsetTable() {
        return mOffsetTable;
    }

    public OffsetTable parse(String pHTML) throws IOException {
        byte [] buf = new byte[pHTML.length()];
        // This deprecated getBytes keeps only the low eight bits of each char, so characters above
        // 255 are altered. It also produces one byte per char, so byte positions in the table
        // equal string indices.
        pHTML.getBytes(0, buf.length, buf, 0);
        ByteArrayInputStream bin = new ByteArrayInputStream(buf);
        return parse(bin);
    }
    /**
     * Returns null when constructed with pCreateOffsetTable false.
     */
    public OffsetTable parse(InputStream pIn) throws IOException {
        parseInputStream(pIn);
        return mOffsetTable;
    }

    /** 
     * parse sets up the input stream and parses the input into offsets.
     */
    public OffsetTable parse(Reader pIn) throws IOException {
        parseReader(pIn);
        return mOffsetTable;
    }


    protected void resetState() {
        super.resetState();
        mTag = null;
        mAtt = null;
    }
  
    /**
     * if this method returns true, we intercepted the character
     * for special handling, and the superclass does not need to deal with the
     * character.
     */
    protected boolean speciallyHandleChar(int pChar) throws IOException {
        int ch = pChar;

        // Cdata states have no row in the transition table, so they must be taken here before the
        // table is consulted.
        if (mState >= STATE_APPLET) {
            // means we're in some embedded cdata
            parseCdataChar(ch);
            return true;
        }
    
        return false;
    }

    /*
     * the action is determined by the action table from the old and new
     * state, and alters global state or writes the appropriate character(s).
     */
    protected void handleAction(int pChar, int pAction) throws IOException {
        int ch = pChar;
    
        // Case numbers must match the values stored in createActionTable. A pair missing from that
        // table lands in default.
        switch(pAction) {
        case 1:
            // '<' seen; nothing is written until the next character decides.
            break;
        
        // A leading '/' marks a close tag and is kept out of the name. handleCreateTag runs before
        // anything of the tag is written.
        case 2:
            // first assume this is NOT a close tag.
            mTag = new ParsedTag();
            mTag.setTagPos(mPos);
            mBuf = new StringBuilder();

            if (ch == '/') mTag.setClose(true);
            else {
                mBuf.append((char)ch);
            }
      
            handleCreateTag(mTag);
      
            // now write the angle bracket and the first character as tag
            // characters.
            writeTagChar('<');
            // This writes the '<' that action 1 held back.
            writeTagChar(ch);

            break;

        // Action 3 extends the tag name and action 8 extends an attribute name. Both append to
        // mBuf.
        case 3:
        case 8:
            mBuf.append((char)ch);
            writeTagChar(ch);
            break;
      
        case ACTION_CLOSE_AFTER_TAGNAME:
        case ACTION_CLOSE_AFTER_WS:
            // For ACTION_CLOSE_AFTER_WS, mBuf still holds the tag name, because no attribute name
            // has been started yet.
            mTag.setTagName(mBuf.toString());
      
            mTag.setTagEndPos(mPos);
            // beforeTagEnd runs before '>' is written, so anything a subclass writes lands inside
            // the tag. handleNewTag runs after it, so cdata skipping starts with the next
            // character.
            beforeTagEnd(mTag);

            // this relies on the tag name in the parsed tag.
            writeTagChar(ch);

            handleNewTag(mTag);

            break;

        // The tag name is fixed here because later attribute handling passes it to handleNewAttr.
        case 5:
            mTag.setTagName(mBuf.toString());
            writeTagChar(ch);
            break;

        // Action 22 starts a further attribute after a finished one.
        case ACTION_BEGIN_ATTRNAME:
        case 22:
            mAtt = new ParsedAttribute();
            mAtt.setAttributeNamePos(mPos);
            mBuf = new StringBuilder();
            mBuf.append((char)ch);

            writeTagChar(ch);
            break;
    
        // A valueless attribute is added, but handleNewAttr is not called, so only attributes with
        // values reach URL handling.
        case ACTION_CLOSE_AFTER_ATTRNAME:
            // the tag ends right after the attribute name.
            mAtt.setAttributeName(mBuf.toString());
            mTag.addAttribute(mAtt);

            mTag.setTagEndPos(mPos);
            beforeTagEnd(mTag);

            writeTagChar(ch);
            handleNewTag(mTag);
            break;

        // For "name=>", the attribute is added with no value.
        case ACTION_CLOSE_AFTER_EQUALS:
            mAtt.setAttributeName(mBuf.toString());
            mTag.addAttribute(mAtt);
      
            mTag.setTagEndPos(mPos);
            beforeTagEnd(mTag);
            writeTagChar(ch);
            handleNewTag(mTag);
            break;
    
        // The name is stored now, but the attribute is added only once its value ends.
        case 10:
            mAtt.setAttributeName(mBuf.toString());
            writeTagChar(ch);
            break;

        case 11:
            mAtt.setAttributeName(mBuf.toString());
            mTag.addAttribute(mAtt);
            writeTagChar(ch);
            break;

        // For "name=" followed by whitespace, the attribute is added with no value. The following
        // text then parses as a new attribute name.
        case 13:
            mTag.addAttribute(mAtt);
            writeTagChar(ch);
            break;
    
        // Value characters are buffered, not written. handleNewAttr writes the whole value, so a
        // path that skips it drops the value from the output.
        case ACTION_BEGIN_UNQUOTED_ATTRVAL:
            mBuf = new StringBuilder();
            mBuf.append((char) ch);
            mAtt.setAttributeValuePos(mPos);
            break;
    
        // Action 16 appends to an unquoted value, 19 to a double-quoted value, and 38 to a
        // single-quoted value.
        case ACTION_UNQUOTED_ATTRVAL:
        case 19:
        case 38:
            mBuf.append((char)ch);
            break;
      
        case ACTION_CLOSE_AFTER_ATTRVAL:
            mAtt.setAttributeValue(mBuf.toString());
            mTag.addAttribute(mAtt);
      
            mTag.setTagEndPos(mPos);
            // need to handle the old attr *before* the old tag if the new
            // tag is open, because of out-of-sequence offsets.
            handleNewAttr(mTag.getTagName(), mAtt);
            beforeTagEnd(mTag);

            writeTagChar(ch);

            handleNewTag(mTag);

            break;
      
        case ACTION_WS_AFTER_ATTRVAL:
            mAtt.setAttributeValue(mBuf.toString());
            mTag.addAttribute(mAtt);
      
            // we can handle the attribute now regardless of state, because
            // we know it's not the end of the tag, and it is closed.
            handleNewAttr(mTag.getTagName(), mAtt);
            writeTagChar(ch);
            break;

        case 20:
        case 39:
            // the closing quote of a quoted attribute value.
            mAtt.setAttributeValue(mBuf.toString());
            // The quote kind comes from the closing character. handleNewAttr writes the value
            // before the closing quote, completing the sequence opened in case 15 or 37.
            mAtt.setQuoteChar((char) ch);
            mTag.addAttribute(mAtt);
            handleNewAttr(mTag.getTagName(), mAtt);
            writeTagChar(ch);
            break;

        // The tag ends after a finished quoted value or a valueless attribute, which was already
        // added.
        case 21:
            mTag.setTagEndPos(mPos);
            beforeTagEnd(mTag);
            writeTagChar(ch);
            handleNewTag(mTag);
            break;
      
        case 15:
        case 37:
            // we're entering the inside quoted state.  reset the buffer,
            // because the matches found before may not matter.
            mBuf = new StringBuilder();
            // The value position is the quote's own position, which is why handleNewAttr adds 1
            // for quoted values.
            mAtt.setAttributeValuePos(mPos);
      
            // the opening quote is written as a tag character; the value
            // itself is written when the attribute is handled.
            writeTagChar(ch);
            break;
      
        // Characters inside declarations and comments are echoed as text and never parsed as tags
        // or attributes.
        case ACTION_INTO_DECL:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case ACTION_WITHIN_DECL:
        case ACTION_OUTOF_DECL:
            // for simplicity's sake, simply echo the character.
            writeTextChar(ch);
            break;
      
        case 23:
            // we got '<!', the start of a declaration, or a '<' that starts
            // no tag, so write both into the text.
            writeTextChar('<');
            writeTextChar(ch);
      
            break;
      
        // This covers action 0, meaning every state pair absent from the action table, such as
        // whitespace between attributes.
        default:
            // write any other character out as text.
            writeTextChar(ch);
            break;
        }
    }

    protected void parseCdataChar(int ch) throws IOException {
        // For example, state 113 gives offset 3, which compares the input against 'C', letter 1 of
        // "SCRIPT".
        int cchOffset = (mState - STATE_APPLET) % 10;
        int stateTag;
        String strTag;
        int tagLength;
    
        // The blocks are tested from the highest base down because each test is a lower bound
        // only.
        if (mState >= STATE_STYLE) {
            stateTag = STATE_STYLE;
            strTag = "STYLE";
            tagLength = 5;
        }
        else if (mState >= STATE_SCRIPT) {
            stateTag = STATE_SCRIPT;
            strTag = "SCRIPT";
            tagLength = 6;
        }
        else {
            stateTag = STATE_APPLET;
            strTag = "APPLET";
            tagLength = 6;
        }
    
        if (cchOffset < 2) {
            if (cchOffset == 0) {
                if (ch == '<')
                    mState++;
                else {
                    writeTextChar(ch);
                    mState = stateTag;
                }
            }
            else if (cchOffset == 1) {
                // After "</", the buffer is reset to collect the closing name.
                if (ch == '/') {
                    mState++;
                    mBuf = new StringBuilder();
                }
                else {
                    // A lone '<' is written back as text with the current character. A second '<'
                    // here does not start a new match.
                    writeTextChar('<');
                    mState = stateTag;
                    writeTextChar(ch);
                }
            }
        }
        // otherwise we're in the tag name.
        else if (cchOffset - 2 < tagLength) {
            // The match is case-insensitive, but mBuf keeps the input's own case.
            if (strTag.charAt(cchOffset - 2) ==
                Character.toUpperCase((char)ch)) {
                mState++;
                mBuf.append((char) ch);
                // if this is the last, we've got a valid match.
                if (tagLength == mBuf.length()) {
                    // The tag position is set tagLength characters before the current position.
                    mTag.setTagPos(mPos - tagLength);
                    mTag.setClose(true);
                    writeTagChar('<');
                    writeTagChar('/');
                    // while we're here, write the name of the tag.
                    for (int i = 0; i < mBuf.length(); i++) {
                        writeTagChar(mBuf.charAt(i));
                    }
                    // Control returns to the state machine in STATE_TAGNAME with mBuf holding the
                    // name, so the rest of the close tag runs through the normal actions.
                    mState = STATE_TAGNAME;
                }
            }
            else {
                // write out what we already had, and the current character, and
                // finally reset our state to look for the next tag start.
                writeTextChar('<');
                writeTextChar('/');
                for (int i = 0; i < mBuf.length(); i++) {
                    writeTextChar(mBuf.charAt(i));
                }
                writeTextChar(ch);
                mBuf = new StringBuilder();
                mState = stateTag;
            }
        }
    }

    /**
     * Only open tags switch into cdata mode, and names are compared without case.
     */
    protected void checkAndHandleCdataTag(ParsedTag pTag) {
        if (pTag.isClose()) return;
    
        String strName = pTag.getTagName();
    
        if (strName != null) {
            if (strName.equalsIgnoreCase("APPLET"))
                mState = STATE_APPLET;
            else if (strName.equalsIgnoreCase("SCRIPT"))
                mState = STATE_SCRIPT;
            else if (strName.equalsIgnoreCase("STYLE"))
                mState = STATE_STYLE;
        }
    
        // if this is indeed a cdata tag, reset all the internal variables now.
        // otherwise leave alone.
        if (mState >= STATE_APPLET) {
            // parseCdataChar fills this tag and buffer while building the closing tag.
            mTag = new ParsedTag();
            mBuf = new StringBuilder();
        }
    
    }

    //-------------------------------------
    // public methods and their helper methods.
    //-------------------------------------

    /**
     * override to encode URLs as you want.
     */
    public void handleNewAttr(String pTagName,
                              ParsedAttribute pAttr) throws IOException {
        String attrValue = pAttr.getAttributeValue();

        // Without encoding, the value is passed through and no couplet is recorded.
        if (!shouldEncodeUrls()) {
            writeTag(attrValue);
            return;
        }
	  
        String tagNameUC =
            StringUtils.toUpperCase(pTagName);
        String attrNameUC =
            StringUtils.toUpperCase(pAttr.getAttributeName());
    
        // Nothing is written when the value is null or there is no output.
        if (attrValue != null && (mOut != null || mWriter != null)) {
            if ((tagNameUC.equals("A") &&
                 attrNameUC.equals("HREF")) ||
                (tagNameUC.equals("FORM") &&
                 attrNameUC.equals("ACTION")) ||
                (tagNameUC.equals("FRAME") &&
                 attrNameUC.equals("SRC")) ||
                (tagNameUC.equals("AREA") &&
                 attrNameUC.equals("HREF"))) {
	  
                String attrValueUC =
                    StringUtils.toUpperCase(attrValue);
                // The prefix tests run on the upper-cased value, so they ignore case.
                if (attrValueUC.startsWith("#") ||
                    attrValueUC.startsWith("MAILTO:") ||
                    attrValueUC.startsWith("NEWS:") ||
                    attrValueUC.startsWith("JAVASCRIPT:")) {
                   
                    writeTag(attrValue);
                
                } else {
                    try {
                        writeTag(mRequest.encodeURL(attrValue));
                    }
                    catch (IllegalArgumentException iae) {
                        writeTag(attrValue);
                    }

                    // The couplet records the original value's position and length, not the
                    // encoded length. With the opening quote at 8 in `<a href="x.jsp">`, the
                    // couplet is (9, 5).
                    if (mOffsetTable != null) {
                        mOffsetTable.addCouplet(pAttr.getAttributeValuePos() +
                                                (pAttr.getQuoted() ? 1 : 0),
                                                attrValue.length());
                    }
                }
                
            }
            else if (mEncodeImgURI &&
                     (
                      (tagNameUC.equals("INPUT") &&
                       attrNameUC.equals("SRC")) ||

                      (tagNameUC.equals("BODY") &&
                       attrNameUC.equals("BACKGROUND")) ||

                      (tagNameUC.equals("IMG") &&
                       attrNameUC.equals("SRC")) ||
                      (tagNameUC.equals("EMBED") &&
                       attrNameUC.equals("SRC")) ||
                      (tagNameUC.equals("LINK") &&
                       attrNameUC.equals("SRC")) ||
                      (tagNameUC.equals("LINK") &&
                       attrNameUC.equals("HREF")) ||

                      (tagNameUC.equals("TD") &&
                       attrNameUC.equals("BACKGROUND"))
                      )
                     ) {
                // Image URLs record no couplet, and an IllegalArgumentException from this call is
                // not caught.
                writeTag(mRequest.encodeURL(attrValue,
                                            /* full= */ false,
                                            /* requireSessionId= */ true,
                                            /* requireConversion= */ true,
                                            /* buildParamStr= */ true));
            }
            else {
                writeTag(attrValue);
            }

        }
    
    }

    /**
     * These tables are built once and shared by every parser instance.
     */
    protected static int[][] sTransitionTable = createTransitionTable();
    protected int[][] getTransitionTable() { return sTransitionTable; }

    // assembles the state transition table: one row per state, one entry
    // per character value, holding the next state.
    static int [][] createTransitionTable() {
        
        // There are 256 columns, so every input character must fall between 0 and 255.
        int [][]ret = new int[MAX_STATES][256];

        // Row 0 sets only '<'; every other character stays in text.
        ret[0][(int)'<'] = 1;
        // The order matters: the row default is set first, then printable characters, then
        // single-character overrides. Reversing it would erase the overrides.
        assignAllTransitions(ret[1], STATE_TEXT);
        assignNonWhitePrintableTransitions(ret[1], STATE_TAGNAME);
        // if we have '<!', then we're actually within a declaration, so
        // interpret everything until the closing angle bracket as a simple
        // state.
        ret[1]['!'] = 9;
    
        assignAllTransitions(ret[2], STATE_IN_TAG_AFTER_WS);
        assignNonWhitePrintableTransitions(ret[2], STATE_TAGNAME);
        ret[2]['>'] = STATE_TEXT;
    
    
        assignAllTransitions(ret[3], STATE_IN_TAG_AFTER_WS);
        assignNonWhitePrintableTransitions(ret[3], STATE_ATTRNAME);
        ret[3]['>'] = STATE_TEXT;
    
    
        assignAllTransitions(ret[4], STATE_IN_TAG_IGNORED_CHARS);
        assignNonWhitePrintableTransitions(ret[4], STATE_ATTRNAME);
        // Without this override, '=' would continue the attribute name.
        ret[4]['='] = STATE_ATTR_EQUALS;
        ret[4]['>'] = STATE_TEXT;
    
        assignAllTransitions(ret[5], STATE_IN_TAG_IGNORED_CHARS);
        assignNonWhitePrintableTransitions(ret[5], STATE_UNQUOTED_ATTRVAL);
        ret[5]['\"'] = 7;
        ret[5]['\''] = 15;
        ret[5]['>'] = STATE_TEXT;
        // a slash directly after the '=' sign starts an unquoted value.
        ret[5]['/'] = STATE_UNQUOTED_ATTRVAL;
    
        assignAllTransitions(ret[6], STATE_IN_TAG_IGNORED_CHARS);
        assignNonWhitePrintableTransitions(ret[6], STATE_UNQUOTED_ATTRVAL);
        ret[6]['>'] = STATE_TEXT;

        // Inside double quotes, every character, including '>', stays in the value until the
        // closing '"'.
        assignAllTransitions(ret[7], 7);
        ret[7]['"'] = STATE_IN_TAG_IGNORED_CHARS;
    
        assignAllTransitions(ret[8], STATE_IN_TAG_IGNORED_CHARS);
        assignNonWhitePrintableTransitions(ret[8], STATE_ATTRNAME);
        ret[8]['>'] = STATE_TEXT;

        // here's where we parse the doc declaration <!....>
        // if we hit '!', then we're in a declaration; ignore everything until
        // we see either that pesky double-dash, or the single tag close
        // character.
        assignAllTransitions(ret[9], 14);
        // A comment needs "<!--" to enter and "-->" to leave. For "<!-- a -->", the states are 9,
        // 10, 11, then 12, 13, and finally 0.
        ret[9]['-'] = 10;
    
        // "<!-" followed by anything but '-' returns to text.
        assignAllTransitions(ret[10], STATE_TEXT);
        ret[10]['-'] = 11;
    
        // ready to deal with possible decl close
        assignAllTransitions(ret[11], 11);
        ret[11]['-'] = 12;
        // <!----- ...  ----- ----->
        // not ready to deal with possible decl close.
        assignAllTransitions(ret[12], 11);
        ret[12]['-'] = 13;
        assignAllTransitions(ret[13], 11);
        ret[13]['>'] = STATE_TEXT;
        // if we get another one
        // <!------ -------- ----- ... ------- -------->
        ret[13]['-'] = 13;
    
        // inside a declaration without dashes; wait for the closing angle
        // bracket.
        assignAllTransitions(ret[14], 14);
        // A dashless declaration such as a doctype ends at the first '>'.
        ret[14]['>'] = STATE_TEXT;
    
        // inside a single-quoted attribute value, looking for the closing
        // quote.
        assignAllTransitions(ret[15], 15);
        ret[15]['\''] = STATE_IN_TAG_IGNORED_CHARS;
    
        return ret;
    }

    protected static int [][] sActionTable = createActionTable();
    protected int [][] getActionTable() { return sActionTable; }

    /**
     * Entries are indexed by [old state][new state]. Unlisted pairs are 0 and are echoed as text.
     */
    static int [][] createActionTable() {
        // indexed by old state and new state.
        int [][] ret = new int[MAX_STATES][MAX_STATES];

        ret[STATE_TEXT][STATE_AFTER_GT] = 1;
        ret[STATE_AFTER_GT][STATE_TEXT] = 23;
        ret[STATE_AFTER_GT][STATE_TAGNAME] = 2;
        ret[STATE_TAGNAME][STATE_TAGNAME] = 3;
        ret[STATE_TAGNAME][STATE_TEXT] = ACTION_CLOSE_AFTER_TAGNAME;
        ret[STATE_TAGNAME][STATE_IN_TAG_AFTER_WS] = 5;
        ret[STATE_IN_TAG_AFTER_WS][STATE_TEXT] = ACTION_CLOSE_AFTER_WS;
        ret[STATE_IN_TAG_AFTER_WS][STATE_ATTRNAME] = ACTION_BEGIN_ATTRNAME;
        ret[STATE_ATTRNAME][STATE_ATTRNAME] = 8;
        ret[STATE_ATTRNAME][STATE_TEXT] = ACTION_CLOSE_AFTER_ATTRNAME;
        ret[STATE_ATTRNAME][STATE_ATTR_EQUALS] = 10;
        ret[STATE_ATTRNAME][STATE_IN_TAG_IGNORED_CHARS] = 11;
        ret[STATE_ATTR_EQUALS][STATE_TEXT] = ACTION_CLOSE_AFTER_EQUALS;
        ret[STATE_ATTR_EQUALS][STATE_IN_TAG_IGNORED_CHARS] = 13;
        ret[STATE_ATTR_EQUALS][STATE_UNQUOTED_ATTRVAL] = ACTION_BEGIN_UNQUOTED_ATTRVAL;
        // An opening double quote starts a quoted value.
        ret[STATE_ATTR_EQUALS][7] = 15;
        ret[STATE_UNQUOTED_ATTRVAL][STATE_UNQUOTED_ATTRVAL] = ACTION_UNQUOTED_ATTRVAL;
        ret[STATE_UNQUOTED_ATTRVAL][STATE_TEXT] = ACTION_CLOSE_AFTER_ATTRVAL;
        ret[STATE_UNQUOTED_ATTRVAL][STATE_IN_TAG_IGNORED_CHARS] = ACTION_WS_AFTER_ATTRVAL;
        ret[7][7] = 19;
        ret[7][STATE_IN_TAG_IGNORED_CHARS] = 20;
        ret[STATE_IN_TAG_IGNORED_CHARS][STATE_TEXT] = 21;
        ret[STATE_IN_TAG_IGNORED_CHARS][STATE_ATTRNAME] = 22;
    
        ret[STATE_AFTER_GT][9] = 23;
        ret[9][14] = ACTION_INTO_DECL;
        if (ret[9][14] != ACTION_INTO_DECL) 
            throw new RuntimeException("Constants out of sync.");
    
        ret[9][10] = 25;
        ret[10][STATE_TEXT] = 26;
    
        ret[10][11] = 27;
        ret[11][11] = 28;
        ret[11][12] = 29;
        ret[12][11] = 30;
        ret[12][13] = 31;
    
        ret[13][11] = 32;
        ret[13][STATE_TEXT] = 33;
        // possibly in the middle of a not-quite-terminated tag.
        ret[13][13] = 34;
    
        // inside a declaration without dashes: echo the characters until the
        // closing angle bracket.
        ret[14][14] = ACTION_WITHIN_DECL;
        if (ret[14][14] != ACTION_WITHIN_DECL)
            throw new RuntimeException("Constants out of sync.");
        ret[14][STATE_TEXT] = ACTION_OUTOF_DECL;
        if (ret[14][STATE_TEXT] != ACTION_OUTOF_DECL)
            throw new RuntimeException("Constants out of sync.");
    
        // the case with the single quote surrounding the attr val.
        ret[STATE_ATTR_EQUALS][15] = 37;
        ret[15][15] = 38;
        ret[15][STATE_IN_TAG_IGNORED_CHARS] = 39;

        return ret;
    }

    //-------------------------------------
    // helper methods.
    //-------------------------------------
  
    /**
     * indicates whether this parser should encode urls.  subclasses can
     * return false if this parser should only parse and not encode.
     */
    protected boolean shouldEncodeUrls() { return true; }

    /**
     * this is called when the parsed tag is created, but before the writing
     * out of the angle bracket and tag name.  subclasses may override this
     * method.
     */
    public void handleCreateTag(ParsedTag pTag) throws IOException {}

    /**
     * this tag is called just after the text following the tag name was
     * buffered, and before flushing.  override this method in subclass if you
     * need to rewrap the html for other reasons.
     */
    public void handleNewTag(ParsedTag pTag) throws IOException {
        checkAndHandleCdataTag(pTag);
    }
  
    /**
     * called just before the character that ends a tag is written.
     */
    protected void beforeTagEnd(ParsedTag pTag) throws IOException {
    }

    /**
     * do a simple test against this class.
     * @param pArgs cmd line arguments
     */
    public static void main(String pArgs[]) throws IOException {    
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int numread;
        // Reads standard input to end of stream before parsing.
        while ((numread = (System.in).read(buf)) >= 0) {
            bout.write(buf, 0, numread);
        }
        buf = bout.toByteArray();
        ByteArrayInputStream bin = null;
        bin = new ByteArrayInputStream(buf);
    
        PrintStream out = System.out;
        HtmlFilterParser parser =
            new HtmlFilterParser(out, new DynamoHttpServletRequest(), true);
        OffsetTable ot = null;
        ot = parser.parse(bin);
        out.println(ot.toString());
    }

}
