/*
 * Draws a chain of tube-like 3D segments, one after another, that reshape every frame. Each frame,
 * draw() rebuilds every Segment from a noise-driven radius and places it end to end using the
 * shared segmentOffset. parse() then sweeps rings of points around each segment's axis with
 * quaternion rotation, and parseLerps() blends each segment's end rings with its neighbours'
 * rings. Curves are drawn through those rings. The order matters: setControlParams,
 * resetRelatives, createAbsolutes, updateAbsolutes and parse must run for every segment before any
 * parseLerps, because parseLerps reads neighbours' rings.
 */
import controlP5.CheckBox;
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ControlWindow;

import peasy.PeasyCam;

import processing.core.PApplet;
import processing.core.PMatrix3D;
import processing.core.PVector;
import processing.opengl.PGraphics3D;

public class Balloon extends PApplet {

  PeasyCam cam;

  ControlP5 controlP5;
  ControlWindow controlWindow;
  PMatrix3D currCameraMatrix;

  PGraphics3D g3;

  /**
   * The arrays below are sized from this when the sketch is built. draw() indexes segments 1 and 3
   * and reads n+1 neighbours, so it needs at least four segments.
   */
  int totalSegments = 10;
  PVector[] orbit = new PVector[totalSegments];
  Segment[] segments = new Segment[totalSegments];
  PVector segmentOffset;

  float margins = 0.1f;

  CheckBox checkbox;


  // setup

  public void settings() {
    // setup() casts g to PGraphics3D, which only works because this renderer is chosen here.
    size(1200, 800, "processing.opengl.PGraphics3D");
  }

  public void setup() {
    // The camera orbits from 1000 units away, and its zoom is limited to 50–2000.
    cam = new PeasyCam(this, 1000);
    cam.setMinimumDistance(50);
    cam.setMaximumDistance(2000);

    g3 = (PGraphics3D) g;

    controlP5 = new ControlP5(this);
    controlWindow =  controlP5.addControlWindow("controlP5window",100,100,300,600);
    controlWindow.hideCoordinates();
    controlWindow.setBackground(color(40));

    int i = 0;

    // controlP5 binds this slider to the field named margins, so moving it changes how far the
    // margin rings sit along each segment (range 0–0.5, default 0.1). i++*30 stacks controls 30 px
    // apart, starting at y=10.
    controlP5.addSlider("margins", 0, 0.5f, 0.1f, 10, 10 + i++*30, 200, 20).setWindow(controlWindow);

    checkbox = controlP5.addCheckBox("checkBox", 20, 20);
    checkbox.addItem("draw A", 0);
    checkbox.addItem("draw B", 0);

    // With auto-draw off, controlP5 is drawn only when gui() calls it, after the camera has been
    // reset to screen space.
    controlP5.setAutoDraw(false);

    for(int n = 0; n < totalSegments; n++) {
      segments[n] = new Segment();

      // Segment 0 has no predecessor, so it points at itself.
      if(n == 0) segments[n].previousSegment = segments[0];
      else segments[n].previousSegment = segments[n-1];

      // The seed picks each segment's noise row and the phase and spin speed of its rings.
      segments[n].seed = n;
    }

  }

  public void controlEvent(ControlEvent theEvent) {

  }

  // draw

  public void draw() {
    background(0);

    // The offset is reset each frame so segment 0 starts at the origin and the others follow its
    // end.
    segmentOffset = new PVector(0,0,0);

    // Mouse distance from the window centre steers segment 1's end, with z left unchanged. For
    // example, mouseX=800 with width 1200 gives x = 0.5*200 = 100, and segment 3 below gets -50.
    segments[1].endRelativeVec.y = 0.5f * (mouseY-height/2);
    segments[1].endRelativeVec.x = 0.5f *(mouseX-width/2);
    segments[1].setControlParams();
    segments[1].resetRelatives();

    segments[3].endRelativeVec.y = -0.25f * (mouseY-height/2);
    segments[3].endRelativeVec.x = -0.25f *(mouseX-width/2);
    segments[3].setControlParams();
    segments[3].resetRelatives();

    for(int n = 0; n < totalSegments; n++) {
      segments[n].setControlParams();
      segments[n].resetRelatives();

      // This must run in index order, since each call reads the offset summed from the segments
      // before it.
      calculateSegmentPosition(n);
    }


    // link each segment's orbits to its neighbours
    int m = 0;

    // The first segment's own start ring stands in for a previous one, so its startLerpOrbit
    // equals its startOrbit.
    segments[m].setPreviousOrbit(segments[m].startOrbit);
    segments[m].setNextOrbit(segments[m+1].startOrbit);
    segments[m].parseLerps();

    for(int n = 1; n < totalSegments-1; n++) {
      segments[n].setPreviousOrbit(segments[n-1].endOrbit);
      segments[n].setNextOrbit(segments[n+1].startOrbit);
      segments[n].parseLerps();
    }

    m = totalSegments - 1;
    segments[m].setPreviousOrbit(segments[m-1].endOrbit);
    // The last segment likewise uses its own end ring as the next ring.
    segments[m].setNextOrbit(segments[m].endOrbit);
    segments[m].parseLerps();



    for(int n = 0; n < totalSegments; n++) {
      segments[n].draw();
      segments[n].drawWireframes();
      segments[n].drawGuides();
    }

    gui();
  }

  public void gui() {
    drawAxes(400);


    // The PeasyCam view matrix is copied before camera() resets to the default view for the HUD,
    // and then put back.
    currCameraMatrix = new PMatrix3D(g3.camera);

    // hud
    camera();

    controlP5.draw();

    g3.camera = currCameraMatrix;

    // hud end

    translate(width/2, height/2);

      noFill();
      strokeWeight(1);
      stroke(255, 25);

      ellipse(0, 0, 200, 200);

      ellipse(0, 0, 180, 180);
  }

  /**
   * Each segment's absolute points are its relative vectors shifted by the running offset.
   * Afterwards the offset moves to that segment's end. For example, ends (100,0,0) then (0,50,0)
   * place segment 2's start at (100,50,0).
   */
  public void calculateSegmentPosition(int n) {
    segments[n].createAbsolutes();
    segments[n].updateAbsolutes(segmentOffset);
    segments[n].parse();
    segmentOffset.add(segments[n].endRelativeVec.get());
  }

  public void keyPressed() {
    if(key == 'r' || key == 'R') {
      for(int n = 0; n < totalSegments; n++) {
        // This picks new random end vectors. The remaining steps rebuild the derived vectors from
        // them.
        segments[n].createRelatives();
        segments[n].setControlParams();
        segments[n].resetRelatives();
        segments[n].createAbsolutes();
      }
    }
  }

  /**
   * Draws the x, y and z axes in red, green and blue, a small box at each axis tip, and a bounding
   * box of side 2*axesLength centred on the origin.
   */
  public void drawAxes(float axesLength) {
    noFill();
    strokeWeight(1);

    stroke(255, 0, 0, 255);
    line(0, 0, 0, axesLength, 0, 0);

    stroke(0, 255, 0, 255);
    line(0, 0, 0, 0, axesLength, 0);

    stroke(0, 0, 255, 255);
    line(0, 0, 0, 0, 0, axesLength);

    stroke(0xFF00FF00, 51);
    pushMatrix();
      translate(0, axesLength, 0);
      box(10);
    popMatrix();

    stroke(0xFFFF0000, 51);
    pushMatrix();
      translate(axesLength, 0, 0);
      box(10);
    popMatrix();

    stroke(0xFF0000FF, 51);
    pushMatrix();
      translate(0, 0, axesLength);
      box(10);
    popMatrix();

    stroke(255, 51);

    ellipse(0, 0, 200, 200);

    stroke(255, 51);
    box(axesLength*2);
  }

  // used for quaternion multiplying/rotating
  class Quaternion{
    /**
     * a is the scalar part, and b, c, d are the x, y, z parts. The constructor always overwrites
     * all four defaults.
     */
    public float a = 0.0f;
    public float b = 0.0f;
    public float c = 0.0f;
    public float d = 1.0f;

    public Quaternion(float pw, float px, float py, float pz) {
      a = pw;
      b = px;
      c = py;
      d = pz;
    }
  }

  /**
   * Hamilton product q1*q2. It is not commutative, so argument order sets the rotation direction.
   */
  public Quaternion quat_mult(Quaternion quaternion1, Quaternion quaternion2) {
    float pw = quaternion1.a * quaternion2.a - quaternion1.b * quaternion2.b - quaternion1.c * quaternion2.c - quaternion1.d * quaternion2.d;
    float px = quaternion1.a * quaternion2.b + quaternion1.b * quaternion2.a + quaternion1.c * quaternion2.d - quaternion1.d * quaternion2.c;
    float py = quaternion1.a * quaternion2.c - quaternion1.b * quaternion2.d + quaternion1.c * quaternion2.a + quaternion1.d * quaternion2.b;
    float pz = quaternion1.a * quaternion2.d + quaternion1.b * quaternion2.c - quaternion1.c * quaternion2.b + quaternion1.d * quaternion2.a;
    return new Quaternion(pw, px, py, pz);
  }

  /**
   * The same product as quat_mult without the scalar part. Use it only when the result is a pure
   * quaternion, as in q*p*q⁻¹.
   */
  public PVector quat_pointmult(Quaternion quaternion1, Quaternion quaternion2) {
    float px = quaternion1.a * quaternion2.b + quaternion1.b * quaternion2.a + quaternion1.c * quaternion2.d - quaternion1.d * quaternion2.c;
    float py = quaternion1.a * quaternion2.c - quaternion1.b * quaternion2.d + quaternion1.c * quaternion2.a + quaternion1.d * quaternion2.b;
    float pz = quaternion1.a * quaternion2.d + quaternion1.b * quaternion2.c - quaternion1.c * quaternion2.b + quaternion1.d * quaternion2.a;
    return new PVector(px,py,pz);
  }

  // orbit rotation using quaternions
  public PVector rotateAroundArbitraryAxis(PVector vecOrigin, PVector vecPoint, PVector vecAxis, float theta){

    // These copies keep the caller's vectors unchanged by the sub calls below. vecAxis is a point
    // on the axis line, which passes through vecOrigin.
    vecPoint = vecPoint.get();
    vecAxis = vecAxis.get();
    vecOrigin = vecOrigin.get();

    // translate to origin
    vecPoint.sub(vecOrigin);
    vecAxis.sub(vecOrigin);

    // get normalised axis vector
    vecAxis.normalize(vecAxis);

    // transform angle to radians
    theta *= PI/180;

    // set up quaternions
    float quaternionAxisxRot = sin(theta*0.5f) * vecAxis.x;
    // Half-angle form: with the axis normalised, cos² + sin² = 1 makes this a unit quaternion, so
    // its conjugate below is its inverse. For example, theta=90 gives w≈0.7071 and a vector part
    // of 0.7071*axis.
    float quaternionAxisyRot = sin(theta*0.5f) * vecAxis.y;
    float quaternionAxiszRot = sin(theta*0.5f) * vecAxis.z;

    float quaternionwRot = cos(theta*0.5f);

    Quaternion quaternionRot = new Quaternion(quaternionwRot, quaternionAxisxRot, quaternionAxisyRot, quaternionAxiszRot);

    // The point is embedded as a pure quaternion with a zero scalar part.
    Quaternion quaternionPoint = new Quaternion(0, vecPoint.x, vecPoint.y, vecPoint.z);
    Quaternion quaternionInverseRot = new Quaternion(quaternionRot.a, -quaternionRot.b, -quaternionRot.c, -quaternionRot.d);

    // rotate the point around the axis via quaternion multiplication
    PVector vecPointNew = quat_pointmult(quat_mult(quaternionRot, quaternionPoint), quaternionInverseRot);

    // translate back to world origin
    vecPointNew.add(vecOrigin);

    return vecPointNew;
  }

  // z-axis rotation
  public PVector rotateAroundZAxis(PVector vecOrigin, PVector vecPoint, float theta){

    // theta is in degrees. With this sign choice, a positive angle turns the point clockwise seen
    // from +z: theta=90 sends (1,0,0) to (0,-1,0) about the origin.
    vecPoint = vecPoint.get();

    // translate to origin
    vecPoint.sub(vecOrigin);

    // transform angle to radians
    theta *= PI/180;

    float cosT = cos(theta);
    float sinT = sin(theta);

    float xNew =  vecPoint.x*cosT + vecPoint.y*sinT;
    float yNew = -vecPoint.x*sinT + vecPoint.y*cosT;

    PVector vecPointNew = new PVector(xNew, yNew, vecPoint.z);

    // translate back to world origin
    vecPointNew.add(vecOrigin);

    return vecPointNew;
  }

  // y-axis rotation
  public PVector rotateAroundYAxis(PVector vecOrigin, PVector vecPoint, float theta){

    // theta is in degrees. For example, theta=90 sends (1,0,0) to (0,0,1) about the origin, and y
    // is untouched.
    vecPoint = vecPoint.get();

    // translate to origin
    vecPoint.sub(vecOrigin);

    // transform angle to radians
    theta *= PI/180;

    float cosT = cos(theta);
    float sinT = sin(theta);

    float xNew = vecPoint.x*cosT - vecPoint.z*sinT;
    float zNew = vecPoint.x*sinT + vecPoint.z*cosT;

    PVector vecPointNew = new PVector(xNew, vecPoint.y, zNew);

    // translate back to world origin
    vecPointNew.add(vecOrigin);

    return vecPointNew;
  }

  // x-axis rotation
  public PVector rotateAroundXAxis(PVector vecOrigin, PVector vecPoint, float theta){

    // theta is in degrees. For example, theta=90 sends (0,1,0) to (0,0,-1) about the origin, and x
    // is untouched.
    vecPoint = vecPoint.get();

    // translate to origin
    vecPoint.sub(vecOrigin);

    // transform angle to radians
    theta *= PI/180;

    float cosT = cos(theta);
    float sinT = sin(theta);

    float yNew =  vecPoint.y*cosT + vecPoint.z*sinT;
    float zNew = -vecPoint.y*sinT + vecPoint.z*cosT;

    PVector vecPointNew = new PVector(vecPoint.x, yNew, zNew);

    // translate back to world origin
    vecPointNew.add(vecOrigin);

    return vecPointNew;
  }

  class Segment {

    public PVector offset;
    public PVector control;
    public PVector storedOffset;
    public PVector storedAxis;
    public PVector storedControl;

    public int seed;
    public float angle;

    // orbit
    public int totalLines = 50;
    /**
     * Every ring below holds totalLines points. Index t in one ring matches index t in the others,
     * which lets parseLerps and draw pair points across rings.
     */
    public PVector[] baseOrbit = new PVector[totalLines];
    public PVector[] startOrbit = new PVector[totalLines];
    public PVector[] startMarginOrbit = new PVector[totalLines];
    public PVector[] endOrbit = new PVector[totalLines];
    public PVector[] endMarginOrbit = new PVector[totalLines];
    public PVector[] midOrbit = new PVector[totalLines];
    public PVector[] prevStartOrbit = new PVector[totalLines];
    public PVector[] nextStartOrbit = new PVector[totalLines];
    public PVector[] startLerpOrbit = new PVector[totalLines];
    public PVector[] endLerpOrbit = new PVector[totalLines];

    // relative vectors
    public PVector zeroVect;
    public PVector startRelativeVec;
    public PVector endRelativeVec;
    public PVector startCrossRelativeVec;
    public PVector endCrossRelativeVec;
    public PVector pseudoRelativeVec;

    // absolute vectors
    public PVector startAbsoluteVec;
    public PVector endAbsoluteVec;
    public PVector startCrossAbsoluteVec;
    public PVector endCrossAbsoluteVec;
    public PVector pseudoAbsoluteVec;
    public Segment previousSegment;

    // colours
    int from = color(255, 0, 102);
    /**
     * These colours are the two ends of the blend used by drawWidthArray.
     */
    int to = color(0, 102, 153);

    // controls
    public float scalar = 1.0f;

    /**
     * The first build uses the default scalar of 1.0. draw() replaces it with a noise value before
     * rendering.
     */
    public Segment() {
      zeroVect = new PVector(0,0,0);

      offset = new PVector(0,0,0);
      control = new PVector(0,10,0);

      storedAxis = new PVector(0, random(25), random(25));

      storedOffset = offset.get();
      storedControl = control.get();

      createRelatives();
      resetRelatives();
      createAbsolutes();
    }

    public void createRelatives() {
      int size = 300;

      float halfSize = 0.5f * size;

      startRelativeVec = new PVector(0,0,0);
      // Each component of the end vector is uniform in [-150, 150).
      endRelativeVec = new PVector(random(size)-halfSize,random(size)-halfSize,random(size)-halfSize);
    }

    public void setControlParams() {
      // noise() gives values in 0–1, so scalar ranges over 50–100 and drifts slowly with
      // frameCount. Each seed reads its own noise row.
      scalar = noise(frameCount * 0.025f, seed) * 50 + 50;
    }

    public void resetRelatives() {
      pseudoRelativeVec = new PVector(0,0,scalar);
      startCrossAbsoluteVec = new PVector(0,0,0);
      endCrossAbsoluteVec = new PVector(0,0,0);

      // Crossing with a z-pointing vector gives a direction at right angles to the segment, scaled
      // here to length scalar. For example, end (100,0,0) with scalar 60 gives (0,-6000,0), which
      // normalises to (0,-1,0) and scales to (0,-60,0). If the end vector lies along z, the cross
      // product is zero and the rings collapse.
      startCrossRelativeVec = endRelativeVec.cross(pseudoRelativeVec);
      startCrossRelativeVec.normalize();
      startCrossRelativeVec.mult(scalar);
      endCrossRelativeVec = startCrossRelativeVec.get();
      endCrossRelativeVec.add(endRelativeVec);
    }

    public void createAbsolutes() {
      // Copies keep the relatives unchanged when updateAbsolutes adds the offset. This must run
      // before every updateAbsolutes, or the offset would pile up.
      startAbsoluteVec = startRelativeVec.get();
      endAbsoluteVec = endRelativeVec.get();
      startCrossAbsoluteVec = startCrossRelativeVec.get();
      endCrossAbsoluteVec = endCrossRelativeVec.get();
      pseudoAbsoluteVec = pseudoRelativeVec.get();
    }

    public void updateAbsolutes(PVector elapsedAbsolutes) {
      startAbsoluteVec.add(elapsedAbsolutes);
      endAbsoluteVec.add(elapsedAbsolutes);
      startCrossAbsoluteVec.add(elapsedAbsolutes);
      endCrossAbsoluteVec.add(elapsedAbsolutes);
      pseudoAbsoluteVec.add(elapsedAbsolutes);
    }

    public void setPreviousOrbit(PVector[] prevOrbit) {
      prevStartOrbit = prevOrbit;
    }

    public void setNextOrbit(PVector[] nextOrbit) {
      nextStartOrbit = nextOrbit;
    }

    // parse the data
    public void parse() {
      // The margin and mid rings are copies of the start ring moved along the axis. With margins
      // 0.1 they sit at 10%, 50% and 90% of the end vector.
      PVector startMarginRelativeVec = endRelativeVec.get();
      startMarginRelativeVec.mult(margins);
      PVector midRelativeVec = endRelativeVec.get();
      midRelativeVec.mult(0.5f);
      PVector endMarginRelativeVec = endRelativeVec.get();
      endMarginRelativeVec.mult(1-margins);

      for(int t = 0; t < totalLines; t++) {
        // The angle is in degrees. For example, t=10, seed=2 and frameCount=100 give 72 + 345.6 +
        // 5 = 422.6. The seed term shifts each segment's ring phase, and seed 0 never spins.
        angle = 360 * PApplet.parseFloat(t) / PApplet.parseFloat(totalLines) + 360 * (1 - PApplet.parseFloat(seed) / PApplet.parseFloat(totalLines)) + frameCount * seed * 0.025f;

        // The start cross point is rotated about the line from start to end, so each ring point
        // lies scalar away from the axis.
        startOrbit[t] = rotateAroundArbitraryAxis(startAbsoluteVec, startCrossAbsoluteVec, endAbsoluteVec, angle);
        startMarginOrbit[t] = startOrbit[t].get();
        startMarginOrbit[t].add(startMarginRelativeVec);

        midOrbit[t] = startOrbit[t].get();
        midOrbit[t].add(midRelativeVec);

        endMarginOrbit[t] = startOrbit[t].get();
        endMarginOrbit[t].add(endMarginRelativeVec);

        endOrbit[t] = startOrbit[t].get();
        endOrbit[t].add(endRelativeVec);
      }
    }

    // parse the interpolation data
    public void parseLerps() {
      for(int t = 0; t < totalLines; t++) {
        // Each ring point is the midpoint of this segment's point and the neighbour's point with
        // the same index.
        startLerpOrbit[t] = lerp3D(prevStartOrbit[t], startOrbit[t], 0.5f);
        endLerpOrbit[t] = lerp3D(nextStartOrbit[t], endOrbit[t], 0.5f);
      }
    }

    // draw the wireframes
    public void drawWireframes() {
      // The drawn points come from parseLerps, which must already have run this frame.
      drawCirclePointArray(startLerpOrbit, 0xFFFF0000, 1*255);
      drawCirclePointArray(endLerpOrbit, 0xFFFF0000, 1*255);
    }

    // draw the main shapes
    public void draw() {
      int totalOrbitLines = endOrbit.length;

      for(int index = 0; index < totalOrbitLines; index++) {

        noFill();
        stroke(255, 51);
        strokeWeight(1);
        // Each ring index gives two cubic curves. One runs from the start axis point to the mid
        // ring, with the start lerp and start margin points as controls. The other mirrors it from
        // the end axis point, so each line bulges out and closes at both ends.
        bezier(startAbsoluteVec.x, startAbsoluteVec.y, startAbsoluteVec.z, startLerpOrbit[index].x, startLerpOrbit[index].y, startLerpOrbit[index].z, startMarginOrbit[index].x, startMarginOrbit[index].y, startMarginOrbit[index].z, midOrbit[index].x, midOrbit[index].y, midOrbit[index].z);
        bezier(endAbsoluteVec.x, endAbsoluteVec.y, endAbsoluteVec.z, endLerpOrbit[index].x, endLerpOrbit[index].y, endLerpOrbit[index].z, endMarginOrbit[index].x, endMarginOrbit[index].y, endMarginOrbit[index].z, midOrbit[index].x, midOrbit[index].y, midOrbit[index].z);
      }


    }

    // draw the guides
    public void drawGuides() {
      // Guides: the white lines show the axis and the z reference (pseudo) point, magenta marks
      // the start cross radius, and green marks the end cross point.
      drawPoint(endAbsoluteVec, 3, 0xFFFFFFFF, 1*255);
      drawLine(startAbsoluteVec, endAbsoluteVec, 1, 0xFFFFFFFF, 0.4f*255);
      drawLine(startAbsoluteVec, pseudoAbsoluteVec, 1, 0xFFFFFFFF, 0.4f*255);

      drawPoint(startCrossAbsoluteVec, 3, 0xFFFF00FF, 1*255);
      drawLine(startAbsoluteVec, startCrossAbsoluteVec, 1, 0xFFFF00FF, 0.4f*255);

      drawPoint(endCrossAbsoluteVec, 3, 0xFF00FF00, 1*255);
      drawLine(endAbsoluteVec, endCrossAbsoluteVec, 1, 0xFF00FF00, 0.4f*255);
    }

    public void drawCirclePointArray(PVector[] orbitLine, int colour, float alpha) {
      PVector currIndex = new PVector(0,0,0);

      for(PVector p : orbitLine) {
        currIndex  = p.get();

        // Each ring point is plotted as a 1-pixel point.
        drawPoint(currIndex , 1, colour, 1*255);
      }
    }

    public void drawCircleOutlineArray(PVector[] orbitLine, int colour, float alpha) {
      PVector prevIndex = new PVector(0,0,0);
      PVector currIndex = new PVector(0,0,0);

      int totalOrbitLines = orbitLine.length;
      int index = 0;

      // start from the last point so the outline wraps around
      currIndex = orbitLine[totalOrbitLines-1].get();

      for(index = 0; index < totalOrbitLines; index++) {
        prevIndex  = currIndex.get();
        currIndex = orbitLine[index].get();

        // Opacity rises with index, from 0 at the first point to about 250 at the last.
        alpha = PApplet.parseFloat(index) / PApplet.parseFloat(totalOrbitLines) * 255;
        drawLine(prevIndex , currIndex, 1, colour, alpha);
      }
    }

    public PVector lerp3D(PVector v1, PVector v2, float alpha) {
      // Blends the two vectors component by component: alpha 0 returns v1, 1 returns v2 and 0.5
      // returns the midpoint.
      return new PVector(lerp(v1.x, v2.x, alpha), lerp(v1.y, v2.y, alpha), lerp(v1.z, v2.z, alpha));
    }

    public void drawWidthArray(PVector[] orbitLine, int colour) {
      PVector prevIndex = new PVector(0,0,0);
      PVector currIndex = new PVector(0,0,0);

      int totalOrbitLines = orbitLine.length;
      int index = 0;

      // This swings between 0 and 1 over time, with the phase offset by seed/totalSegments so
      // segments differ in colour.
      float intermediate = sin((PApplet.parseFloat(seed) / PApplet.parseFloat(totalSegments) + frameCount * 0.001f) * TWO_PI) * 0.5f + 0.5f;

      strokeWeight(1);

      int interColor = lerpColor(from, to, intermediate);

      for(index = 1; index < totalOrbitLines; index++) {
        currIndex  = orbitLine[index].get();
        prevIndex = orbitLine[index-1].get();

        float alpha = PApplet.parseFloat(index) / PApplet.parseFloat(totalOrbitLines);

        alpha *= 255;

        // fake the fill with triangles towards the start point
        noStroke();
        // Each triangle joins two neighbouring ring points to the segment's start point, and later
        // triangles are more opaque.
        fill(interColor, alpha);
        beginShape(TRIANGLE_FAN);
          vertex(prevIndex.x, prevIndex.y, prevIndex.z);
          vertex(currIndex.x, currIndex.y, currIndex.z);
          vertex(startAbsoluteVec.x, startAbsoluteVec.y, startAbsoluteVec.z);
          vertex(prevIndex.x, prevIndex.y, prevIndex.z);
        endShape();
      }
    }

    // draw the points
    public void drawPoint(PVector v, int weight, int colour, float alpha) {
      // The stroke settings set here stay in effect for whatever is drawn next.
      strokeWeight(weight);
      stroke(colour, alpha);
      point(v.x,v.y,v.z);
    }

    // draw the lines
    public void drawLine(PVector p1, PVector p2, float weight, int colour, float alpha) {
      strokeWeight(weight);
      stroke(colour, alpha);
      line(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
    }
  }

  static public void main(String[] passedArgs) {
    // Starts the Balloon sketch in present mode with the given background and stop-button colours.
    String[] appletArgs = new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "Balloon" };
    PApplet.main(appletArgs);
  }
}
