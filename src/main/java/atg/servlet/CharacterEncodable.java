package atg.servlet;

/**
 * Something whose output has a character encoding that can be set.
 */
public interface CharacterEncodable
{
  public void setCharacterEncoding(String pEncoding);

  public String getCharacterEncoding();
}
