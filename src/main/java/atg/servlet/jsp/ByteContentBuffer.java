package atg.servlet.jsp;

/**
 * A content buffer of bytes; its blocks come from one shared pool.
 */
public class ByteContentBuffer extends ContentBuffer
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/ByteContentBuffer.java#1 $$Change: 651448 $";

  /** The pool of blocks */
  public static ByteBufferBlockPool sBlockPool = new ByteBufferBlockPool();
}
