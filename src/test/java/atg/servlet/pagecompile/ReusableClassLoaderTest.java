package atg.servlet.pagecompile;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A class found neither in the parent nor in a class root is refused with
 * ClassNotFoundException, not handed back as null.
 */
public class ReusableClassLoaderTest
{
  @Test
  public void refusesAMissingClass() throws Exception {
    ClassLoader parent = getClass().getClassLoader();
    ClassLoader[] loaders = {
      new ReusableClassLoader(parent),
      new DynamicReusableClassLoader(parent, "nosuch.")
    };
    for (ClassLoader loader : loaders) {
      try {
        fail("loaded " + loader.loadClass("nosuch.Missing"));
      }
      catch (ClassNotFoundException e) {
        assertEquals("nosuch.Missing", e.getMessage());
      }
    }
  }
}
