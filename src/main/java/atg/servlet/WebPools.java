package atg.servlet;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.servlet.jsp.BodyContentPool;
import atg.servlet.jsp.ByteBufferBlockPool;
import atg.servlet.jsp.ByteBufferedBodyContent;
import atg.servlet.jsp.ByteContentBuffer;
import atg.servlet.jsp.CharBufferBlockPool;
import atg.servlet.jsp.CharBufferedBodyContent;
import atg.servlet.jsp.CharContentBuffer;
import atg.servlet.jsp.ContentBufferPool;
import atg.servlet.jsp.PageContextPool;
import atg.servlet.pagecompile.taglib.TaglibManager;
import atg.servlet.pagecompile.taglib.TaglibManagerFactory;
import atg.servlet.sessiontracking.SessionManager;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

//--------------------------------------------------------------------------
/**
 * This class helps manage resource pools being used by the web application.
 *
 */
public class WebPools extends GenericService  
{
  /** Class version string **/
  public static String CLASS_VERSION =
          "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WebPools.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /**
   * PageContextPool holding available page context instances.
   */
  PageContextPool mPageContextPool;
  /**
   * Set the PageContextPool instance to be used.
   */
  public void setPageContextPool(PageContextPool pPageContextPool) {
    mPageContextPool = pPageContextPool;
  }
  
  /**
   * Get the PageContextPool instance to be used.
   */
  public PageContextPool getPageContextPool() {
    return mPageContextPool;
  }
  
  //-------------------------------------
  /**
   * BodyContentPool for character body contents.
   */
  BodyContentPool mCharBodyContentPool;
  
  /**
   * Set the BodyContentPool for character body contents.
   */
  public void setCharBodyContentPool (BodyContentPool pCharBodyContentPool) {
    mCharBodyContentPool = pCharBodyContentPool;
  }
  
  /**
   * Get the BodyContentPool for character body contents.
   */
  public BodyContentPool getCharBodyContentPool () {
    return mCharBodyContentPool;
  }
  
  //-------------------------------------
  /**
   * BodyContentPool for byte body contents.
   */
  BodyContentPool mByteBodyContentPool;
  
  /**
   * Set the BodyContentPool for byte body contents.
   */
  public void setByteBodyContentPool (BodyContentPool pByteBodyContentPool) {
    mByteBodyContentPool = pByteBodyContentPool;
  }
  
  /**
   * Get the BodyContentPool for byte body contents.
   */
  public BodyContentPool getByteBodyContentPool () {
    return mByteBodyContentPool;
  }

  //-------------------------------------
  /**
   * A hashtable mapping requested tag library URIs to TaglibManager instances.
   */
  Dictionary mTaglibManagers;
  /**
   * Get the tag library manager for pTagLibURI.
   */
  public TaglibManager getTaglibManager(String pTagLibURI)
      throws ServletException
  {
    TaglibManager tlman;
    // The table is created lazily by the first load, so the first lookup always finds nothing and
    // loads.
    if (mTaglibManagers != null)
      tlman = (TaglibManager) mTaglibManagers.get(pTagLibURI);
    else
      tlman = null;
    
    // Not found in hash table, must create it.
    if (null == tlman) {
      // A JspException from loading surfaces as a ServletException, so callers handle one
      // exception type.
      try {
        // Loaded with this class's class loader and the global Nucleus. The current
        // mMaxPooledInstancesPerTag is fixed into the manager at load time.
        tlman = TaglibManagerFactory.loadTagLibrary (pTagLibURI, 
                    getClass().getClassLoader(), 
                    mMaxPooledInstancesPerTag, Nucleus.getGlobalNucleus());
      }
      catch (JspException ex) {
        // Wrap JspException in a ServletException
        throw new ServletException (ex);
      }

      // Store created instance in hashtable for later visits.
      if (mTaglibManagers == null)
        mTaglibManagers = new Hashtable(31);
      // Hashtable rejects null keys and values, so a null URI or a null manager throws
      // NullPointerException here. Once the table exists, a null URI already throws at the get
      // above.
      mTaglibManagers.put(pTagLibURI, tlman);
    }

    return tlman;
  }

  
  //-------------------------------------
  // ByteBuffer block pool management routines. 
  //-------------------------------------

  /** 
   * Return the block pool managing ByteBuffer resources.
   */
  public ByteBufferBlockPool getByteBufferBlockPool() {
    // sBlockPool is a static field, so every WebPools instance reads and resizes the same pool,
    // shared by all users of ByteContentBuffer.
    return ByteContentBuffer.sBlockPool;
  }
  
  /**
   * Get the maximum number of blocks.
   */
  public int getMaxByteBlockCount() {
    // These accessors read and write the shared pool directly; this component keeps no copy of the
    // limits.
    return getByteBufferBlockPool().getMaxBlockCount();
  }

  /**
   * Set the maximum number of blocks.
   */
  public void setMaxByteBlockCount(int pMax) {
    // Changes the limit of the shared pool for all of its users, not just this component.
    getByteBufferBlockPool().setMaxBlockCount(pMax);
  }

  /** 
   * Get the number of blocks created.
   */
  public int getCreatedByteBlockCount() {
    return getByteBufferBlockPool().getCreatedBlockCount();
  }

  /**
   * Get the number of blocks available.
   */
  public int getAvailableByteBlockCount() {
    return getByteBufferBlockPool().getAvailableBlockCount();
  }

  /** 
   * Dump the stack traces for blocks checked out.
   **/
  public void dumpByteBlockCheckOutStacks() {
    getByteBufferBlockPool().dumpCheckedOutStackTraces();
  }


  //-------------------------------------
  // CharBuffer block pool management routines.
  //-------------------------------------

  /**
   * Return the block pool managing CharBuffer resources.
   */
  public CharBufferBlockPool getCharBufferBlockPool() {
    // Static as well, so the char block pool is shared in the same way as the byte pool.
    return CharContentBuffer.sBlockPool;
  }

  /**
   * Get the maximum number of blocks.
   */
  public int getMaxCharBlockCount() {
    return getCharBufferBlockPool().getMaxBlockCount();
  }

  /**
   * Set the maximum number of blocks.
   */
  public void setMaxCharBlockCount(int pMax) {
    getCharBufferBlockPool().setMaxBlockCount(pMax);
  }

  /**
   * Get the number of blocks created.
   */
  public int getCreatedCharBlockCount() {
    return getCharBufferBlockPool().getCreatedBlockCount();
  }

  /**
   * Get the number of blocks available.
   */
  public int getAvailableCharBlockCount() {
    return getCharBufferBlockPool().getAvailableBlockCount();
  }
 
  //-------------------------------------
  // ByteBufferedBodyContent block pool management routines.
  //-------------------------------------
  
  ContentBufferPool getByteContentBufferPool() {
      // Package-private, so not exposed as a component property. The pool is the static one on
      // ByteBufferedBodyContent and is shared by all of its users.
      return ByteBufferedBodyContent.sByteContentBufferPool;
  } 
    
  /**
   * Get the maximum number of buffers.
   */
  public int getMaxByteContentBufferCount() {
    return getByteContentBufferPool().getMaxContentBufferCount();
  }

  /**
   * Set the maximum number of buffers.
   */
  public void setMaxByteContentBufferCount(int pMaxContentBufferCount) {
    getByteContentBufferPool().setMaxContentBufferCount(pMaxContentBufferCount);
  }

  /**
   * Get the number of buffers created.
   */
  public int getCreatedByteContentBufferCount() {
    return getByteContentBufferPool().getCreatedContentBufferCount();
  }

  /**
   * Get the number of buffers available.
   */
  public int getAvailableByteContentBufferCount() {
    return getByteContentBufferPool().getAvailableContentBufferCount();
  }

  /**
   * Dump the stack traces for buffers checked out.
   **/
  public void dumpByteContentBufferCheckOutStacks() {
    getByteContentBufferPool().dumpCheckedOutStackTraces();
  }
  
  //-------------------------------------
  // CharBufferedBodyContent block pool management routines.
  //-------------------------------------
  
    ContentBufferPool getCharContentBufferPool() {
        // Package-private and static-backed, like the byte content buffer pool.
        return CharBufferedBodyContent.sCharContentBufferPool;
    } 
    
    /**
     * Get the maximum number of buffers.
     */
    public int getMaxCharContentBufferCount() {
      return getCharContentBufferPool().getMaxContentBufferCount();
    }

    /**
     * Set the maximum number of buffers.
     */
    public void setMaxCharContentBufferCount(int pMaxContentBufferCount) {
      getCharContentBufferPool().setMaxContentBufferCount(pMaxContentBufferCount);
    }

    /**
     * Get the number of buffers created.
     */
    public int getCreatedCharContentBufferCount() {
      return getCharContentBufferPool().getCreatedContentBufferCount();
    }

    /**
     * Get the number of buffers available.
     */
    public int getAvailableCharContentBufferCount() {
      return getCharContentBufferPool().getAvailableContentBufferCount();
    }
  
  //-------------------------------------
  
  /**
   * Cookies to preserve when a request is forwarded to another resource.
   */
  String[] mCookiesToPreserveOnForward;
  
  /**
   * The array is stored as given, so later changes the caller makes to it are seen here.
   */
  public void setCookiesToPreserveOnForward(String[] pCookiesToPreserveOnForward) {
    mCookiesToPreserveOnForward = pCookiesToPreserveOnForward;
  }
  
  /**
   * Cookies to preserve when a request is forwarded to another resource.
   */
  public String[] getCookiesToPreserveOnForward() {
    return mCookiesToPreserveOnForward;
  }
  
  /**
   * Session manager for request.getSession() service.
   */
  SessionManager mSessionManager;
  
  public void setSessionManager(SessionManager pSessionManager) {
    mSessionManager = pSessionManager;
  }
  
  /**
   * Get the session manager for request.getSession() service.
   */
  public SessionManager getSessionManager() {
    return mSessionManager;
  }
  
  /** Nucleus component path to this component */
  public static final String WEBPOOLS_NUCLEUS_PATH = 
      "/atg/dynamo/servlet/pipeline/WebPools";
  
  //-------------------------------------
  // internal attribute that allows tag pools to be sized otherwise than based on 
  // use-at-once or use-once-per-page
  int mMaxPooledInstancesPerTag = -1;
  
  /**
   * Maximum tags from a particular tag class in use (or in pool) at one time.
   */
  public void setMaxPooledInstancesPerTag (int pMaxPooledInstancesPerTag) {
    // Only managers loaded after this call see the new value; cached managers keep the one they
    // were loaded with. The default -1 is passed through to TaglibManagerFactory unchanged.
    mMaxPooledInstancesPerTag = pMaxPooledInstancesPerTag;
  }
  
  /**
   * Get the maximum tags from a particular tag class in use (or in pool) at one time.
   */
  public int getMaxPooledInstancesPerTag () {
    return mMaxPooledInstancesPerTag;
  }
}
