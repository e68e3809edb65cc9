/*
 * Tests the Patch Bay definition editor. It parses a small DMS configuration into an EditorModel,
 * adds a local topic and checks the change flag and its listener event, then saves through
 * PatchBayTagProcessor and parses the file again. It also checks that failed saves through
 * EditorFrame.handleSave leave the model marked as changed. On the test display, closing the frame
 * with unsaved changes opens a confirmation dialog, and answering No keeps the frame visible.
 * changedModel() gives the last two tests a model with one unsaved topic.
 */
package atg.dms.patchbay.editor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import atg.dms.patchbay.definitionfile.DynamoMessageSystemElem;
import atg.dms.patchbay.definitionfile.PatchBayTagProcessor;

/** The editor opens a DMS configuration, takes a change and saves it (its model, and its frame on the test display). */
public class EditorModelTest
{
  /**
   * One message source whose DEFAULT port writes to the local topic localdms:/local/Orders, and a
   * local-jms section that declares topic /Orders under the JNDI prefix /local.
   */
  static final String CONFIG =
    "<dynamo-message-system>\n" +
    " <patchbay>\n" +
    "  <message-source><nucleus-name>/test/Source</nucleus-name>\n" +
    "   <output-port><port-name>DEFAULT</port-name>\n" +
    "    <output-destination><provider-name>local</provider-name>" +
    "<destination-name>localdms:/local/Orders</destination-name><destination-type>Topic</destination-type>" +
    "</output-destination></output-port></message-source>\n" +
    " </patchbay>\n" +
    " <local-jms><jndi-prefix>/local</jndi-prefix><topic-name>/Orders</topic-name></local-jms>\n" +
    "</dynamo-message-system>\n";

  @Test
  public void opensAConfigurationAndSavesAChange() throws Exception {
    File file = File.createTempFile("dms", ".xml");
    file.deleteOnExit();
    FileWriter w = new FileWriter(file);
    w.write(CONFIG);
    w.close();

    EditorModel model = new EditorModel(Editor.parseDefinitionFile(file.getPath()));
    final boolean[] seen = { false };
    // The listener keeps the changed flag from each event, so seen[0] follows the model through
    // change and save.
    model.addModelChangedListener(new ModelChangedListener() {
      public void modelChanged(ModelChangedEvent pEvent) { seen[0] = pEvent.getModelChanged(); }
    });
    // The third-level node under the model's second child shows the Nucleus name of the configured
    // source.
    assertEquals("/test/Source", model.getChildAt(1).getChildAt(0).getChildAt(0).toString());

    // Node 2 of the tree leads to the local JMS topics, where a topic can be added through the
    // model.
    LocalJMSTopicsModel topics = (LocalJMSTopicsModel) model.getChildAt(2).getChildAt(0);
    topics.addTopic("/Shipments");
    assertTrue(model.getModelChanged());
    assertTrue(seen[0]);
    // A destination name joins "localdms:", the prefix "/local" and the topic name, giving
    // "localdms:/local/Shipments".
    assertTrue(Arrays.asList(model.getDestinationNames()).contains("localdms:/local/Shipments"));

    // saved as the editor's File/Save does
    PrintStream out = new PrintStream(new FileOutputStream(file));
    // The output stream truncates the file, so the saved file holds only what print writes.
    new PatchBayTagProcessor().print(model.getDefinitionFile(), 2, null, Constants.DTD_URL, true, out);
    out.close();
    // Marking the model saved fires a change event with false.
    model.notifyModelSaved();
    assertFalse(seen[0]);

    DynamoMessageSystemElem saved = Editor.parseDefinitionFile(file.getPath());
    // The saved file keeps the topics in order, with the new topic after the existing one.
    assertEquals(Arrays.asList("/Orders", "/Shipments"), Arrays.asList(saved.getLocalJms().getTopicNames()));
    assertEquals("localdms:/local/Orders", saved.getPatchBay().getMessageSources()[0].getOutputPorts()[0]
                 .getOutputDestinations()[0].getDestinationName());
  }

  /** A model with one unsaved change */
  static EditorModel changedModel() throws Exception {
    File file = File.createTempFile("dms", ".xml");
    file.deleteOnExit();
    FileWriter w = new FileWriter(file);
    w.write(CONFIG);
    w.close();
    EditorModel model = new EditorModel(Editor.parseDefinitionFile(file.getPath()));
    ((LocalJMSTopicsModel) model.getChildAt(2).getChildAt(0)).addTopic("/Shipments");
    return model;
  }

  /** File/Save that cannot write the file (a folder of that name, a full disk) leaves the changes unsaved */
  @Test
  public void failedSaveKeepsChangesUnsaved() throws Exception {
    EditorModel model = changedModel();
    // The temporary directory exists as a folder, so it cannot be opened for writing as a file.
    new EditorFrame(System.getProperty("java.io.tmpdir"), null, model).handleSave();
    assertTrue(model.getModelChanged());
    // /dev/full accepts the open but fails every write with "no space left".
    new EditorFrame("/dev/full", null, model).handleSave();
    assertTrue(model.getModelChanged());
  }

  /** Closing the window with unsaved changes asks first, as File/Exit does; No keeps the editor open */
  @Test
  public void closeControlConfirmsUnsavedChanges() throws Exception {
    EditorModel model = changedModel();
    EditorPanel panel = new EditorPanel("dms.xml", model);
    EditorFrame frame = new EditorFrame("dms.xml", panel, model);
    // Components are built on the event dispatch thread and the test waits for that to finish.
    SwingUtilities.invokeAndWait(() -> { panel.initialize(); frame.initialize(); });
    // invokeLater, not invokeAndWait, because the confirmation dialog is modal and would block the
    // call until it is answered.
    SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    JOptionPane asked = null;
    // Polls every 50 ms for up to 5 s for a showing JDialog and takes the first component of its
    // content pane as the option pane.
    for (long end = System.currentTimeMillis() + 5000; asked == null && System.currentTimeMillis() < end; Thread.sleep(50))
      for (Window d : Window.getWindows())
        if (d instanceof JDialog && d.isShowing()) asked = (JOptionPane) ((JDialog) d).getContentPane().getComponent(0);
    assertNotNull("the user is asked before unsaved changes are dropped", asked);
    JOptionPane pane = asked;
    // Setting the value answers the modal dialog with No, as a click on that button would.
    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.NO_OPTION));
    // An empty task queued after the answer returns only once the events before it have run,
    // including the close handling.
    SwingUtilities.invokeAndWait(() -> {});
    assertTrue(frame.isVisible());
    // The test disposes the frame itself, since answering No left it open.
    frame.dispose();
  }
}
