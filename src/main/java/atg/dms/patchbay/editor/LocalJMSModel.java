/*
 * Tree node for the definition file's local JMS settings, with fixed children for topics and
 * queues. Its single property, the JNDI prefix, is read from the definition file into a cache at
 * construction and again after the edit dialog succeeds. handleEdit passes the live local JMS
 * element to LocalJMSDialog, which writes the new prefix into it. This node therefore only
 * refreshes its cache and notifies the tree and the editor model.
 */
package atg.dms.patchbay.editor;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 * UI model for a LocalJms
 *
 */
public class LocalJMSModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSModel.java#2 $$Change: 651448 $";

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

    LocalJMSTopicsModel mLocalJMSTopicsModel;
    /**
     * Both child models are built once in the constructor and never replaced.
     */
    LocalJMSQueuesModel mLocalJMSQueuesModel;

    /**
     * Default constructor
     */
    public LocalJMSModel () {
    }


    public LocalJMSModel (EditorModel pEditorModel) {
        // The editor model itself is the tree parent.
        super(pEditorModel, true);

        mEditorModel = pEditorModel;
        mLocalJMSTopicsModel = new LocalJMSTopicsModel(this, mEditorModel);
        mLocalJMSQueuesModel = new LocalJMSQueuesModel(this, mEditorModel);
        // The order is fixed: topics first, then queues.
        mChildNodes = new TreeNode [] { mLocalJMSTopicsModel, mLocalJMSQueuesModel };

        calculatePropertyValues();
    }

    TreeNode [] mChildNodes;


    /**
     * Calculate the property values
     */
    void calculatePropertyValues() {
        // Reads through the definition file on each call, so it picks up the prefix the dialog
        // stored.
        mPropertyValues = new String [] {mEditorModel.getDefinitionFile().getLocalJms().getJndiPrefix()};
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
        return Constants.LOCAL_JMS_TITLE;
    }

    public String getDisplayExplanation () {
        return Constants.LOCAL_JMS_EXPLANATION;
    }

    String [] mPropertyNames = { Constants.PROPERTY_NAME_JNDI_PREFIX };
    String [] mPropertyValues;

    public String [] getPropertyNames () {
        return mPropertyNames;
    }

    public String [] getPropertyValues () {
        return mPropertyValues;
    }

    String [] mButtonNames = {Constants.EDIT};

    public String [] getButtonNames () {
        return mButtonNames;
    }

    /**
     * Handle button actions
     */
    public void executeButtonAction (java.awt.Component pComponent, String pActionName) {
        // Edit is the only action; other names are ignored.
        if(Constants.EDIT.equals(pActionName))
            handleEdit(pComponent);
    }




    public void handleEdit (java.awt.Component pComponent) {
        // Passes the live element, not a copy, so a successful dialog has already changed the file
        // model.
        LocalJMSDialog dialog = new LocalJMSDialog((JComponent) pComponent, mEditorModel.getDefinitionFile().getLocalJms());
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess()) {
            calculatePropertyValues();
            // Refreshes this node's display, then tells the editor the model has changed.
            mEditorModel.getTreeModel().nodeStructureChanged(this);
            mEditorModel.notifyModelChanged();
        }
    }


    /**
     * toString
     */
    public String toString() {
        return Constants.LOCAL_JMS;
    }



}
