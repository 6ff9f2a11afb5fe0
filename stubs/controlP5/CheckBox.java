// Stands in for the controlP5 library, which no registry serves: a column of boxes, each toggled by
// a click.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class CheckBox extends Controller {

  static final int BOX = 12, SPACING = 16;

  final List<String> labels = new ArrayList<>();
  final List<Boolean> states = new ArrayList<>();

  CheckBox(ControlP5 controlP5, String name, int x, int y) {
    super(controlP5, name, x, y);
  }

  // The item's value is not kept: nothing reads it.
  public CheckBox addItem(String label, float value) {
    labels.add(label);
    states.add(false);
    return this;
  }

  void draw(PApplet applet) {
    applet.textAlign(PApplet.LEFT, PApplet.CENTER);
    for (int i = 0; i < labels.size(); i++) {
      applet.stroke(255);
      if (states.get(i)) applet.fill(0, 116, 217);
      else applet.noFill();
      applet.rect(x, y + i * SPACING, BOX, BOX);
      applet.fill(255);
      applet.text(labels.get(i), x + BOX + 5, y + i * SPACING + BOX / 2f);
    }
  }

  void mouseEvent(MouseEvent event) {
    if (event.getAction() != MouseEvent.PRESS || event.getX() < x || event.getX() > x + BOX) return;
    for (int i = 0; i < labels.size(); i++) {
      int top = y + i * SPACING;
      if (event.getY() >= top && event.getY() <= top + BOX) {
        states.set(i, !states.get(i));
        controlP5.sendEvent();
      }
    }
  }
}
