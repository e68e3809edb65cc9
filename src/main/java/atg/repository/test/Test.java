package atg.repository.test;

import atg.repository.MutableRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A data-driven repository test: a list of actions read from an XML test
 * file and run in order against a repository.
 * <pre>
 *   &lt;test name="..."&gt;
 *     &lt;add-item item-descriptor="user" id="u1"&gt;&lt;property name="login" value="bob"/&gt;&lt;/add-item&gt;
 *     &lt;add-or-update-item .../&gt; &lt;dump-cache item-descriptor="user" dump-type="..."/&gt;
 *     &lt;user name="..."/&gt; &lt;create-branch/&gt; &lt;create-workspace/&gt; &lt;checkin-workspace/&gt; &lt;create-snapshot/&gt;
 *   &lt;/test&gt;
 * </pre>
 * The actions share a map of run-time values (workspaces, branches by name).
 */
public class Test implements Constants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/Test.java#2 $$Change: 651448 $";

  MutableRepository mRepository;
  String mName;
  List<Action> mActions = new ArrayList<Action>();
  Map mRuntimeArgs = new HashMap();

  //-------------------------------------
  public Test(MutableRepository pRepository, String pName) {
    mRepository = pRepository;
    mName = pName;
  }

  /** the repository the actions work on */
  public MutableRepository getRepository() { return mRepository; }

  public String getName() { return mName; }

  public List<Action> getActions() { return mActions; }

  /** the values the actions leave for each other */
  public Map getRuntimeArgs() { return mRuntimeArgs; }

  //-------------------------------------
  /** Reads the test (the first &lt;test&gt; element, or the root) from a file. */
  public static Test load(File pFile, MutableRepository pRepository) throws Exception {
    Document doc = ValidatedTestParser.parse(pFile);
    Element root = doc.getDocumentElement();
    NodeList tests = root.getElementsByTagName(TEST);
    Element test = TEST.equals(root.getTagName()) || tests.getLength() == 0 ? root : (Element) tests.item(0);
    Test t = new Test(pRepository, test.getAttribute(NAME));
    NodeList children = test.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
      if (children.item(i) instanceof Element)
        t.mActions.add(t.createAction(children.item(i)));
    return t;
  }

  /** The action an element stands for. */
  public Action createAction(Node pNode) throws Exception {
    String tag = pNode.getNodeName();
    if (ADD_ITEM.equals(tag)) return new AddItemRepositoryAction(pNode, this);
    if (ADD_OR_UPDATE_ITEM.equals(tag)) return new AddOrUpdateItemRepositoryAction(pNode, this);
    if (DUMP_CACHE.equals(tag)) return new DumpCacheAction(pNode, this);
    if (CHANGE_USER.equals(tag)) return new ChangeUserAction(pNode, this);
    if (CHECKIN_WORKSPACE.equals(tag)) return new CheckinWorkspaceAction(pNode, this);
    if (CREATE_BRANCH.equals(tag)) return new CreateBranchAction(pNode, this);
    if (CREATE_SNAPSHOT.equals(tag)) return new CreateSnapshotAction(pNode, this);
    if (CREATE_WORKSPACE.equals(tag)) return new CreateWorkspaceAction(pNode, this);
    throw new IllegalArgumentException("unknown test action <" + tag + ">");
  }

  //-------------------------------------
  /**
   * Runs the actions in order. A Warning is reported and the test goes
   * on; any other exception stops it.
   * @return the results of the actions, in order
   */
  public List run() throws Exception {
    List results = new ArrayList();
    for (Action a : mActions) {
      try {
        Object r = a.execute(mRuntimeArgs);
        if (a.getTag() != null && r != null)
          mRuntimeArgs.put(a.getTag(), r);
        results.add(r);
      }
      catch (Warning w) {
        results.add(w);
      }
    }
    return results;
  }
}
