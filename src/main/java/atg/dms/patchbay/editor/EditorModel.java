/*
 * Wraps a parsed DynamoMessageSystemElem as the root of a Swing tree for editing it. The
 * constructor first normalizes the beans with fillIn so every list the editor walks is a non-null
 * array, then creates fixed child nodes for providers, the Patch Bay and local JMS plus one
 * MessageFamilyModel per top-level family, and finally a DefaultTreeModel rooted here.
 * notifyModelChanged and notifyModelSaved both go through setModelChanged, which updates the
 * change flag and informs each registered ModelChangedListener. getProviderNames and
 * getDestinationNames rebuild their choice lists from the current beans on every call.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.PatchBayManager;
import atg.dms.patchbay.definitionfile.DynamoMessageSystemElem;
import atg.dms.patchbay.definitionfile.InputDestinationElem;
import atg.dms.patchbay.definitionfile.InputPortElem;
import atg.dms.patchbay.definitionfile.LocalJmsElem;
import atg.dms.patchbay.definitionfile.MessageFamilyElem;
import atg.dms.patchbay.definitionfile.MessageFilterElem;
import atg.dms.patchbay.definitionfile.MessageRegistryElem;
import atg.dms.patchbay.definitionfile.MessageSinkElem;
import atg.dms.patchbay.definitionfile.MessageSourceElem;
import atg.dms.patchbay.definitionfile.MessageTypeElem;
import atg.dms.patchbay.definitionfile.OutputDestinationElem;
import atg.dms.patchbay.definitionfile.OutputPortElem;
import atg.dms.patchbay.definitionfile.PatchBayElem;
import atg.dms.patchbay.definitionfile.ProviderElem;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * <code>EditorModel</code> is the root of the editor's tree: it holds the
 * DMS configuration being edited, the Swing tree model over it, and
 * whether it has changed since it was read or saved. Its children are the
 * providers, the Patch Bay, local JMS and the message families.
 */
public class
EditorModel
extends TreeNodeImpl
implements ModelElement
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditorModel.java#1 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  DynamoMessageSystemElem mDefinitionFile;
  DefaultTreeModel mTreeModel;
  /**
   * Starts false; setModelChanged is the only method here that writes it.
   */
  boolean mModelChanged;
  /**
   * add and remove synchronize on this, and setModelChanged copies the Vector under the same lock,
   * so a listener added or removed during a notification does not change that round.
   */
  Vector mModelChangedListeners = new Vector();
  /**
   * Fixed when the constructor runs; getChildNodes returns this same array on every call.
   */
  TreeNode[] mChildNodes;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Builds the model of a definition file. Sections and lists the file
   * leaves out are filled in empty, so that they can be edited.
   */
  public
  EditorModel
    (DynamoMessageSystemElem pDefinitionFile)
  {
    super(null,true);
    mDefinitionFile = pDefinitionFile;
    // Must run before the children are built: the loop below reads
    // getMessageRegistry().getMessageFamilies().length, which would throw on a file with no
    // registry or no families if fillIn had not replaced them.
    fillIn();
    List children = new ArrayList();
    // Insertion order here is the order of the root's children in the tree: providers, Patch Bay,
    // local JMS, then the families.
    children.add(new ProvidersModel(this));
    children.add(new PatchBayModel(this));
    children.add(new LocalJMSModel(this));
    MessageFamilyElem[] families = mDefinitionFile.getMessageRegistry().getMessageFamilies();
    // Only top-level families get a node here; nested families are left to each
    // MessageFamilyModel.
    for (int i = 0; i < families.length; ++i)
      children.add(new MessageFamilyModel(this,this,families[i]));
    mChildNodes = (TreeNode[]) children.toArray(new TreeNode[children.size()]);
    // Built after mChildNodes is set, with this object as its root.
    mTreeModel = new DefaultTreeModel(this);
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  /** The DMS configuration being edited */
  public DynamoMessageSystemElem
  getDefinitionFile()
  {
    return mDefinitionFile;
  }

  /** The Swing tree model whose root is this object */
  public DefaultTreeModel
  getTreeModel()
  {
    return mTreeModel;
  }

  /** True iff the model has changed since it was read or last saved */
  public boolean
  getModelChanged()
  {
    return mModelChanged;
  }

  //-------------------------------------
  // change notification
  //-------------------------------------

  public synchronized void
  addModelChangedListener
    (ModelChangedListener pListener)
  {
    mModelChangedListeners.addElement(pListener);
  }

  public synchronized void
  removeModelChangedListener
    (ModelChangedListener pListener)
  {
    mModelChangedListeners.removeElement(pListener);
  }

  /** Called by the model elements after each change */
  public void
  notifyModelChanged
    ()
  {
    // Fires even when the flag is already true, so two edits in a row send two events, each
    // carrying true.
    setModelChanged(true);
  }

  /** Called once the model has been written to the file */
  public void
  notifyModelSaved
    ()
  {
    // Fires even if nothing changed since the last save, sending an event carrying false.
    setModelChanged(false);
  }

  void
  setModelChanged
    (boolean pModelChanged)
  {
    // Set before the listeners are called, so a listener calling getModelChanged sees the new
    // value.
    mModelChanged = pModelChanged;
    ModelChangedListener[] listeners;
    // Only the copy is made under the lock; the listeners run without it, so another thread can
    // register or remove listeners meanwhile.
    synchronized (this) {
      listeners = new ModelChangedListener[mModelChangedListeners.size()];
      mModelChangedListeners.copyInto(listeners);
    }
    // One event object is shared by all listeners of this round.
    ModelChangedEvent event = new ModelChangedEvent(this,pModelChanged);
    for (int i = 0; i < listeners.length; ++i)
      listeners[i].modelChanged(event);
  }

  //-------------------------------------
  // choices offered by the dialogs
  //-------------------------------------

  /**
   * The names of the providers destinations can belong to: the local JMS
   * provider and each provider of the Patch Bay.
   */
  public String[]
  getProviderNames()
  {
    List names = new ArrayList();
    // The local provider name always comes first. Example: providers named "a", null and "a" give
    // {LOCAL_PROVIDER_NAME, "a"}, since null names are skipped and duplicates are caught by
    // contains.
    names.add(PatchBayManager.LOCAL_PROVIDER_NAME);
    ProviderElem[] providers = mDefinitionFile.getPatchBay().getProviders();
    for (int i = 0; i < providers.length; ++i) {
      if (providers[i].getProviderName() != null && !names.contains(providers[i].getProviderName()))
        names.add(providers[i].getProviderName());
    }
    return (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * The destination names known to the file, sorted: the local JMS topics
   * and queues, and every destination a port names.
   */
  public String[]
  getDestinationNames()
  {
    // TreeSet keeps the names in natural String order and drops duplicates, so a name found both
    // in local JMS and in a port appears once.
    TreeSet names = new TreeSet();
    LocalJmsElem local = mDefinitionFile.getLocalJms();
    // With a JNDI prefix "/sample/" and a topic "T1", the name becomes "localdms:/sample/T1"; with
    // no prefix it is "localdms:T1".
    String prefix = "localdms:" + ((local.getJndiPrefix() == null) ? "" : local.getJndiPrefix());
    for (int i = 0; i < local.getTopicNames().length; ++i)
      names.add(prefix + local.getTopicNames()[i]);
    for (int i = 0; i < local.getQueueNames().length; ++i)
      names.add(prefix + local.getQueueNames()[i]);
    // Relies on fillIn having replaced every null list and port array; redelivery ports are not
    // scanned.
    PatchBayElem patchBay = mDefinitionFile.getPatchBay();
    for (int i = 0; i < patchBay.getMessageSources().length; ++i)
      addDestinationNames(names,patchBay.getMessageSources()[i].getOutputPorts());
    for (int i = 0; i < patchBay.getMessageSinks().length; ++i)
      addDestinationNames(names,patchBay.getMessageSinks()[i].getInputPorts());
    for (int i = 0; i < patchBay.getMessageFilters().length; ++i) {
      addDestinationNames(names,patchBay.getMessageFilters()[i].getInputPorts());
      addDestinationNames(names,patchBay.getMessageFilters()[i].getOutputPorts());
    }
    return (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * Overload for output ports; destinations with a null name are skipped, and the arrays must be
   * non-null, which fillIn ensures.
   */
  static void
  addDestinationNames
    (TreeSet pNames,
     OutputPortElem[] pPorts)
  {
    for (int i = 0; i < pPorts.length; ++i) {
      OutputDestinationElem[] dests = pPorts[i].getOutputDestinations();
      for (int j = 0; j < dests.length; ++j)
        if (dests[j].getDestinationName() != null) pNames.add(dests[j].getDestinationName());
    }
  }

  /**
   * Same walk as above for input ports and their input destinations.
   */
  static void
  addDestinationNames
    (TreeSet pNames,
     InputPortElem[] pPorts)
  {
    for (int i = 0; i < pPorts.length; ++i) {
      InputDestinationElem[] dests = pPorts[i].getInputDestinations();
      for (int j = 0; j < dests.length; ++j)
        if (dests[j].getDestinationName() != null) pNames.add(dests[j].getDestinationName());
    }
  }

  //-------------------------------------
  // filling in what the file leaves out
  //-------------------------------------

  void
  fillIn
    ()
  {
    // Fills in order: the Patch Bay and its lists, the ports of each source, sink and filter, then
    // local JMS, then the message registry and its families.
    if (mDefinitionFile.getPatchBay() == null)
      mDefinitionFile.setPatchBay(new PatchBayElem());
    PatchBayElem patchBay = mDefinitionFile.getPatchBay();
    if (patchBay.getProviders() == null) patchBay.setProviders(new ProviderElem[0]);
    if (patchBay.getMessageSources() == null) patchBay.setMessageSources(new MessageSourceElem[0]);
    if (patchBay.getMessageSinks() == null) patchBay.setMessageSinks(new MessageSinkElem[0]);
    if (patchBay.getMessageFilters() == null) patchBay.setMessageFilters(new MessageFilterElem[0]);
    // The result is stored back through the setter because fillIn returns a new empty array when
    // the ports are null, instead of changing anything in place.
    for (int i = 0; i < patchBay.getMessageSources().length; ++i)
      patchBay.getMessageSources()[i].setOutputPorts(fillIn(patchBay.getMessageSources()[i].getOutputPorts()));
    for (int i = 0; i < patchBay.getMessageSinks().length; ++i) {
      MessageSinkElem sink = patchBay.getMessageSinks()[i];
      sink.setInputPorts(fillIn(sink.getInputPorts()));
      // Redelivery ports are only normalized when present; when absent they stay null, so code
      // reading them must allow for null.
      if (sink.getRedeliveryPorts() != null) sink.setRedeliveryPorts(fillIn(sink.getRedeliveryPorts()));
    }
    for (int i = 0; i < patchBay.getMessageFilters().length; ++i) {
      MessageFilterElem filter = patchBay.getMessageFilters()[i];
      filter.setInputPorts(fillIn(filter.getInputPorts()));
      filter.setOutputPorts(fillIn(filter.getOutputPorts()));
      if (filter.getRedeliveryPorts() != null) filter.setRedeliveryPorts(fillIn(filter.getRedeliveryPorts()));
    }
    if (mDefinitionFile.getLocalJms() == null)
      mDefinitionFile.setLocalJms(new LocalJmsElem());
    LocalJmsElem local = mDefinitionFile.getLocalJms();
    if (local.getTopicNames() == null) local.setTopicNames(new String[0]);
    if (local.getQueueNames() == null) local.setQueueNames(new String[0]);
    if (mDefinitionFile.getMessageRegistry() == null)
      mDefinitionFile.setMessageRegistry(new MessageRegistryElem());
    MessageRegistryElem registry = mDefinitionFile.getMessageRegistry();
    if (registry.getMessageFamilies() == null) registry.setMessageFamilies(new MessageFamilyElem[0]);
    // Walks nested families too; see the recursive overload below.
    fillIn(registry.getMessageFamilies());
  }

  static OutputPortElem[]
  fillIn
    (OutputPortElem[] pPorts)
  {
    // A null array yields a new empty one; a non-null array is returned itself, with null
    // destination lists replaced in place.
    if (pPorts == null) return new OutputPortElem[0];
    for (int i = 0; i < pPorts.length; ++i)
      if (pPorts[i].getOutputDestinations() == null)
        pPorts[i].setOutputDestinations(new OutputDestinationElem[0]);
    return pPorts;
  }

  static InputPortElem[]
  fillIn
    (InputPortElem[] pPorts)
  {
    // Same rules as the output-port overload: new empty array for null, otherwise the same array
    // with its destination lists filled in.
    if (pPorts == null) return new InputPortElem[0];
    for (int i = 0; i < pPorts.length; ++i)
      if (pPorts[i].getInputDestinations() == null)
        pPorts[i].setInputDestinations(new InputDestinationElem[0]);
    return pPorts;
  }

  /**
   * pFamilies must be non-null; the recursion goes as deep as the families nest.
   */
  static void
  fillIn
    (MessageFamilyElem[] pFamilies)
  {
    for (int i = 0; i < pFamilies.length; ++i) {
      if (pFamilies[i].getMessageTypes() == null) pFamilies[i].setMessageTypes(new MessageTypeElem[0]);
      // Set before the recursive call on the next line, so that call never receives null.
      if (pFamilies[i].getMessageFamilies() == null) pFamilies[i].setMessageFamilies(new MessageFamilyElem[0]);
      fillIn(pFamilies[i].getMessageFamilies());
    }
  }

  //-------------------------------------
  // TreeNodeImpl and ModelElement
  //-------------------------------------

  protected TreeNode[]
  getChildNodes()
  {
    // Returns the array built in the constructor, not one rebuilt from the current beans.
    return mChildNodes;
  }

  public String getDisplayTitle() { return Constants.DYNAMO_MESSAGE_SYSTEM_TITLE; }
  public String getDisplayExplanation() { return Constants.DYNAMO_MESSAGE_SYSTEM_EXPLANATION; }
  /**
   * The root has no editable properties and no buttons, so these return null and
   * executeButtonAction does nothing.
   */
  public String[] getPropertyNames() { return null; }
  public String[] getPropertyValues() { return null; }
  public String[] getButtonNames() { return null; }
  public void executeButtonAction(Component pComponent, String pButtonName) {}

  public String
  toString()
  {
    // JTree's default renderer shows a node through toString, so this is the label of the root in
    // the tree.
    return Constants.DYNAMO_MESSAGE_SYSTEM;
  }
}
