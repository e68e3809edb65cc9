/*
 * Wraps one input port element as a tree node for the patch bay editor, with one child node per
 * input destination of that port. The constructor builds the child models from the element's
 * destination array. Every add or remove replaces the child array and then calls
 * notifyChildrenChanged, which writes the children's elements back into the port element and
 * notifies the tree model and the editor model. Button actions open dialogs; on success they
 * change this model or ask the parent InputPortsModel to drop or refresh it. The displayed
 * property value is a cached copy of the port name and must be recomputed after the element
 * changes.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.InputDestinationElem;
import atg.dms.patchbay.definitionfile.InputPortElem;

import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * UI model for an InputPort
 *
 */
public class InputPortModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/InputPortModel.java#2 $$Change: 651448 $";

    /**
     * Shared editor model, used to reach the tree model, the provider and destination names, and
     * change notification.
     */
    EditorModel mEditorModel;

    public EditorModel getEditorModel() {
        return mEditorModel;
    }

    public void setEditorModel(EditorModel pEditorModel) {
        mEditorModel = pEditorModel;
    }

    /**
     * Port element this node edits; notifyChildrenChanged keeps its destination array equal to the
     * child array.
     */
    InputPortElem mInputPortElem;

    public InputPortElem getInputPortElem() {
        return mInputPortElem;
    }

    public void setInputPortElem(InputPortElem pInputPortElem) {
        mInputPortElem = pInputPortElem;
    }

    /**
     * Constructors
     */

    InputPortsModel mInputPortsModel;

    /**
     * Default constructor
     */
    public InputPortModel () {
    }

    public InputPortModel (InputPortsModel pInputPortsModel, EditorModel pEditorModel, InputPortElem pInputPortElem) {
        // The parent node is also kept in mInputPortsModel, which handleRemove and handleEdit call
        // back into.
        super(pInputPortsModel, true);

        mInputPortsModel = pInputPortsModel;
        mEditorModel = pEditorModel;
        mInputPortElem = pInputPortElem;

        // Child order follows the element's array order, e.g. destinations [a, b] become children
        // at indices 0 and 1.
        InputDestinationElem [] inputDestinations = mInputPortElem.getInputDestinations();
        mChildNodes = new InputDestinationModel [inputDestinations.length];

        for (int i = 0; i < inputDestinations.length; i++) {
            mChildNodes [i] = new InputDestinationModel(this, mEditorModel, inputDestinations[i]);
        }

        // Must run after mInputPortElem is set, since the cached value is read from it.
        calculatePropertyValues();
    }

    /**
     * Array of destination nodes owned by this node; it is replaced, never resized, on each add or
     * remove.
     */
    InputDestinationModel [] mChildNodes;


    /**
     * Calculate property values
     */

    void calculatePropertyValues () {
        // Cached, so getPropertyValues returns the name as of the last call; changes to the
        // element are not seen until this runs again.
        mPropertyValues = new String [] {mInputPortElem.getPortName()};
    }



    /**
     * Remove a input destination
     */

    /**
     * @return index of pSource in mChildNodes if found, -1 otherwise
     */
    int findInputDestination (InputDestinationModel pSource) {
        // Compares by identity, so only the exact node instance matches, not an equal one.
        for (int i = 0; i < mChildNodes.length; i++) {
            if (mChildNodes [i] == pSource) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Remove input destination
     */
    public void removeInputDestination (InputDestinationModel pDestination) {
        int index = findInputDestination(pDestination);

        if (index >= 0) {
            // Builds a shorter array around the removed slot, e.g. length 3 and index 1 copies
            // element 0, then element 2 into slot 1, giving length 2.
            InputDestinationModel [] newChildNodes = new InputDestinationModel [mChildNodes.length - 1];
            System.arraycopy(mChildNodes, 0, newChildNodes, 0, index);
            System.arraycopy(mChildNodes, index + 1, newChildNodes, index, mChildNodes.length - index - 1);
            mChildNodes = newChildNodes;
           notifyChildrenChanged();  // Sync the corresponding InputDestinationElem elements
        }
    }



    /**
     * Add input destination
     */
    public void addInputDestination(InputDestinationElem pDestination) {


        // Appends the new destination as the last child, so it shows at the end of the tree.
        InputDestinationModel[] newChildNodes = new InputDestinationModel [mChildNodes.length + 1];
        System.arraycopy(mChildNodes, 0, newChildNodes, 0, mChildNodes.length);
        newChildNodes [newChildNodes.length - 1] = new InputDestinationModel(this, mEditorModel, pDestination);
        mChildNodes = newChildNodes;


        notifyChildrenChanged();  // Sync the corresponding InputDestinationElem elements
    }


    /**
     * Notify that the children of this model have changed
     */

    public void notifyChildrenChanged () {
        // Modify InputPort to have the sync elements
        InputDestinationElem[] newInputPorts = new InputDestinationElem [mChildNodes.length];
        // Rebuilds the element's destination array from the children, so after any add or remove
        // the definition file matches the tree order.
        for (int i = 0; i < mChildNodes.length; i++) {
            newInputPorts [i] = mChildNodes[i].getInputDestinationElem();
        }
        mInputPortElem.setInputDestinations(newInputPorts);


        // Notify tree
        mEditorModel.getTreeModel().nodeStructureChanged(this);

        // Notify model change
        mEditorModel.notifyModelChanged();
    }

    /**
     * Get the child nodes for this node.
     */
    protected TreeNode[] getChildNodes() {
        // Returns the live array, not a copy.
        return mChildNodes;
    }

    /**
     * Display attributes
     */
    public String getDisplayTitle () {
        return Constants.INPUT_PORT_TITLE;
    }

    public String getDisplayExplanation () {
        return Constants.INPUT_PORT_EXPLANATION;
    }

    /**
     * A single name, paired by index with the single value from calculatePropertyValues.
     */
    String [] mPropertyNames = { Constants.PROPERTY_NAME_PORT_NAME };
    String [] mPropertyValues;

    public String [] getPropertyNames () {
        return mPropertyNames;
    }

    public String [] getPropertyValues () {
        return mPropertyValues;
    }

    /**
     * These labels are the action strings that executeButtonAction matches.
     */
    String [] mButtonNames = {Constants.ADD_INPUT_DESTINATION, Constants.REMOVE, Constants.EDIT};

    public String [] getButtonNames () {
        return mButtonNames;
    }

    /**
     * Handle button actions
     */
    public void executeButtonAction (java.awt.Component pComponent, String pActionName) {
        // Unknown action names fall through and do nothing.
        if(Constants.ADD_INPUT_DESTINATION.equals(pActionName))
            handleAddInputDestination(pComponent);
        else if(Constants.REMOVE.equals(pActionName))
            handleRemove(pComponent);
        else if(Constants.EDIT.equals(pActionName))
            handleEdit(pComponent);
    }



    public void handleAddInputDestination (java.awt.Component pComponent) {
        // A new destination starts as a topic; the dialog may change the type before it is added.
        InputDestinationElem inputDestination = new InputDestinationElem();
        inputDestination.setDestinationType(Constants.TOPIC);

        InputDestinationDialog dialog = new InputDestinationDialog((JComponent) pComponent, inputDestination, mEditorModel.getProviderNames(), mEditorModel.getDestinationNames());
        dialog.initialize();
        dialog.runDialog(pComponent);
        // A cancelled dialog adds nothing.
        if (dialog.getSuccess()) {
            addInputDestination(dialog.getInputDestinationElem());
        }
    }

    public void handleRemove (java.awt.Component pComponent) {
        // The port name fills the placeholder in the confirm message.
        JOptionPane pane = new JOptionPane(MessageFormat.format(Constants.CONFIRM_REMOVE_INPUT_PORT, new Object [] {mInputPortElem.getPortName()}), JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION);
        JDialog optionDialog = pane.createDialog(pComponent, Constants.CONFIRM_REMOVE_INPUT_PORT_TITLE);
        optionDialog.show();
        Object selectedValue = pane.getValue();
        // getValue yields an Integer only when a button was pressed; closing the dialog yields
        // something else and is treated as no.
        if (selectedValue instanceof Integer) {
            if (((Integer) selectedValue).intValue() == JOptionPane.YES_OPTION) {
                // The parent does the removal: it drops this node and syncs its element.
                mInputPortsModel.removeInputPort(this);
            }
        }
    }

    public void handleEdit (java.awt.Component pComponent) {
        InputPortDialog dialog = new InputPortDialog((JComponent) pComponent, mInputPortElem);
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess()) {
            // Takes the element the dialog returns, refreshes the cached name, then has the parent
            // rewrite its port array so it refers to this element.
            mInputPortElem = dialog.getInputPortElem();
            calculatePropertyValues();
            mInputPortsModel.notifyChildrenChanged();
            mEditorModel.notifyModelChanged();
        }
    }

    /**
     * toString
     */
    public String toString() {
        // The tree label is the port name read live from the element, unlike the cached property
        // value.
        return mInputPortElem.getPortName();
    }



}
