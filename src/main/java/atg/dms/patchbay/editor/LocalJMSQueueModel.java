/*
 * Leaf tree node for one local JMS queue, holding its name as a plain string. The parent
 * LocalJMSQueuesModel creates it and is called back for removal and after edits. The displayed
 * property value is a cached copy of the name, refreshed after each successful edit.
 */
package atg.dms.patchbay.editor;

import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * UI model for a Queue
 *
 */
public class LocalJMSQueueModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSQueueModel.java#2 $$Change: 651448 $";

    EditorModel mEditorModel;

    public EditorModel getEditorModel() {
        return mEditorModel;
    }

    public void setEditorModel(EditorModel pEditorModel) {
        mEditorModel = pEditorModel;
    }

    /**
     * The queue name is held only here; the parent is told of changes through notifyQueuesChanged.
     */
    String mQueueName;

    public String getQueueName() {
        return mQueueName;
    }

    public void setQueueName(String pQueueName) {
        mQueueName = pQueueName;
    }


    /**
     * Constructors
     */
    LocalJMSQueuesModel mLocalJMSQueuesModel;

    /**
     * Default constructor
     */
    public LocalJMSQueueModel () {
    }

    public LocalJMSQueueModel (LocalJMSQueuesModel pLocalJMSQueuesModel, EditorModel pEditorModel, String pQueueName) {
        // Passes false where the nodes that hold children pass true; getChildNodes returns null to
        // match.
        super(pLocalJMSQueuesModel, false);

        mLocalJMSQueuesModel = pLocalJMSQueuesModel;
        mEditorModel = pEditorModel;
        mQueueName = pQueueName;

        // Must follow the assignment of mQueueName.
        calculatePropertyValues();
    }


    /**
     * Calculate property values
     */


    void calculatePropertyValues () {
        // Cached; a later setQueueName call does not update it unless this runs again.
        mPropertyValues = new String [] {mQueueName};
    }


    /**
     * Get the child nodes for this node.
     */
    protected TreeNode[] getChildNodes() {
        // Null rather than an empty array: this node has no children.
        return null;
    }

    /**
     * Display attributes
     */
    public String getDisplayTitle () {
        return Constants.LOCAL_JMS_QUEUE_TITLE;
    }

    public String getDisplayExplanation () {
        return Constants.LOCAL_JMS_QUEUE_EXPLANATION;
    }

    String [] mPropertyNames = { Constants.PROPERTY_NAME_QUEUE_NAME };
    String [] mPropertyValues;

    public String [] getPropertyNames () {
        return mPropertyNames;
    }

    public String [] getPropertyValues () {
        return mPropertyValues;
    }

    String [] mButtonNames = {Constants.REMOVE, Constants.EDIT};

    public String [] getButtonNames () {
        return mButtonNames;
    }

    /**
     * Handle button actions
     */
    public void executeButtonAction (java.awt.Component pComponent, String pActionName) {
        // Unknown action names do nothing.
        if(Constants.REMOVE.equals(pActionName))
            handleRemove(pComponent);
        else if(Constants.EDIT.equals(pActionName))
            handleEdit(pComponent);
    }

    public void handleRemove (java.awt.Component pComponent) {
        // The queue name fills the placeholder in the confirm message.
        JOptionPane pane = new JOptionPane(MessageFormat.format(Constants.CONFIRM_REMOVE_LOCAL_JMS_QUEUE, new Object [] {mQueueName}), JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.YES_NO_OPTION);
        JDialog optionDialog = pane.createDialog(pComponent, Constants.CONFIRM_REMOVE_LOCAL_JMS_QUEUE_TITLE);
        optionDialog.show();
        Object selectedValue = pane.getValue();
        // Only an Integer equal to YES_OPTION removes the queue; closing the dialog does not.
        if (selectedValue instanceof Integer) {
            if (((Integer) selectedValue).intValue() == JOptionPane.YES_OPTION) {
                // The parent drops this node.
                mLocalJMSQueuesModel.removeQueue(this);
            }
        }
    }


    public void handleEdit (java.awt.Component pComponent) {
        LocalJMSQueueDialog dialog = new LocalJMSQueueDialog((JComponent) pComponent, getQueueName());
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess()) {
            // Copies the new name from the dialog and refreshes the cache before the parent is
            // told, so it sees the updated node.
            mQueueName = dialog.getQueueName();
            calculatePropertyValues();
            mLocalJMSQueuesModel.notifyQueuesChanged();
        }
    }

    /**
     * toString
     */
    public String toString() {
        // The tree label is the live name.
        return mQueueName;
    }



}
