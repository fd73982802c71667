/*
 * Adds, detects, extracts, swaps and strips the "/tag?" prefix on slash-prefixed type IDs.
 */
package com.valrenia.npl.naming

object TaggerUtils {
    /**
     * Greedy match up to the last "?/", so "/t?/a/B" yields tag t.
     */
    private val tagRegex = "^/(.*)\\?/.*$".toRegex()
    private const val TAG_DELIMITER = "?"
    private const val TAGGED_TYPE_DELIMITER = "/"

    /**
     *  Extracts the tag and returns it if present.
     */
    fun String.tag(): Tag? = tagRegex.find(this)?.groups?.get(1)?.value?.let { Tag.parse(it) }

    /**
     * The leading slash is optional in this pattern, so "/t?/a/B" becomes "/a/B".
     */
    fun String.untagged() = replace("${TAGGED_TYPE_DELIMITER}?[a-zA-Z0-9._-]*${"\\$TAG_DELIMITER"}".toRegex(), "")

    private fun tagPrefix(tag: Tag) = "$TAGGED_TYPE_DELIMITER$tag$TAG_DELIMITER$TAGGED_TYPE_DELIMITER"

    fun String.tagWith(tag: Tag): String {
        require(startsWith(TAGGED_TYPE_DELIMITER)) { "Type ID `$this` should start with a '$TAGGED_TYPE_DELIMITER'" }
        // E.g. tagging "/a/B" with t gives "/t?/a/B".
        return "$TAGGED_TYPE_DELIMITER${tag}$TAG_DELIMITER$this"
    }

    fun String.isTaggedWith(tag: Tag) = startsWith(tagPrefix(tag))

    fun String.replaceTag(
        oldTag: Tag,
        newTag: Tag,
    ): String {
        // Fails unless the ID starts with the full "/old?/" prefix.
        require(this.isTaggedWith(oldTag)) { "Type `$this` should be tagged with $oldTag" }
        return replace(tagPrefix(oldTag), tagPrefix(newTag))
    }
}
