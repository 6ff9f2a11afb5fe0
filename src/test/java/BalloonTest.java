/*
 * Runs the Balloon sketch once for every test, stops its own frame loop, and then drives it one
 * frame at a time with redraw(). Each test posts mouse or key events, or a press to the control
 * window, then draws a frame and checks the sketch's segment fields. All tests share the one
 * sketch instance, so whatever state one test leaves behind is still there for the next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.core.PVector;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Runs the sketch as Processing runs it (it needs a display: xvfb-run where there is none), then
// steps it a frame at a time, posting its input as Processing's own events.
class BalloonTest {

  /**
   * Tolerance for float comparisons; for vectors it bounds the distance between them.
   */
  static final float EPSILON = 0.01f;

  /**
   * Started once in start() and shared by every test.
   */
  static Balloon sketch;

  @BeforeAll
  static void start() throws InterruptedException {
    sketch = new Balloon();
    PApplet.runSketch(new String[] { "Balloon" }, sketch);
    // Waits until the sketch has drawn a few frames by itself before its loop is stopped.
    waitFor(() -> sketch.frameCount > 2);
    // From here on a frame runs only on redraw(), and posted events are handled at once.
    sketch.noLoop();
    // A frame may still be running when noLoop() is called, so this waits until frameCount holds
    // still across a 200 ms sleep; otherwise a late frame could end a later frame() wait early.
    int frames;
    do {
      frames = sketch.frameCount;
      Thread.sleep(200);
    } while (frames != sketch.frameCount);
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 5 ms and fails the test after 20 seconds instead of hanging.
    long deadline = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < deadline, "the sketch did not get there in time");
      Thread.sleep(5);
    }
  }

  static void frame() throws InterruptedException {
    // The count is read before redraw() so the wait ends only once the requested frame has been
    // drawn.
    int frames = sketch.frameCount;
    sketch.redraw();
    waitFor(() -> sketch.frameCount > frames);
  }

  static void assertNear(PVector expected, PVector actual) {
    // Compares vectors by the Euclidean distance between them.
    assertEquals(0, PVector.dist(expected, actual), EPSILON, expected + " != " + actual);
  }

  static PVector midpoint(PVector a, PVector b) {
    return PVector.lerp(a, b, 0.5f);
  }

  @Test
  void eachFrameChainsTheSegmentsAndLinksTheirRings() throws InterruptedException {
    frame();
    Balloon.Segment[] segments = sketch.segments;
    int last = segments.length - 1;
    for (int n = 1; n <= last; n++) {
      assertNear(segments[n - 1].endAbsoluteVec, segments[n].startAbsoluteVec);
    }
    // The first segment's start ring and the last segment's end ring blend with nothing, while
    // each inner ring must lie halfway to its neighbour's matching ring.
    for (int t = 0; t < segments[0].totalLines; t++) {
      assertNear(segments[0].startOrbit[t], segments[0].startLerpOrbit[t]);
      assertNear(segments[last].endOrbit[t], segments[last].endLerpOrbit[t]);
      for (int n = 1; n < last; n++) {
        assertNear(midpoint(segments[n - 1].endOrbit[t], segments[n].startOrbit[t]), segments[n].startLerpOrbit[t]);
        assertNear(midpoint(segments[n + 1].startOrbit[t], segments[n].endOrbit[t]), segments[n].endLerpOrbit[t]);
      }
    }
  }

  @Test
  void startRingLiesAtScalarAroundTheStartNormalToTheSegment() throws InterruptedException {
    frame();
    for (Balloon.Segment segment : sketch.segments) {
      assertTrue(segment.scalar >= 50 && segment.scalar <= 100, "radius " + segment.scalar);
      for (PVector point : segment.startOrbit) {
        PVector radius = PVector.sub(point, segment.startAbsoluteVec);
        assertEquals(segment.scalar, radius.mag(), EPSILON);
        // The dot product divided by the segment's length is the radius's component along the
        // segment, so zero puts the ring at right angles to it.
        assertEquals(0, radius.dot(segment.endRelativeVec) / segment.endRelativeVec.mag(), EPSILON);
      }
    }
  }

  @Test
  void mouseOffsetFromTheCentreSteersSegmentsOneAndThree() throws InterruptedException {
    // Moves the mouse to (700, 400) with no button pressed.
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.MOVE, 0, 700, 400, 0, 0));
    frame();
    assertEquals(50, sketch.segments[1].endRelativeVec.x, EPSILON);
    assertEquals(0, sketch.segments[1].endRelativeVec.y, EPSILON);
    assertEquals(-25, sketch.segments[3].endRelativeVec.x, EPSILON);
    assertEquals(0, sketch.segments[3].endRelativeVec.y, EPSILON);
  }

  @Test
  void rKeyGivesEverySegmentANewEndVectorAndOtherKeysDoNot() throws InterruptedException {
    // Copies are taken because the sketch keeps working on its own vectors.
    PVector[] before = endVectors();
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, 'x', 'X'));
    frame();
    PVector[] after = endVectors();
    for (int n = 0; n < before.length; n++) assertEquals(before[n], after[n]);

    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, 'r', 'R'));
    frame();
    after = endVectors();
    for (int n = 0; n < before.length; n++) assertNotEquals(before[n], after[n]);
  }

  static PVector[] endVectors() {
    PVector[] vectors = new PVector[sketch.totalSegments];
    for (int n = 0; n < vectors.length; n++) vectors[n] = sketch.segments[n].endRelativeVec.copy();
    return vectors;
  }

  @Test
  void marginsSliderPlacesTheMarginRings() throws InterruptedException {
    // The slider runs from x 10 to 210 over 0 to 0.5, so a press at 130 sets 0.3.
    sketch.controlWindow.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.PRESS, 0, 130, 20, PApplet.LEFT, 1));
    // The control window handles the press on its own thread, so the test waits for the field to
    // be written before drawing a frame.
    waitFor(() -> Math.abs(sketch.margins - 0.3f) < 1e-4);
    frame();
    for (Balloon.Segment segment : sketch.segments) {
      for (int t = 0; t < segment.totalLines; t++) {
        // With margins at 0.3, the start margin ring sits 0.3 of the way along endRelativeVec from
        // the start ring, and the end margin ring sits 1 − 0.3 = 0.7 of the way.
        assertNear(PVector.mult(segment.endRelativeVec, 0.3f), PVector.sub(segment.startMarginOrbit[t], segment.startOrbit[t]));
        assertNear(PVector.mult(segment.endRelativeVec, 0.7f), PVector.sub(segment.endMarginOrbit[t], segment.startOrbit[t]));
      }
    }
  }

  @Test
  void rotateAroundArbitraryAxisTurnsByDegreesAndKeepsItsArguments() {
    PVector origin = new PVector(1, 1, 1);
    PVector point = new PVector(2, 1, 1);
    PVector axis = new PVector(1, 1, 3);
    // The offset (1,0,0) turned a quarter turn about z, the direction from origin to (1,1,3),
    // gives (0,1,0), which lands at (1,2,1).
    assertNear(new PVector(1, 2, 1), sketch.rotateAroundArbitraryAxis(origin, point, axis, 90));
    // Checks that the method leaves its arguments unchanged.
    assertEquals(new PVector(1, 1, 1), origin);
    assertEquals(new PVector(2, 1, 1), point);
    assertEquals(new PVector(1, 1, 3), axis);
  }
}
