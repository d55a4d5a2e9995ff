// Stand-in for the HintCaseAssets library (com.joanfuentes:HintCaseAssets), which no registry
// serves here: the base of the hint blocks the app writes (app.helper.HintContentView).
package com.joanfuentes.hintcaseassets.hintcontentholders;

import com.joanfuentes.hintcase.ContentHolder;

public abstract class HintContentHolder extends ContentHolder {
}
