/*
 * Models a resolved type identifier as an optional tag, an optional qualified path, a simple name
 * and nested template identifiers. The constructor is private, so instances come only from parse
 * or parseWithTemplates, and the init block validates every construction by throwing
 * IllegalArgumentException on a malformed path or name. Rendering runs toString to toSql to
 * toTypeRefName to buildTypeId: path and name are joined with "/", rendered templates are
 * appended, and the tag is re-applied last. parseWithTemplates calls itself on each template,
 * building a tree of ids.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.Tag
import com.valrenia.npl.naming.TaggerUtils
import com.valrenia.npl.naming.TypeIdUtils

/**
 * Unique type identifier that is IR resolved, may embed type templates in it.
 * ex: /lang/collection/PairIterator<Integer/types/t/Order, Boolean/lang/boolean>
 */
public data class TypeId private constructor(
    val tag: Tag?,
    val qualifiedPath: String?,
    val simpleName: String,
    val templates: List<TypeId> = emptyList(),
    val isTemplate: Boolean = false,
) {
    /**
     * Runs for every instance, including each nested template produced during recursive parsing.
     */
    init {
        qualifiedPath?.let { checkQualifiedPath(it) }
        checkSimpleName(simpleName)
    }

    private fun checkQualifiedPath(path: String) {
        require(path.isNotBlank()) { "Qualified path '$path' must not be empty or blank" }
        // Only the "lang/name" prefix is accepted without a leading slash.
        require(path.startsWith("lang/name") || path.startsWith("/")) { "Qualified path '$path' should start with a '/'" }
        require(!path.endsWith("/")) { "Qualified path '$path' must not end with a '/'" }
        // '<' and '>' are forbidden here, so templates must be cut off before a path reaches the
        // constructor.
        listOf(".", "::", "?", "$", "#", "<", ">").forEach { specialCharacter ->
            require(!path.contains(specialCharacter)) { "Qualified path '$path' must not contain '$specialCharacter'" }
        }
        // Check for empty parts
        val parts = path.trim('/').split("/")
        // trim('/') drops the leading slash, so "/lang/int" gives ["lang","int"], while "/a//b"
        // yields a blank part and is rejected.
        require(parts.none { it.isBlank() }) { "Qualified path '$path' must be made of non-empty parts" }
    }

    private fun checkSimpleName(name: String) {
        require(name.isNotBlank()) { "Simple name '$name' must not be empty or blank" }
        listOf(".", "::", "?", "/").forEach { specialCharacter ->
            require(!name.contains(specialCharacter)) { "Simple name '$name' must not contain '$specialCharacter'" }
        }
        val hasAngle = name.contains("<") || name.contains(">")
        // Angle brackets are allowed only in names holding "<lambda-" or "<anon>".
        require(!hasAngle || name.contains("<lambda-") || name.contains("<anon>")) {
            "Simple name '$name' must not contain '<' or '>'"
        }
    }

    /**
     * Replaces the data-class rendering, but equality still compares all five fields, including
     * isTemplate.
     */
    override fun toString(): String {
        return toSql()
    }

    public companion object {
        public const val DELIMITER: String = "/"

        public fun parse(id: String): TypeId {
            // Check for tag: /<tag>/types/<type-id>
            val tag = with(TaggerUtils) { id.tag() }
            val withoutTag = with(TaggerUtils) { id.untagged() }
            // "/lang/collection/Pair" gives "Pair" with path "/lang/collection"; an id without "/"
            // gets a null path.
            val simpleName = withoutTag.substringAfterLast(DELIMITER)
            val qualifiedPath = if (withoutTag == simpleName) null else withoutTag.substringBeforeLast(DELIMITER)
            // Templates are not split here, so an id ending in "<...>" fails the simple-name check
            // unless it is a lambda or anon name.
            return TypeId(tag, qualifiedPath, simpleName)
        }

        public fun String.isSimpleName(): Boolean = !contains(DELIMITER)

        public fun TypeId.toSql(): String {
            return this.toTypeRefName()
        }

        /**
         * Returns the full type name e.g /lang/collection/Pair, /lang/name/Name
         */
        public fun TypeId.toTypeRefName(): String {
            // A null path becomes "", which buildTypeId then omits.
            val typeId = buildTypeId(qualifiedPath ?: "", simpleName, templates)
            return when {
                tag == null -> typeId
                else -> with(TaggerUtils) { typeId.tagWith(tag) }
            }
        }

        /**
         * Once IR resolution is over, templates parsed with the `lang/collection/Pair<Integer/lang/int, Order/types/t/order>`
         * format
         */
        internal fun parseWithTemplates(id: String, isTemplate: Boolean = false): TypeId {
            // Check for tag: /<tag>/types/<type-id>
            val tag = with(TaggerUtils) { id.tag() }
            val withoutTag = with(TaggerUtils) { id.untagged() }
            val rootName =
                if (!withoutTag.contains("lambda-") &&
                    !withoutTag.contains("anon")
                ) {
                    // Lambda and anon ids skip this step and keep their bracketed parts in the
                    // simple name.
                    with(TypeIdUtils) { withoutTag.rootType() }
                } else {
                    // it is a lambda type with arguments and return a type in templates, we do not want to remove them at this level
                    withoutTag
                }
            // root type can be /lang/name/Name, if we only want the simple name, we can substringAfterLast("/")
            val simpleName = rootName.substringAfterLast(DELIMITER)
            // ex: Pair<lang/int/Integer, /types/t/Order>, RequestHandler<ResetDigitalSignature,IssuerSpec>
            val templatesSection = withoutTag.substringAfter("<", "").substringBeforeLast(">")

            // The section is split on commas, each entry is trimmed, empty entries are dropped,
            // and the rest are parsed recursively as templates.
            val templateList: List<TypeId>? =
                templatesSection.takeIf { it.isNotBlank() && !it.contains("lambda-") && !it.contains("anon") }
                    ?.split(",")
                    ?.mapNotNull { t ->
                        t
                            .trim()
                            .takeIf { it.isNotEmpty() }
                            ?.let { parseWithTemplates(it, isTemplate = true) }
                    }
            val templates = templateList ?: emptyList()
            // With templates present, the simple name is reduced to its root type as well
            val finalSimpleName =
                if (templates.isEmpty()) simpleName else with(TypeIdUtils) { simpleName.rootType() }
            // A path exists only when the root name contained "/", e.g. "/lang/collection/Pair"
            // gives "/lang/collection".
            val path = if (rootName != simpleName) rootName.substringBeforeLast(DELIMITER) else null

            return TypeId(tag, path, finalSimpleName.trim('/'), templates, isTemplate)
        }

        private fun buildTypeId(
            qualifiedPath: String,
            simpleName: String,
            templates: List<TypeId>,
        ): String {
            // A blank path leaves the name alone; otherwise "/lang/collection" and "Pair" join
            // into "/lang/collection/Pair".
            val sql =
                listOfNotNull(qualifiedPath.takeIf { it.isNotBlank() }, simpleName)
                    .joinToString(DELIMITER)
            return if (templates.isEmpty()) {
                sql
            } else {
                with(TypeIdUtils) {
                    // Each template renders recursively with its outer slashes trimmed before
                    // TypeIdUtils joins the list.
                    sql + templates.map { it.toSql().trim('/') }.typeParametersJoined()
                }
            }
        }
    }
}
