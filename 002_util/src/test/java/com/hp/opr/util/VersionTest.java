/*
 * Checks Version's command line by running its main in a child JVM on this test's class path. No
 * option prints a block of name/value lines, -version prints a dotted number, -component prints
 * the component name, and an unknown option exits with 1 and prints usage.
 */
package com.hp.opr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class VersionTest
{
  /** Runs Version.main in its own JVM, as a user does, and returns exit code and output. */
  static String[] run(String... args) throws Exception
  {
    String[] command = new String[args.length + 4];
    command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = Version.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    // Output is read to its end before waitFor, so the child cannot block on a full pipe; stderr
    // is merged so that usage text written there is caught as well.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    process.getInputStream().transferTo(out);
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    return new String[] { String.valueOf(process.exitValue()), out.toString() };
  }

  @Test
  public void optionsPrintTheBuiltVersionAndUnknownOnesExitWithOne() throws Exception
  {
    String[] what = run();
    assertEquals("0", what[0]);
    assertTrue(what[1], what[1].startsWith("BegWS    :1.0\n"));
    assertTrue(what[1], what[1].contains("Name     :opr-util\n"));
    String[] version = run("-version");
    assertEquals("0", version[0]);
    assertTrue(version[1].trim().matches("\\d+\\.\\d+\\.\\d+.*"));
    assertEquals("opr-util", run("-component")[1].trim());
    String[] unknown = run("-bogus");
    assertEquals("1", unknown[0]);
    assertTrue(unknown[1].contains("Usage:"));
  }
}
