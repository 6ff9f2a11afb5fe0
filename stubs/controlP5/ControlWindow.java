// Stands in for the controlP5 library, which no registry serves: a second window that shows and
// works the controllers moved into it.
package controlP5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlWindow extends PApplet {

  final List<Controller> controllers = new CopyOnWriteArrayList<>();
  final int windowWidth, windowHeight;
  int background;
  boolean coordinates = true;

  ControlWindow(int windowWidth, int windowHeight) {
    this.windowWidth = windowWidth;
    this.windowHeight = windowHeight;
  }

  public void settings() {
    size(windowWidth, windowHeight);
  }

  public void draw() {
    background(background);
    ControlP5.draw(this, controllers);
    if (coordinates) {
      fill(255);
      text(mouseX + "," + mouseY, 5, height - 5);
    }
  }

  protected void handleMouseEvent(MouseEvent event) {
    super.handleMouseEvent(event);
    for (Controller controller : controllers) controller.mouseEvent(event);
  }

  public void hideCoordinates() {
    coordinates = false;
  }

  public void setBackground(int colour) {
    background = colour;
  }
}
