// Stand-in for the HintCaseAssets library (com.joanfuentes:HintCaseAssets), which no registry
// serves here: the show animator; the stand-in shows the circle at once.
package com.joanfuentes.hintcaseassets.shapeanimators;

import com.joanfuentes.hintcase.ShapeAnimator;

public class RevealCircleShapeAnimator extends ShapeAnimator {
}
