/*
 * Mirrors one message filter as a tree node. Its first child groups the filter's input ports, and
 * each remaining child is one OutputPortModel per output port. The child array is built once in
 * the constructor and not changed here. The node offers no buttons, so DisplayPanel shows only its
 * Nucleus name.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageFilterElem;
import atg.dms.patchbay.definitionfile.OutputPortElem;

import java.awt.Component;
import javax.swing.tree.TreeNode;

/**
 * The MessageFilterModel is the node of one message filter; its children
 * hold the filter's input ports and its output ports.
 */
public class MessageFilterModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageFilterModel.java#1 $";

    EditorModel mEditorModel;
    MessageFilterElem mMessageFilterElem;
    TreeNode[] mChildNodes;

    public MessageFilterElem getMessageFilterElem() { return mMessageFilterElem; }

    String[] mPropertyNames = { Constants.PROPERTY_NAME_NUCLEUS_NAME };

    public MessageFilterModel(PatchBayModel pPatchBayModel, EditorModel pEditorModel, MessageFilterElem pMessageFilterElem) {
        super(pPatchBayModel, true);
        mEditorModel = pEditorModel;
        mMessageFilterElem = pMessageFilterElem;
        OutputPortElem[] ports = mMessageFilterElem.getOutputPorts();
        // One slot for the input ports node plus one per output port; for example, two output
        // ports give three children, with the ports at indexes 1 and 2.
        mChildNodes = new TreeNode[1 + ports.length];
        // InputPortsModel gets this filter as its second argument and null as its first, the
        // reverse of what MessageSinkModel passes.
        mChildNodes[0] = new InputPortsModel(null, this, mEditorModel);
        for (int i = 0; i < ports.length; i++)
            mChildNodes[1 + i] = new OutputPortModel(this, mEditorModel, ports[i]);
    }

    protected TreeNode[] getChildNodes() { return mChildNodes; }

    public String getDisplayTitle() { return Constants.MESSAGE_FILTER_TITLE; }
    public String getDisplayExplanation() { return Constants.MESSAGE_FILTER_EXPLANATION; }
    public String[] getPropertyNames() { return mPropertyNames; }
    public String[] getPropertyValues() { return new String[] { mMessageFilterElem.getNucleusName() }; }
    /**
     * There are no buttons, so executeButtonAction below has nothing to handle.
     */
    public String[] getButtonNames() { return null; }
    public void executeButtonAction(Component pComponent, String pButtonName) {}

    public String toString() { return mMessageFilterElem.getNucleusName(); }
}
