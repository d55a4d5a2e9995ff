// Stand-in for the HintCaseAssets library (com.joanfuentes:HintCaseAssets), which no registry
// serves here: the hide animator; the stand-in removes the circle at once.
package com.joanfuentes.hintcaseassets.shapeanimators;

import com.joanfuentes.hintcase.ShapeAnimator;

public class UnrevealCircleShapeAnimator extends ShapeAnimator {
}
