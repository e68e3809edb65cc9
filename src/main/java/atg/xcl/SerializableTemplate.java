/*
 * Holds an XCL template either as a parsed DOM document or as the serialized bytes of a context
 * built from it, and produces XclContext instances from whichever form it holds. The constructor
 * picks the form from the root element's serializable attribute. createContext and buildContext
 * then either run XclContextBuilder over the document or deserialize a fresh copy of the stored
 * context. When the template itself is deserialized, readObject decodes one context ahead of time
 * and caches it for the next request.
 */
package atg.xcl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Document;

public class SerializableTemplate
  implements XclTemplate, Serializable
{
/**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/SerializableTemplate.java#2 $$Change: 651448 $";

  /** serial version UID */
  static final long serialVersionUID = -2297305589206267374L;

  Document mDocument;
  byte mSerializedContext[];
  /**
   * Transient, so it is null after this template is deserialized until setClassLoader is called;
   * only the document path passes it to XclContextBuilder.
   */
  transient ClassLoader mClassLoader;
  transient XclContext mCachedContext = null;

  public SerializableTemplate(Document pDocument)
    throws XclException
  {
    this(pDocument, null);
  }

  public SerializableTemplate(Document pDocument, ClassLoader pClassLoader)
    throws XclException
  {
    // The check runs for both forms, because the document becomes a serialized field whenever the
    // context is not prebuilt.
    if (! (pDocument instanceof Serializable)) {
      throw new XclException("Document class not serializable: " + pDocument.getClass());
    }

    mClassLoader = pClassLoader;

    // Only the exact value "true" prebuilds; the context is built once and only its bytes are
    // kept, leaving mDocument null, which the other methods test to choose a path.
    if (pDocument.getDocumentElement().getAttribute("serializable").equals("true")) {
      try {
        ByteArrayOutputStream bos =
          new ByteArrayOutputStream();
        ObjectOutputStream oos =
          new ObjectOutputStream(bos);
        oos.writeObject(doBuildContext(pDocument));
        oos.close();
        mSerializedContext =
          bos.toByteArray();
      } catch (IOException exc) {
        throw new XclException(exc);
      }
    } else {
      mDocument =
        pDocument;
    }
  }

  public void setClassLoader(ClassLoader pClassLoader) {
    mClassLoader = pClassLoader;
  }

  public XclContext createContext()
    throws XclException
  {
    // Both paths give a new context on each call: the document is rebuilt, or the bytes are
    // decoded into a new object graph.
    if (mDocument != null) {
      return
	doBuildContext(mDocument);
    } else {
      return
	deserializeContext();
    }
  }

  public void buildContext(XclContext pCtx)
    throws XclException
  {
    if (mDocument != null) {
      long startTime = System.currentTimeMillis();

      XclContextBuilder builder =
	new XclContextBuilder(mDocument, pCtx, mClassLoader);

      builder.buildContext();

      if (Xcl.sLoggingEnabled) {
	System.out.println("SerializableTemplate: parsed DOM in " +
                           (System.currentTimeMillis()-startTime) +
                           " msec");
      }
    } else {
      // The prebuilt form cannot build directly into pCtx, so a decoded copy is merged in and
      // resolve is then called explicitly.
      deserializeContext().mergeInto(pCtx);

      pCtx.resolve();
    }
  }

  protected XclContext doBuildContext(Document pDocument) {
    long startTime = System.currentTimeMillis();

    XclContext ctx =
      new XclContext();
    XclContextBuilder builder =
      new XclContextBuilder(pDocument, ctx, mClassLoader);

    builder.buildContext();

    if (Xcl.sLoggingEnabled) {
      System.out.println("SerializableTemplate: parsed DOM in " +
                         (System.currentTimeMillis()-startTime) +
                         " msec");
    }

    return ctx;
  }

  protected XclContext deserializeContext()
    throws XclException
  {
    // A context deserialized in readObject is handed out once before deserializing again
    synchronized (this) {
      // Taking and clearing the cache under the lock means at most one caller receives the context
      // decoded in readObject; later callers decode their own copy.
      if (mCachedContext != null) {
        XclContext ctx = mCachedContext;
        mCachedContext = null;
        return ctx;
      }
    }

    try {
      long startTime = System.currentTimeMillis();

      ObjectInputStream ois =
	new ObjectInputStream(new ByteArrayInputStream(mSerializedContext));

      XclContext ctx =
	(XclContext) ois.readObject();

      ois.close();

      if (Xcl.sLoggingEnabled) {
	System.out.println("SerializableTemplate: deserialized context in " +
                           (System.currentTimeMillis()-startTime) +
                           " msec");
      }

      return ctx;
    } catch (Exception exc) {
      throw new XclException(exc);
    }
  }

  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    stream.defaultReadObject();

    // Only the prebuilt form has bytes; mCachedContext is still null here because it is transient,
    // so deserializeContext decodes the bytes, and a failure reaches the stream's caller as an
    // IOException.
    if (mSerializedContext != null) {
      try {
        mCachedContext =
          deserializeContext();
      } catch (XclException exc) {
        throw new IOException(exc.toString());
      }
    }
  }
}
