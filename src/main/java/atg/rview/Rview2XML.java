package atg.rview;

import atg.rview.definitionfile.DefinitionFile;

/**
 * This class can be executed to convert a relational view definition file
 *	from the old format to the new XML format.
 **/
public class Rview2XML
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/Rview2XML.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Constructor
   **/
  public Rview2XML() {}

  //-------------------------------------
  /**
   * @param pArgs Arguments are not used but included for standards compliance
   *	with other classes that can be executed from the command line.
   **/
  public static void main(String[] pArgs) throws RelationalViewException {
    // Reads the old-format definition from standard input and writes the XML form to standard
    // output; a parse failure ends the run with RelationalViewException.
    DefinitionFile file = DefinitionFileHandler.parseDefinitionFile(System.in);
    DefinitionFileHandler.printXMLDefinitionFile(file, System.out);
  }
}
