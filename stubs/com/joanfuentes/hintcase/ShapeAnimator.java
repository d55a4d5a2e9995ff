// Stand-in for the HintCase library (com.joanfuentes:HintCase), which no registry serves here:
// the animators given to HintCase.setShapeAnimators. This stand-in does not animate: the overlay
// appears on show() and goes on hide() at once.
package com.joanfuentes.hintcase;

public abstract class ShapeAnimator {
}
