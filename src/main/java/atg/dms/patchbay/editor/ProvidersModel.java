/*
 * Builds the tree node that lists the patch bay's message providers in the editor. The constructor
 * reads the provider elements from the editor model's definition file and wraps each one in a
 * child ProviderModel. The add and remove methods each replace the child array and then call
 * notifyProvidersChanged. That method writes the elements back to the definition file, refreshes
 * this node in the tree model and signals that the editor model changed. The Add Provider button
 * opens a dialog and appends a provider only if the dialog reports success.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.ProviderElem;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 *
 * The ProvidersModel is a TreeNode class that holds a collection of
 * ProviderModel instances.
 *
 */
public class ProvidersModel extends TreeNodeImpl implements ModelElement {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/ProvidersModel.java#2 $$Change: 651448 $";
    /**
     * Supplies the definition file, the tree model and change notification, and is handed to every
     * child ProviderModel.
     */
    EditorModel mEditorModel;
    public EditorModel getEditorModel(){
        return mEditorModel;
    }
    public void setEditorModel(EditorModel pEditorModel) { mEditorModel = pEditorModel; }
    

    /**
     * Children in display order, which is also the order written back to the definition file; add
     * and remove replace the array rather than editing it in place.
     */
    ProviderModel[] mChildNodes;

    /**
     * The one button shown for this node; executeButtonAction matches the same constant.
     */
    String[] mButtonNames = new String[] { Constants.ADD_PROVIDER };

    /**
     * Default constructor
     */
    public ProvidersModel() { }

    /**
     * Constructs a ProvidersModel instance with a parent
     */
    public ProvidersModel(EditorModel pEditorModel) {
        // The editor model becomes the tree parent, and true lets this node report itself as a
        // non-leaf even with zero providers.
        super(pEditorModel, true);

        mEditorModel = pEditorModel;

        ProviderElem[] providers = mEditorModel.getDefinitionFile().getPatchBay().getProviders();
        mChildNodes = new ProviderModel[providers.length];
        for (int i = 0; i < providers.length; i++) {
            mChildNodes[i] = new ProviderModel(this, mEditorModel, providers[i]);
        }
    }

    /**
     * Compares by identity rather than equals, so only the exact child instance is found; returns
     * -1 when it is absent.
     */
    int findProvider(ProviderModel pProvider) {
        for (int i = 0; i < mChildNodes.length; i++) {
            if (mChildNodes[i] == pProvider) {
                return i;
            }
        }

        return -1;
    }

    public void removeProvider(ProviderModel pProvider) {
        int ix = findProvider(pProvider);
        // A provider that is not a child is ignored and triggers no notification.
        if (ix >= 0) {
            ProviderModel[] newa = new ProviderModel[mChildNodes.length - 1];
            // With four children and ix 1, this copies child 0, then the next line copies children
            // 2 and 3 (4 - 1 - 1 = 2 of them) into positions 1 and 2.
            System.arraycopy(mChildNodes, 0, newa, 0, ix);
            System.arraycopy(mChildNodes, ix + 1, newa, ix, mChildNodes.length - ix - 1);
            mChildNodes = newa;
            notifyProvidersChanged();
        }
    }

    public void addProvider(ProviderElem pElem) {
        ProviderModel pm = new ProviderModel(this, mEditorModel, pElem);
        // New providers always go at the end of the list.
        ProviderModel[] newa = new ProviderModel[mChildNodes.length + 1];
        System.arraycopy(mChildNodes, 0, newa, 0, mChildNodes.length);
        newa[newa.length - 1] = pm;
        mChildNodes = newa;

        notifyProvidersChanged();
    }

    /**
     * The definition file is updated before the tree refresh and the change notice, so listeners
     * see the new provider list.
     */
    public void notifyProvidersChanged() {
        ProviderElem[] providerElems = new ProviderElem[mChildNodes.length];
        for (int i = 0; i < mChildNodes.length; i++) {
            providerElems[i] = mChildNodes[i].getProviderElem();
        }

        mEditorModel.getDefinitionFile().getPatchBay().setProviders(providerElems);

        mEditorModel.getTreeModel().nodeStructureChanged(this);

        mEditorModel.notifyModelChanged();
    }


    /**
     * Children are the ProviderModels instances
     */
    protected TreeNode[] getChildNodes() { return mChildNodes; }

    /**
     * Gets the Title to display in the main pane
     */
    public String getDisplayTitle() { return Constants.PROVIDERS_TITLE; }

    /**
     * Gets the optional Description to display in the main pane
     */
    public String getDisplayExplanation() { return Constants.PROVIDERS_EXPLANATION; }

    /// PropertySheet display

    /**
     * Gets the property names
     */
    public String[] getPropertyNames() { return null; }

    /**
     * Gets the property values
     */
    public String[] getPropertyValues() { return null; }

    /// DisplayButtonsPanel display

    /**
     * Gets the button names
     */
    public String[] getButtonNames() { return mButtonNames; }

    /**
     * Executes the button action
     */
    public void executeButtonAction(Component pComponent, String pButtonName) {
        // Any other button name is ignored.
        if (Constants.ADD_PROVIDER.equals(pButtonName)) {
            handleAddProvider(pComponent);
        }
    }

    /**
     * Handles button Add Provider request.
     */
    public void handleAddProvider(Component pComponent) {
        ProviderElem elem = new ProviderElem();
        // Both transaction flags start as true so the dialog opens with them set.
        elem.setSupportsTransactions(Constants.TRUE);
        elem.setSupportsXATransactions(Constants.TRUE);
        ProviderDialog dialog = new ProviderDialog((JComponent)pComponent, elem);
        dialog.initialize();
        dialog.runDialog(pComponent);
        // If the dialog is cancelled, the new element is dropped and nothing changes.
        if (dialog.getSuccess()) {
            addProvider(elem);
        }
    }
    
    /**
     * Gets the name of the node for display in the tree.
     */
    public String toString() { return Constants.PROVIDERS; }
}
