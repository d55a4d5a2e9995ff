/*
 * Mutable holder for one dictionary entry whose four fields are plain strings, with synonyms as a
 * single String rather than a list as in Definition. Each field is null until its setter runs, and
 * the setters accept only non-null values.
 */
package app.dictionary.model

class WordDetail {
    private var partOfSpeech: String? = null
    private var definition: String? = null
    private var example: String? = null
    private var synonyms: String? = null

    fun getDefinition(): String? {
        return definition
    }

    fun getExample(): String? {
        return example
    }

    fun getPartOfSpeech(): String? {
        return partOfSpeech
    }

    fun getSynonyms(): String? {
        return synonyms
    }

    fun setDefinition(definition: String) {
        this.definition = definition
    }

    fun setExample(example: String) {
        this.example = example
    }

    fun setPartOfSpeech(partOfSpeech: String) {
        this.partOfSpeech = partOfSpeech
    }

    fun setSynonyms(synonyms: String) {
        this.synonyms = synonyms
    }
}
