package atg.dms.patchbay.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The editor's main panel: the tree of the DMS configuration on the left,
 * and on the right a DisplayPanel for the selected element, with its
 * properties and the buttons that edit it.
 */
public class EditorPanel
    extends JPanel
{
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditorPanel.java#1 $";

    String mFileName;
    EditorModel mEditorModel;
    JTree mTree;
    JSplitPane mSplitPane;

    public EditorPanel(String pFileName, EditorModel pEditorModel) {
        mFileName = pFileName;
        mEditorModel = pEditorModel;
    }

    public void initialize() {
        setLayout(new BorderLayout());
        mTree = new JTree(mEditorModel.getTreeModel());
        mTree.addTreeSelectionListener(new TreeSelectionListener() {
            public static final String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditorPanel.java#1 $";
            public void valueChanged(TreeSelectionEvent pEvent) {
                Object node = (pEvent.getPath() == null) ? null : pEvent.getPath().getLastPathComponent();
                if (node instanceof ModelElement)
                    showModelElement((ModelElement) node);
            }
        });
        JScrollPane treePane = new JScrollPane(mTree);
        treePane.setPreferredSize(new Dimension(250, 400));
        mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, new JPanel());
        add(mSplitPane, BorderLayout.CENTER);
        showModelElement(mEditorModel);
    }

    /** Shows the properties and buttons of an element on the right */
    void showModelElement(ModelElement pModelElement) {
        DisplayPanel display = new DisplayPanel();
        display.initialize(pModelElement);
        display.setModelElement(pModelElement);
        JScrollPane pane = new JScrollPane(display);
        pane.setPreferredSize(new Dimension(500, 400));
        mSplitPane.setRightComponent(pane);
    }
}
