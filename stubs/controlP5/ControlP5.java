// Stands in for the controlP5 library, which no registry serves: own code written from Balloon's
// calls, with only the members Balloon calls.
package controlP5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {

  final PApplet sketch;

  // The controllers shown in the sketch window; those moved to a ControlWindow are held there.
  final List<Controller> controllers = new CopyOnWriteArrayList<>();

  public ControlP5(PApplet sketch) {
    this.sketch = sketch;
    sketch.registerMethod("draw", this);
    sketch.registerMethod("mouseEvent", this);
  }

  public ControlWindow addControlWindow(String name, int x, int y, int width, int height) {
    ControlWindow window = new ControlWindow(width, height);
    PApplet.runSketch(new String[] { "--location=" + x + "," + y, name }, window);
    return window;
  }

  public Slider addSlider(String name, float min, float max, float value, int x, int y, int width, int height) {
    Slider slider = new Slider(this, name, min, max, x, y, width, height);
    controllers.add(slider);
    slider.setValue(value);
    return slider;
  }

  public CheckBox addCheckBox(String name, int x, int y) {
    CheckBox checkBox = new CheckBox(this, name, x, y);
    controllers.add(checkBox);
    return checkBox;
  }

  // Without auto draw the sketch calls draw() itself.
  public void setAutoDraw(boolean autoDraw) {
    if (autoDraw) sketch.registerMethod("draw", this);
    else sketch.unregisterMethod("draw", this);
  }

  // The controls lie flat over the 3D scene, so nothing of the scene hides them.
  public void draw() {
    sketch.hint(PApplet.DISABLE_DEPTH_TEST);
    draw(sketch, controllers);
    sketch.hint(PApplet.ENABLE_DEPTH_TEST);
  }

  public void mouseEvent(MouseEvent event) {
    for (Controller controller : controllers) controller.mouseEvent(event);
  }

  static void draw(PApplet applet, List<Controller> controllers) {
    applet.pushStyle();
    for (Controller controller : controllers) controller.draw(applet);
    applet.popStyle();
  }

  // Sends a ControlEvent to the sketch's controlEvent(ControlEvent), where it has one.
  void sendEvent() {
    try {
      sketch.getClass().getMethod("controlEvent", ControlEvent.class).invoke(sketch, new ControlEvent());
    } catch (NoSuchMethodException e) {
      // the sketch takes no events
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
