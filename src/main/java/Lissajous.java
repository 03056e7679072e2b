import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.dxf.RawDXF;

/**
 * Lissajous Curve
 * xyz = cos(a * t + b)
 * xyz = cos(c * t + d)
 * xyzは繰り返しパターンが違うため、モワレパターンが生じる
 * マウスクリックで変化
 * sキーで.txtにパラメータを、.dxfに形状を保存
 */
public class Lissajous extends PApplet {
  String apptitle = "Lissajous";
  String capturepath = "capture";

  // init value
  float ts = 0;                     // time start
  float te = 40 * PI;               // time end
  float td = 0.05f;                 // time del
  float a = 0.51f, b = PI/4;        // parameter for x L(u)
  float c = 1.32f, d = PI/8;        // parameter for y,z L(v)
  int mode = 1;                     // mode 0 = cylinder, 1 = sphere
  int ani = 250;                    // points drawn per frame

  // if a key is held while clicking, sx, sy, sz are randomized
  float ss = 0.5f;                  // shape size
  float sc = 10;                    // scale
  float sx = 1, sy = 1, sz = 1;     // mouse click sx sy sz random
  float t = 0;                      // current time

  /**
   * Sphere Lissajous Curve
   * using value sx,sy,sz
   */
  public PVector getSphereLissajous(float u, float v) {
    float x = sz * cos(v);
    float y = -sx * cos(u) * sin(v);
    float z = sy * sin(u) * sin(v);
    return new PVector(x, y, z);
  }
  
  /**
   * Cylinder Lissajous Curve
   * using value sx,sy,sz
   */
  public PVector getCylinderLissajous(float u, float v) {
    float x = sz * cos(v);
    float y = sx * sin(v);
    float z = sy * sin(u);
    return new PVector(x, y, z);
  }
  
  /**
   * setting
   */
  public void setup() {
    colorMode(HSB, 360, 100, 100);
    // loading .txt file
    // please write parameter to "setting.txt"
    readsetting();
    size(screen.width - 32, screen.height - 64, P3D);
    t = ts;
  }

  /**
   * main loop
   * draw Lissajous Curve 1 frame
   */
  public void draw() {
    background(0);
    lights();
    // camera
    camera(30.0f * cos(frameCount * 0.01f), 30.0f * sin(frameCount * 0.01f), 15, // eye x,y,z
    0, 0, 0, // center x,y,z
    0, 0, -1); // up x,y,z

    // Each frame draws ani points starting one step past t, then advances t by only td. The
    // visible trail slides one step per frame and spans ani*td = 250*0.05 = 12.5 time units.
    if (t < te) {
      float tmp = t;
      for (int i =0; i < ani; i++) { // animation step
        tmp += td;
        float u = a * tmp + b;
        float v = c * tmp + d;
        PVector p0;
        if (mode == 0) {
          p0 = getCylinderLissajous(u, v);
        } else {
          p0 = getSphereLissajous(u, v);
        }

        // paints
        pushMatrix();
        translate(p0.x * sc, p0.y * sc, p0.z * sc);
        noStroke();
        fill(95, 100, 100);
        box(ss);
        popMatrix();
      }
      // When t reaches te, the else branch resets it to ts, so the animation loops.
      t += td;
    } else {
      // restart from the beginning
      t = ts;
    }
    captureimage();
    autocaptureimage();
  }

  public void mouseClicked() {
    a = random(0.3f, 3.3f);
    b = random(-PI, PI);
    c = random(0.3f, 3.3f);
    d = random(-PI, PI);
    // Holding any key while clicking also rescales the axes. A right click additionally switches
    // between cylinder and sphere.
    if (keyPressed) {
      sx = random(0.7f, 1.5f);
      sy = random(0.7f, 1.5f);
      sz = random(0.7f, 1.5f);
    }
    if (mouseButton == RIGHT) {
      if (mode == 0) mode = 1;
      else mode = 0;
    }
  }
  
  boolean record = false;
  boolean capture = false;
  boolean autocapture = false;
  int interval = 600; // auto save image interval
  int counter = 0;
  RawDXF dxf;
  
  public void keyPressed() {
    if (key == 's') {
      // save parameters and model
      record = true;
      save_model();
    }
    if (key == 'a') { // Auto Capture
      capture = !capture;
    }
    if (key == 'g') {
      saveimage(capturepath + "/" + apptitle + frameCount + ".jpg");
    }
    if (key == 't') {
      autocapture = !autocapture;
    }
  }
  
  public void autocaptureimage() {
     // The post-increment saves on frames where counter was 0, 600, 1200 and so on. The file name
     // uses the incremented value, so files are numbered 1, 601, and so on.
     if (autocapture && (counter++ % interval) == 0) {
       record = true;
       saveimage(capturepath + "/" + apptitle + counter + ".jpg");
     }
  }
  
  public void captureimage() {
    if (capture) {
        saveimage(capturepath + "/" + apptitle + frameCount + ".jpg");
    }
  }
  
  public void saveimage(String filename) {
    PImage img = createImage(width, height, RGB);
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        img.set(x, y, get(x, y));
      }
    }
    // Save the image into a file
    img.save(filename);
  }
  
  public void save_model() {
    // save parameter
    String slist = a + " " + b + " " + c + " " + d + " ";
    String[] list = split(slist,' ');
    // Write the parameter string into the text file
    saveStrings(capturepath + "/" + apptitle + frameCount +".txt", list);
    
    dxf = (RawDXF) createGraphics(width, height,
      DXF, capturepath + "/" + apptitle + frameCount +".dxf");
    beginRaw(dxf);
    
    // This local t shadows the field, so saving does not disturb the running animation. It exports
    // the whole curve from ts to te, not just the visible trail.
    for (float t = ts; t < te; t += td) {
      float u = a * t + b;
      float v = c * t + d;
      PVector p0;
      if (mode == 0) {
        p0 = getCylinderLissajous(u, v);
      } else {
        p0 = getSphereLissajous(u, v);
      }
      // paints
      pushMatrix();
      // 3D dxf models Y and Z swap
      translate(p0.x * sc, -p0.z * sc, p0.y * sc);
      noStroke();
      fill(0, 70, 100, 75);
      box(ss);
      popMatrix();
    }
    // The layer is set before endRaw so the boxes are written to layer 0.
    dxf.setLayer(0);
    endRaw();
    dxf = null;
  }
  
  /**
   * read setting.txt
   * one value per line: ts, te, td, a, b, c, d
   */
  public void readsetting() {
    String[] lines = loadStrings("setting.txt");
    if (lines == null) lines = new String[0]; // no file: keep defaults
    println("setting text " + lines.length + " lines");
    for (int i = 0; i < lines.length; i++) {
      // Only the first token of each line is used. A blank line keeps the default, and lines after
      // the seventh are ignored.
      String[] tokens = splitTokens(lines[i], ", \t");
      if (i == 0) {       // time start
        if (tokens.length > 0) ts = parseFloat(tokens[0]);
        if (ts < 0) ts = 0;
      } else if (i == 1) { // time end
        if (tokens.length > 0) te = parseFloat(tokens[0]);
        if (te < PI) te = PI;
      } else if (i == 2) { // time delta
        if (tokens.length > 0) td = parseFloat(tokens[0]);
        // The lower bound keeps the loops in draw and save_model finite. At td = 0.0001 and te =
        // 40*PI, save_model emits about 1.26 million boxes.
        if (td < 0.0001f) td = 0.0001f;
      } else if (i == 3) { // a
        if (tokens.length > 0) a = parseFloat(tokens[0]);
      } else if (i == 4) { // b
        if (tokens.length > 0) b = parseFloat(tokens[0]);
      } else if (i == 5) { // c
        if (tokens.length > 0) c = parseFloat(tokens[0]);
      } else if (i == 6) { // d
        if (tokens.length > 0) d = parseFloat(tokens[0]);
      }
    }
    println("ts " + ts);
    println("te " + te);
    println("td " + td);
    println("a " + a);
    println("b " + b);
    println("c " + c);
    println("d " + d);
  }

  /**
   * main function
   */
  public static void main(String args[]) {
    PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "Lissajous" });
  }
}
