/*
 * Builds the tree node for the Patch Bay section from the editor model's definition file, with one
 * child node for the message sources plus one per message sink and one per message filter. The
 * children are created once, in the constructor, and getChildNodes returns that same array.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageFilterElem;
import atg.dms.patchbay.definitionfile.MessageSinkElem;

import java.awt.Component;
import javax.swing.tree.TreeNode;

/**
 * The PatchBayModel is the node of the Patch Bay section: it holds the
 * message sources, and a node for each message sink and message filter.
 */
public class PatchBayModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/PatchBayModel.java#1 $";

    EditorModel mEditorModel;
    TreeNode[] mChildNodes;

    public PatchBayModel(EditorModel pEditorModel) {
        super(pEditorModel, true);
        mEditorModel = pEditorModel;
        MessageSinkElem[] sinks = mEditorModel.getDefinitionFile().getPatchBay().getMessageSinks();
        MessageFilterElem[] filters = mEditorModel.getDefinitionFile().getPatchBay().getMessageFilters();
        // Sources go at index 0, then the sinks, then the filters. With two sinks and one filter
        // the array has length 4: the sinks sit at 1 and 2 and the filter at 3.
        mChildNodes = new TreeNode[1 + sinks.length + filters.length];
        mChildNodes[0] = new MessageSourcesModel(this, mEditorModel);
        for (int i = 0; i < sinks.length; i++)
            mChildNodes[1 + i] = new MessageSinkModel(this, mEditorModel, sinks[i]);
        for (int i = 0; i < filters.length; i++)
            mChildNodes[1 + sinks.length + i] = new MessageFilterModel(this, mEditorModel, filters[i]);
    }

    protected TreeNode[] getChildNodes() { return mChildNodes; }

    public String getDisplayTitle() { return Constants.PATCH_BAY_TITLE; }
    public String getDisplayExplanation() { return Constants.PATCH_BAY_EXPLANATION; }
    /**
     * The node has no properties or buttons of its own: these getters return null and
     * executeButtonAction ignores every button name.
     */
    public String[] getPropertyNames() { return null; }
    public String[] getPropertyValues() { return null; }
    public String[] getButtonNames() { return null; }
    public void executeButtonAction(Component pComponent, String pButtonName) {}

    public String toString() { return Constants.PATCH_BAY; }
}
