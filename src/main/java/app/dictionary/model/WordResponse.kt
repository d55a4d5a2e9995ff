/*
 * Gson root of a dictionary lookup that holds the word and its meanings; either may be null.
 */
package app.dictionary.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WordResponse {

    @Expose
    @SerializedName("word")
    val word: String? = null

    @Expose
    @SerializedName("meanings")
    val meanings: List<Meaning>? = null

}
