package atg.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * A compact, type-tagged binary serialization of a fixed set of types:
 * Integer, Long, Float, String, Hashtable, Stack, Vector, arrays of
 * primitives, Object[] and String[], and {@link Flattenable} objects.
 * Each value is written as a one-byte type code followed by the data of
 * the type's Flatten class (FlattenInteger, FlattenString, ...); a null is
 * the code 0 alone.
 *
 * <p>It also scrambles a value into an alphanumeric string under a key
 * (used to hide encoded URL parameters), with a checksum that shows
 * tampering.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/Flatten.java $
 */
public class Flatten
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/Flatten.java $";

  /** the code of a null value */
  static final int NULL_CODE = 0;

  /** the code of a Flattenable */
  static final int FLATTENABLE_CODE = 100;

  /** the types, their codes and the classes that flatten them */
  static final FlattenEntry[] sEntries = {
    new FlattenEntry(Float.class, 4, "atg.core.io.FlattenFloat"),
    new FlattenEntry(Integer.class, 5, "atg.core.io.FlattenInteger"),
    new FlattenEntry(Long.class, 6, "atg.core.io.FlattenLong"),
    new FlattenEntry(String.class, 7, "atg.core.io.FlattenString"),
    new FlattenEntry(Hashtable.class, 10, "atg.core.io.FlattenHashtable"),
    new FlattenEntry(Stack.class, 11, "atg.core.io.FlattenStack"),
    new FlattenEntry(Vector.class, 12, "atg.core.io.FlattenVector"),
    new FlattenEntry(boolean[].class, 13, "atg.core.io.FlattenbooleanArray"),
    new FlattenEntry(char[].class, 14, "atg.core.io.FlattencharArray"),
    new FlattenEntry(byte[].class, 15, "atg.core.io.FlattenbyteArray"),
    new FlattenEntry(short[].class, 16, "atg.core.io.FlattenshortArray"),
    new FlattenEntry(int[].class, 17, "atg.core.io.FlattenintArray"),
    new FlattenEntry(long[].class, 18, "atg.core.io.FlattenlongArray"),
    new FlattenEntry(float[].class, 19, "atg.core.io.FlattenfloatArray"),
    new FlattenEntry(double[].class, 20, "atg.core.io.FlattendoubleArray"),
    new FlattenEntry(Object[].class, 21, "atg.core.io.FlattenObjectArray"),
    new FlattenEntry(String[].class, 22, "atg.core.io.FlattenStringArray"),
    new FlattenEntry(Flattenable.class, FLATTENABLE_CODE, "atg.core.io.FlattenFlattenable"),
  };

  /** entries by class and by code */
  static final Map sByClass = new HashMap();
  static final Map sByCode = new HashMap();

  /** the handlers made so far, by code */
  static final Map sHandlers = new HashMap();

  static {
    for (int i = 0; i < sEntries.length; i++) {
      sByClass.put(sEntries[i].classPtr, sEntries[i]);
      sByCode.put(Integer.valueOf(sEntries[i].typeCode), sEntries[i]);
    }
  }

  /** the characters of scrambled strings */
  static final char[] ALPHANUM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

  //-------------------------------------
  /** Returns the handler of an entry. */
  static FlattenObject getHandler(FlattenEntry pEntry) {
    synchronized (sHandlers) {
      Integer code = Integer.valueOf(pEntry.typeCode);
      FlattenObject handler = (FlattenObject) sHandlers.get(code);
      if (handler == null) {
        try {
          handler = (FlattenObject) Class.forName(pEntry.flattenClassName).getDeclaredConstructor().newInstance();
        }
        catch (Exception exc) {
          throw new IllegalStateException("Cannot make " + pEntry.flattenClassName + ": " + exc);
        }
        sHandlers.put(code, handler);
      }
      return handler;
    }
  }

  //-------------------------------------
  /** Returns the entry for a (non-null) value, or null if it cannot be flattened. */
  static FlattenEntry getEntry(Object pValue) {
    FlattenEntry entry = (FlattenEntry) sByClass.get(pValue.getClass());
    if (entry == null && pValue instanceof Flattenable)
      entry = (FlattenEntry) sByClass.get(Flattenable.class);
    return entry;
  }

  //-------------------------------------
  /**
   * Writes the value with its type code.
   * @exception CannotFlattenException if the type cannot be flattened
   */
  public static void flatten(Object pValue, DataOutput pOut) throws IOException, CannotFlattenException {
    if (pValue == null) {
      pOut.write(NULL_CODE);
      return;
    }
    FlattenEntry entry = getEntry(pValue);
    if (entry == null)
      throw new CannotFlattenException("Cannot flatten a " + pValue.getClass().getName());
    getHandler(entry).flatten(pValue, pOut);
  }

  //-------------------------------------
  /** Writes an int as an Integer value. */
  public static void flatten(int pValue, DataOutput pOut) throws IOException {
    pOut.write(5);
    pOut.writeInt(pValue);
  }

  //-------------------------------------
  /** Writes a long as a Long value. */
  public static void flatten(long pValue, DataOutput pOut) throws IOException {
    pOut.write(6);
    pOut.writeLong(pValue);
  }

  //-------------------------------------
  /**
   * Reads a value written by flatten.
   * @exception CannotUnflattenException if the data is not a flattened value
   */
  public static Object unflatten(DataInput pIn) throws IOException {
    int code = pIn.readUnsignedByte();
    if (code == NULL_CODE) return null;
    FlattenEntry entry = (FlattenEntry) sByCode.get(Integer.valueOf(code));
    if (entry == null)
      throw new CannotUnflattenException("Unknown flatten type code " + code);
    return getHandler(entry).unflatten(pIn);
  }

  //-------------------------------------
  /** Reads a string written with writeUTF. */
  public static String readUTF(DataInput pIn) throws IOException {
    return pIn.readUTF();
  }

  //-------------------------------------
  /** Returns a readable form of a flattenable value. */
  public static String toString(Object pValue) {
    if (pValue == null) return "null";
    FlattenEntry entry = getEntry(pValue);
    return entry == null ? pValue.toString() : getHandler(entry).toString(pValue);
  }

  //-------------------------------------
  /** Compares two flattenable values by content. */
  public static boolean equals(Object pValue1, Object pValue2) {
    if (pValue1 == null || pValue2 == null) return pValue1 == pValue2;
    if (pValue1.getClass() != pValue2.getClass()) return false;
    FlattenEntry entry = getEntry(pValue1);
    return entry == null ? pValue1.equals(pValue2) : getHandler(entry).equals(pValue1, pValue2);
  }

  //-------------------------------------
  /** Returns the flattened bytes of a value. */
  public static byte[] toBytes(Object pValue) throws CannotFlattenException {
    try {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bout);
      flatten(pValue, out);
      out.flush();
      return bout.toByteArray();
    }
    catch (CannotFlattenException exc) {
      throw exc;
    }
    catch (IOException exc) {
      throw new CannotFlattenException(exc.toString());
    }
  }

  //-------------------------------------
  /**
   * Flattens the value and scrambles it under the key into a string of
   * letters and digits.  The flattened bytes are followed by their CRC32,
   * mixed with the key, and written as base-62 digits in groups (two
   * bytes to three characters).
   */
  public static String toScrambledAlphaNum(Object pValue, byte[] pKey) throws CannotFlattenException {
    byte[] plain = toBytes(pValue);
    CRC32 crc = new CRC32();
    crc.update(plain);
    long sum = crc.getValue();
    byte[] data = new byte[plain.length + 4];
    System.arraycopy(plain, 0, data, 0, plain.length);
    for (int i = 0; i < 4; i++)
      data[plain.length + i] = (byte) (sum >>> (24 - 8 * i));
    scramble(data, pKey);
    StringBuilder buf = new StringBuilder(data.length * 3 / 2 + 3);
    // an odd byte count is marked by a leading 'z'
    if ((data.length & 1) != 0) buf.append('z');
    for (int i = 0; i < data.length; i += 2) {
      int v = (data[i] & 0xff) << (i + 1 < data.length ? 8 : 0);
      if (i + 1 < data.length) v |= data[i + 1] & 0xff;
      buf.append(ALPHANUM[v / (62 * 62)]).append(ALPHANUM[(v / 62) % 62]).append(ALPHANUM[v % 62]);
    }
    return buf.toString();
  }

  //-------------------------------------
  /**
   * Decodes a string made by toScrambledAlphaNum with the same key.
   * @exception ScrambleFormatException if the string is not in the format
   * @exception CannotUnflattenException if the checksum does not match
   * (the string was changed) or the data cannot be unflattened
   */
  public static Object fromScrambledAlphaNum(String pString, byte[] pKey)
    throws CannotUnflattenException, ScrambleFormatException
  {
    boolean odd = pString.startsWith("z");
    String s = odd ? pString.substring(1) : pString;
    if (s.length() % 3 != 0 || s.length() == 0)
      throw new ScrambleFormatException("Bad scrambled string length");
    int groups = s.length() / 3;
    int len = groups * 2 - (odd ? 1 : 0);
    if (len < 4) throw new ScrambleFormatException("Scrambled string too short");
    byte[] data = new byte[len];
    for (int g = 0; g < groups; g++) {
      int v = 0;
      for (int j = 0; j < 3; j++) {
        int d = digit(s.charAt(3 * g + j));
        if (d < 0) throw new ScrambleFormatException("Bad scrambled character " + s.charAt(3 * g + j));
        v = v * 62 + d;
      }
      if (v > 0xffff) throw new ScrambleFormatException("Bad scrambled group");
      int i = 2 * g;
      if (i + 1 < len) {
        data[i] = (byte) (v >> 8);
        data[i + 1] = (byte) v;
      }
      else {
        data[i] = (byte) v;
      }
    }
    scramble(data, pKey);
    int plainLen = len - 4;
    CRC32 crc = new CRC32();
    crc.update(data, 0, plainLen);
    long sum = 0;
    for (int i = 0; i < 4; i++)
      sum = (sum << 8) | (data[plainLen + i] & 0xff);
    if (sum != crc.getValue())
      throw new CannotUnflattenException("Scrambled data checksum mismatch");
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, plainLen));
      return unflatten(in);
    }
    catch (CannotUnflattenException exc) {
      throw exc;
    }
    catch (IOException exc) {
      throw new CannotUnflattenException(exc.toString());
    }
  }

  //-------------------------------------
  static int digit(char pChar) {
    if (pChar >= '0' && pChar <= '9') return pChar - '0';
    if (pChar >= 'a' && pChar <= 'z') return pChar - 'a' + 10;
    if (pChar >= 'A' && pChar <= 'Z') return pChar - 'A' + 36;
    return -1;
  }

  //-------------------------------------
  /** Mixes the data with the key in place; doing it twice gives the data back. */
  static void scramble(byte[] pData, byte[] pKey) {
    if (pKey == null || pKey.length == 0) return;
    for (int i = 0; i < pData.length; i++)
      pData[i] ^= (byte) (pKey[i % pKey.length] + 31 * (i / pKey.length));
  }
}
