/*
 * Filters outgoing HTML through the superclass parser character by character and writes extra HTML
 * into it from a SensorEventHtmlInserter. It writes that HTML before the head and body end tags,
 * once after the body opens, and for each queued SensorEvent once the stream position reaches the
 * event's offset. A stack of open tags, popped by explicit or implied end tags, decides whether
 * the current spot may take inline text, and event HTML is written only there. Tag text is held
 * back from a close tag's creation until it has been handled, so that HTML inserted for that tag
 * comes before it.
 */
package atg.service.fluoroscope.listener;

import atg.core.util.ArrayStack;
import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.GenericHttpServletRequest;
import atg.servlet.pagefilter.HtmlFilterParser;
import atg.servlet.pagefilter.ParsedTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.servlet.ServletOutputStream;

/**
 * A class which parses, inserts text into the outgoing web page/component HTML being written to 
 * an output stream in the web container.  
 * 
 * HTML is inserted before the end of the head, after the beginning and before the end of the body,
 * and for each queued sensor event once its position in the stream has been reached.
 */
public class 
HtmlInsertingFilterParser
  extends HtmlFilterParser
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/HtmlInsertingFilterParser.java#2 $$Change: 651448 $";

  /**
   * Used when setHtmlInserter gets no factory.
   */
  static final SensorEventHtmlInserterFactory sDefaultHtmlInserterFactory = 
                                                new SensorEventHtmlInserterFactoryImpl();
  
  /**
   * Elements that are never pushed on the tag stack, and that are also given entries in the
   * end-tag map.
   */
  static final String[] STACK_IGNORED_ELEMENTS =
  {
     "P",
     "BR",
     "IMG",
     "AREA",
     "LINK",
     "PARAM",
     "HR",
     "INPUT",
     "COL",
     "BASE",
     "BASEFONT",
     "META",
     "ISINDEX",
     "META",
     "DECLAREPARAM"
  };

  /**
   * When one of these is on top of the tag stack, mTextCurrentlyAllowed is false and no event HTML
   * is written.
   */
  static final String[] NON_INLINE_ELEMENTS =
  {
    "TABLE", "TR", "THEAD", "TFOOT", "TBODY", "COLGROUP",
    "HEAD", "SCRIPT", "FRAMESET", "FRAME", "OL", "UL", "DIR", "MENU", "SELECT", "OPTGROUP",
    
    "HEAD", "TITLE", "HTML", "LINK"
  };
  
  /**
   * Used only to add entries to sTagToEndTagMap.
   */
  static final String[] BLOCK_ELEMENTS =
  {
    "P", "DL", "DIV", "NOSCRIPT", "BLOCKQUOTE", "FORM", "HR", "TABLE", "FIELDSET", "ADDRESS", 
    "H1", "H2", "H3", "H4", "H5", "H6", "UL", "OL", "PRE", "CODE", "DL", "DIV", "NOSCRIPT", 
    "FORM", "BLOCKQUOTE", "HR", "TABLE", "FIELDSET", "ADDRESS"
  };
  
  /**
   * Each name is stored as listed and in lower and upper case, so lookups match only those three
   * casings; "Table" would not be found.
   */
  static final Set<String> sStackIgnoreElements = hashSetFromArray( STACK_IGNORED_ELEMENTS );
  static final Set<String> sNonInlineElements = hashSetFromArray( NON_INLINE_ELEMENTS );

  // Maps tags with optional end tags to the tags which implicitly close them.
  static final Map<String,Set<String>> sTagToClosedBySet = createOptionalClosedBys();
  /**
   * Maps an opening tag name to its closing form, for example "TD" to "/TD"; it is read through
   * getEndTagFor.
   */
  static final Map<String,String> sTagToEndTagMap = createTagToEndTagMap();

  // List of instances of SensorEvents which have not been output to the stream
  Queue<SensorEvent> mEventQueue;

  //------------------------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------------------------
  
  public 
  HtmlInsertingFilterParser(ServletOutputStream pStream, DynamoHttpServletRequest pRequest)
  {
    // Makes its own empty queue and uses the default inserter factory.
    super(pStream, pRequest, false );
    mEventQueue = new LinkedList<SensorEvent>();
    setHtmlInserter( null, pRequest );
  }

  public
  HtmlInsertingFilterParser( OutputStream pStream, DynamoHttpServletRequest pRequest, Queue<SensorEvent> pEventQueue,
                           SensorEventHtmlInserterFactory pHtmlInserterFactory )
  {
    super( pStream, pRequest, 0L, false );
    // Keeps the caller's queue object itself, so events the caller adds to it later are still
    // emitted.
    mEventQueue = pEventQueue;
    setHtmlInserter( pHtmlInserterFactory, pRequest );
  }

  
  public
  HtmlInsertingFilterParser(Writer pWriter, DynamoHttpServletRequest pRequest, Queue<SensorEvent> pEventQueue, 
                            SensorEventHtmlInserterFactory pHtmlInserterFactory)
  {
    super( pWriter, pRequest, 0L, false );
    mEventQueue = pEventQueue;
    setHtmlInserter( pHtmlInserterFactory, pRequest );
  }

  void
  setHtmlInserter( SensorEventHtmlInserterFactory pHtmlInserterFactory, DynamoHttpServletRequest pRequest )
  {
    if( pHtmlInserterFactory == null )
    {
      mHtmlInserter = sDefaultHtmlInserterFactory.getSensorHtmlInserterForRequest( pRequest );
    }
    else
    {
      mHtmlInserter = pHtmlInserterFactory.getSensorHtmlInserterForRequest( pRequest );
    }
    
    // An inserter of this kind gets a back reference to this parser.
    if( mHtmlInserter instanceof FilterParserAwareHtmlInserter )
    {
      ((FilterParserAwareHtmlInserter) mHtmlInserter).setFilterParser( this );
    }
  }

  // Attributes
  
  SensorEventHtmlInserterFactory.SensorEventHtmlInserter mHtmlInserter;

  // Initialized in super's state init
  ArrayStack<ParsedTag> mTagStack = new ArrayStack<ParsedTag>();

  // Determines whether the next character follows an appropriate tag to add inline text.
  boolean mTextCurrentlyAllowed;
  
  // Indicates whether we have parsed past a body open
  boolean mBodySeen;

  /**
   * Holds tag text while mEmittingTags is false; setEmittingTags(true) writes it out as text and
   * empties the buffer.
   */
  StringBuilder mDelayedTagBuffer = new StringBuilder();
  boolean mEmittingTags;
  public void
  setEmittingTags(boolean pEmitting)
    throws IOException
  {
    if( pEmitting && mDelayedTagBuffer.length() > 0  )
    {
      writeTextChars( mDelayedTagBuffer );
      mDelayedTagBuffer.setLength(0);
    }
    mEmittingTags = pEmitting;
  }
  public boolean
  isEmittingTags()
  {
    return mEmittingTags;
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------
  // Framework Methods
  //------------------------------------------------------------------------------------------------------------------------------------
  
  /* (non-Javadoc)
   * @see atg.servlet.pagefilter.HtmlFilterParser#handleCreateTag(atg.servlet.pagefilter.ParsedTag)
   */
  @Override
  public
  void handleCreateTag(ParsedTag pTag)
    throws IOException
  {
    // Turning emission off at a close tag holds its text back until handleNewTag has written any
    // end-of-head or end-of-body HTML, so that HTML lands before "</head>" or "</body>".
    if( pTag.isClose() )
      setEmittingTags( false );
  }
  
  /* (non-Javadoc)
   * @see atg.servlet.pagefilter.HtmlFilterParser#handleNewTag(atg.servlet.pagefilter.ParsedTag)
   */
  @Override
  public void
  handleNewTag(ParsedTag pTag)
    throws IOException
  {
    super.handleNewTag(pTag);
    
    String strTagName = pTag.getTagName();

    if( pTag.isClose() )
    {
      String strHtml = null;
      
      // These names are matched ignoring case, unlike the set lookups below.
      if( strTagName.equalsIgnoreCase( "body" ) )
      { 
        strHtml = mHtmlInserter.getHtmlBeforeEndBody();
      }
      else if( strTagName.equalsIgnoreCase( "head" ) )
      {
        strHtml = mHtmlInserter.getHtmlBeforeEndHead();
      }
      
      if( strHtml != null )
        writeTextChars( strHtml );
    }
        
    // Flushes the tag text delayed since handleCreateTag, after any insertion made above.
    if( !mEmittingTags )
    {
      setEmittingTags( true );
    }

    // Pops every open tag that the new tag closes. With the stack TABLE, TR, TD and a new
    // "/TABLE", TD and TR pop because their closer sets hold "/TABLE", and TABLE pops because the
    // end tag has its own name.
    if( !mTagStack.isEmpty() )
    {
      ParsedTag tagCur = mTagStack.peek();
      while( tagCur != null && shouldPop( tagCur.getTagName(), pTag.getTagName(), pTag.isClose() ) )
      {
        mTagStack.pop();
        tagCur = mTagStack.peek();
      }
    }
    
    // Close tags and elements such as BR or IMG are never pushed.
    if( !pTag.isClose() && shouldPush( pTag.getTagName() ) )
        mTagStack.push( pTag );
    
    // Event HTML is allowed only when a tag is open and the top one is inline. It is allowed
    // inside TD, but not inside TR.
    ParsedTag tagCur = mTagStack.peek();
    if( tagCur == null  )
    {
      mTextCurrentlyAllowed = false;
    }
    else
    {
      mTextCurrentlyAllowed = isInlineTag( tagCur.getTagName() );
    }
  }
  
  /* (non-Javadoc)
   * @see atg.servlet.pagefilter.HtmlFilterParser#parseChar(int)
   */
  @Override
  public void
  parseChar(int pChar)
    throws IOException
  {
    super.parseChar(pChar);
    // Tags are flushed and HTML is inserted only while the superclass state mState is 0.
    if( mState == 0 ) 
    {
      if( !mEmittingTags )
      {
        setEmittingTags( true );
      }
      // The after-body HTML is written once, at the first character handled while BODY is on top
      // of the stack.
      if( !mBodySeen )
      {
        ParsedTag tag = mTagStack.peek();
        if( tag != null && "body".equalsIgnoreCase( tag.getTagName() ) )
        {
          mBodySeen = true;
          String strHtml = mHtmlInserter.getHtmlAfterBeginBody();
          if( strHtml != null )
            writeTextChars( strHtml );
        }
      }
    }

    // Events are emitted only after the body has started and only where inline text is allowed.
    if( mBodySeen && mState == 0 && mTextCurrentlyAllowed )
    {
      outputQueuedEventUpToPosition();
    }
  }

  protected void
  outputQueuedEventUpToPosition()
    throws IOException
  {
    
    // Walks the queue in order and emits each event whose offset has been reached. An event with
    // offset -1, or one still ahead, stops the walk, and later events wait behind it. With mPos
    // 119, an event at offset 120 is emitted, since 119 + 1 >= 120, while one at 125 stays queued.
    SensorEvent eventCur = mEventQueue.peek();
    while( eventCur != null && eventCur.getOffset() != -1 )
    {
      if( ( mPos + 1 >= eventCur.getOffset() ) )
      {
        mEventQueue.remove();
        
        StringBuilder strbuf = new StringBuilder();
        String strHtml = mHtmlInserter.getHtmlForSensorEvent( eventCur );
        if( strHtml != null )
          strbuf.append( strHtml );
        // An event whose HTML is null is still removed from the queue, and an empty buffer is
        // written for it.
        writeTextChars( strbuf );

        eventCur = mEventQueue.peek();
      }
      else
      {
        break;
      }
    }
  }

  //------------------------------------------------------------------------------------------------------------------------------------
  // Implementation Methods
  //------------------------------------------------------------------------------------------------------------------------------------

  private static 
  Set<String> hashSetFromArray(String[] pArgs)
  {
    // Stores each name as given and in lower and upper case, so "TD" also adds "td".
    Set<String> result = new HashSet<String>();
    for( String strCur : pArgs )
    {
      result.add( strCur );
      result.add( strCur.toLowerCase() );
      result.add( strCur.toUpperCase() );
    }
    return result;
  }

  private static 
  Set<String> hashSet(String... pArgs)
  {
    Set<String> result = new HashSet<String>();
    for( String strCur : pArgs )
    {
      result.add( strCur );
      result.add( strCur.toLowerCase() );
      result.add( strCur.toUpperCase() );
    }
    return result;
  }

  
  /* (non-Javadoc)
   * @see atg.servlet.pagefilter.HtmlFilterParser#resetState()
   */
  @Override
  protected void resetState()
  {
    // Starts a fresh document by clearing the tag stack, the text and body flags and the delayed
    // tag buffer. The event queue and the inserter are kept.
    super.resetState();
    
    mTagStack = new ArrayStack<ParsedTag>();
    mTextCurrentlyAllowed = false;
    mBodySeen = false;
    mDelayedTagBuffer = new StringBuilder();
  }

  protected boolean
  shouldPush(String pTag)
  {
    // Matching follows the casings held by sStackIgnoreElements.
    if( sStackIgnoreElements.contains( pTag ) )
      return false;
    return true;
  }

  protected boolean
  shouldPop( String pContainingTag, String pNewTag, boolean pEnd )
  {
    // A tag's own end closes it when the names match, whatever their case.
    if( pEnd && pContainingTag.equalsIgnoreCase( pNewTag ) )
      return true;
    
    // A tag with an optional end tag may be closed implicitly by other tags.
    Set<String> setClosers = getClosedByForTag( pContainingTag );
    // For an end tag, the new name is turned into its slash form before the lookup. With "li"
    // open, a new "/ul" becomes "/ul", which is in the LI closer set, so "li" pops.
    if( setClosers != null )
    {
      String strClosingForm = pEnd ? createCloseForm( pNewTag ) : pNewTag;
      if( setClosers.contains( strClosingForm ) )
        return true;
    }

    return false;
  }
  
  static Map<String,Set<String>>
  createOptionalClosedBys()
  {
    Map<String,Set<String>> result = new HashMap<String,Set<String>>();
    // Each key is stored in upper and lower case, and each closer set holds its names as listed
    // and in lower and upper case; a leading slash marks a closer that is an end tag.
    putSet( result, "BODY", hashSet( "/HTML" ) );
    putSet( result, "COLGROUP", hashSet( "/TABLE" ) );
    putSet( result, "DT", hashSet( "/DL", "DT", "DD" ) );
    putSet( result, "DD", hashSet( "/DL", "DT", "DD" ) );
    putSet( result, "HEAD", hashSet( "BODY", "/HTML" ) );
    putSet( result, "LI", hashSet( "LI", "/OL", "/UL" ) );
    putSet( result, "OPTION", hashSet( "OPTION", "OPTGROUP", "/OPTGROUP", "/SELECT", "/FORM" ) );
    putSet( result, "TBODY", hashSet( "TFOOT", "THEAD", "TBODY", "/TABLE" ) );
    putSet( result, "TD", hashSet( "TD", "TH", "/TR", "/TBODY", "/THEAD", "/TFOOT", "/TABLE" ) );
    putSet( result, "TH", hashSet( "TD", "TH", "/TR", "/TBODY", "/THEAD", "/TFOOT", "/TABLE" ) );
    putSet( result, "TFOOT", hashSet( "TBODY", "THEAD", "/TABLE" ) );
    putSet( result, "THEAD", hashSet( "TBODY", "TFOOT", "/TABLE" ) );
    putSet( result, "TR", hashSet( "TR", "/TBODY", "/THEAD", "/TFOOT", "/TABLE" ) );
    
    return result;
  }
  
  private static void 
  putSet( Map<String,Set<String>> pMap, String pKey, Set<String> pValue )
  {
    pMap.put( pKey, pValue );
    pMap.put( pKey.toLowerCase(), pValue );
  }

  protected String
  getEndTagFor(String pOpenTag)
  {
    return sTagToEndTagMap.get( pOpenTag );
  }
  
  static Map<String,String>
  createTagToEndTagMap()
  {
    Map<String,String> mapResult = new HashMap<String,String>();
    // Duplicate names overwrite their entry with the same value.
    for( String strTag : STACK_IGNORED_ELEMENTS )
    {
      addOpenToCloseMapping( mapResult, strTag );
    }
    
    for( String strTag : NON_INLINE_ELEMENTS )
    {
      addOpenToCloseMapping( mapResult, strTag );
    }
    
    for( String strTag : BLOCK_ELEMENTS )
    {
      addOpenToCloseMapping( mapResult, strTag );
    }
    
    // Closers are added too; createOpenForm strips the slash, so "/HTML" maps "HTML" to "/HTML".
    for( Map.Entry<String,Set<String>> entryCur : createOptionalClosedBys().entrySet() )
    {
      addOpenToCloseMapping( mapResult, entryCur.getKey() );
      for( String strSubCur : entryCur.getValue() )
      {
        addOpenToCloseMapping( mapResult, strSubCur );
      }
    }
    
    return mapResult;
  }

  static void 
  addOpenToCloseMapping( Map<String,String> pMap, String pTagName )
  {
    pMap.put( createOpenForm( pTagName ), createCloseForm( pTagName ) );
  }

  static String
  createCloseForm(String pTagName)
  {
    // Returns a name that already starts with a slash unchanged, so "/TD" and "TD" both give
    // "/TD".
    if( pTagName.startsWith( "/" ) )
      return pTagName;
    return "/" + pTagName;
  }
  
  static String
  createOpenForm(String pTagName)
  {
    if( pTagName.startsWith( "/" ) )
      return pTagName.substring(1);
    return pTagName;
  }
  
  Set<String>
  getClosedByForTag( String pTagName )
  {
    // Returns null for a tag with no implied closers, or for one written in mixed case.
    return sTagToClosedBySet.get(pTagName);
  }

  public boolean
  isInlineTag( String pTagName )
  {
    // Any tag not in the set counts as inline, including unknown or mixed-case names.
    if( sNonInlineElements.contains( pTagName ) )
      return false;
    return true;
  }
  
  /* (non-Javadoc)
   * @see atg.servlet.pagefilter.HtmlFilterParser#writeTag(java.lang.String)
   */
  @Override
  public void
  writeTag( String pStr )
    throws IOException
  {
    // While emitting is off, tag text goes to mDelayedTagBuffer instead of the output;
    // writeTagChars and writeTagChar follow the same rule.
    if( isEmittingTags() )
    {
      super.writeTag( pStr );
    }
    else
    {
      mDelayedTagBuffer.append( pStr );
    }
  }

  /* (non-Javadoc)
   * @see atg.servlet.pagefilter.HtmlFilterParser#writeTagChars(java.lang.CharSequence)
   */
  @Override
  public void
  writeTagChars( CharSequence pChars )
    throws IOException
  {
    if( isEmittingTags() )
    {
      super.writeTagChars(pChars);
    }
    else
    {
      mDelayedTagBuffer.append( pChars );
    }
  }

  /* (non-Javadoc)
   * @see atg.servlet.pagefilter.HtmlFilterParser#writeTagChar(int)
   */
  @Override
  public void
  writeTagChar( int ch )
    throws IOException
  {
    if( isEmittingTags() )
    {
      super.writeTagChar( ch );
    }
    else
    {
      mDelayedTagBuffer.append( (char) ch );
    }
  }

  //-------------------------------------
  /**
   * An HTML inserter which is given the filter parser that uses it.
   */
  public static interface
  FilterParserAwareHtmlInserter
    extends SensorEventHtmlInserterFactory.SensorEventHtmlInserter
  {
    /**
     * Sets the filter parser which uses this inserter.
     * @param pParser   The filter parser.
     */
    void 
    setFilterParser(HtmlInsertingFilterParser pParser);
  }

  protected SensorEventHtmlInserterFactory.SensorEventHtmlInserter
  getHtmlInserter()
  {
    return mHtmlInserter;
  }


  /**
   * Reads all of standard input first, then filters it to standard output with a bare request, an
   * empty event queue and the default inserter factory, so only the head and body insertions
   * appear.
   */
  public static void 
  main( String[] args )
    throws IOException
  {    
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int numread;
    while( ( numread = System.in.read( buf ) ) >= 0 )
    {
      bout.write( buf, 0, numread );
    }
    
    buf = bout.toByteArray();
    
    ByteArrayInputStream bin = new ByteArrayInputStream( buf );
    
    PrintStream out = System.out;
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    request.setRequest( new GenericHttpServletRequest() );
    
    HtmlInsertingFilterParser parser = new HtmlInsertingFilterParser( out, request, new LinkedList<SensorEvent>(), null );
    
    parser.parseInputStream( bin );
  }
  
}
