// Stands in for the controlP5 library, which no registry serves: a horizontal slider whose value is
// written into the sketch's float field of the slider's name.
package controlP5;

import java.lang.reflect.Field;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class Slider extends Controller {

  final float min, max;
  final int width, height;
  float value;
  boolean dragging;

  Slider(ControlP5 controlP5, String name, float min, float max, int x, int y, int width, int height) {
    super(controlP5, name, x, y);
    this.min = min;
    this.max = max;
    this.width = width;
    this.height = height;
  }

  public void setWindow(ControlWindow window) {
    controlP5.controllers.remove(this);
    window.controllers.add(this);
  }

  void setValue(float newValue) {
    value = PApplet.constrain(newValue, min, max);
    try {
      Field field = controlP5.sketch.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.setFloat(controlP5.sketch, value);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
    controlP5.sendEvent();
  }

  void draw(PApplet applet) {
    applet.noStroke();
    applet.fill(0, 45, 90);
    applet.rect(x, y, width, height);
    applet.fill(0, 116, 217);
    applet.rect(x, y, width * (value - min) / (max - min), height);
    applet.fill(255);
    applet.textAlign(PApplet.LEFT, PApplet.CENTER);
    applet.text(name + " " + PApplet.nf(value, 0, 2), x + width + 5, y + height / 2f);
  }

  // A press inside sets the value from the mouse's x, and so does each drag that follows it.
  void mouseEvent(MouseEvent event) {
    if (event.getAction() == MouseEvent.PRESS) {
      dragging = event.getX() >= x && event.getX() <= x + width && event.getY() >= y && event.getY() <= y + height;
    } else if (event.getAction() == MouseEvent.RELEASE) {
      dragging = false;
    }
    if (dragging && (event.getAction() == MouseEvent.PRESS || event.getAction() == MouseEvent.DRAG)) {
      setValue(PApplet.map(event.getX(), x, x + width, min, max));
    }
  }
}
