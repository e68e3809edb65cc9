package atg.install;

/**
 * Chooses the lines of a file that a FileEditor reads.
 *
 * @see atg.install.FileEditor
 */
public interface FileReadFilter
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/FileReadFilter.java#2 $$Change: 651448 $";

  /** Called before a file is read */
  public void init();

  /** Returns true to keep the line */
  public boolean accept(String pLine);

  /** Returns true when no more lines are wanted: reading stops */
  public boolean isDone();
}
