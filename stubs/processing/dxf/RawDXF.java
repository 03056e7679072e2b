package processing.dxf;

import java.io.File;
import java.io.PrintWriter;
import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * Stand-in for Processing's DXF library, which no registry serves.
 * Made by createGraphics(w, h, "processing.dxf.RawDXF", path) and recorded
 * into by beginRaw() ... endRaw(): each triangle that the P3D renderer hands
 * it becomes one 3DFACE entity on the current layer.
 */
public class RawDXF extends PGraphics {
  PrintWriter writer;
  int layer;
  float[] face = new float[9];
  int count;

  public void setLayer(int layer) {
    this.layer = layer;
  }

  public boolean is3D() {
    return true;
  }

  public void beginDraw() {
    writer = PApplet.createWriter(new File(path));
    writer.println("0\nSECTION\n2\nENTITIES");
  }

  public void endDraw() {
    writer.println("0\nENDSEC\n0\nEOF");
    writer.close();
  }

  public void beginShape(int kind) {
    count = 0;
  }

  public void vertex(float x, float y, float z) {
    face[count++] = x;
    face[count++] = y;
    face[count++] = z;
    if (count < 9) return;
    writer.println("0\n3DFACE\n8\n" + layer);
    for (int i = 0; i < 12; i++) {  // the fourth corner repeats the third
      writer.println((10 + i % 3 * 10 + i / 3) + "\n" + face[i < 9 ? i : i - 3]);
    }
    count = 0;
  }
}
