/*
 * Represents one destination of an input port as a leaf in the editor tree, and gives DisplayPanel
 * its title, property names and values, and Remove and Edit buttons. Property values are cached in
 * mPropertyValues, built from the element at construction and rebuilt after each successful edit.
 * Remove asks for confirmation and hands the node to its parent InputPortModel. Edit runs an
 * InputDestinationDialog on the element, then refreshes the cache, the tree node and the editor
 * model.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.InputDestinationElem;

import java.awt.Component;
import java.text.MessageFormat;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * The InputDestinationModel is the leaf node of one destination an input
 * port receives from.
 */
public class InputDestinationModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/InputDestinationModel.java#1 $";

    EditorModel mEditorModel;
    InputPortModel mInputPortModel;
    InputDestinationElem mInputDestinationElem;
    /**
     * Cached values, index for index with sPropertyNames; they go stale whenever the element
     * changes until calculatePropertyValues runs again.
     */
    String[] mPropertyValues;

    public InputDestinationElem getInputDestinationElem() { return mInputDestinationElem; }

    static String[] sPropertyNames = {
        Constants.PROPERTY_NAME_PROVIDER_NAME,
        Constants.PROPERTY_NAME_DESTINATION_NAME,
        Constants.PROPERTY_NAME_DESTINATION_TYPE,
        Constants.PROPERTY_NAME_DURABLE_SUBSCRIBER_NAME,
        Constants.PROPERTY_NAME_MESSAGE_SELECTOR,
        Constants.PROPERTY_NAME_NO_LOCAL
    };
    String[] mButtonNames = { Constants.REMOVE, Constants.EDIT };

    public InputDestinationModel(InputPortModel pInputPortModel, EditorModel pEditorModel,
                                 InputDestinationElem pInputDestinationElem) {
        // Passes false, where the port, family and source nodes, which hold children, pass true;
        // getChildNodes returns null because this node has none.
        super(pInputPortModel, false);
        mInputPortModel = pInputPortModel;
        mEditorModel = pEditorModel;
        mInputDestinationElem = pInputDestinationElem;
        calculatePropertyValues();
    }

    /**
     * Reads the six element values in the order sPropertyNames lists them, so DisplayPanel pairs
     * each name with its value; optional values stored as null stay null in the array.
     */
    void calculatePropertyValues() {
        InputDestinationElem d = mInputDestinationElem;
        mPropertyValues = new String[] {
            d.getProviderName(), d.getDestinationName(), d.getDestinationType(),
            d.getDurableSubscriberName(), d.getMessageSelector(), d.getNoLocal()
        };
    }

    protected TreeNode[] getChildNodes() { return null; }

    public String getDisplayTitle() { return Constants.INPUT_DESTINATION_TITLE; }
    public String getDisplayExplanation() { return Constants.INPUT_DESTINATION_EXPLANATION; }
    public String[] getPropertyNames() { return sPropertyNames; }
    public String[] getPropertyValues() { return mPropertyValues; }
    public String[] getButtonNames() { return mButtonNames; }

    public void executeButtonAction(Component pComponent, String pButtonName) {
        if (Constants.REMOVE.equals(pButtonName))
            handleRemove(pComponent);
        else if (Constants.EDIT.equals(pButtonName))
            handleEdit(pComponent);
    }

    public void handleRemove(Component pComponent) {
        JOptionPane pane = new JOptionPane(MessageFormat.format(Constants.CONFIRM_REMOVE_INPUT_DESTINATION,
                                                                new Object[] { toString() }),
                                           JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        JDialog dialog = pane.createDialog(pComponent, Constants.CONFIRM_REMOVE_INPUT_DESTINATION_TITLE);
        // The dialog from createDialog is modal, so show blocks until the user answers, and
        // getValue is read only afterwards.
        dialog.show();
        Object value = pane.getValue();
        // getValue holds an Integer only when a button was pressed; closing the window leaves no
        // Integer, which counts as no.
        if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION)
            mInputPortModel.removeInputDestination(this);
    }

    public void handleEdit(Component pComponent) {
        InputDestinationDialog dialog =
            new InputDestinationDialog((JComponent) pComponent, mInputDestinationElem,
                                       mEditorModel.getProviderNames(), mEditorModel.getDestinationNames());
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess()) {
            // The dialog edits and returns the same element it was given, so this keeps the
            // reference; the cache must be rebuilt before the tree repaints the node.
            mInputDestinationElem = dialog.getInputDestinationElem();
            calculatePropertyValues();
            // nodeChanged suffices because this leaf has no children; only its label, the
            // destination name from toString, can change.
            mEditorModel.getTreeModel().nodeChanged(this);
            mEditorModel.notifyModelChanged();
        }
    }

    public String toString() { return mInputDestinationElem.getDestinationName(); }
}
