/*
 * Groups the input ports of either a message sink or a message filter under one tree node. The
 * constructor uses the sink if one is given, else the filter, as both the tree parent and the
 * source of the port array, and builds one InputPortModel per port. Adding or removing a port
 * replaces the child array. notifyChildrenChanged then writes the ports back to the same sink or
 * filter element and refreshes the tree and editor model. Child InputPortModels call
 * removeInputPort and notifyChildrenChanged on this node after their own dialogs.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.InputDestinationElem;
import atg.dms.patchbay.definitionfile.InputPortElem;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 * UI model for a InputPortsElem
 *
 */
public class InputPortsModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/InputPortsModel.java#2 $$Change: 651448 $";

    /**
     * Editor model used for tree refreshes and change notices.
     */
    EditorModel mEditorModel;

    public EditorModel getEditorModel() {
        return mEditorModel;
    }

    public void setEditorModel(EditorModel pEditorModel) {
        mEditorModel = pEditorModel;
    }

    /**
     * Constructors
     */
    MessageSinkModel mMessageSinkModel;

    public MessageSinkModel getMessageSinkModel() {
        return mMessageSinkModel;
    }

    /**
     * Set when this node serves a filter; every use checks the sink first.
     */
    MessageFilterModel mMessageFilterModel;

    public MessageFilterModel getMessageFilterModel() {
        return mMessageFilterModel;
    }

    /**
     * Default constructor
     */
    public InputPortsModel () {
    }

    public InputPortsModel (MessageSinkModel pMessageSinkModel, MessageFilterModel pMessageFilterModel, EditorModel pEditorModel) {
        // Callers must pass a non-null sink or filter; when both are given, the sink is used here
        // and in every later sync.
        super(pMessageSinkModel != null ? pMessageSinkModel : pMessageFilterModel, true);

        mMessageSinkModel = pMessageSinkModel;
        mMessageFilterModel = pMessageFilterModel;
        mEditorModel = pEditorModel;

        InputPortElem [] inputPorts = null;

        if (mMessageSinkModel != null) {
            inputPorts = mMessageSinkModel.getMessageSinkElem().getInputPorts();
        } else if (mMessageFilterModel != null) {
            inputPorts = mMessageFilterModel.getMessageFilterElem().getInputPorts();
        }

        // The array length is read directly, so the chosen element must supply a non-null port
        // array.
        mChildNodes = new InputPortModel [inputPorts.length];

        for (int i = 0; i < inputPorts.length; i++) {
            mChildNodes [i] = new InputPortModel(this, mEditorModel, inputPorts[i]);
        }
    }

    /**
     * Child array owned by this node, replaced on each add or remove.
     */
    InputPortModel [] mChildNodes;


    /**
     * Remove input port
     */

    /**
     * @return index of pSink in mChildNodes if found, -1 otherwise
     */
    int findInputPort (InputPortModel pSink) {
        for (int i = 0; i < mChildNodes.length; i++) {
            // Identity match; an equal but different model is not found.
            if (mChildNodes [i] == pSink) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Remove input port
     */
    public void removeInputPort (InputPortModel pPort) {
        int index = findInputPort(pPort);

        if (index >= 0) {
            // For example, ports [p0, p1, p2] with index 2 copy p0 and p1, and the tail copy has
            // length zero.
            InputPortModel [] newChildNodes = new InputPortModel [mChildNodes.length - 1];
            System.arraycopy(mChildNodes, 0, newChildNodes, 0, index);
            System.arraycopy(mChildNodes, index + 1, newChildNodes, index, mChildNodes.length - index - 1);
            mChildNodes = newChildNodes;
            notifyChildrenChanged(); // Sync the corresponding InputPortModel elements
        }
    }



    /**
     * Add input port
     */
    public void addInputPort(InputPortElem pPort) {
        InputPortModel[] newChildNodes = new InputPortModel [mChildNodes.length + 1];
        System.arraycopy(mChildNodes, 0, newChildNodes, 0, mChildNodes.length);
        // The new port is appended last; its constructor builds its own destination children from
        // the element.
        newChildNodes [newChildNodes.length - 1] = new InputPortModel(this, mEditorModel, pPort);
        mChildNodes = newChildNodes;
        notifyChildrenChanged(); // Sync the corresponding InputPortModel elements
    }

    /**
     * Notify that a child of this model has changed
     */

    public void notifyChildrenChanged () {
        // Modify MessageSink/Filter to have the synced elements
        InputPortElem[] newInputPorts = new InputPortElem [mChildNodes.length];
        // The written array keeps the tree order, so the definition file lists the ports as shown.
        for (int i = 0; i < mChildNodes.length; i++) {
            newInputPorts [i] = mChildNodes[i].getInputPortElem();
        }

        // The sink takes precedence, matching the constructor's choice.
        if (mMessageSinkModel != null) {
            mMessageSinkModel.getMessageSinkElem().setInputPorts(newInputPorts);
        } else if (mMessageFilterModel != null) {
           mMessageFilterModel.getMessageFilterElem().setInputPorts(newInputPorts);
        }

        // Notify tree
        mEditorModel.getTreeModel().nodeStructureChanged(this);

        // Notify model change
        mEditorModel.notifyModelChanged();
    }

    /**
     * Get the child nodes for this node.
     */
    protected TreeNode[] getChildNodes() {
        return mChildNodes;
    }

    /**
     * Display attributes
     */
    public String getDisplayTitle () {
        return Constants.INPUT_PORTS_TITLE;
    }

    public String getDisplayExplanation () {
        return Constants.INPUT_PORTS_EXPLANATION;
    }

    /**
     * This node has no properties of its own and returns null rather than an empty array.
     */
    public String [] getPropertyNames () {
        return null;
    }

    public String [] getPropertyValues () {
        return null;
    }

    String [] mButtonNames = {Constants.ADD_INPUT_PORT};

    public String [] getButtonNames () {
        return mButtonNames;
    }

    /**
     * Handle button actions
     */
    public void executeButtonAction (java.awt.Component pComponent, String pActionName) {
        // Only the add action is handled; other names are ignored.
        if (Constants.ADD_INPUT_PORT.equals(pActionName))
            handleAddInputPort(pComponent);
    }

    public void handleAddInputPort (java.awt.Component pComponent) {
        InputPortElem inputPort = new InputPortElem();
        // Gives the new port an empty destination array, so InputPortModel's constructor can read
        // its length.
        inputPort.setInputDestinations(new InputDestinationElem[0]);
        InputPortDialog dialog = new InputPortDialog((JComponent) pComponent, inputPort);
        dialog.initialize();
        dialog.runDialog(pComponent);
        // A cancelled dialog leaves the ports unchanged.
        if (dialog.getSuccess()) {
            addInputPort(dialog.getInputPortElem());
        }
    }

    /**
     * toString
     */
    public String toString() {
        // The label is fixed, whatever the number of ports.
        return Constants.INPUT_PORTS;
    }



}
