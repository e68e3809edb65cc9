package atg.servlet.pagecompile.jsp11;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.ServletContext;

import atg.servlet.minimal.WebApplicationInterface;
import atg.servlet.pagecompile.PageTreeBuilder;

/**
 * What the nodes of a JSP page see while the page is read: the builder,
 * the web application and servlet context of the page, the file being
 * read (it changes inside include directives), the page encoding, and
 * data shared between nodes.
 */
public class JSPParseContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPParseContext.java#1 $$Change: 651448 $";

  PageTreeBuilder mPageTreeBuilder;
  WebApplicationInterface mWebApplication;
  ServletContext mServletContext;
  String mEncoding;
  String mInputFile;
  String mInputName;
  IncludeDirectiveSGMLTree mCurrentIncludeDirective;
  boolean mNewContentTypeSet;
  boolean mInterpretAbsURIs = true;
  Dictionary mTagData = new Hashtable();

  public JSPParseContext(PageTreeBuilder pBuilder) { mPageTreeBuilder = pBuilder; }

  public PageTreeBuilder getPageTreeBuilder() { return mPageTreeBuilder; }

  public WebApplicationInterface getWebApplication() { return mWebApplication; }
  public void setWebApplication(WebApplicationInterface p) { mWebApplication = p; }

  public ServletContext getServletContext() { return mServletContext; }
  public void setServletContext(ServletContext p) { mServletContext = p; }

  /** The encoding the page is read in, or null for the default */
  public String getEncoding() { return mEncoding; }
  public void setEncoding(String p) { mEncoding = p; }

  /** Whether pEncoding is what reading with no encoding gives (the platform default) */
  public boolean isNullEncoding(String pEncoding) {
    try {
      return java.nio.charset.Charset.forName(pEncoding).equals(java.nio.charset.Charset.defaultCharset());
    }
    catch (RuntimeException e) { return false; }
  }

  public String getInputFile() { return mInputFile; }
  public void setInputFile(String p) { mInputFile = p; }
  public String getInputName() { return mInputName; }
  public void setInputName(String p) { mInputName = p; }

  /** The include directive whose file is being read, or null */
  public IncludeDirectiveSGMLTree getCurrentIncludeDirective() { return mCurrentIncludeDirective; }
  public void setCurrentIncludeDirective(IncludeDirectiveSGMLTree p) { mCurrentIncludeDirective = p; }

  /** Whether a page directive already set the content type */
  public boolean isNewContentTypeSet() { return mNewContentTypeSet; }
  public void setNewContentTypeSet(boolean p) { mNewContentTypeSet = p; }

  /** Whether absolute URIs of the page are taken as web application paths */
  public boolean isInterpretAbsURIs() { return mInterpretAbsURIs; }
  public void setInterpretAbsURIs(boolean p) { mInterpretAbsURIs = p; }

  public Dictionary getTagData() { return mTagData; }
}
