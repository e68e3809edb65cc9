/*
 * Mirrors one message sink as a tree node with a single child that groups the sink's input ports.
 * The node has no buttons, so DisplayPanel shows only its Nucleus name.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageSinkElem;

import java.awt.Component;
import javax.swing.tree.TreeNode;

/**
 * The MessageSinkModel is the node of one message sink; its child holds
 * the sink's input ports.
 */
public class MessageSinkModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageSinkModel.java#1 $";

    EditorModel mEditorModel;
    MessageSinkElem mMessageSinkElem;
    TreeNode[] mChildNodes;

    public MessageSinkElem getMessageSinkElem() { return mMessageSinkElem; }

    String[] mPropertyNames = { Constants.PROPERTY_NAME_NUCLEUS_NAME };

    public MessageSinkModel(PatchBayModel pPatchBayModel, EditorModel pEditorModel, MessageSinkElem pMessageSinkElem) {
        super(pPatchBayModel, true);
        mEditorModel = pEditorModel;
        mMessageSinkElem = pMessageSinkElem;
        // The sink goes in InputPortsModel's first argument and null in the second, the reverse of
        // MessageFilterModel; the array is built once and not changed here.
        mChildNodes = new TreeNode[] { new InputPortsModel(this, null, mEditorModel) };
    }

    protected TreeNode[] getChildNodes() { return mChildNodes; }

    public String getDisplayTitle() { return Constants.MESSAGE_SINK_TITLE; }
    public String getDisplayExplanation() { return Constants.MESSAGE_SINK_EXPLANATION; }
    public String[] getPropertyNames() { return mPropertyNames; }
    public String[] getPropertyValues() { return new String[] { mMessageSinkElem.getNucleusName() }; }
    /**
     * With no button names, executeButtonAction is left empty.
     */
    public String[] getButtonNames() { return null; }
    public void executeButtonAction(Component pComponent, String pButtonName) {}

    public String toString() { return mMessageSinkElem.getNucleusName(); }
}
