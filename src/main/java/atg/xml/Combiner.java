package atg.xml;

import atg.core.util.StringUtils;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;
import atg.xml.comment.CommentPreservingXMLTreeParser;
import atg.xml.comment.CommentedXMLTreePrinter;
import atg.xml.service.XMLDeclAndPIParser;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToolsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Static entry points that delegate every combine, transform and customizer lookup to the shared
 * CombinerBase from getInstance, plus a command-line tool.
 */
public class Combiner
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/xml/Combiner.java#2 $$Change: 651448 $";
    public static final int REPLACE = 1;
    public static final int REMOVE = 2;
    public static final int APPEND = 3;
    public static final int APPEND_WITHOUT_MATCHING = 4;
    public static final int PREPEND = 5;
    public static final int PREPEND_WITHOUT_MATCHING = 6;
    public static final String COMBINER_PATH =
        "/atg/dynamo/service/xml/Combiner";

    static final boolean kDebug = false;


    /**
     * Extension of a doctype system id that identifies a DTD rather than
     * a schema document.
     */
    public static final String DTD_ENTITY_RESOURCE_EXTENSION = ".dtd";

    /** System property naming the XML tools factory class */
    private static final String sSystemPropertyName = "atg.xml.xmlToolsFactoryClass";

    /** Class name of the Apache XML tools factory */
    private static final String sATGXMLToolsFactoryClassName = "atg.xml.tools.apache.ApacheXMLToolsFactory";


    //-------------------------------------
    /**
     * Set the Combiner instance to use.
     */
    static synchronized public void setInstance(CombinerBase pInstance) {
        // Setting null makes the next getInstance resolve the instance again.
        sInstance = pInstance;
    }

    /**
     * This method returns the XMLCombiner instance to use.
     */
    static synchronized public CombinerBase getInstance() {
        // Resolved lazily from the global Nucleus at COMBINER_PATH; a component there that is not
        // a CombinerBase throws ClassCastException. With no Nucleus, or nothing at that path, a
        // plain CombinerBase is used. Synchronization keeps two callers from creating separate
        // instances.
        if (sInstance == null && Nucleus.getGlobalNucleus() != null)
            sInstance = (CombinerBase)Nucleus.getGlobalNucleus().
                    resolveName(COMBINER_PATH);
        
        if (sInstance == null)
            sInstance = new CombinerBase();

        return sInstance;
    }

    //-------------------------------------
    //    Class Variables
    //-------------------------------------

    static CombinerBase sInstance;

    //-------------------------------------
    /**
     * CombinerCustomizers keyed by DTD name.
     */
    static Dictionary sCustomizersByDtdName = new Hashtable();

    private static int sCounter = 0;

    //-------------------------------------
    /**
     * This combines the specified XML files into one XML file, printing to
     * the specified stream.
     *
     * @exception IOException if there was an error reading the file.
     */
    public static void combineFiles (InputStream[] pFiles,
                                     PrintStream pOut)
            throws IOException
    {
        combineFiles (pFiles, pOut, 
                      (CombinerCustomizers)null);
    }

    //-------------------------------------
    /**
     * This combines the specified XML files into one XML file, printing to
     * the specified stream, with an optional specified customizer that applies
     * to this operation and only this operation.
     *
     * @exception IOException if there was an error reading the file.
     */
    public static void combineFiles (InputStream[] pFiles,
                                     PrintStream pOut,
                                     CombinerCustomizers pCustomizers)
            throws IOException
    {
        combineFiles (pFiles, pOut, pCustomizers, (String)null);
    }

    //-------------------------------------
    /**
     * This combines the specified XML files into one XML file, printing to
     * the specified stream, with an optional specified customizer that applies
     * to this operation and only this operation, and a DTD URL.
     *
     * @exception IOException if there was an error reading the file.
     */
    public static void combineFiles (InputStream[] pFiles,
                                     PrintStream pOut,
                                     CombinerCustomizers pCustomizers,
                                     String pDTDUrl)
            throws IOException
    {
        getInstance().combineFiles(pFiles, pOut, pCustomizers, pDTDUrl);
    }

    //-------------------------------------
    /**
     * This combines the specified XML files into one XML file, printing to
     * the specified stream, with an optional specified customizer that applies
     * to this operation and only this operation, a DTD URL, and specific
     * filenames for the Stream objects it's combining (used to print out
     * error messages).
     *
     * @exception IOException if there was an error reading the file.
     */
    public static void combineFiles (InputStream[] pFiles,
                                     String[] pNames,
                                     PrintStream pOut,
                                     CombinerCustomizers pCustomizers,
                                     String pDTDUrl)
            throws IOException
    {
        // pNames is parallel to pFiles and used only to name streams in error messages.
        getInstance().combineFiles(pFiles, pNames, pOut, pCustomizers, pDTDUrl);
    }

   //-------------------------------------
    /**
     * This combines two pre-parsed XML files.
     */
    public static ParsedTag combineFiles (ParsedTag pTag1,
                                          ParsedTag pTag2)
    {
        return combineFiles (pTag1, pTag2, (CombinerCustomizers)null);
    }

   //-------------------------------------
    /**
     * This combines two pre-parsed XML files.
     */
    public static ParsedTag combineFiles (ParsedTag pTag1,
        ParsedTag pTag2, CombinerCustomizers pCustomizers)
    {
        return getInstance().combineFiles(pTag1, pTag2, pCustomizers);
    }

    //-------------------------------------
    /**
     * This main program is run from the command line and will print the
     * combined files to std out, or to the file given with -o.
     */
    public static void main(String pArgs[])
        throws IOException, SAXException, XMLFileException
    {
        // first parse the input arguments
        File outputFile = null;
        ArrayList inputFilesA = new ArrayList();
        for(int i=0; i < pArgs.length; i++) {
            String arg = pArgs[i];
            // "-o" must be followed by a file name, or usage is printed and the process exits with
            // status 1. A later "-o" replaces an earlier one.
            if("-o".equals(arg)) {
                if(++i<pArgs.length) {
                    arg = pArgs[i];
                    outputFile = new File(arg);
                }
                else {
                    usage();
                    System.exit(1);
                }
            }
            else
            {
                inputFilesA.add(new File(arg));
            }
        }
        File[] inputFiles = (File[])inputFilesA.toArray(new File[inputFilesA.size()]);
        // At least one input file is required.
        if(inputFiles.length < 1) {
            usage();
            System.exit(1);
        }
        // open up the files
        FileInputStream[] files = new FileInputStream[inputFiles.length];
        for(int i=0; i<inputFiles.length; i++) {
            files[i] = new FileInputStream(inputFiles[i]);
        }
        // open up the output stream
        PrintStream out = System.out;
        try {
        if(outputFile!=null) {
            FileOutputStream fout = new FileOutputStream(outputFile);
            out = new PrintStream(fout);
        }

        // Opens a separate stream on the first file because isSchemaDocumentType closes the stream
        // it is given. The first file alone decides whether every input is treated as DTD-based or
        // schema-based.
        boolean schemaDocumentType = isSchemaDocumentType(new FileInputStream(inputFiles[0]));
        //parse all the files.
        EntityResolver[] ers = null;
        CombinerCustomizers ccs = null;
        String systemId = null;
        String publicID = null;
        String translatedSystemId = null;
        String entityResourceName = null;
        ParsedTag[] tags = null;
        if(!schemaDocumentType) 
        {
            // The array's element type must match what createTags stores in it, or the store
            // throws ArrayStoreException; the casts below also depend on it.
            ers = new XMLFileEntityResolver[ files.length ];
            tags = createTags(files, inputFiles, ers, schemaDocumentType);
            // Only the first file's resolver is consulted; the ids it recorded while parsing
            // become the DOCTYPE of the combined output.
            systemId = ((XMLFileEntityResolver)ers[0]).getSystemId();
            translatedSystemId = ((XMLFileEntityResolver)ers[0]).getTranslatedSystemId();
            publicID = ((XMLFileEntityResolver)ers[0]).getPublicId();
            entityResourceName = ((XMLFileEntityResolver)ers[0]).getDtdResourceName();
            if(systemId == null) {
                throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_NO_DTD, "" + inputFilesA));
            }

            if(entityResourceName == null) {
                throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_INVALID_DTD, 
                                "" + inputFilesA, "" + systemId));
            }
            // Merge rules are looked up by the DTD resource name of the first file and applied to
            // every pair.
            ccs = getInstance().getCombinerCustomizers(entityResourceName);
        }
        else if(schemaDocumentType) 
        {  
            // In this branch systemId and publicID stay null, so the printer is given no doctype
            // ids.
            ers = new XMLSchemaFileEntityResolver[ files.length ];
            tags = createTags(files, inputFiles, ers, schemaDocumentType);
            entityResourceName = ((XMLSchemaFileEntityResolver)ers[0]).getXMLSchemaEntityResourceName();
            ccs = getInstance().getCombinerCustomizers(entityResourceName);
        }
        // combine the files
        ParsedTag result = null;
        // Folds the files left to right, so three files A, B and C become combine(combine(A, B),
        // C) and each later file is merged onto the result of the ones before it. A single input
        // file is printed as parsed.
        for(int i=0; i<tags.length; i++)
        {
            ParsedTag tag = tags[i];
            if(result == null) result = tag;
            else result = combineFiles(result, tag, ccs);
        }

        // now print out the file.
        CommentedXMLTreePrinter.printFile(result, 2, 
                        publicID, systemId, true, true, out);
        out.println();
        } finally {
        // Only a file stream opened for -o is closed; System.out stays open.
        if(out!=System.out) {
            out.close();
        }
        for(int i=0; i<files.length; i++) {
            files[i].close();
        }
        }
    }

    /**
     * Fills pEntityResolver in place, one resolver per file, so it must be at least as long as
     * pFiles. Returned tags are in input order.
     */
    public static ParsedTag[] createTags(FileInputStream[] pFiles, File[] pInputFiles, EntityResolver[] pEntityResolver, boolean pSchemaDocumentType)
      throws SAXException, IOException {
      ParsedTag[] tags = new ParsedTag[ pFiles.length ];
      for(int i=0; i<pFiles.length; i++) {
        boolean first = (i==0);
        // Declare our entity resolver
        if (!pSchemaDocumentType)
          pEntityResolver[i] = new XMLFileEntityResolver();
        else
          pEntityResolver[i] = new XMLSchemaFileEntityResolver();

        // A new reader is made per file because its validation features differ between the first
        // file and the rest.
        XMLToolsFactory factory = DefaultXMLToolsFactory.getInstance();
        XMLReader reader = factory.createXMLReader();
        String factoryClassName = DynamoEnv.getProperty(sSystemPropertyName);

        // The extra schema and dynamic validation features are set only when the factory property
        // is empty or names a class other than the Apache factory; otherwise only standard SAX
        // validation is toggled.
        if(StringUtils.isEmpty(factoryClassName) ||
           !factoryClassName.equalsIgnoreCase(sATGXMLToolsFactoryClassName))   {
          // Only the first file is validated
          reader.setFeature("http://xml.org/sax/features/validation", first);
          reader.setFeature("http://apache.org/xml/features/validation/schema",
                            first);
          reader.setFeature("http://apache.org/xml/features/validation/dynamic",
                            first);
          reader.setFeature("http://xml.org/sax/features/namespace-prefixes", first);
        } else  {
          reader.setFeature("http://xml.org/sax/features/validation", first);
        }

        reader.setEntityResolver( pEntityResolver[i] );

        // parse the file
        XMLTreeParser xmlParser = new CommentPreservingXMLTreeParser();
        // Whitespace and comments are kept so the combined output keeps the source layout; the
        // file name is used in parse error messages.
        xmlParser.setPreserveWhitespace(true);
        xmlParser.setFileName(pInputFiles[i].toString());
        // The input stream is not closed here.
        tags[i] = (ParsedTag) xmlParser.parse(reader, pFiles[i], null);
      }
      return tags;
    }

    public static InputStream transformFile (InputStream pFile,
                                             String pXSLLocation)
        throws IOException
    {
        return getInstance().transformFile(pFile, pXSLLocation);
    }

    //-------------------------------------
    static void usage() {
        System.err.println("usage: java atg.xml.Combiner [-o {output file}] {file 1} [{file2} ...]");
    }

    /**
     * Returns the CombinerCustomizers used to merge documents of the given
     * DTD resource.
     */
    public static CombinerCustomizers getCombinerCustomizers(String pDtdResourceName)
        throws XMLFileException
    {
        return getInstance().getCombinerCustomizers(pDtdResourceName);
    }
    
    //-------------------------------------
    /**
     * This method will determine whether or not the file contains a schema document
     * type. This method sustains backward compatibility with respect to DTD.
     * 
     * @param pInputStream the file being validated; it is closed afterwards
     * unless it is System.in
     * @return boolean value that is 'true' if the file is a schema document
     * (its doctype system id does not end with .dtd, or it has none),
     * 'false' otherwise.
     * @throws IOException if there was an error while the file was being parsed.
     */    
    public static boolean isSchemaDocumentType( InputStream pInputStream ) throws IOException
    {
      boolean schemaDocumentType = false;
      XMLDeclAndPIParser declParser = null;
      InputStream is = pInputStream;
      
      declParser = XMLDeclAndPIParser.getDefaultInstance();
      try
      {
        // With no default parser the method returns false, so the file is treated as DTD-based.
        if ( declParser != null )
        {
          declParser.parse( is );
          if ( ( declParser.getDeclarations() == null )
              || ( declParser.getDocTypeSystemID() == null) ) 
          {
            // If there is no DTD/XSD declaration, we will assume the file is an XSD file(schema document type).
            schemaDocumentType = true;
          } 
          else 
          {
            // Lower-cased so that an id ending in ".DTD" also counts as a DTD; "Foo.DTD" gives
            // false, "foo.xsd" gives true.
            String entityId = declParser.getDocTypeSystemID().toLowerCase();
            if(entityId.endsWith(DTD_ENTITY_RESOURCE_EXTENSION)) 
            {
              schemaDocumentType = false;
            } 
            else 
            {
              // If the string is not null, and we haven't found a DTD resource,
              // we'll assume that the type is a schema document type.
              schemaDocumentType = true;
            }
          }
        }
      } finally
      {  
        if ( is != null ) {
          // System.in is never closed so the caller can keep using it; any other stream is closed
          // even when parsing throws.
          if ((is != System.in)) {    
            is.close();    
            is = null;
          }
        }
      }
        
      return schemaDocumentType;
    }
}
