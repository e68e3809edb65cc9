/*
 * Main window of the editor: shows the editor panel under a File menu with Save and Exit, and
 * keeps Save enabled only while the model reports unsaved changes. Save writes the model's
 * definition file back to the path it was opened from and tells the model it was saved. Exit and
 * the window's close control both go through handleExit, which asks before dropping unsaved
 * changes. Construct it, then call initialize, which builds and shows the window.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.PatchBayTagProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.xml.sax.SAXException;

public class EditorFrame
    extends JFrame
{
    //----------------------------------------------------------------------------------------------
    @SuppressWarnings("hiding")
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditorFrame.java#2 $$Change: 651448 $";
    //----------------------------------------------------------------------------------------------

    String mFileName;

    //----------------------------------------------------------------------------------------------

    EditorPanel mEditorPanel;
    /**
     * Shared with the editor panel; its changed flag drives the Save item and the exit prompt.
     */
    EditorModel mEditorModel;

    //----------------------------------------------------------------------------------------------

    JMenuItem mSaveMenuItem;
    JMenuItem mExitMenuItem;

    //----------------------------------------------------------------------------------------------

    public EditorFrame(String pFileName, EditorPanel pEditorPanel, EditorModel pEditorModel) {
        mFileName = pFileName;
        mEditorPanel = pEditorPanel;
        mEditorModel = pEditorModel;
    }

    //----------------------------------------------------------------------------------------------

    public void initialize() {

        setTitle(mFileName);

        setContentPane(mEditorPanel);

        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu(Constants.FILE);

        mSaveMenuItem = new JMenuItem(Constants.SAVE);
        // The starting state mirrors the model's changed flag; the listener below keeps it in step
        // afterward.
        mSaveMenuItem.setEnabled(mEditorModel.getModelChanged());
        mSaveMenuItem.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditorFrame.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent pEvent) {
                handleSave();
            }
        });
        fileMenu.add(mSaveMenuItem);
        fileMenu.addSeparator();

        mExitMenuItem = new JMenuItem(Constants.EXIT);
        mExitMenuItem.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditorFrame.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent pEvent) {
                handleExit();
            }
        });
        fileMenu.add(mExitMenuItem);

        menuBar.add(fileMenu);

        this.setJMenuBar(menuBar);

        mEditorModel.addModelChangedListener(new ModelChangedListener() {
            public static final String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditorFrame.java#2 $$Change: 651448 $";
            public void modelChanged(ModelChangedEvent pEvent) {
                // The event's own flag decides, so a save notification that clears the flag also
                // disables Save.
                mSaveMenuItem.setEnabled(pEvent.getModelChanged());
            }
        });

        // The window's close control goes the way of File/Exit: it asks about unsaved changes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent pEvent) {
                handleExit();
            }
        });

        // pack sizes the frame to the panel and menu bar before it is shown.
        pack();
        this.show();
    }

    //----------------------------------------------------------------------------------------------

    void handleSave() {
        OutputStream out = null;
        try {
            PatchBayTagProcessor processor = new PatchBayTagProcessor();
            // FileOutputStream truncates the existing file at mFileName before anything is
            // printed.
            out = new FileOutputStream(mFileName);
            PrintStream pout = new PrintStream(out);
            // The processor serializes the model's definition element into pout, naming the DTD
            // URL constant.
            processor.print(mEditorModel.getDefinitionFile(), 2, null, Constants.DTD_URL, true, pout);
            // PrintStream keeps write errors (a full disk) to itself; the model is marked saved only
            // once the whole file is written.
            if (pout.checkError())
                throw new IOException(mFileName);
            // Reached only when printing threw nothing and checkError, which flushes pout first,
            // reported no error.
            mEditorModel.notifyModelSaved();
        }
        catch (IOException exc) {
            // Failures are only printed to standard error; no dialog appears and the model is not
            // told it was saved.
            exc.printStackTrace();
        }
        catch (SAXException exc) {
            exc.printStackTrace();
        }
        finally {
            try {
                // Closing the file stream releases the file whether or not the write succeeded.
                if (out != null)
                    out.close();
            }
            catch (IOException exc) {}
        }

    }

    //----------------------------------------------------------------------------------------------

    void handleExit() {
        // With no unsaved changes the program ends at once without asking.
        if (mEditorModel.getModelChanged()) {
            JOptionPane optionPane = new JOptionPane(Constants.CONFIRM_EXIT_NO_SAVE,
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     JOptionPane.YES_NO_OPTION);
            JDialog dialog = optionPane.createDialog(this, Constants.CONFIRM_EXIT_NO_SAVE_TITLE);
            // The dialog is modal, so this waits for the user's answer.
            dialog.show();
            // A chosen button yields an Integer; closing the prompt without choosing yields
            // something else, so only an explicit Yes exits and any other outcome keeps the window
            // open.
            Object optionValue = optionPane.getValue();
            if (optionValue instanceof Integer &&
                ((Integer) optionValue).intValue() == JOptionPane.YES_OPTION)
                System.exit(0);
        }
        else
            System.exit(0);
    }
}
