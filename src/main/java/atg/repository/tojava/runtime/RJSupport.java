package atg.repository.tojava.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Helpers of the generated repository beans: objects the generator puts
 * into the generated source as strings (serialized, Base64) are read back.
 */
public class RJSupport
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/RJSupport.java#2 $$Change: 651448 $";

  /** The string form of a serializable object. */
  public static String serializeToString(Serializable pObject) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(pObject);
    }
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }

  /** The object a string made by serializeToString stands for. */
  public static Object deserializeFromString(String pString) throws IOException, ClassNotFoundException {
    byte[] bytes = Base64.getDecoder().decode(pString);
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      return in.readObject();
    }
  }
}
