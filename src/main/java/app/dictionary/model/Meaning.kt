/*
 * Gson model that groups a part of speech with its list of Definition entries; either field may be
 * null.
 */
package app.dictionary.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Meaning {

    @Expose
    @SerializedName("partOfSpeech")
    val partOfSpeech: String? = null

    @Expose
    @SerializedName("definitions")
    val definitions: List<Definition>? = null

}
