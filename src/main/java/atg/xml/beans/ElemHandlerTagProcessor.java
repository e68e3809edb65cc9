package atg.xml.beans;

import atg.xml.ParsedTag;
import atg.xml.SimpleErrorHandler;
import atg.xml.TagProcessor;
import atg.xml.XMLFileEntityResolver;
import atg.xml.XMLTreeParser;
import atg.xml.comment.CommentedXMLTreePrinter;
import atg.xml.tools.DefaultXMLToolsFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Hashtable;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Turns an XML document into beans (parse) and beans back into an XML
 * document (print), with one ElemHandler per element name.
 */
public class ElemHandlerTagProcessor
  implements TagProcessor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ElemHandlerTagProcessor.java#2 $$Change: 651448 $";

  ElemHandler[] mElemHandlers;
  Hashtable mHandlersByName = new Hashtable();
  /** The handler of elements that have none of their own */
  ElemHandler mDefaultHandler;

  public ElemHandlerTagProcessor(ElemHandler[] pElemHandlers)
  {
    mElemHandlers = (pElemHandlers == null) ? new ElemHandler[0] : pElemHandlers;
    for (int i = 0; i < mElemHandlers.length; i++) {
      if (mElemHandlers[i].getElementName() == null)
        mDefaultHandler = mElemHandlers[i];
      else if (!mHandlersByName.containsKey(mElemHandlers[i].getElementName()))
        mHandlersByName.put(mElemHandlers[i].getElementName(), mElemHandlers[i]);
    }
  }

  /** The handler of the named element, or the default handler */
  public ElemHandler getElemHandler(String pElementName)
  {
    ElemHandler h = (pElementName == null) ? null : (ElemHandler)mHandlersByName.get(pElementName);
    return (h == null) ? mDefaultHandler : h;
  }

  public ElemHandler[] getElemHandlers() { return mElemHandlers; }

  //-------------------------------------
  /**
   * Processes one element: the result is kept with the element's name so
   * that the enclosing bean knows which property it is for.
   */
  public Object processTag(ParsedTag pTag) throws SAXException
  {
    ElemHandler h = getElemHandler(pTag.getName());
    if (h == null)
      throw new SAXException(MessageFormat.format(Constants.NO_HANDLER, pTag.getName()));
    Object obj = h.processTag(pTag);
    if (obj instanceof ParsedElement)
      return obj;
    return new ParsedElement(pTag.getName(), obj);
  }

  /** Parses a document into the object of its document element */
  public Object parse(InputStream pIn) throws SAXException, IOException
  {
    XMLReader reader = DefaultXMLToolsFactory.getInstance().createXMLReader();
    reader.setEntityResolver(new XMLFileEntityResolver());
    reader.setErrorHandler(new SimpleErrorHandler(getClass().getName()));
    Object ret = new XMLTreeParser().parse(reader, pIn, this);
    return (ret instanceof ParsedElement) ? ((ParsedElement)ret).getValue() : ret;
  }

  //-------------------------------------
  /** Makes a new tag for printing */
  public ParsedTag createEmptyParsedTag(String pName)
  {
    return new ParsedTag(pName);
  }

  /** Makes the document element for a bean */
  public ParsedTag printTag(Object pValue) throws SAXException
  {
    for (int i = 0; i < mElemHandlers.length; i++)
      if (mElemHandlers[i].canPrint(pValue))
        return (ParsedTag)mElemHandlers[i].printTag(pValue, this);
    throw new SAXException(MessageFormat.format(Constants.NO_HANDLER_FOR_VALUE,
                                                (pValue == null) ? "null" : pValue.getClass().getName()));
  }

  /**
   * Prints a bean as an XML document.
   * @param pIndent spaces per level
   * @param pPublicId the DOCTYPE public id, or null
   * @param pSystemId the DOCTYPE system id, or null for none
   * @param pPrintDeclaration true to print an XML declaration first
   */
  public void print(Object pValue, int pIndent, String pPublicId, String pSystemId,
                    boolean pPrintDeclaration, PrintStream pOut)
    throws SAXException
  {
    CommentedXMLTreePrinter.printFile(printTag(pValue), pIndent, pPublicId, pSystemId,
                                      pPrintDeclaration, true, pOut);
    pOut.flush();
  }
}
