/*
 * Pairs the string resource ids of one hint's title and body.
 */
package app.dictionary.model

class HintItem(private val titleRes: Int, private val contentRes: Int) {

    fun getContentRes(): Int {
        return contentRes
    }

    fun getTitleRes(): Int {
        return titleRes
    }
}
