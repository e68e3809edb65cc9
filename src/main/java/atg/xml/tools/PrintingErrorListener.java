/*
 * Reports each error, fatal error and warning from an XML transformation as one labelled line on
 * the PrintWriter given at construction, adding the exception's message and location. None of the
 * three callbacks throws, so the transformer decides whether to go on.
 */
package atg.xml.tools;

import java.io.PrintWriter;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * PrintingErrorListener.java
 */
public class PrintingErrorListener implements ErrorListener
{    
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/PrintingErrorListener.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Fields
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  private PrintWriter mDiagnosticsWriter;

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Methods
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public PrintingErrorListener
    (PrintWriter pDiagnosticsWriter)
  {
    // The writer is kept as given; if it is null, each callback fails with a NullPointerException
    // when it prints.
    mDiagnosticsWriter = pDiagnosticsWriter;
  }  // end of constructor

  public void error
    (TransformerException pException)
    throws TransformerException
  {
    // Returning without rethrowing leaves the transformer free to continue past a recoverable
    // error.
    mDiagnosticsWriter.println("Error transforming XML document: "
                               + pException.getMessageAndLocation());
  }//---error
  
  public void fatalError
    (TransformerException pException)
    throws TransformerException
  {
    // A fatal error is only printed here; the listener raises nothing itself.
    mDiagnosticsWriter.println("Fatal error transforming XML document: "
                               + pException.getMessageAndLocation());
  }//---fatalError
  
  public void warning
    (TransformerException pException)
    throws TransformerException
  {
    // getMessageAndLocation appends the source location when one is known, so a warning can be
    // traced to its place in the document.
    mDiagnosticsWriter.println("Warning while transforming XML document: "
                               + pException.getMessageAndLocation());
  }//---warning
  
} // end of class
