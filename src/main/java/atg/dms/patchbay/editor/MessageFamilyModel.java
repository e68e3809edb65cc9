/*
 * Mirrors one message family as a tree node. The constructor recursively builds a node for every
 * nested family and every message type the element holds. Children are listed with families first,
 * then types, and getChildNodes rebuilds that combined array on each call. removeMessageType drops
 * a type and writes the shortened list back to the element. The Edit button runs a
 * MessageFamilyDialog on the element and refreshes this node.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageFamilyElem;
import atg.dms.patchbay.definitionfile.MessageTypeElem;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 * The MessageFamilyModel is the node of one message family of the message
 * registry; its children are its sub-families, then its message types.
 */
public class MessageFamilyModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageFamilyModel.java#1 $";

    EditorModel mEditorModel;
    MessageFamilyElem mMessageFamilyElem;
    /**
     * Child models kept parallel to the element's families and types; removeMessageType keeps
     * mTypes and the element's type list in step.
     */
    MessageFamilyModel[] mFamilies;
    MessageTypeModel[] mTypes;

    public MessageFamilyElem getMessageFamilyElem() { return mMessageFamilyElem; }

    String[] mPropertyNames = { Constants.PROPERTY_NAME_MESSAGE_FAMILY_NAME };
    String[] mButtonNames = { Constants.EDIT };

    public MessageFamilyModel(TreeNode pParent, EditorModel pEditorModel, MessageFamilyElem pMessageFamilyElem) {
        super(pParent, true);
        mEditorModel = pEditorModel;
        mMessageFamilyElem = pMessageFamilyElem;
        MessageFamilyElem[] families = mMessageFamilyElem.getMessageFamilies();
        mFamilies = new MessageFamilyModel[families.length];
        // Each nested family builds its own children in turn, so the whole subtree exists once the
        // top family is constructed.
        for (int i = 0; i < families.length; i++)
            mFamilies[i] = new MessageFamilyModel(this, mEditorModel, families[i]);
        MessageTypeElem[] types = mMessageFamilyElem.getMessageTypes();
        mTypes = new MessageTypeModel[types.length];
        for (int i = 0; i < types.length; i++)
            mTypes[i] = new MessageTypeModel(this, mEditorModel, types[i]);
    }

    /** Removes a message type from the family; an unknown one changes nothing */
    public void removeMessageType(MessageTypeModel pType) {
        int index = -1;
        // Matches by identity and, with no break, keeps the last match; the method returns early
        // when the type is not a child here.
        for (int i = 0; i < mTypes.length; i++)
            if (mTypes[i] == pType) index = i;
        if (index < 0) return;
        // Drops the slot at index with two copies. For example, with four types and index 1, the
        // first copy moves one entry from the front, and the second moves positions 2 and 3 into 1
        // and 2, leaving three.
        MessageTypeModel[] newa = new MessageTypeModel[mTypes.length - 1];
        System.arraycopy(mTypes, 0, newa, 0, index);
        System.arraycopy(mTypes, index + 1, newa, index, mTypes.length - index - 1);
        mTypes = newa;
        // Rebuilds the element's type list from the remaining models, in tree order, so the
        // element no longer holds the removed type.
        MessageTypeElem[] elems = new MessageTypeElem[mTypes.length];
        for (int i = 0; i < mTypes.length; i++)
            elems[i] = mTypes[i].getMessageTypeElem();
        mMessageFamilyElem.setMessageTypes(elems);
        // nodeStructureChanged because a child vanished, so the tree reloads this node's children
        // rather than just repainting it.
        mEditorModel.getTreeModel().nodeStructureChanged(this);
        mEditorModel.notifyModelChanged();
    }

    protected TreeNode[] getChildNodes() {
        // A fresh array on each call; for example, two families and three types give indexes 0 and
        // 1 for the families and 2 to 4 for the types.
        TreeNode[] ret = new TreeNode[mFamilies.length + mTypes.length];
        System.arraycopy(mFamilies, 0, ret, 0, mFamilies.length);
        System.arraycopy(mTypes, 0, ret, mFamilies.length, mTypes.length);
        return ret;
    }

    public String getDisplayTitle() { return Constants.MESSAGE_FAMILY_TITLE; }
    public String getDisplayExplanation() { return Constants.MESSAGE_FAMILY_EXPLANATION; }
    public String[] getPropertyNames() { return mPropertyNames; }
    public String[] getPropertyValues() { return new String[] { mMessageFamilyElem.getMessageFamilyName() }; }
    public String[] getButtonNames() { return mButtonNames; }

    public void executeButtonAction(Component pComponent, String pButtonName) {
        if (Constants.EDIT.equals(pButtonName)) {
            MessageFamilyDialog dialog = new MessageFamilyDialog((JComponent) pComponent, mMessageFamilyElem);
            dialog.initialize();
            dialog.runDialog(pComponent);
            if (dialog.getSuccess()) {
                // Refreshes only this node's display and tells the editor model; the child models
                // are not rebuilt here.
                mEditorModel.getTreeModel().nodeChanged(this);
                mEditorModel.notifyModelChanged();
            }
        }
    }

    public String toString() { return mMessageFamilyElem.getMessageFamilyName(); }
}
