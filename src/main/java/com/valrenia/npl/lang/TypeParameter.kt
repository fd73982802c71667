/*
 * Models a type parameter as a parent type name joined to a template parameter name by '#', as in
 * "List#T". Every constructor ends in the primary one, whose init validates the parent name.
 * isValidTypeParameter reuses that validation by attempting construction and catching any
 * exception.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TaggerUtils

data class TypeParameter(val parentTypeName: String, val templateParameter: TemplateParameter) {
    constructor(parentTypeName: String, templateParameterName: String) : this(parentTypeName, TemplateParameter(templateParameterName))
    /**
     * Splitting "Map#K" gives parent "Map" and template "K"; a name without '#' gives an empty
     * parent, which the init check rejects.
     */
    constructor(name: String) : this(
        name.substringBeforeLast(TYPE_DELIMITER, ""),
        TemplateParameter(name.typeTemplateName())
    )
    /**
     * This rebuilds the joined form, so TypeParameter("A#B").name is "A#B" again.
     */
    val name: String get() = "$parentTypeName$TYPE_DELIMITER$templateName"
    val templateName: String get() = templateParameter.name

    init {
        checkParentTypeName(parentTypeName)
    }

    private fun checkParentTypeName(
        parentTypeName: String,
    ) {
        if (parentTypeName.isBlank()) {
            throw IllegalArgumentException("Parent type name '$parentTypeName' must not be empty or blank")
        }

        // Forbidden characters are checked on the result of untagged(), not on the raw parent
        // name.
        val name = with(TaggerUtils) { parentTypeName.untagged() }
        require(!name.contains(TYPE_DELIMITER)) { "Parent type name '$parentTypeName' must not contain '$TYPE_DELIMITER'" }
        require(!name.contains("$")) { "Parent type name '$parentTypeName' must not contain '\$'" }
        require(!name.contains(".")) { "Parent type name '$parentTypeName' must not contain '.'" }
        // Angle brackets are only checked in the last '::' segment
        require(!name.substringAfterLast("::").contains("<")) { "Parent type name '$parentTypeName' must not contain '<'" }
        require(!name.substringAfterLast("::").contains(">")) { "Parent type name '$parentTypeName' must not contain '>'" }
    }

    companion object {
        fun String.typeTemplateName(): String = substringAfterLast(TYPE_DELIMITER)
        /**
         * Any exception thrown while constructing, including from TemplateParameter, is logged at
         * debug level and turned into false.
         */
        fun String.isValidTypeParameter() =
            try {
                TypeParameter(this)
                true
            } catch (e: Exception) {
                logger.debug { "Not a valid type parameter: '$this' failed with an exception ${e.message}" }
                false
            }
        const val TYPE_DELIMITER = "#"
    }
}
