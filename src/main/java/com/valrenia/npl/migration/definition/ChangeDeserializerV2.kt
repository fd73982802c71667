/*
 * Reads a change in the nested format, where the type key maps to an object of attributes, into a
 * ChangeDefinition.Change. deserialize picks npl-run or migrate by key and reads attributes with
 * getText and getTextList, which expect JSON arrays for lists instead of comma-separated strings.
 * Unlike the first deserializer, no attribute schema is checked, so unknown attributes are
 * ignored.
 */
package com.valrenia.npl.migration.definition

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.valrenia.npl.migration.exceptions.NPLMigrationException

private const val CHANGE_ATTR_RUN_ONLY = "run-only"

private const val CHANGE_ATTR_MIGRATE_DIR_LIST = "sources"
private const val CHANGE_ATTR_NPL_RUN_PROTOCOL = "protocol"
private const val CHANGE_ATTR_NPL_RUN_ARGUMENTS = "arguments"
private const val CHANGE_ATTR_NPL_RUN_ACTION = "action"
private const val CHANGE_ATTR_MIGRATE_SCRIPTS = "migrations"
private const val CHANGE_ATTR_MIGRATE_RULES = "rules"

class ChangeDeserializerV2 : JsonDeserializer<ChangeDefinition.Change>() {
    override fun deserialize(
        parser: JsonParser,
        ctx: DeserializationContext,
    ): ChangeDefinition.Change {
        val obj = parser.readValueAsTree<JsonNode>()

        // npl-run is tested before migrate, so an object carrying both keys becomes an NplRun.
        return when {
            obj.has(CHANGE_TYPE_NPL_RUN) -> {
                val node = obj[CHANGE_TYPE_NPL_RUN]

                val protocolType = node.getText(CHANGE_ATTR_NPL_RUN_PROTOCOL)

                // Same slash normalisation as the flat format: "Foo" becomes "/Foo".
                val protocol = if (protocolType.startsWith("/")) protocolType else "/$protocolType"
                val action = node.getText(CHANGE_ATTR_NPL_RUN_ACTION)
                val arguments = node.getTextList(CHANGE_ATTR_NPL_RUN_ARGUMENTS)
                val runOnly = node.getTextList(CHANGE_ATTR_RUN_ONLY)

                ChangeDefinition.NplRun(
                    protocolTypeId = protocol,
                    action = action,
                    arguments = arguments,
                    runOnly = runOnly,
                )
            }
            obj.has(CHANGE_TYPE_MIGRATE) -> {
                val node = obj[CHANGE_TYPE_MIGRATE]

                val dirList = node.getTextList(CHANGE_ATTR_MIGRATE_DIR_LIST)
                // Migration script paths are kept as written, without the default directory prefix
                // that the flat format adds.
                val migrations = node.getTextList(CHANGE_ATTR_MIGRATE_SCRIPTS)
                val runOnly = node.getTextList(CHANGE_ATTR_RUN_ONLY)
                val rulesPathString = node[CHANGE_ATTR_MIGRATE_RULES]?.asText() ?: ""

                ChangeDefinition.Migrate(
                    dirList = dirList,
                    scripts = migrations,
                    rules = rulesPathString,
                    runOnly = runOnly,
                )
            }
            else -> throw NPLMigrationException.InvalidChangeDefinitionException("unknown change type: $obj")
        }
    }

    private fun JsonNode.getTextList(changeAttr: String): List<String> {
        // A missing attribute gives an empty list; a scalar value has no elements, so a plain
        // string also yields an empty list.
        return this[changeAttr]?.map { it.asText() } ?: emptyList()
    }

    private fun JsonNode.getText(changeAttr: String): String {
        return this[changeAttr]?.asText()
            ?: throw NPLMigrationException.InvalidChangeDefinitionException("missing attribute: $changeAttr")
    }
}
