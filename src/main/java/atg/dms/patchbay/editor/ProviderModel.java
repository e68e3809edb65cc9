/*
 * Shows one JMS provider as a leaf tree node, with ten displayed properties taken from a
 * ProviderElem and Remove and Edit buttons. The values are captured as a string array when the
 * node is built and again after a successful edit. Edit runs a ProviderDialog on the same element,
 * then refreshes the values, tells the tree model the node changed and notifies the editor model.
 * Remove asks for confirmation and hands the node to its ProvidersModel parent.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.ProviderElem;

import java.awt.Component;
import java.text.MessageFormat;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * The ProviderModel is the leaf node of one JMS provider of the Patch Bay.
 */
public class ProviderModel extends TreeNodeImpl implements ModelElement {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/ProviderModel.java#1 $";

    EditorModel mEditorModel;
    ProvidersModel mProvidersModel;
    ProviderElem mProviderElem;
    String[] mPropertyValues;

    public ProviderElem getProviderElem() { return mProviderElem; }

    /**
     * Must keep the same order as the values built in calculatePropertyValues, since names and
     * values are paired by position; both arrays have ten entries.
     */
    static String[] sPropertyNames = {
        Constants.PROPERTY_NAME_PROVIDER_NAME,
        Constants.PROPERTY_NAME_TOPIC_CONNECTION_FACTORY_NAME,
        Constants.PROPERTY_NAME_QUEUE_CONNECTION_FACTORY_NAME,
        Constants.PROPERTY_NAME_XA_TOPIC_CONNECTION_FACTORY_NAME,
        Constants.PROPERTY_NAME_XA_QUEUE_CONNECTION_FACTORY_NAME,
        Constants.PROPERTY_NAME_SUPPORTS_TRANSACTIONS,
        Constants.PROPERTY_NAME_SUPPORTS_XA_TRANSACTIONS,
        Constants.PROPERTY_NAME_USERNAME,
        Constants.PROPERTY_NAME_CLIENT_ID,
        Constants.PROPERTY_NAME_INITIAL_CONTEXT_FACTORY
    };
    String[] mButtonNames = { Constants.REMOVE, Constants.EDIT };

    public ProviderModel(ProvidersModel pProvidersModel, EditorModel pEditorModel, ProviderElem pProviderElem) {
        super(pProvidersModel, false);
        mProvidersModel = pProvidersModel;
        mEditorModel = pEditorModel;
        mProviderElem = pProviderElem;
        calculatePropertyValues();
    }

    /**
     * Builds a snapshot of the element's values. It does not follow later changes to the element,
     * so handleEdit calls it again after a successful edit.
     */
    void calculatePropertyValues() {
        ProviderElem p = mProviderElem;
        // The password is not shown.
        mPropertyValues = new String[] {
            p.getProviderName(), p.getTopicConnectionFactoryName(), p.getQueueConnectionFactoryName(),
            p.getXaTopicConnectionFactoryName(), p.getXaQueueConnectionFactoryName(),
            p.getSupportsTransactions(), p.getSupportsXATransactions(), p.getUsername(),
            p.getClientId(), p.getInitialContextFactory()
        };
    }

    protected TreeNode[] getChildNodes() { return null; }

    public String getDisplayTitle() { return Constants.PROVIDER_TITLE; }
    public String getDisplayExplanation() { return Constants.PROVIDER_EXPLANATION; }
    public String[] getPropertyNames() { return sPropertyNames; }
    public String[] getPropertyValues() { return mPropertyValues; }
    public String[] getButtonNames() { return mButtonNames; }

    public void executeButtonAction(Component pComponent, String pButtonName) {
        // Any other button name is ignored.
        if (Constants.REMOVE.equals(pButtonName))
            handleRemove(pComponent);
        else if (Constants.EDIT.equals(pButtonName))
            handleEdit(pComponent);
    }

    public void handleRemove(Component pComponent) {
        JOptionPane pane = new JOptionPane(MessageFormat.format(Constants.CONFIRM_REMOVE_PROVIDER, new Object[] { toString() }),
                                           JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        JDialog dialog = pane.createDialog(pComponent, Constants.CONFIRM_REMOVE_PROVIDER_TITLE);
        // show blocks until the user answers, because the dialog from createDialog is modal.
        dialog.show();
        Object value = pane.getValue();
        // Only a press of Yes removes the provider; No, or closing the dialog, leaves it in place.
        if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION)
            mProvidersModel.removeProvider(this);
    }

    public void handleEdit(Component pComponent) {
        ProviderDialog dialog = new ProviderDialog((JComponent) pComponent, mProviderElem);
        dialog.initialize();
        dialog.runDialog(pComponent);
        if (dialog.getSuccess()) {
            // The values are recomputed before nodeChanged so the tree redraws the edited values;
            // a cancelled dialog changes nothing here.
            calculatePropertyValues();
            mEditorModel.getTreeModel().nodeChanged(this);
            mEditorModel.notifyModelChanged();
        }
    }

    /**
     * The provider name serves both as the node's label and as the {0} argument of the remove
     * confirmation.
     */
    public String toString() { return mProviderElem.getProviderName(); }
}
