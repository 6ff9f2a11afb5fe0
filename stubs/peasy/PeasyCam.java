// Stands in for the PeasyCam library, which no registry serves: own code written from Balloon's
// calls, with only the members Balloon calls. A camera that orbits the origin: a left-button drag
// turns it, the wheel moves it nearer or farther.
package peasy;

import processing.core.PApplet;
import processing.core.PMatrix3D;
import processing.core.PVector;
import processing.event.MouseEvent;

public class PeasyCam {

  final PApplet sketch;

  // The unit vector from the origin to the eye, and the camera's up; they stay at right angles.
  final PVector eye = new PVector(0, 0, 1);
  final PVector up = new PVector(0, 1, 0);

  double distance;
  double minimumDistance = 0;
  double maximumDistance = Double.MAX_VALUE;
  int mouseX, mouseY;

  public PeasyCam(PApplet sketch, double distance) {
    this.sketch = sketch;
    this.distance = distance;
    sketch.registerMethod("pre", this);
    sketch.registerMethod("mouseEvent", this);
  }

  public void setMinimumDistance(double minimumDistance) {
    this.minimumDistance = minimumDistance;
  }

  public void setMaximumDistance(double maximumDistance) {
    this.maximumDistance = maximumDistance;
  }

  // Sets the sketch's camera before each draw().
  public void pre() {
    distance = Math.max(minimumDistance, Math.min(maximumDistance, distance));
    float d = (float) distance;
    sketch.camera(eye.x * d, eye.y * d, eye.z * d, 0, 0, 0, up.x, up.y, up.z);
  }

  public void mouseEvent(MouseEvent event) {
    if (event.getAction() == MouseEvent.WHEEL) {
      distance *= Math.pow(1.1, event.getCount());
    } else if (event.getAction() == MouseEvent.DRAG && event.getButton() == PApplet.LEFT) {
      // A horizontal drag turns the eye about the up axis, a vertical one tilts it.
      rotate(-0.01f * (event.getX() - mouseX), up);
      rotate(0.01f * (event.getY() - mouseY), up.cross(eye));
    }
    mouseX = event.getX();
    mouseY = event.getY();
  }

  void rotate(float angle, PVector axis) {
    PMatrix3D rotation = new PMatrix3D();
    rotation.rotate(angle, axis.x, axis.y, axis.z);
    eye.set(rotation.mult(eye, null));
    up.set(rotation.mult(up, null));
  }
}
