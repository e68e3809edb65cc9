/*
 * Keeps the editor tree's folder of local JMS queues in step with the queue-name list in the
 * definition file held by the editor model. The constructor reads that list, sorts it, and builds
 * one LocalJMSQueueModel child per name. addQueue and removeQueue rebuild the child array and then
 * call notifyQueuesChanged. That method re-sorts the children by name, writes their names back to
 * the definition file, and tells the tree model and the editor model that the folder changed. The
 * tree reads the child array through getChildNodes, and the array is always replaced as a whole
 * rather than edited in place.
 */
package atg.dms.patchbay.editor;

import atg.core.util.ArraySorter;
import atg.core.util.SortOrder;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

//--------------------------------------------------------------------------------
/**
 * This is the tree model for the folder that contains a list of local 
 * JMS Queue entries.  This class takes care of adding, removing and
 * notifying the tree model to reflect these changes.
 **/
public class LocalJMSQueuesModel
  extends TreeNodeImpl
  implements ModelElement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSQueuesModel.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  public EditorModel getEditorModel() {
    return mEditorModel;
  }
  public void setEditorModel(EditorModel pEditorModel) {
    mEditorModel = pEditorModel;
  }
  EditorModel mEditorModel;
  LocalJMSModel mLocalJMSModel;
  
  //------------------------------------------------------------------------------
  LocalJMSQueueModel[] mChildNodes;

  //------------------------------------------------------------------------------
  // button names
  //------------------------------------------------------------------------------
  String[] mButtonNames = {
    Constants.ADD_QUEUE
  };

  //------------------------------------------------------------------------------
  public LocalJMSQueuesModel() {
  }

  //------------------------------------------------------------------------------
  public LocalJMSQueuesModel(LocalJMSModel pLocalJMSModel, EditorModel pEditorModel) {
    super(pLocalJMSModel, true);
    mLocalJMSModel = pLocalJMSModel;
    mEditorModel = pEditorModel;

    String[] queueNames =
        mEditorModel.getDefinitionFile().getLocalJms().getQueueNames();
    // Sorts with the library's string order and copies the result back over queueNames, so the
    // loop below builds children in sorted order; names b, a, c become children a, b, c.
    Object[] sortedNames = ArraySorter.sort(queueNames, ArraySorter.STRING_ORDER);
    System.arraycopy(sortedNames, 0, queueNames, 0, sortedNames.length);
    mChildNodes = new LocalJMSQueueModel[queueNames.length];
    for(int i = 0; i < queueNames.length; i++) {
      mChildNodes[i] = 
        new LocalJMSQueueModel(this, mEditorModel, queueNames[i]);
    }
  }

  //------------------------------------------------------------------------------
  int findQueue(LocalJMSQueueModel pQueue) {
    // Matches by object identity, not by name, so two children with the same queue name stay
    // distinct and only the exact node passed in is found; returns -1 when it is absent.
    for(int i = 0; i < mChildNodes.length; i++) {
      if(mChildNodes[i] == pQueue) {
        return i;
      }
    }
    return -1;
  }

  //------------------------------------------------------------------------------
  public void removeQueue(LocalJMSQueueModel pQueue) {
    int ix = findQueue(pQueue);
    // A node that is not a child leaves the array and the definition file untouched and sends no
    // notification.
    if(ix >= 0) {
      LocalJMSQueueModel[] remaining =
        new LocalJMSQueueModel[mChildNodes.length - 1];
      // The two copies skip slot ix: with children a, b, c and ix 1, the first copies a into slot
      // 0, and the second copies c (length 3 - 1 - 1 = 1) into slot 1.
      System.arraycopy(mChildNodes, 0, remaining, 0, ix);
      System.arraycopy(mChildNodes, ix + 1, remaining, ix,
                       mChildNodes.length - ix - 1);
      mChildNodes = remaining;
      // Removal keeps the order, but this call is still what writes the shorter name list to the
      // definition file and refreshes the tree.
      notifyQueuesChanged();
    }
  }  

  //------------------------------------------------------------------------------
  public void addQueue(String pQueueName) {
    // No check is made against existing names, so adding a name that already exists gives a second
    // child with that name.
    LocalJMSQueueModel[] grown = 
        new LocalJMSQueueModel[mChildNodes.length + 1];
    System.arraycopy(mChildNodes, 0, grown, 0, mChildNodes.length);
    grown[grown.length - 1] = new LocalJMSQueueModel(this, mEditorModel, pQueueName);
    mChildNodes = grown;
    // The sort here moves the appended node into place: adding b to a, c gives a, c, b, which
    // becomes a, b, c.
    notifyQueuesChanged();
  }

  //------------------------------------------------------------------------------
  public void notifyQueuesChanged() {
    // Orders by String.compareTo on queue names, which compares UTF-16 code units, so uppercase
    // names sort before lowercase ("Z" before "a"); a null queue name would throw
    // NullPointerException here.
    Object[] sortedNodes = 
      ArraySorter.sort(mChildNodes, new SortOrder() {
          public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSQueuesModel.java#2 $$Change: 651448 $";

          public int order(Object pObject1, Object pObject2) {
            String s1 = ((LocalJMSQueueModel) pObject1).getQueueName();
            String s2 = ((LocalJMSQueueModel) pObject2).getQueueName();
            return s1.compareTo(s2);
          }
        });
    // The sorter returns Object[], so its elements are copied into a new LocalJMSQueueModel[] and
    // the field keeps its element type.
    mChildNodes = new LocalJMSQueueModel[sortedNodes.length];
    System.arraycopy(sortedNodes, 0, mChildNodes, 0, sortedNodes.length);

    // The list is rebuilt from the children on every call, so the definition file's list always
    // matches the current child order.
    String[] queueNames = new String[mChildNodes.length];
    for(int i = 0; i < mChildNodes.length; i++) {
      queueNames[i] = mChildNodes[i].getQueueName();
    }

    mEditorModel.getDefinitionFile().getLocalJms().setQueueNames(queueNames);

    // Reports the change on this folder node, asking the tree model to treat its whole subtree as
    // changed after the definition file already holds the new names.
    mEditorModel.getTreeModel().nodeStructureChanged(this);
    mEditorModel.notifyModelChanged();
  }

  //------------------------------------------------------------------------------
  protected TreeNode[] getChildNodes() {
    return mChildNodes;
  }

  //------------------------------------------------------------------------------
  // title and explanation
  //------------------------------------------------------------------------------
  public String getDisplayTitle() {
    return Constants.LOCAL_JMS_QUEUES_TITLE;
  }

  //------------------------------------------------------------------------------
  public String getDisplayExplanation() {
    return Constants.LOCAL_JMS_QUEUES_EXPLANATION;
  }

  //------------------------------------------------------------------------------
  // property names
  //------------------------------------------------------------------------------
  public String[] getPropertyNames() {
    // Returns null because the folder has no properties of its own; its only action is the add
    // button.
    return null;
  }

  //------------------------------------------------------------------------------
  // property values
  //------------------------------------------------------------------------------
  public String[] getPropertyValues() {
    return null;
  }

  //------------------------------------------------------------------------------
  // button names
  //------------------------------------------------------------------------------
  public String[] getButtonNames() {
    return mButtonNames;
  }

  //------------------------------------------------------------------------------
  // button actions
  //------------------------------------------------------------------------------
  public void executeButtonAction(Component pComponent, String pButtonName) {
    // Any button name other than the add-queue name is ignored.
    if(Constants.ADD_QUEUE.equals(pButtonName)) {
      handleAddQueue(pComponent);
    }
  }

  //------------------------------------------------------------------------------
  public void handleAddQueue(Component pComponent) {
    // The dialog opens with "/" as the starting queue name.
    LocalJMSQueueDialog dialog = 
        new LocalJMSQueueDialog((JComponent) pComponent, "/");
    
    dialog.initialize();
    dialog.runDialog(pComponent);

    // addQueue runs only when the dialog reports success; a cancelled dialog changes nothing.
    if(dialog.getSuccess()) {
      addQueue(dialog.getQueueName());
    }
  }

  //------------------------------------------------------------------------------
  // printing
  //------------------------------------------------------------------------------
  public String toString() { return Constants.LOCAL_JMS_QUEUES; }

  //------------------------------------------------------------------------------

}
