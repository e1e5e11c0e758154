/*
 * Unit tests for FileUtils: copying with the destination as the first argument, a false result for
 * a missing source, taking the name from a path, and truncating a file to zero length.
 */
package lake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Copies, file names and empty files. */
public class FileUtilsTest {

  /**
   * Each test gets a fresh folder that is deleted afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void copiesIntoTheFirstArgument() throws Exception {
    File src = tmp.newFile("a.png");
    byte[] data = new byte[3000];
    // The nonzero last byte makes a short or truncated copy fail the compare.
    data[2999] = 7;
    Files.write(src.toPath(), data);
    File dst = new File(tmp.getRoot(), "b.png");
    assertTrue(FileUtils.copyFileSafely(dst, src));
    assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
  }

  @Test
  public void copyOfAMissingFileAnswersFalse() {
    // A missing source gives false instead of throwing.
    assertFalse(FileUtils.copyFileSafely(new File(tmp.getRoot(), "b"), new File(tmp.getRoot(), "none")));
  }

  @Test
  public void namesAndEmptiesFiles() throws Exception {
    assertEquals("clip.mp4", FileUtils.getFileName("/sdcard/galneRia/clip.mp4"));
    // A bare name with no separator comes back unchanged.
    assertEquals("clip.mp4", FileUtils.getFileName("clip.mp4"));
    File file = tmp.newFile("old.txt");
    Files.write(file.toPath(), new byte[] {1, 2});
    // The result is 0 and the existing two bytes are removed, so the file is truncated in place.
    assertEquals(0, FileUtils.createEmptyFile(file));
    assertEquals(0, file.length());
  }
}
