package atg.ui.component;

import atg.naming.NameResolver;
import atg.ui.component.model.ComponentFilter;
import atg.ui.component.model.ComponentManager;
import atg.ui.component.model.ComponentTreeObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Lets the user pick a component of a project (the components a
 * NameResolver gives) from a tree of its contexts; only the components the
 * filter accepts are shown. A context's children are read when it is
 * opened.
 */
public class ComponentSelectorPanel extends JPanel
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/component/ComponentSelectorPanel.java#2 $$Change: 651448 $";

  /** The only view: the tree of contexts */
  public static final String VIEW_BY_TREE = "byTree";

  NameResolver mProjectModel;
  ComponentFilter mFilter;
  ComponentManager mManager = new ComponentManager();
  JTree mTree;
  DefaultTreeModel mModel;

  public ComponentSelectorPanel(NameResolver pProjectModel, ComponentFilter pFilter, String pView)
  {
    super(new BorderLayout());
    mProjectModel = pProjectModel;
    mFilter = pFilter;
    ComponentTreeObject root = (pProjectModel == null) ? null : mManager.getComponent("/", pProjectModel);
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
      (root == null) ? new ComponentTreeObject("/", null, true) : root, true);
    mModel = new DefaultTreeModel(rootNode, true);
    loadChildren(rootNode);
    mTree = new JTree(mModel);
    mTree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent pEvent) {
        loadChildren((DefaultMutableTreeNode)pEvent.getPath().getLastPathComponent());
      }
      public void treeWillCollapse(TreeExpansionEvent pEvent) { }
    });
    JScrollPane scroll = new JScrollPane(mTree);
    scroll.setPreferredSize(new Dimension(300, 200));
    add(scroll, BorderLayout.CENTER);
  }

  /** Reads the children of a context node, the first time it is opened */
  void loadChildren(DefaultMutableTreeNode pNode)
  {
    if (pNode.getChildCount() > 0 || mProjectModel == null)
      return;
    ComponentTreeObject cto = (ComponentTreeObject)pNode.getUserObject();
    for (Enumeration e = mManager.getComponents(cto.getPathname(), mProjectModel, true); e.hasMoreElements();) {
      ComponentTreeObject child = (ComponentTreeObject)e.nextElement();
      if (mFilter == null || mFilter.accept(child))
        mModel.insertNodeInto(new DefaultMutableTreeNode(child, child.isNameContext()), pNode, pNode.getChildCount());
    }
  }

  /** The selected component, or null */
  public ComponentTreeObject getSelectedComponentTreeObject()
  {
    TreePath path = mTree.getSelectionPath();
    if (path == null)
      return null;
    return (ComponentTreeObject)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
  }

  /** Selects the component at the path, if it is shown */
  public void setSelectedPathname(String pPathname)
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)mModel.getRoot();
    for (Enumeration e = node.breadthFirstEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
      if (((ComponentTreeObject)n.getUserObject()).getPathname().equals(pPathname)) {
        mTree.setSelectionPath(new TreePath(n.getPath()));
        return;
      }
    }
  }
}
