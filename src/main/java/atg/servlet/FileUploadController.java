package atg.servlet;

import java.io.File;
import java.util.Dictionary;

/**
 * A request that can receive uploaded files (multipart/form-data): where
 * they are stored and the uploaded files it got.
 */
public interface FileUploadController
{
  /** The directory uploaded files are written to */
  public File getUploadedFileDirectory();

  /** Whether uploads always go to a file rather than memory */
  public boolean getAlwaysUploadToFile();

  /** Sets the uploaded files, by parameter name (UploadedFile or UploadedFile[]) */
  public void setUploadedFiles(Dictionary pFiles);
}
