// Stands in for the controlP5 library, which no registry serves: what its slider and checkbox share.
package controlP5;

import processing.core.PApplet;
import processing.event.MouseEvent;

abstract class Controller {

  final ControlP5 controlP5;
  final String name;
  final int x, y;

  Controller(ControlP5 controlP5, String name, int x, int y) {
    this.controlP5 = controlP5;
    this.name = name;
    this.x = x;
    this.y = y;
  }

  abstract void draw(PApplet applet);

  abstract void mouseEvent(MouseEvent event);
}
