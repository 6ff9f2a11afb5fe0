// Stands in for the controlP5 library, which no registry serves: what the sketch's controlEvent()
// receives when a control changes. Balloon reads nothing from it.
package controlP5;

public class ControlEvent {
}
