/*
 * Mirrors one output port as a tree node whose children are the destinations it sends to, one
 * OutputDestinationModel each. New destinations come from the Add Output Destination button, and
 * removeOutputDestination drops one. Both paths replace mChildNodes with a new array and call
 * notifyChildrenChanged, which copies the list back into the port element and reloads the tree.
 * Edit runs an OutputPortDialog on the element and refreshes only this node.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.OutputDestinationElem;
import atg.dms.patchbay.definitionfile.OutputPortElem;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 * The OutputPortModel is the node of one output port of a message source
 * or filter; its children are the destinations the port sends to.
 */
public class OutputPortModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/OutputPortModel.java#1 $";

    EditorModel mEditorModel;
    OutputPortElem mOutputPortElem;
    /**
     * Child models in the order their elements are stored; notifyChildrenChanged brings the
     * element's list in step after each change.
     */
    OutputDestinationModel[] mChildNodes;

    public OutputPortElem getOutputPortElem() { return mOutputPortElem; }

    String[] mPropertyNames = { Constants.PROPERTY_NAME_PORT_NAME };
    String[] mButtonNames = { Constants.ADD_OUTPUT_DESTINATION, Constants.EDIT };

    public OutputPortModel(TreeNode pParent, EditorModel pEditorModel, OutputPortElem pOutputPortElem) {
        super(pParent, true);
        mEditorModel = pEditorModel;
        mOutputPortElem = pOutputPortElem;
        OutputDestinationElem[] dests = mOutputPortElem.getOutputDestinations();
        mChildNodes = new OutputDestinationModel[dests.length];
        for (int i = 0; i < dests.length; i++)
            mChildNodes[i] = new OutputDestinationModel(this, mEditorModel, dests[i]);
    }

    /**
     * Matches by identity, returning the first index holding that exact model, or -1 when none
     * does.
     */
    int findOutputDestination(OutputDestinationModel pDestination) {
        for (int i = 0; i < mChildNodes.length; i++)
            if (mChildNodes[i] == pDestination)
                return i;
        return -1;
    }

    public void removeOutputDestination(OutputDestinationModel pDestination) {
        int index = findOutputDestination(pDestination);
        // An unknown destination changes nothing and fires no notification.
        if (index >= 0) {
            // Drops the slot at index; for example, with three children and index 2, the first
            // copy moves two entries and the second copies none.
            OutputDestinationModel[] newa = new OutputDestinationModel[mChildNodes.length - 1];
            System.arraycopy(mChildNodes, 0, newa, 0, index);
            System.arraycopy(mChildNodes, index + 1, newa, index, mChildNodes.length - index - 1);
            mChildNodes = newa;
            notifyChildrenChanged();
        }
    }

    public void addOutputDestination(OutputDestinationElem pDestination) {
        // Appends at the end, so the new destination is last both in the tree and in the port
        // element.
        OutputDestinationModel[] newa = new OutputDestinationModel[mChildNodes.length + 1];
        System.arraycopy(mChildNodes, 0, newa, 0, mChildNodes.length);
        newa[newa.length - 1] = new OutputDestinationModel(this, mEditorModel, pDestination);
        mChildNodes = newa;
        notifyChildrenChanged();
    }

    /** Writes the children back to the port element and tells the tree and the editor model */
    public void notifyChildrenChanged() {
        OutputDestinationElem[] elems = new OutputDestinationElem[mChildNodes.length];
        for (int i = 0; i < mChildNodes.length; i++)
            elems[i] = mChildNodes[i].getOutputDestinationElem();
        // Writes the full list back on every change, so the element never keeps a removed
        // destination or misses an added one.
        mOutputPortElem.setOutputDestinations(elems);
        // nodeStructureChanged because children were added or removed, so the tree reloads them
        // rather than repainting one node.
        mEditorModel.getTreeModel().nodeStructureChanged(this);
        mEditorModel.notifyModelChanged();
    }

    protected TreeNode[] getChildNodes() { return mChildNodes; }

    public String getDisplayTitle() { return Constants.OUTPUT_PORT_TITLE; }
    public String getDisplayExplanation() { return Constants.OUTPUT_PORT_EXPLANATION; }
    public String[] getPropertyNames() { return mPropertyNames; }
    public String[] getPropertyValues() { return new String[] { mOutputPortElem.getPortName() }; }
    public String[] getButtonNames() { return mButtonNames; }

    public void executeButtonAction(Component pComponent, String pButtonName) {
        if (Constants.ADD_OUTPUT_DESTINATION.equals(pButtonName))
            handleAddOutputDestination(pComponent);
        else if (Constants.EDIT.equals(pButtonName))
            handleEdit(pComponent);
    }

    public void handleAddOutputDestination(Component pComponent) {
        // A new element's type is set to topic before the dialog opens; the element is added only
        // if the dialog reports success, and is otherwise discarded.
        OutputDestinationElem elem = new OutputDestinationElem();
        elem.setDestinationType(Constants.TOPIC);
        OutputDestinationDialog dialog =
            new OutputDestinationDialog((JComponent) pComponent, elem,
                                        mEditorModel.getProviderNames(), mEditorModel.getDestinationNames());
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess())
            addOutputDestination(dialog.getOutputDestinationElem());
    }

    public void handleEdit(Component pComponent) {
        OutputPortDialog dialog = new OutputPortDialog((JComponent) pComponent, mOutputPortElem);
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess()) {
            // The children are left as they are; only this node is repainted and the editor model
            // notified.
            mEditorModel.getTreeModel().nodeChanged(this);
            mEditorModel.notifyModelChanged();
        }
    }

    public String toString() { return mOutputPortElem.getPortName(); }
}
