/*
 * Runs the Srv2Dump command-line entry on the sample message with standard output captured. It
 * then checks the hex and text dump of the security token and the typed entries of the data and
 * metadata sections.
 */
package com.ixravio.system.enterprise.messaging.internal.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Srv2Dump run on the README's sample message (samples/message.srv2, written with Srv2Coder).
 */
public class Srv2DumpTest {

  @Test
  public void printsTheTokenDataAndMetadataOfAMessageFile() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // Output is captured as UTF-8 with autoflush, and the original stream is put back in finally
    // so a failing main does not swallow later output.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      Srv2Dump.main(new String[] { "samples/message.srv2" });
    } finally {
      System.setOut(console);
    }
    String dump = out.toString(StandardCharsets.UTF_8);
    // Each dump line shows 16 bytes in hex and then the same bytes as text; the dump is the
    // failure message so a mismatch shows it whole.
    assertTrue(dump, dump.startsWith("[Security Token]\n"
        + "53 41 4d 50 4c 45 2d 53 45 43 55 52 49 54 59 2d    SAMPLE-SECURITY-\n"));
    assertTrue(dump, dump.contains("\n[Data]\nprogram\n   #type:  STRING [variable]\n   #size:  14\n"
        + "   #value: sample_program\n"));
    assertTrue(dump, dump.contains("\n[MetaData]\nuser\n   #type:  STRING [variable]\n   #size:  11\n"
        + "   #value: sample_user\n"));
  }
}
