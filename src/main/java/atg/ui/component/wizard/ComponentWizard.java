package atg.ui.component.wizard;

import atg.naming.NameResolver;
import atg.nucleus.BeanConfigurator;
import atg.nucleus.ConfigurationState;
import atg.nucleus.SimpleConfigurationState;
import atg.ui.common.wizard.DefaultWizardPage;
import atg.ui.document.DocumentLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IntrospectionException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A wizard that makes a Nucleus component: its pages fill the
 * configuration of the component (mConfigStateSaver), which Finish writes
 * as a .properties file. The components the pages offer come from the
 * project model, the NameResolver of the project's components.
 */
public abstract class ComponentWizard extends JDialog
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/component/wizard/ComponentWizard.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** The configuration of the component being made, and where it is saved */
  public static class ConfigStateSaver
  {
    SimpleConfigurationState mState;
    String mComponentName;
    File mConfigDirectory;

    /**
     * @param pComponentName the component's path, such as /test/Route
     * @param pConfigDirectory the configuration layer it is saved in
     */
    public ConfigStateSaver(Class pComponentClass, String pComponentName, File pConfigDirectory)
      throws IntrospectionException
    {
      mState = new SimpleConfigurationState(pComponentClass);
      mComponentName = pComponentName;
      mConfigDirectory = pConfigDirectory;
    }

    public ConfigurationState getConfigurationState() { return mState; }

    /** Writes the configuration as the component's .properties file */
    public File save() throws IOException
    {
      Properties p = new Properties();
      new BeanConfigurator().representState(mComponentName, mState, p);
      File f = new File(mConfigDirectory, mComponentName.replace('/', File.separatorChar) + ".properties");
      f.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(f);
      try {
        p.store(out, "made by " + mComponentName);
      }
      finally {
        out.close();
      }
      return f;
    }
  }

  //-------------------------------------
  /**
   * A page of a component wizard, laid out as a document.
   */
  public static class DefaultComponentWizardPage extends DefaultWizardPage
  {
    ComponentWizard mWizard;
    String mHelpSetName;

    /**
     * @param pHelpSetName the help set of the page
     * @param pBorder the empty border around the page, in pixels
     * @param pStretch true to stretch a component alone in its row
     */
    public DefaultComponentWizardPage(ComponentWizard pWizard, String pHelpSetName, String pTitle,
                                      int pBorder, boolean pStretch)
    {
      super(pTitle);
      mWizard = pWizard;
      mHelpSetName = pHelpSetName;
      setLayout(new DocumentLayout(pStretch));
      setBorder(BorderFactory.createEmptyBorder(pBorder, pBorder, pBorder, pBorder));
    }

    public ComponentWizard getWizard() { return mWizard; }
    public String getHelpSetName() { return mHelpSetName; }
  }

  //-------------------------------------
  protected ConfigStateSaver mConfigStateSaver;
  NameResolver mProjectModel;
  List mPages = new ArrayList();
  int mCurrent;
  boolean mFinished;
  CardLayout mCardLayout = new CardLayout();
  JPanel mCards = new JPanel(mCardLayout);
  JButton mBack = new JButton("< Back");
  JButton mNext = new JButton("Next >");
  JButton mFinish = new JButton("Finish");
  JButton mCancel = new JButton("Cancel");

  public ComponentWizard()
  {
    setModal(true);
    getContentPane().add(mCards, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(mBack);
    buttons.add(mNext);
    buttons.add(mFinish);
    buttons.add(mCancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    mBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { back(); } });
    mNext.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { next(); } });
    mFinish.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { finish(); } });
    mCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { setVisible(false); } });
  }

  /** The components the pages offer */
  public NameResolver getProjectModel() { return mProjectModel; }
  public void setProjectModel(NameResolver pProjectModel) { mProjectModel = pProjectModel; }

  public ConfigStateSaver getConfigStateSaver() { return mConfigStateSaver; }
  public void setConfigStateSaver(ConfigStateSaver pSaver) { mConfigStateSaver = pSaver; }

  /** Adds the wizard's pages (called by open, once) */
  public abstract void addPages();

  public void addPage(DefaultWizardPage pPage)
  {
    mPages.add(pPage);
    mCards.add(pPage, String.valueOf(mPages.size() - 1));
  }

  public int getPageCount() { return mPages.size(); }
  public DefaultWizardPage getPage(int pIndex) { return (DefaultWizardPage)mPages.get(pIndex); }
  public int getCurrentPageIndex() { return mCurrent; }

  /** True once Finish saved the component */
  public boolean isFinished() { return mFinished; }

  /** Adds the pages, if not done yet, and shows the first */
  public void open()
  {
    if (mPages.isEmpty())
      addPages();
    show(0);
    pack();
    setVisible(true);
  }

  void show(int pIndex)
  {
    mCurrent = pIndex;
    mCardLayout.show(mCards, String.valueOf(pIndex));
    mBack.setEnabled(pIndex > 0);
    mNext.setEnabled(pIndex < mPages.size() - 1);
    DefaultWizardPage page = getPage(pIndex);
    if (page.getFirstField() != null)
      page.getFirstField().requestFocusInWindow();
  }

  /** Goes to the next page if the current one is valid */
  public boolean next()
  {
    if (mCurrent >= mPages.size() - 1 || !getPage(mCurrent).validatePage(false))
      return false;
    show(mCurrent + 1);
    return true;
  }

  public void back()
  {
    if (mCurrent > 0)
      show(mCurrent - 1);
  }

  /**
   * Validates every page and saves the component; returns false (and
   * shows the page) if a page is not valid.
   */
  public boolean finish()
  {
    for (int i = 0; i < mPages.size(); i++) {
      if (!getPage(i).validatePage(true)) {
        show(i);
        return false;
      }
    }
    try {
      if (mConfigStateSaver != null)
        mConfigStateSaver.save();
    }
    catch (IOException exc) {
      throw new IllegalStateException("Can't save the component: " + exc, exc);
    }
    mFinished = true;
    setVisible(false);
    return true;
  }
}
