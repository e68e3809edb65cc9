/*
 * Mirrors one message source as a tree node whose children are one OutputPortModel per output
 * port, built once in the constructor. DisplayPanel shows its Nucleus name with Remove and Edit
 * buttons. Remove asks for confirmation and passes the node to its parent MessageSourcesModel.
 * Edit runs a MessageSourceDialog on the element and refreshes the node.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageSourceElem;
import atg.dms.patchbay.definitionfile.OutputPortElem;

import java.awt.Component;
import java.text.MessageFormat;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * The MessageSourceModel is the node of one message source; its children
 * are the source's output ports.
 */
public class MessageSourceModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageSourceModel.java#1 $";

    EditorModel mEditorModel;
    /**
     * The parent is kept with its own type so handleRemove can ask it to drop this source.
     */
    MessageSourcesModel mMessageSourcesModel;
    MessageSourceElem mMessageSourceElem;
    OutputPortModel[] mChildNodes;

    public MessageSourceElem getMessageSourceElem() { return mMessageSourceElem; }

    String[] mPropertyNames = { Constants.PROPERTY_NAME_NUCLEUS_NAME };
    String[] mButtonNames = { Constants.REMOVE, Constants.EDIT };

    public MessageSourceModel(MessageSourcesModel pMessageSourcesModel, EditorModel pEditorModel,
                              MessageSourceElem pMessageSourceElem) {
        super(pMessageSourcesModel, true);
        mMessageSourcesModel = pMessageSourcesModel;
        mEditorModel = pEditorModel;
        mMessageSourceElem = pMessageSourceElem;
        OutputPortElem[] ports = mMessageSourceElem.getOutputPorts();
        // This class offers no way to add or remove ports, so this array stays as built.
        mChildNodes = new OutputPortModel[ports.length];
        for (int i = 0; i < ports.length; i++)
            mChildNodes[i] = new OutputPortModel(this, mEditorModel, ports[i]);
    }

    protected TreeNode[] getChildNodes() { return mChildNodes; }

    public String getDisplayTitle() { return Constants.MESSAGE_SOURCE_TITLE; }
    public String getDisplayExplanation() { return Constants.MESSAGE_SOURCE_EXPLANATION; }
    public String[] getPropertyNames() { return mPropertyNames; }
    public String[] getPropertyValues() { return new String[] { mMessageSourceElem.getNucleusName() }; }
    public String[] getButtonNames() { return mButtonNames; }

    public void executeButtonAction(Component pComponent, String pButtonName) {
        if (Constants.REMOVE.equals(pButtonName))
            handleRemove(pComponent);
        else if (Constants.EDIT.equals(pButtonName))
            handleEdit(pComponent);
    }

    public void handleRemove(Component pComponent) {
        // The confirmation text receives the source's Nucleus name, from toString, as its first
        // format argument.
        JOptionPane pane = new JOptionPane(MessageFormat.format(Constants.CONFIRM_REMOVE_MESSAGE_SOURCE,
                                                                new Object[] { toString() }),
                                           JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        JDialog dialog = pane.createDialog(pComponent, Constants.CONFIRM_REMOVE_MESSAGE_SOURCE_TITLE);
        // Modal: show returns only after the user answers or closes the window.
        dialog.show();
        Object value = pane.getValue();
        // Only an explicit Yes removes the source; No, or closing the window so that getValue is
        // not an Integer, leaves it in place.
        if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION)
            mMessageSourcesModel.removeMessageSource(this);
    }

    public void handleEdit(Component pComponent) {
        MessageSourceDialog dialog = new MessageSourceDialog((JComponent) pComponent, mMessageSourceElem);
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess()) {
            // The child ports are not rebuilt; only this node's label is refreshed and the editor
            // model told of the change.
            mEditorModel.getTreeModel().nodeChanged(this);
            mEditorModel.notifyModelChanged();
        }
    }

    public String toString() { return mMessageSourceElem.getNucleusName(); }
}
