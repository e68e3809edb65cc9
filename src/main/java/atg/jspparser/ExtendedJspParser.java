package atg.jspparser;

import atg.core.io.IndentPrintStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

/**
 * An extended JSP parser that handles including correctly.
 * @see JspParser
 * 
 */

public class ExtendedJspParser extends JspParser {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ExtendedJspParser.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Constructor.
     * @param pHandler Handler for determining when files are included.
     * @param pURI The URI for the top of the file.
     * @param pContext The parsing context.
     * @param pCharset The character encoding to use.
     * @param pSplitTemplateForEscapes Do we split the template on &lt;%% or not?
     */
    protected ExtendedJspParser(ParserHandler pHandler, String pURI,
                                ParseContext pContext, String pCharset,
                                boolean pSplitTemplateForEscapes) {

        // The base parser does not keep the handler for this class, so it is stored for parsing
        // nested includes.
        super(pHandler, pURI, pContext, pCharset);

        mHandler = pHandler;
        mSplitTemplateForEscapes = pSplitTemplateForEscapes;
    }

    /**
     * Constructor.
     * @param pHandler Handler for determining when files are included.
     * @param pURI The URI for the top of the file.
     * @param pContext The parsing context.
     * @param pSplitTemplateForEscapes Do we split the template on &lt;%% or not?
     */
    ExtendedJspParser(ParserHandler pHandler, String pURI,
                      ParseContext pContext, boolean pSplitTemplateForEscapes) {
        // A null charset makes nested includes parse as Latin-1.
        this(pHandler, pURI, pContext, (String)null, pSplitTemplateForEscapes);
    }

    //---------------------------------------------------------------------
    // Class Methods
    //---------------------------------------------------------------------

    /**
     * Parse a JSP file.
     * @param pHandler Handler for determining when files are included.
     * @param pURI The URI for the top of the file.
     * @param pSplitTemplateForEscapes if true, splits template segments in order to de-escape JSP sequences.
     * @return The parsed file.
     * @exception FileNotFoundException Thrown if the file cannot be found.
     * @exception UnsupportedEncodingException Thrown if the encoding is not supported.
     * @exception IOException Thrown if any other I/O error occurs.
     */
    public static ParsedFile parse(ParserHandler pHandler, String pURI,
                                   boolean pSplitTemplateForEscapes)
        throws FileNotFoundException,
               UnsupportedEncodingException,
               IOException {

        ParseContext context = new ParseContext();
        // The top URI goes on the stack first so that a file including itself is reported as
        // circular.
        context.pushURI(pURI);

        boolean isXmlJsp =
            new XmlJspRecognizer().recognizeXmlJsp(pHandler, pURI);

        ParsedFile ret = null;

        if (! isXmlJsp) {
            JspParser parser = 
                new ExtendedJspParser(pHandler, pURI, context, 
                                      pSplitTemplateForEscapes);
            // The first pass reads as Latin-1 to find the declared charset. If that charset is not
            // Latin-1 equivalent, the file is parsed again.
            ret = parser.parseAsLatin1(pHandler, pURI, context);
            String charset = context.getCharset();
            if (charset != null && !isLatin1Equivalent(charset)) {
                // The second pass needs a fresh context, because the first pass's context has
                // already been used and its result is thrown away.
                context = new ParseContext();
                context.pushURI(pURI);
                JspParser parser2 = 
                    new ExtendedJspParser(pHandler, pURI, context, charset,
                                          pSplitTemplateForEscapes);
                ret = parser2.parseAsCharset(pHandler, pURI, context, charset);
            }
        }
        else {
            // XML JSPs are parsed once, with no charset pass.
            XmlJspParser parser = 
                new XmlJspParser(pHandler, pURI, context);
            ret = parser.parseXml(pHandler, pURI, context);
        }

        return ret;
    }

    //---------------------------------------------------------------------

    /**
     * Parse a JSP file.
     * @param pHandler Handler for determining when files are included.
     * @param pURI The URI for the top of the file.
     * @return The parsed file.
     * @exception FileNotFoundException Thrown if the file cannot be found.
     * @exception UnsupportedEncodingException Thrown if the encoding is not supported.
     * @exception IOException Thrown if any other I/O error occurs.
     */
    public static ParsedFile parse(ParserHandler pHandler, String pURI)
        throws FileNotFoundException,
        UnsupportedEncodingException,
        IOException {
        return parse(pHandler, pURI, false);
    }

    //---------------------------------------------------------------------
    // Other Instance Methods
    //---------------------------------------------------------------------

    /**
     * Process an include directive.
     * @param pDirective A directive that consists of an include.
     */
    void processIncludeDirective(ParsedIncludeDirective pDirective) {
        // A missing file attribute records an error on the directive and returns, so parsing of
        // the including file goes on.
        ParsedAttribute fileAttr = pDirective.getAttribute("file");
        if (fileAttr == null || fileAttr.getValue() == null) {
            pDirective.setError(new IOException
                                (MessageFormat.format
                                 (Constants.INCLUDE_WITHOUT_FILE_ATTR, new Object[0])));
            return;
        }
        // The include path is resolved against the current file before the cycle check, so
        // different spellings of the same file compare equal.
        String uri = relativeToAbsoluteURI(fileAttr.getValue());
        // A URI that is already on the stack means this include would recurse forever.
        if (mContext.isURIInStack(uri)) {
            pDirective.setError
                (new CircularIncludeException
                 (MessageFormat.format(Constants.CIRCULAR_INCLUDE, "" + uri)));
            return;
        }
        try {
            // The URI is pushed before parsing so that nested includes see it. The finally block
            // pops it, even on error, to keep the stack balanced.
            mContext.pushURI(uri);

            boolean isXmlJsp =
                new XmlJspRecognizer().recognizeXmlJsp(mHandler, uri);

            ParsedFile pfile = null;

            if (isXmlJsp) {
                XmlJspParser parser = 
                    new XmlJspParser(mHandler, uri, mContext);
                pfile = parser.parseXml(mHandler, uri, mContext);
            }
            else {
                JspParser parser = 
                    new ExtendedJspParser(mHandler, uri, mContext, mCharset, 
                                          mSplitTemplateForEscapes);
                // A nested file uses the including file's charset rather than detecting its own.
                pfile =
                    (mCharset == null)
                    ? parser.parseAsLatin1(mHandler, uri, mContext)
                    : parser.parseAsCharset(mHandler, uri, mContext, mCharset);
            }

            // The directive and the file are linked both ways.
            pfile.setIncludeDirective(pDirective);
            pDirective.setFile(pfile);
        }
        catch (IOException exc) {
            pDirective.setError(exc);
            return;
        }
        finally {
            mContext.popURI();
        }
    }

    //---------------------------------------------------------------------
    // Main
    //---------------------------------------------------------------------

    /**
     * main
     * @param pArgs The command line arguments.
     * @exception IOException If the driver throws it.
     */
    public static void main(String pArgs[]) throws IOException {
        // Usage is: root directory, URI, one of -dump, -jsp or -xml, and the output file.
        if (pArgs.length != 4 ||
            (! pArgs[2].equals("-dump") && ! pArgs[2].equals("-jsp") &&
             ! pArgs[2].equals("-xml"))) 
            {
                usage();
                System.exit(1);
            }

        File rootDir = new File(pArgs[0]);
        String uri = pArgs[1];

        ParserHandler ph = new ParserHandler() {
            public InputStream getInputStreamForURI(String pURI) 
                throws FileNotFoundException, IOException {

                // The leading character of the URI, expected to be "/", is dropped. For example,
                // "/a/b.jsp" maps to rootDir/a/b.jsp.
                File f = new File(rootDir, pURI.substring(1));
                return new BufferedInputStream(new FileInputStream(f)); 
            }
        };

        ParsedFile pf = parse(ph, uri, true);

        // -dump writes even when there are parse errors; the other modes exit with status 1 first.
        if (pArgs[2].equals("-dump")) {
            IndentPrintStream ips = 
                new IndentPrintStream(new BufferedOutputStream(new FileOutputStream(pArgs[3])));
            ips.println("pf = " + pf);
            ips.flush();
            ips.close();
        }
        else if (pArgs[2].equals("-jsp")) {
            // Errors are checked before the output file is opened, so nothing is written on
            // failure.
            if (pf.printParseErrors(System.err)) {
                System.exit(1);
            }

            PrintStream out = 
                new PrintStream(new BufferedOutputStream(new FileOutputStream(pArgs[3])));
            pf.printJsp(out);
            out.flush();
            out.close();
        }
        else if (pArgs[2].equals("-xml")) 
            {
                if (pf.printParseErrors(System.err)) {
                    System.exit(1);
                }

                XmlJspPrintWriter xjpw = new XmlJspPrintWriter(new BufferedOutputStream(new FileOutputStream(pArgs[3])));
                pf.printXmlJsp(xjpw, false);
                xjpw.close();
                // Write failures are not thrown here; they show up only through checkError after
                // close.
                if (xjpw.checkError()) {
                    System.err.println("An error occured while writing the xml file.");
                }
            }
    }

    //---------------------------------------------------------------------
}
