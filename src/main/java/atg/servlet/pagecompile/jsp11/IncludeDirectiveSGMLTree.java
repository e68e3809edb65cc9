package atg.servlet.pagecompile.jsp11;

import atg.core.net.URLUtils;
import atg.core.util.NumberTable;
import atg.servlet.ServletUtil;
import atg.servlet.pagecompile.ClassRenderer;
import atg.servlet.pagecompile.PageClassInfo;
import atg.servlet.pagecompile.PageRenderer;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.Attribute;
import atg.sgmlparser.AttributeName;
import atg.sgmlparser.AttributeValue;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.EnclosingTagSGMLTree;
import atg.sgmlparser.ParseError;
import atg.sgmlparser.SGMLTree;
import atg.sgmlparser.TagSGMLTree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * For JSP 1.1, an IncludeDirectiveSGMLTree is an SGMLTree node that
 * corresponds to an include directive within a parsed .jsp page.
 * 
 * <p> When the directive is parsed, a StartIncludeDirectiveSGMLTree is
 * placed at the position of the include directive, and the content of the
 * included file is parsed into the page tree after it.  The start node marks
 * the beginning of the included content, and this node marks its end.
 **/

public class IncludeDirectiveSGMLTree extends TagSGMLTree
  implements PageRenderer, ClassRenderer, JSPConstants
{
  //-------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/IncludeDirectiveSGMLTree.java#2 $$Change: 651448 $";

  static final boolean kDebug = false;

  /**
   * This field tells which jsp path corresponds to which index.
   * It is the index of the included path in the "jspFilesIncluded"
   * vector kept in the tag data.
   * It gets set when this SGMLTree is rendered.
   **/
  //-------------------------------------
  int mPathIndex = -1;

  //-------------------------------------
  /**
   * If this is an included subfile, then this is the unique ID
   * corresponding to this included file.
   */
  int mID = -1;
  //-------------------------------------

  Integer mIDInteger;

  //-------------------------------------

  /**
   * The relative pathname of the included file, from the file attribute
   * of the include directive.
   * This gets set in init.
   **/
  String mRelativePath;
  
  /**
   * java.io.File corresponding to translated included file pathname.
   * This gets set in init.
   **/
  File mFile;

  /**
   * Translated included pathname.  This is a context relative path.
   * This gets set in init.
   **/
  String mNameTranslated;

  /**
   * Real path of the included file, as returned by the servlet context.
   * This gets set in init.
   **/
  String mRealPath;

  /**
   * If not null, mFile.getAbsolutePath()
   **/
  String mAbsolutePath;

  /**
   * Encoding of include file as specified in an encoding attribute,
   * or null
   */

   String mEncoding;
  
  /**
   * Error message, if we detect an error while attempting to translate
   * the specified 'file' attribute to a real path.
   * This gets set in init.
   **/
  String mErrorMsg;

  /**
   * Offset within the original file where this file (e.g., the 
   * include directive) ends.
   **/
  int mOrigEndLine;
  int mOrigEndOffset;
  
  /**
   * Each directive node has its own saved state, so nested includes restore in the right order.
   */
  PreIncludeContext mPreIncludeContext = new PreIncludeContext();

  /**
   * Set by handleEOF to mark where the included content ends.
   */
  int mIncludedEndLine;
  int mIncludedEndOffset;

  /**
   * True when the included file leaves an enclosing tag open past its end. It is set only by
   * doInclude.
   */
  boolean mSpanning;

  /**
   * Tag data keys for the stacks of files currently being included,
   * used to detect circular includes.
   **/
  static final String PATH_INCLUSION_STACK_KEY =
    "atg.servlet.pagecompile.jsp11.IncludeDirectiveSGMLTree.PATH_INCLUSION_STACK";
  static final String NAME_INCLUSION_STACK_KEY =
    "atg.servlet.pagecompile.jsp11.IncludeDirectiveSGMLTree.NAME_INCLUSION_STACK";

  //----------------------------------------
  // Public Methods
  //----------------------------------------

  /**
   * If the specified 'file' attribute is valid (e.g., pathname can be
   * translated to a real path), then the included file is parsed.
   */
  //-------------------------------------
  public void 
  init(Object pContext, String pImage, int pStart, int pEnd,
       int pStartLine, int pEndLine, Attributes pAtts) 
  {
    super.init(pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);
    JSPParseContext ctx = (JSPParseContext) pContext;
    JSPPageTreeBuilder jspbuilder = (JSPPageTreeBuilder) ctx.getPageTreeBuilder();
    
    // While the builder ignores contained tags, the directive gets no start node and its file is
    // not parsed.
    if(jspbuilder.isIgnoringContainedTags())
      return; // the builder is ignoring contained tags, so don't look at this tag

    // The start node is added to the current top before the included file is parsed. This places
    // it ahead of all the included content, while this node follows that content.
    StartIncludeDirectiveSGMLTree startTree = new StartIncludeDirectiveSGMLTree(this);
    startTree.init (pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);
    jspbuilder.getTop().addNode(startTree);

    AttributeValue valAttr = pAtts.getAttributeValue("file");
    AttributeValue valEncoding = pAtts.getAttributeValue("encoding");
    String strRealPath = null;
    if(valEncoding != null) {
      mEncoding = valEncoding.getValue();
      // A single-byte encoding given in the directive is discarded. The reader then falls back to
      // the page encoding or to ISO-8859-1.
      if (ServletUtil.checkIsSingleByteEncoding(mEncoding))
        mEncoding = null;
    }
    if (valAttr != null) {
      String path = valAttr.getValue();
      String nameTranslated;
      //--------------------------------------------
      // Strip any leading "./" segments from relative paths.
      //--------------------------------------------
      boolean isAbsoluteURI;
      // Leading "./" segments are stripped only from relative paths. For example, "././inc/a.jsp"
      // becomes "inc/a.jsp", while "/inc/a.jsp" is kept as written.
      if (path.startsWith("/") ) {
        isAbsoluteURI = true;
      }
      else {
        isAbsoluteURI = false;
        while (path.startsWith("./") )
          path = path.substring(2);
      }
      mRelativePath = path;

      if (!isAbsoluteURI) {
        String oldPathTranslatedDir = URLUtils.URIDirectory(ctx.getInputName());
        // A missing directory is replaced by an empty string before the path is resolved.
        if (oldPathTranslatedDir == null) oldPathTranslatedDir = "";
        nameTranslated = URLUtils.resolvePureRelativePath(path, oldPathTranslatedDir);
      }
      else {
        nameTranslated = path;
      }
      
      mNameTranslated = nameTranslated;
      
      strRealPath = ctx.getServletContext().getRealPath(nameTranslated);

      mRealPath = strRealPath;

      // When the path cannot be mapped to a real path, the error is stored for renderInit to
      // report. Nothing is parsed and the inclusion stacks are left untouched.
      if (mRealPath == null) {
        mErrorMsg = JSPResources.formatError("directiveIncludeFileNotFound", 
                                             mStartLine, mRelativePath);
        return;
      }
      mFile = new File(mRealPath);
      mAbsolutePath = mFile.getAbsolutePath();

      Stack stackNameIncluded = 
        (Stack) ctx.getTagData().get(NAME_INCLUSION_STACK_KEY);
      Stack stackPathIncluded = 
        (Stack) ctx.getTagData().get(PATH_INCLUSION_STACK_KEY);
      
      // The two stacks are always created and stored together, so checking one of them is enough.
      if (stackNameIncluded == null) {
        stackNameIncluded  = new Stack();
        stackPathIncluded  = new Stack();
        ctx.getTagData().put(NAME_INCLUSION_STACK_KEY, stackNameIncluded);
        ctx.getTagData().put(PATH_INCLUSION_STACK_KEY, stackPathIncluded);
      }        

      if (mAbsolutePath != null) {
        // The circularity check compares absolute paths, not the names written in the directives,
        // so two different relative spellings of the same file are still caught. The error message
        // shows the chain of directive names instead, for example "a.jsp -> b.jsp -> a.jsp".
        if (stackPathIncluded.contains(mAbsolutePath)) {
          String strIncludePath = buildInclusionPath(stackNameIncluded,
                                                     mRelativePath);
          mErrorMsg = JSPResources.formatError("directiveIncludeCircularity",
                                               mStartLine, strIncludePath);
          return;
        }
        // Both stacks are pushed before parsing and popped in the finally block. This keeps them
        // holding only the current chain of nested includes, even when parsing throws. A sibling
        // include of the same file is therefore not reported as circular.
        stackNameIncluded.push(mRelativePath);
        stackPathIncluded.push(mAbsolutePath);
        try {
          doInclude(pContext);
        }
        finally {
          stackNameIncluded.pop();
          stackPathIncluded.pop(); 
        }
      }
    }
  } // public void init(Object pContext, String pImage, int pStart, int pEnd,
    //               int pStartLine, int pEndLine, Attributes pAtts) 

  //-------------------------------------

  static String buildInclusionPath(Stack pStackNames, String pName) 
  {
    int len = pStackNames.size();
    StringBuffer strbuf = new StringBuffer();

    for (int i = 0; i < len; i++) {
      if (i != 0) strbuf.append(" -> ");
      strbuf.append(pStackNames.elementAt(i));
    }
    strbuf.append(" -> ");
    strbuf.append(pName);

    return strbuf.toString();
  }

  //----------------------------------------

  public void renderClass(PrintWriter pOut, RenderContext pCtx)
  {
    renderClass(pOut, pCtx, false);
  }

  //----------------------------------------

  public void renderClass(PrintWriter pOut, RenderContext pCtx, 
                          boolean pAtBeginning)
  {
    if (!pCtx.isHttpJspPage())
      return;
    
    JSPRenderContext jctx = (JSPRenderContext) pCtx;
    
    // pAtBeginning is true when called from the start node and false when called from this end
    // node. Each start must be followed by its end, because recordState refuses a second record.
    if (pAtBeginning) {
      mPreIncludeContext.recordState(jctx);
      pCtx.setInputFile(mAbsolutePath);
      pCtx.setInputName(mNameTranslated);
      jctx.setSubPageIndex(mPathIndex);
      pCtx.setPrependFilenameToErrors(true);
    }
    else {
      mPreIncludeContext.restoreState(jctx);
    }
  }

  //----------------------------------------

  public void renderInnerClass(PrintWriter pOut, RenderContext pCtx) 
  { 
    renderInnerClass(pOut, pCtx, false);
  }

  //----------------------------------------

  public void renderInnerClass(PrintWriter pOut, RenderContext pCtx,
                               boolean pAtBeginning) 
  { 
    if (pCtx.isHttpJspPage()) {
      JSPRenderContext jctx = (JSPRenderContext) pCtx;
      if (pAtBeginning) {
        mPreIncludeContext.recordState(jctx);
        pCtx.setInputFile(mAbsolutePath);
        pCtx.setInputName(mNameTranslated);
        jctx.setSubPageIndex(mPathIndex);
        pCtx.setPrependFilenameToErrors(true);
      }
      else {
        mPreIncludeContext.restoreState(jctx);
      }
    }
  }

  //----------------------------------------
  /**
   * Returns false - our 'file' attribute won't have any contained tags.
   **/
  public boolean needsText() { return false; }

  /**
   * Returns false - our 'file' attribute won't have any contained tags.
   **/
  public boolean ignoreContainedTags() { return false; }

  /**
   * Returns false - our 'file' attribute won't have any contained end tags.
   **/
  //-------------------------------------
  public boolean expectsEndTag () { return false; }

  //----------------------------------------
  // PageRenderer interface methods.
  //----------------------------------------
  //----------------------------------------

  public void renderInit(PrintWriter pOut, RenderContext pCtx) 
  {
    renderInit(pOut, pCtx, false);
  }

  //----------------------------------------

  public void 
  renderInit(PrintWriter pOut, RenderContext pCtx, boolean pAtBeginning) 
  {
    if (!pCtx.isHttpJspPage())
      return;
    
    JSPRenderContext jctx = (JSPRenderContext) pCtx;
    
    if (pAtBeginning) {
      Dictionary dictTagData = pCtx.getTagData();
      // File IDs are handed out in sequence through the tag data, and the first include gets 0.
      // For example, if "INCLUDED_FILE_ID" holds 2, this include gets ID 2 and stores 3.
      // renderInit must run before renderService, because the generated variable name
      // "_jspSubFileData" + mID depends on it.
      Integer idNext = (Integer) dictTagData.get("INCLUDED_FILE_ID");
      if (idNext == null) {
        mID = 0;
        mIDInteger = NumberTable.getInteger(0);
      } else {
        mID = idNext.intValue();
        mIDInteger = idNext;
      }
      dictTagData.put("INCLUDED_FILE_ID", NumberTable.getInteger(mID + 1));

      List listUsedIncludedFileIDs = (List) dictTagData.get("USED_INCLUDED_FILE_ID_LIST");
      if (listUsedIncludedFileIDs == null) {
        listUsedIncludedFileIDs = new ArrayList();
        dictTagData.put("USED_INCLUDED_FILE_ID_LIST", listUsedIncludedFileIDs);
      }
      // The node is registered once, even when an error is reported below.
      if (!listUsedIncludedFileIDs.contains(this))
        listUsedIncludedFileIDs.add(this);
      // Returning here skips recordState. The later restoreState call from the end node then finds
      // nothing stored and only logs a warning.
      if (mErrorMsg != null) {
        pCtx.printErrorFinal(mErrorMsg);
        return;
      }

      // A missing file attribute is reported, but the remaining checks still run.
      if (mRelativePath == null) {
        pCtx.printError(this, "directiveIncludeMissingFile", 
                        JSPResources.sResourceBundle);
      }
      int numAtts =  0;
      Attributes attrs = getAttributes();
      if (attrs != null)
        numAtts =  attrs.numAttributes();
      for (int i=0; i<numAtts; i++) {
        Attribute attr;
        attr  = attrs.getAttribute(i);
        AttributeName attrName = attr.getName();
        AttributeValue attrValue = attr.getValue();
        String strName = attrName.getName();
        // An unquoted value stops all further attribute checks and also skips the state switch
        // below.
        if (!attrValue.hasQuotes()) {
          pCtx.printError(this, "directiveUnquotedAttributeValueError", 
                          strName, sResourceBundle);
          return;
        }
        if (!pCtx.isStaticValue(attrValue))
          pCtx.printError(this, "directiveAttributeNotDynamic", 
                          strName, sResourceBundle);
        
        if (!strName.equals("file") &&
            !strName.equals("encoding")) {
          pCtx.printError(this, "directiveUnknownAttributeError", 
                          strName, JSPResources.sResourceBundle);
        }
      }
      // The index must be assigned before setSubPageIndex, which reads mPathIndex.
      if (mNameTranslated != null) 
        addIncludePathAndAssignIndex(pCtx, mNameTranslated, mFile);
      mPreIncludeContext.recordState(jctx);
      pCtx.setInputFile(mAbsolutePath);
      pCtx.setInputName(mNameTranslated);
      jctx.setSubPageIndex(mPathIndex);
      pCtx.setPrependFilenameToErrors(true);
    }
    else {
      mPreIncludeContext.restoreState(jctx);
    }
  } // renderInit(PrintWriter pOut, RenderContext pCtx, boolean pAtBeginning) 

  //----------------------------------------

  public void renderService(PrintWriter pOut, RenderContext pCtx) 
  {
    renderService(pOut, pCtx, false);
  }

  //----------------------------------------

  public void renderService(PrintWriter pOut, RenderContext pCtx,
                            boolean pAtBeginning) 
  {
    if (!pCtx.isHttpJspPage())
      return;
    
    JSPRenderContext jctx = (JSPRenderContext) pCtx;

    if (mRelativePath != null) {
      if(pAtBeginning) {
        pCtx.renderPreceedingContent(this);
        
        // Positions in the included content are counted from the start of the included file, so
        // rendering restarts at offset 0, line 0.
        pCtx.setCurrentPosition(0,0);
        
        // A spanning include does not fetch its file data here, and does not close it at the end.
        // In that case declareSubFileVariable fetches it where the variable is declared.
        if (!mSpanning) {
          pCtx.println("// Get the filedata for the included subfile.");
          pCtx.print("_jspSubFileData" + mID);
          printlnGetFileData(pCtx);
        }
        
        mPreIncludeContext.recordState (jctx);
        pCtx.setInputFile(mAbsolutePath);
        pCtx.setInputName(mNameTranslated);
        jctx.setSubPageIndex(mPathIndex);
        pCtx.setPrependFilenameToErrors(true);
        
        pCtx.setContentOutput (getOutputPrefix(pCtx), getOutputSuffix(pCtx));
        
        pCtx.println("// Begin included subfile " + mRelativePath);
      }
      else {
        // Renders the included content up to the end recorded by handleEOF. It then restores the
        // including file's state and skips past the directive in the including file, using the
        // directive's own end offset.
        pCtx.renderToOffset(mIncludedEndOffset, mIncludedEndLine);

        pCtx.println("// End included subfile " + mRelativePath);

        mPreIncludeContext.restoreState(jctx);
        pCtx.skipTo(getEndOffset(), getEndLine());

        if (!mSpanning) {
          pCtx.println("_jspSubFileData" + mID + ".close();");
          pCtx.println("_jspSubFileData" + mID + " = null;");
        }
      }
    }
  } // renderService(PrintWriter pOut, RenderContext pCtx, boolean pAtBeginning) 
  
  //-------------------------------------
  /**
   * Returns true if the sub-file data is kept as chars: the page encoding is
   * set and is not single-byte. Otherwise it is kept as bytes.
   */
  private static boolean usesCharData(RenderContext pCtx)
  {
    return pCtx.getEncoding() != null &&
      !ServletUtil.checkIsSingleByteEncoding(pCtx.getEncoding());
  }

  //-------------------------------------
  void printlnGetFileData(RenderContext pCtx)
  {
    // CharFileData is used only when the page encoding is set and is not single-byte.
    String strFileDataType = "ByteFileData";
    if (usesCharData(pCtx))
      strFileDataType = "CharFileData";
    // Emits a statement such as
    // "(ByteFileData)(((FileData[])request.getAttribute(getFileCacheAttributeName() +
    // "_SUB"))[2]);". The index comes from mPathIndex. The caller prints the variable name first.
    pCtx.println(" = (" + strFileDataType + 
                 ")(((FileData[])" +
                 "request.getAttribute(getFileCacheAttributeName() + \"_SUB\"" +
                 "))[" +
                 mPathIndex + "]);");
  }

  //----------------------------------------
  
  void dumpNodes()
  {
  } // void dumpNodes()

  //-------------------------------------
  /**
   * This method initializes mPathIndex, which is the index of the included
   * path in the "jspFilesIncluded" vector kept in the tag data.
   * 
   * @param pCtx RenderContext within which this resource will be rendered.
   * @param pPath the path to the included resource.
   * @param pFile the java File corresponding to this resource.
   */
   void
  addIncludePathAndAssignIndex(RenderContext pCtx, 
                               String pPath, File pFile) 
  {
    int index;
    Vector vecIncludeFiles = 
      (Vector) pCtx.getTagData().get("jspFilesIncluded");
    Vector vecIncludeFilesModTime = 
      (Vector) pCtx.getTagData().get("jspFilesIncludedModificationTimes");
    if(vecIncludeFiles == null) {
      index = -1;
      // Keep a list of included files in the tagdata dictionary.
      vecIncludeFiles = new Vector();
      pCtx.getTagData().put("jspFilesIncluded", vecIncludeFiles);
      vecIncludeFilesModTime = new Vector();
      pCtx.getTagData().put("jspFilesIncludedModificationTimes", 
                            vecIncludeFilesModTime);
    } else {
      index = vecIncludeFiles.indexOf(pPath);
    }
    // The two vectors are parallel, and the modification time is stored at the same index as the
    // path. A path that is already listed reuses its index. For example, with ["a.jsp", "b.jsp"],
    // "b.jsp" gets 1, and a new "c.jsp" is appended and gets 2.
    if(index == -1) {
      index = vecIncludeFiles.size();
      vecIncludeFiles.addElement(pPath);
      Long ltime = new Long(pFile.lastModified());
      vecIncludeFilesModTime.addElement(ltime);
    }
    mPathIndex = index;
  }

  //-------------------------------------

  public 
  String getOutputPrefix(RenderContext pCtx)
  {
    String strNewPrefix;
    if (!usesCharData(pCtx)) {
      // The prefix, the content and the suffix together form one write call on the sub-file data,
      // for example "_jspSubFileData3.writeBytes(" ... ", out);".
      strNewPrefix = "_jspSubFileData" + mID + ".writeBytes(";
    }
    else
      strNewPrefix = "_jspSubFileData" + mID + ".writeChars(";
    return strNewPrefix;
  }

  //-------------------------------------

  public 
  String getOutputSuffix(RenderContext pCtx)
  {
    if (!usesCharData(pCtx)) {
      return ", out);";
    }
    else
      return ", (CharFileDataSink)out);";
  }

  //-------------------------------------

  public 
  void doInclude(Object pContext) 
  {
    JSPParseContext ctx = (JSPParseContext) pContext;

    if (mFile != null) {
      // Make sure file is readable
      if (!mFile.exists()) {
        mErrorMsg = JSPResources.formatError("directiveIncludeFileNotFound", 
                                             mStartLine, mRelativePath);
      }
      else if (!mFile.canRead ()) {
        mErrorMsg = JSPResources.formatError("directiveIncludeFileNotReadable",
                                             mStartLine, mRelativePath);
      }
      else {
        InputStream istrm = null;
        Reader readerIn = null;

        boolean bPushed = false;
        
        JSPPageTreeBuilder jspbuilder = (JSPPageTreeBuilder) ctx.getPageTreeBuilder();

        //----------------------------------------------
        // Save parse state so we can restore it when we've finished this
        // level of parsing.
        //----------------------------------------------
        boolean bOnlyJSPTagsRestore = jspbuilder.isOnlyJSPTags();
        String strInputFileRestore = ctx.getInputFile();
        String strInputNameRestore = ctx.getInputName();
        IncludeDirectiveSGMLTree currentIncludeDirectiveRestore = 
          ctx.getCurrentIncludeDirective();
        
        try {
              try {
                istrm = new FileInputStream(mFile);
                
                // Reader encoding order: the directive's encoding, then the page encoding, then
                // ISO-8859-1.
                if (mEncoding == null) {
                  if (ctx.getEncoding() == null)
                    readerIn = new InputStreamReader(istrm, "ISO-8859-1");
                  else
                    readerIn = new InputStreamReader(istrm, ctx.getEncoding());
                }
                else
                  readerIn = new InputStreamReader(istrm,mEncoding);
                bPushed = true;
                ctx.setInputFile(mAbsolutePath);
                ctx.setInputName(mNameTranslated);
                ctx.setCurrentIncludeDirective(this);
                
                // Remember the current top node, so we can tell whether
                // the included file leaves an enclosing tag open.
                EnclosingTagSGMLTree top = jspbuilder.getTop();
                jspbuilder.parse(readerIn);
                if(top != jspbuilder.getTop())
                  mSpanning = true;
              }
              catch (IOException ioe) {
                System.out.println("Caught ioe = " + ioe);
                mErrorMsg = JSPResources.formatError("directiveIncludeException",
                                                     mStartLine, ioe.toString());
              }
              catch (ParseError pe) {
                System.out.println("Caught pe = " + pe);
                // Falls back to toString when the parse error has no message.
                mErrorMsg = pe.getMessage();
                if (mErrorMsg == null)
                mErrorMsg = pe.toString();
              }
              
            } finally {
              jspbuilder.setOnlyJSPTags(bOnlyJSPTagsRestore);
              ctx.setInputFile(strInputFileRestore);
              ctx.setInputName(strInputNameRestore);
              ctx.setCurrentIncludeDirective(currentIncludeDirectiveRestore);
              
              // The reader is closed before the stream. An error from closing is recorded only if
              // no earlier error exists, so the first error is the one reported.
              if (readerIn != null) {
                try {
                  readerIn.close();
                }
                catch (IOException ioe) {
                    if (mErrorMsg == null) 
                      mErrorMsg = JSPResources.formatError("directiveIncludeException", 
                                                           mStartLine, ioe.toString());
                }
              }
              if (istrm != null) {
                try {
                  istrm.close();
                }
              catch (IOException ioe) {
                if (mErrorMsg == null) 
                  mErrorMsg = JSPResources.formatError("directiveIncludeException", 
                                                       mStartLine, ioe.toString());
              }
            } // if (istrm != null)
          } // finally
      } // else
    } // if (mFile != null)
  } // public void doInclude(Object pContext)

  //-------------------------------------

  public void extractClassInfo (PageClassInfo pClassInfo)
  {
  }

  //-------------------------------------
  /**
   * Node placed at the position of the include directive.  It marks the
   * beginning of the included content and delegates rendering to the
   * owning IncludeDirectiveSGMLTree.
   **/
  //-------------------------------------
  static class StartIncludeDirectiveSGMLTree extends SGMLTree
    implements PageRenderer, ClassRenderer
  {
    IncludeDirectiveSGMLTree mIncludeDirectiveSGMLTree;

    //-------------------------------------

    StartIncludeDirectiveSGMLTree(IncludeDirectiveSGMLTree pIncludeDirectiveSGMLTree)
    {
      mIncludeDirectiveSGMLTree = pIncludeDirectiveSGMLTree;
    }


    //----------------------------------------
    // Class renderer interface methods.
    //----------------------------------------

    
    public void extractClassInfo (PageClassInfo pClassInfo) {}

    /**
     * Renders the beginning of the included file in the class section.
     */
    //-------------------------------------
    public void renderClass(PrintWriter pOut, RenderContext pCtx)
    {
      mIncludeDirectiveSGMLTree.renderClass(pOut, pCtx, true);
    }

    //-------------------------------------
    /**
     * Renders the beginning of the included file in the init section.
     **/
    //-------------------------------------
    public void renderInit(PrintWriter pOut, RenderContext pCtx) 
    {
      mIncludeDirectiveSGMLTree.renderInit(pOut, pCtx, true);
    }

    //-------------------------------------
    /**
     * Renders the beginning of the included file in the service section.
     */
    //-------------------------------------
    public void renderService(PrintWriter pOut, RenderContext pCtx) 
    {
      mIncludeDirectiveSGMLTree.renderService(pOut, pCtx, true);
    }

    public void renderInnerClass(PrintWriter pOut, RenderContext pCtx) 
    { mIncludeDirectiveSGMLTree.renderInnerClass(pOut, pCtx, true); }
    
  } // class StartIncludeDirectiveSGMLTree

  /**
   * Holds the render context state saved while an included file is being rendered. It holds one
   * saved state at a time: each record must be matched by one restore.
   */
  static class PreIncludeContext
  {
    String mInputFileRestore;
    String mInputNameRestore;
    int mSubPageIndexRestore;
    boolean mPrependFileNameRestore;
    String mOutputPrefixRestore;
    String mOutputSuffixRestore;

    boolean mStateStored;
    Exception mExceptRecorded;
    
    void recordState(JSPRenderContext pContext)
    {
      // A second record before a restore would overwrite the including file's state, so it is
      // rejected.
      if (mStateStored)
        throw new RuntimeException ("State already recorded");
      mStateStored = true;
      mInputFileRestore = pContext.getInputFile();
      mInputNameRestore = pContext.getInputName();
      mSubPageIndexRestore = pContext.getSubPageIndex();
      mPrependFileNameRestore = pContext.getPrependFilenameToErrors();
      mOutputPrefixRestore = pContext.getContentPrefix();
      mOutputSuffixRestore = pContext.getContentSuffix();
    }

    public void restoreState(JSPRenderContext pContext)
    {
      // Reached when the start step returned before recording, for example after an include error.
      // In that case only a warning is logged.
      if (!mStateStored) {
        if (pContext.getPageProcessor().isLoggingWarning()) {
          pContext.getPageProcessor().logWarning
            ("No state to restore. Included file not found?");
          if(pContext.getPageProcessor().isLoggingDebug()) {
            pContext.getPageProcessor().logDebug
              (new RuntimeException("No state to restore!"));
          }
        }
        return;
      }
      mStateStored = false;
      mExceptRecorded = null;
      
      pContext.setInputFile(mInputFileRestore);
      pContext.setInputName(mInputNameRestore);
      pContext.setSubPageIndex(mSubPageIndexRestore);
      pContext.setPrependFilenameToErrors(mPrependFileNameRestore);
      pContext.setContentOutput(mOutputPrefixRestore, mOutputSuffixRestore);
    }
  } // class PreIncludeContext

  //-------------------------------------

  public void handleEOF(int pOffset, int pLine)
  {
    // Called at the end of the included content. It records the offset and line up to which
    // renderService renders that content.
    mIncludedEndOffset = pOffset;
    mIncludedEndLine = pLine;
  }

  //-------------------------------------

  Integer getFileID()
  {
    return mIDInteger;
  }
  //-------------------------------------

  boolean isSpanning()
  {
    return mSpanning;
  }
  //-------------------------------------

  void 
  declareSubFileVariable(RenderContext pCtx)
  {
    String strFileDataType = "Byte";
    
    if(usesCharData(pCtx))
      strFileDataType = "Char";
    
    // mIDInteger is null until renderInit has run for the start node. Until then no variable is
    // declared.
    if(mIDInteger != null) {
      pCtx.print(strFileDataType + "FileData " + "_jspSubFileData" + mIDInteger);
      if (!mSpanning)
        pCtx.println(" = null;");
      else
        printlnGetFileData(pCtx);
    }
  }
  //-------------------------------------

  public  void 
  closeSubFileVariable(RenderContext pCtx)
  {
    
    // The null check is needed because a non-spanning include sets its variable to null after
    // closing it.
    pCtx.println("if (_jspSubFileData" + mIDInteger + " != null) " + 
                 "_jspSubFileData" + mIDInteger + ".close();");
  }
  

} // class IncludeDirectiveSGMLTree
