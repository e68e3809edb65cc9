/*
 * Keeps the editor tree's folder of local JMS topics in step with the topic-name list in the
 * definition file held by the editor model. The constructor builds one sorted LocalJMSTopicModel
 * child per stored name. Every change ends in notifyTopicsChanged: addTopic and removeTopic call
 * it, and so does a child after renaming itself. That method re-sorts the children, writes their
 * names to the definition file, and refreshes the tree and the editor model. The child array is
 * the state the tree reads through getChildNodes, and it is always replaced as a whole.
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
 * JMS Topic entries.  This class takes care of adding, removing and
 * notifying the tree model to reflect these changes.
 **/
public class LocalJMSTopicsModel
  extends TreeNodeImpl
  implements ModelElement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSTopicsModel.java#2 $$Change: 651448 $";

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
  LocalJMSTopicModel[] mChildNodes;

  //------------------------------------------------------------------------------
  // button names
  //------------------------------------------------------------------------------
  String[] mButtonNames = {
    Constants.ADD_TOPIC
  };

  //------------------------------------------------------------------------------
  public LocalJMSTopicsModel() {
  }

  //------------------------------------------------------------------------------
  public LocalJMSTopicsModel(LocalJMSModel pLocalJMSModel, EditorModel pEditorModel) {
    super(pLocalJMSModel, true);
    mLocalJMSModel = pLocalJMSModel;
    mEditorModel = pEditorModel;

    // The names come from the local JMS section of the definition file, and their sorted order
    // sets the initial order of the children.
    String[] topicNames =
        mEditorModel.getDefinitionFile().getLocalJms().getTopicNames();
    // The result of this sort is copied back into topicNames below.
    Object[] sortedNames = ArraySorter.sort(topicNames, ArraySorter.STRING_ORDER);
    System.arraycopy(sortedNames, 0, topicNames, 0, sortedNames.length);
    // Child i gets topicNames[i], so names c, a, b give children in the order a, b, c.
    mChildNodes = new LocalJMSTopicModel[topicNames.length];
    for(int i = 0; i < topicNames.length; i++) {
      mChildNodes[i] = 
        new LocalJMSTopicModel(this, mEditorModel, topicNames[i]);
    }
  }

  //------------------------------------------------------------------------------
  int findTopic(LocalJMSTopicModel pTopic) {
    // Compares references, not topic names, so a duplicate name never matches the wrong node;
    // returns -1 when the node is not a child.
    for(int i = 0; i < mChildNodes.length; i++) {
      if(mChildNodes[i] == pTopic) {
        return i;
      }
    }
    return -1;
  }

  //------------------------------------------------------------------------------
  public void removeTopic(LocalJMSTopicModel pTopic) {
    int ix = findTopic(pTopic);
    // A node that is not found is ignored, and nothing is written or refreshed.
    if(ix >= 0) {
      LocalJMSTopicModel[] remaining =
        new LocalJMSTopicModel[mChildNodes.length - 1];
      // With four children and ix 3, the first copy moves slots 0 to 2, and the second copies 4 -
      // 3 - 1 = 0 elements, so the last node is dropped.
      System.arraycopy(mChildNodes, 0, remaining, 0, ix);
      System.arraycopy(mChildNodes, ix + 1, remaining, ix,
                       mChildNodes.length - ix - 1);
      mChildNodes = remaining;
      // This call writes the shorter list to the definition file and tells the tree the folder
      // changed.
      notifyTopicsChanged();
    }
  }  

  //------------------------------------------------------------------------------
  public void addTopic(String pTopicName) {
    // The array grows by one and the new node goes last; the notify call below moves it into
    // sorted place.
    LocalJMSTopicModel[] grown = new LocalJMSTopicModel[mChildNodes.length + 1];
    System.arraycopy(mChildNodes, 0, grown, 0, mChildNodes.length);
    // No check is made against existing names, so a repeated name gives a second child.
    grown[grown.length - 1] = new LocalJMSTopicModel(this, mEditorModel, pTopicName);
    mChildNodes = grown;
    notifyTopicsChanged();
  }

  //------------------------------------------------------------------------------
  public void notifyTopicsChanged() {
    // Sorts by String.compareTo, which is case-sensitive ("Z" sorts before "a"); after a child is
    // renamed from a to z, that child moves to the end. A null topic name would throw
    // NullPointerException here.
    Object[] sortedNodes = 
      ArraySorter.sort(mChildNodes, new SortOrder() {
          public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSTopicsModel.java#2 $$Change: 651448 $";

          public int order(Object pObject1, Object pObject2) {
            String s1 = ((LocalJMSTopicModel) pObject1).getTopicName();
            String s2 = ((LocalJMSTopicModel) pObject2).getTopicName();
            return s1.compareTo(s2);
          }
        });
    // The sorted Object[] is copied into a new LocalJMSTopicModel[] so the field keeps its element
    // type.
    mChildNodes = new LocalJMSTopicModel[sortedNodes.length];
    System.arraycopy(sortedNodes, 0, mChildNodes, 0, sortedNodes.length);

    // Names are read from the children each time, so a rename made inside a child reaches the
    // definition file only through this method.
    String[] topicNames = new String[mChildNodes.length];
    for(int i = 0; i < mChildNodes.length; i++) {
      topicNames[i] = mChildNodes[i].getTopicName();
    }

    mEditorModel.getDefinitionFile().getLocalJms().setTopicNames(topicNames);

    // The folder's whole subtree is reported as changed, after the definition file already holds
    // the new names.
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
    return Constants.LOCAL_JMS_TOPICS_TITLE;
  }

  //------------------------------------------------------------------------------
  public String getDisplayExplanation() {
    return Constants.LOCAL_JMS_TOPICS_EXPLANATION;
  }

  //------------------------------------------------------------------------------
  // property names
  //------------------------------------------------------------------------------
  public String[] getPropertyNames() {
    // Returns null because the folder has no properties of its own.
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
    // Any button name other than the add-topic name is ignored.
    if(Constants.ADD_TOPIC.equals(pButtonName)) {
      handleAddTopic(pComponent);
    }
  }

  //------------------------------------------------------------------------------
  public void handleAddTopic(Component pComponent) {
    // The dialog opens with "/" as the starting topic name.
    LocalJMSTopicDialog dialog = 
        new LocalJMSTopicDialog((JComponent) pComponent, "/");
    
    dialog.initialize();
    dialog.runDialog(pComponent);

    // addTopic runs only on success; a cancelled dialog changes nothing.
    if(dialog.getSuccess()) {
      addTopic(dialog.getTopicName());
    }
  }

  //------------------------------------------------------------------------------
  // printing
  //------------------------------------------------------------------------------
  public String toString() { return Constants.LOCAL_JMS_TOPICS; }

  //------------------------------------------------------------------------------

}
