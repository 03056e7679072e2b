/*
 * Exercises a Lissajous sketch through its settings file, curve functions, mouse and key handlers,
 * and captured output. Most tests build a windowless sketch with sketch(), call its handlers or
 * draw() directly, and then look for saved files by name with capture(). Each saved file name
 * carries the sketch's frameCount, so tests set that field before acting. Only the first test
 * launches the sketch through main and finds it among the open AWT frames.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PVector;

/** Runs under a display (xvfb-run -a): a PApplet is an Applet. */
public class LissajousTest {
  /**
   * The rule gives each test a fresh folder and deletes it afterwards, so a directory listing only
   * sees files from the current test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** A sketch in a temporary sketch folder, drawing into a small P3D g. */
  Lissajous sketch() {
    Lissajous s = new Lissajous();
    // Pointing sketchPath at the temporary folder makes both data/setting.txt and capture/ resolve
    // inside it.
    s.sketchPath = folder.getRoot().getPath();
    s.width = 64;
    s.height = 48;
    s.g = s.createGraphics(s.width, s.height, PConstants.P3D);
    // beginDraw is called up front so draw() and frame saves work on g at once.
    s.g.beginDraw();
    return s;
  }

  void press(Lissajous s, char key) {
    // keyPressed() takes no argument, so the key field must be set first to say which key was
    // pressed.
    s.key = key;
    s.keyPressed();
  }

  File capture(String name) {
    return new File(folder.getRoot(), "capture/" + name);
  }

  @Test
  public void startReadsSettingsAndAnimates() throws Exception {
    Lissajous.main(new String[0]);
    Lissajous s = null;
    // When several frames hold a Lissajous, the last one found wins.
    for (Frame frame : Frame.getFrames()) {
      if (frame.getComponentCount() > 0 && frame.getComponent(0) instanceof Lissajous) {
        s = (Lissajous) frame.getComponent(0);
      }
    }
    // This waits at most 200 × 100 ms = 20 s for five frames.
    for (int i = 0; i < 200 && s.frameCount < 5; i++) Thread.sleep(100);
    s.stop();
    assertTrue(s.frameCount >= 5);
    // 125.66371 is 40π, 0.7853982 is π/4 and 0.3926991 is π/8.
    assertEquals(125.66371f, s.te, 0);
    assertEquals(0.05f, s.td, 0);
    assertEquals(0.7853982f, s.b, 0);
    assertEquals(0.3926991f, s.d, 0);
    assertTrue(s.t > s.ts);
  }

  @Test
  public void settingsClampBlankAndMissingLines() throws Exception {
    Lissajous s = sketch();
    s.readsetting(); // no setting.txt: defaults stay
    assertEquals(0.51f, s.a, 0);
    File data = folder.newFolder("data");
    Files.write(new File(data, "setting.txt").toPath(),
        Arrays.asList("-1", "1", "0", "", "0.25,9", "\t2.5 7"));
    s.readsetting();
    assertEquals(0, s.ts, 0);
    assertEquals(PConstants.PI, s.te, 0);
    assertEquals(0.0001f, s.td, 0);
    assertEquals(0.51f, s.a, 0);
    assertEquals(0.25f, s.b, 0);
    assertEquals(2.5f, s.c, 0);
    assertEquals(PConstants.PI / 8, s.d, 0);
  }

  @Test
  public void curvesFollowTheirFormulas() {
    Lissajous s = new Lissajous();
    s.sx = 2;
    s.sy = 3;
    s.sz = 5;
    double u = 0.3, v = 1.1;
    PVector p = s.getSphereLissajous((float) u, (float) v);
    assertEquals(5 * Math.cos(v), p.x, 1e-5);
    assertEquals(-2 * Math.cos(u) * Math.sin(v), p.y, 1e-5);
    assertEquals(3 * Math.sin(u) * Math.sin(v), p.z, 1e-5);
    p = s.getCylinderLissajous((float) u, (float) v);
    assertEquals(5 * Math.cos(v), p.x, 1e-5);
    assertEquals(2 * Math.sin(v), p.y, 1e-5);
    assertEquals(3 * Math.sin(u), p.z, 1e-5);
  }

  @Test
  public void mouseClickRandomizesAndRightButtonSwitchesMode() {
    Lissajous s = new Lissajous();
    s.mouseButton = PConstants.LEFT;
    s.mouseClicked();
    assertTrue(s.a >= 0.3f && s.a < 3.3f && s.c >= 0.3f && s.c < 3.3f);
    assertTrue(s.b >= -PConstants.PI && s.b < PConstants.PI);
    assertTrue(s.d >= -PConstants.PI && s.d < PConstants.PI);
    assertEquals(1, s.sx, 0);
    assertEquals(1, s.mode);
    // With a key held, a left click also rescales sx, sy and sz.
    s.keyPressed = true;
    s.mouseClicked();
    for (float f : new float[] {s.sx, s.sy, s.sz}) assertTrue(f >= 0.7f && f < 1.5f);
    s.mouseButton = PConstants.RIGHT;
    // A right click toggles mode, 1 → 0 → 1.
    s.mouseClicked();
    assertEquals(0, s.mode);
    s.mouseClicked();
    assertEquals(1, s.mode);
  }

  @Test
  public void sKeySavesParametersAndModel() throws Exception {
    Lissajous s = sketch();
    s.frameCount = 7;
    press(s, 's');
    List<String> txt = Files.readAllLines(capture("Lissajous7.txt").toPath());
    assertEquals(Arrays.asList("" + s.a, "" + s.b, "" + s.c, "" + s.d), txt.subList(0, 4));
    int boxes = 0;
    // This repeats the same float loop so rounding gives the same step count; each step is
    // expected to yield 12 faces.
    for (float t = s.ts; t < s.te; t += s.td) boxes++;
    List<String> dxf = Files.readAllLines(capture("Lissajous7.dxf").toPath());
    assertEquals(12 * boxes, dxf.stream().filter("3DFACE"::equals).count());
    assertEquals("EOF", dxf.get(dxf.size() - 1));
  }

  @Test
  public void gKeySavesTheFrame() throws Exception {
    Lissajous s = sketch();
    s.frameCount = 3;
    press(s, 'g');
    java.awt.image.BufferedImage img = ImageIO.read(capture("Lissajous3.jpg"));
    assertEquals(64, img.getWidth());
    assertEquals(48, img.getHeight());
  }

  @Test
  public void aKeySwitchesSavingEveryFrame() {
    Lissajous s = sketch();
    press(s, 'a');
    s.frameCount = 10;
    s.draw();
    assertTrue(capture("Lissajous10.jpg").exists());
    press(s, 'a');
    s.frameCount = 11;
    s.draw();
    // A second 'a' turns per-frame saving back off.
    assertFalse(capture("Lissajous11.jpg").exists());
  }

  @Test
  public void tKeySavesAFrameEveryInterval() {
    Lissajous s = sketch();
    s.interval = 3;
    press(s, 't');
    for (int frame = 1; frame <= 4; frame++) {
      s.frameCount = frame;
      s.draw();
    }
    String[] saved = capture("").list();
    Arrays.sort(saved);
    // With interval 3, frames 1 and 4 are saved and frames 2 and 3 are not.
    assertArrayEquals(new String[] {"Lissajous1.jpg", "Lissajous4.jpg"}, saved);
  }
}
