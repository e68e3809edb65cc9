package atg.eai.framework.toolkit;

import atg.eai.framework.EAIException;
import atg.eai.framework.EAIFilter;
import atg.eai.framework.EAIMap;
import atg.eai.framework.OutputStub;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class runs an XSL transform on inbound DOM Document objects.  <B>XSLTProcessor</B>
 * can be used as a map or a filter.  
 * <OL>
 * <LI>To use it as a map, add it to a <B>RouteMap</B> component's
 *  <CODE>maps</CODE> property.  All Document objects will have the
 *  transform applied.  
 * <LI>To use it as a filter, add it to a <B>RouteFilter</B> component's
 *  <CODE>filters</CODE> property.  All XML byte streams will have the
 *  transform applied.
 * </OL>
 *
 * 
 * @see atg.eai.framework.routing.RouteMap
 * @see atg.eai.framework.routing.RouteFilter
 * <br>
 */
public class XSLTProcessor extends GenericService implements EAIMap,EAIFilter {
   public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/XSLTProcessor.java#2 $$Change: 651448 $";
  /**
   *  The input type accepted by this map: DOM Document.
   */
  public static final Class[] INPUT_TYPES = { Document.class };

  //--------------------------------------------------------------------------
  // properties
  //--------------------------------------------------------------------------

  public void
  setTransformFile(File pFile) {
    mFile=pFile;
  }
  
  public File 
  getTransformFile() {
    return mFile;
  } 
  
  
  public void 
  setTransformURL(URL pURL) {
    mURL=pURL;
  }
  
  public URL 
  getTransformURL() {
    return mURL;
  }
 
  //--------------------------------------------------------------------------

  TransformerFactory mFactory=TransformerFactory.newInstance();  
  File mFile;
  URL mURL;

  //--------------------------------------------------------------------------
  /**
   * Answer the input type of this map as a DOM Document.
   */
  public Class[]
  declareInputType() {return INPUT_TYPES; }

  //--------------------------------------------------------------------------
  /**
   * This method transforms DOM Document objects according to the XSL
   * document.  This method can also be called by a custom component
   * that is performing XSL transformation in memory.
   */
  public Object
  map(Object pObject, EAIRoutingContext pCtx) throws EAIException {
  
    Node result=null;

    // A null object also fails this test and gets the EAIException.
    if(!(pObject instanceof Document))
      throw new EAIException (
	"XSLTProcessor.map() expects a DOM document.  You passed " 
         + pObject);
    Document doc=(Document)pObject;

    try {
      // The source is rebuilt on every call, so a changed transformFile or transformURL applies to
      // the next document. transformFile wins when both are set.
      Source xsltSource = obtainXsltSource();

      if (xsltSource==null)
        throw new EAIException(
	  "Either the transformFile or transformURL property must point to a valid XSLT transform.");

      // The stylesheet is compiled again for each document; nothing is cached between calls.
      Transformer trans = mFactory.newTransformer(xsltSource);

      DOMSource domSource = new DOMSource(doc); 
      DOMResult domResult=new DOMResult();

      // An empty DOMResult makes the transformer build a new Document, and that node is what map
      // returns.
      trans.transform(domSource,domResult);
 
      // it would be nice to get a document instead of a node
      result=domResult.getNode();
    } catch(Exception e) {
      // Every failure, including the missing-stylesheet case thrown inside this try, is reported
      // to the context first. It is then rethrown as a new EAIException built from the original's
      // text.
      pCtx.reportError(e.getMessage(),this);
      throw new EAIException("XSLTProcessor exception: " +e);
    }
 
    return result;
  }

  //--------------------------------------------------------------------------
  /**
   *  Return a stub that can perform the transform on the XML
   *  as it is writing it to an output stream.
   */
  public OutputStub
  filter(OutputStub pChainedStub, EAIRoutingContext pCtx) {
    // Each filter call gets its own stub, and so its own pipe and thread.
    return new XSLTStub(pChainedStub,this,pCtx);
  }

  //--------------------------------------------------------------------------
  private Source
  obtainXsltSource() throws java.io.IOException {
    Source xsltSource=null;

    // Returns null when neither property is set; map turns that into an EAIException.
    if (mFile!=null)  {
       xsltSource = new StreamSource(mFile);
       if (isLoggingInfo())
	 logInfo("Applying XSLT transform "+mFile.getAbsolutePath());
    } else if (mURL!=null) {
       xsltSource = new StreamSource(mURL.openStream());
       if (isLoggingInfo())
	 logInfo("Applying XSLT transform "+mURL.toString());
    }

    return xsltSource;
  }

  //--------------------------------------------------------------------------
  /**
   *  This implementation of an OutputStub starts a new Thread to do
   *  the transformation on a byte stream as it is being output.
   *  Callers call getOutputStream on the stub.  This implementation
   *  wires up a PipedOutputStream/InputStream pair and starts a Thread before
   *  it returns itself.
   */
  class XSLTStub 
    extends java.io.OutputStream
    implements OutputStub,Runnable {
  
    XSLTStub(OutputStub pChainedStub,XSLTProcessor pProcessor,EAIRoutingContext pCtx) {
      super();
      mTarget=pChainedStub;
      mProcessor=pProcessor;
      mContext=pCtx;
    }

    OutputStub mTarget=null;
    XSLTProcessor mProcessor = null;
    EAIRoutingContext mContext=null;
    PipedOutputStream mWriter=null;
    PipedInputStream mReader=null;
    Thread mThread=null;

    //------------------------------------------------------------------------
    public void
    write(int i) throws IOException {
      mWriter.write(i);
    }

    public void
    write(byte[] b) throws IOException {
      // Bytes enter the pipe undecoded; the transform's parser decodes them by the document's
      // declared encoding. The same applies to the offset form below.
      mWriter.write(b);
    }

    public void
    write(byte[] b,int off,int len) throws IOException {
      mWriter.write(b,off,len);
    }

    //------------------------------------------------------------------------
    public java.io.OutputStream
    getOutputStream() throws IOException {
      // The pipe must exist before the thread starts, because run reads from mReader. Any write
      // before getOutputStream finds mWriter null.
      mWriter=new PipedOutputStream();
      mReader=new PipedInputStream(mWriter);
      mThread=new Thread(this);
      mThread.start();
      return this;
    }

    //-----------------------------------------------------------------------
    public void
    releaseOutputStream() throws IOException {
      // Closing the writer pushes pending bytes to the reader side and ends the transform's
      // input. The transform thread is waited for, so its whole output is in the chained stub's
      // stream before that stream is released.
      mWriter.close();
      try {
        mThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      mTarget.releaseOutputStream();
    }

    //-----------------------------------------------------------------------
    public void
    run() {
      // This runs on its own thread, so failures cannot reach the writer. They are only reported
      // to the routing context.
      try {
	Source xslt = mProcessor.obtainXsltSource();
        Transformer transformer = mProcessor.mFactory.newTransformer(xslt);

        // The transform reads from the pipe and blocks until the writing side supplies bytes.
        // Its output goes straight to the chained stub's stream.
        StreamSource source=new StreamSource(mReader);
        StreamResult result=
          new StreamResult(mTarget.getOutputStream());

        transformer.transform(source,result);
      } catch (Exception e) {
	mContext.reportError(e,mProcessor);
        // The rest of the input is read and dropped, so the writing side does not wait forever on a
        // full pipe that nothing reads.
        try {
          while (mReader.read() != -1);
        } catch (IOException ioe) {
        }
      }
    }
  }

}
