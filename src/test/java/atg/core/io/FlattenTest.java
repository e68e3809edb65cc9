/*
 * Round-trips a Hashtable through Flatten's scrambled alphanumeric form under a byte key. A
 * one-character change must be refused as tampering and a non-alphanumeric string as a format
 * error, and a malformed raw stream must be refused by unflatten.
 */
package atg.core.io;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The scrambled URL-parameter format: a round trip under the key, and a
 * changed string is reported as tampering.
 */
public class FlattenTest {

  @Test
  public void scrambledRoundTripAndTampering() throws Exception {
    byte[] key = "secret-key".getBytes("UTF-8");
    Hashtable h = new Hashtable();
    h.put("a", new int[] { 1, 2 });
    h.put("b", "text");
    String s = Flatten.toScrambledAlphaNum(h, key);
    assertTrue(s.matches("[0-9a-zA-Z]+"));
    Hashtable back = (Hashtable) Flatten.fromScrambledAlphaNum(s, key);
    // Hashtable.equals would compare the int[] value by identity, so the copy is checked with
    // Flatten.equals instead.
    assertTrue(Flatten.equals(h, back));
    // Picks a digit different from the one at index 4, so the string surely changes yet stays
    // alphanumeric and fails as tampering rather than as bad format.
    char c = s.charAt(4) == '0' ? '1' : '0';
    String tampered = s.substring(0, 4) + c + s.substring(5);
    try {
      Flatten.fromScrambledAlphaNum(tampered, key);
      fail("tampering not seen");
    }
    catch (CannotUnflattenException exc) {
      // expected
    }
    try {
      // The '*' falls outside [0-9a-zA-Z], so this input is refused before any unscrambling.
      Flatten.fromScrambledAlphaNum("not*alnum", key);
      fail("bad format not seen");
    }
    catch (ScrambleFormatException exc) {
      // expected
    }
  }

  @Test
  public void negativeArrayLengthIsReported() throws Exception {
    byte[] data = { 17, -1, -1, -1, -1 };
    try {
      Flatten.unflatten(new java.io.DataInputStream(new java.io.ByteArrayInputStream(data)));
      fail("bad length not seen");
    }
    catch (CannotUnflattenException exc) {
      // expected
    }
  }
}
