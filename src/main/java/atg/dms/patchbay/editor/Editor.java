package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.DynamoMessageSystemElem;
import atg.dms.patchbay.definitionfile.PatchBayTagProcessor;

import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------------------------

/**
 *  This is the "main" class for the definition file editor.
 */
//--------------------------------------------------------------------------------------------------

public class Editor {
    //----------------------------------------------------------------------------------------------
    @SuppressWarnings("hiding")
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/Editor.java#2 $$Change: 651448 $";
    //----------------------------------------------------------------------------------------------
    // The main routine for the definition file editor.
    //----------------------------------------------------------------------------------------------

    public static void main(String[] pArgs) {

        // Check that the right number of arguments have been passed into the command.
        if (pArgs.length != 1) {
            usage();
            // Exits with status 1 when there is not exactly one argument.
            System.exit(1);
        }

        // Get the name of the definition file to edit.
        String fileName = pArgs[0];

        // Let's read in the indicated definition file, and get the resulting
        // DynamoMessageSystemElem Java object.
        DynamoMessageSystemElem elem = parseDefinitionFile(fileName);

        // If there was a problem parsing the definition file, an appropriate error message has
        // already been printed, so all we do is exit.
        if (elem == null)
            System.exit(1);

        // Now we create a visual model from the definition file element.
        EditorModel em = new EditorModel(elem);

        // Create the panel that we are to show on the screen.
        EditorPanel ep = new EditorPanel(fileName, em);
        ep.setMinimumSize(new Dimension(200, 200));
        ep.initialize();

        // The top-level frame should use the editor panel as its root component.
        EditorFrame editorFrame = new EditorFrame(fileName, ep, em);
        // main returns once the frame is shown; the Swing event thread keeps the program running.
        editorFrame.initialize();

    }

    //---------------------------------------------------------------------------------------------
    // This is printed to standard error if there was a problem with the command-line arguments that
    // prevented the tool from running.
    //---------------------------------------------------------------------------------------------

    static void usage() {
        // MessageFormat is applied even with no arguments, so quotes in the pattern are processed:
        // a doubled apostrophe prints as one.
        System.err.println(MessageFormat.format(Constants.USAGE, new Object[] {}));
    }

    //----------------------------------------------------------------------------------------------
    // Attempts to parse the definition file and returns the DynamoMessageSystemElem obtained by
    // doing so. If there's a problem (for instance, the file isn't valid DMS XML), return null.
    //----------------------------------------------------------------------------------------------

    static DynamoMessageSystemElem parseDefinitionFile(String pFileName) {
        InputStream fin = null;

        try {
            if (pFileName == null) {
                System.err.println(MessageFormat.format(Constants.NULL_DEFINITION_FILE, new Object[] {}));
                return null;
            }

            // A missing or unreadable file makes the constructor throw FileNotFoundException,
            // which is an IOException, so it is reported through CANT_READ_DEFINITION_FILE.
            fin = new FileInputStream(pFileName);

            if (fin == null) {
                System.err.println(MessageFormat.format(Constants.CANT_FIND_DEFINITION_FILE, new Object[] { "" + pFileName }));
                return null;
            }

            // The parse result is cast to the root element type of a definition file.
            return (DynamoMessageSystemElem) PatchBayTagProcessor.SINGLETON.parse(fin);
        }
        catch (IOException exc) {
            System.err.println(MessageFormat.format(Constants.CANT_READ_DEFINITION_FILE, new Object[] { "" + pFileName, "" + exc.toString() }));
            return null;
        }
        catch (SAXException exc) {
            System.err.println(MessageFormat.format(Constants.CANT_PARSE_DEFINITION_FILE, new Object[] { "" + pFileName, "" + exc.toString() }));
            return null;
        }
        finally {
            // The stream is closed whether parsing succeeded or failed; a failed close is ignored
            // because the result has already been decided.
            try {
                if (fin != null)
                    fin.close();
            }
            catch (IOException exc) {}
        }
    }

}
