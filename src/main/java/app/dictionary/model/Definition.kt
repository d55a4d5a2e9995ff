/*
 * Gson model of one definition with an optional example and synonyms; each field is null when the
 * JSON lacks it.
 */
package app.dictionary.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Definition {

    @Expose
    @SerializedName("definition")
    val definition: String? = null

    @Expose
    @SerializedName("example")
    val example: String? = null

    @Expose
    @SerializedName("synonyms")
    val synonyms: List<String>? = null

}
