/*
 * Turns one JSON object from a migration definition into a ChangeDefinition.Change, choosing the
 * kind by which change-type key the object contains. deserialize tests the keys in a fixed order,
 * runs checkProperties to enforce the allowed attributes for that kind, then reads list attributes
 * through stringList, which splits one comma-separated text value. Script names from the migrate
 * and migration-runner kinds get the default script directory prefixed before they are stored.
 * Every rejection is raised as an NPLMigrationException subtype.
 */
package com.valrenia.npl.migration.definition

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.valrenia.npl.migration.exceptions.NPLMigrationException

/**
 * Every kind except reset accepts this as an optional attribute; its comma-separated value becomes
 * the change's run-on list.
 */
private const val CHANGE_ATTR_RUN_ONLY = "run-only"

private const val CHANGE_ATTR_MIGRATE_DIR_LIST = "dir-list"
private const val CHANGE_ATTR_MIGRATE_SCRIPTS = "scripts"
private const val CHANGE_ATTR_MIGRATE_RULES = "rules"

private const val CHANGE_ATTR_NPL_LOAD_DIR_LIST = "dir-list"

private const val CHANGE_ATTR_NPL_RUN_PROTOCOL = "protocol"
private const val CHANGE_ATTR_NPL_RUN_ACTION = "action"
private const val CHANGE_ATTR_NPL_RUN_ARGUMENTS = "arguments"

private const val CHANGE_ATTR_MIGRATION_RUNNER_MIGRATION = "migration"

/**
 * Prepended to each script name, so "m1.kts" is stored as "kotlin-script/m1.kts".
 */
private const val DEFAULT_SCRIPT_LOCATION = "kotlin-script/"

class ChangeDeserializer : JsonDeserializer<ChangeDefinition.Change>() {
    override fun deserialize(
        parser: JsonParser,
        ctx: DeserializationContext,
    ): ChangeDefinition.Change {
        // The first matching type key wins, so an object with both reset and migrate is treated as
        // reset and then rejected by checkProperties, since migrate is not an allowed property
        // there.
        val obj = parser.readValueAsTree<JsonNode>()
        if (obj !is ObjectNode) {
            throw NPLMigrationException.InvalidChangeDefinitionException("change is not an object: $obj")
        } else if (obj.has(CHANGE_TYPE_RESET)) {
            checkProperties(CHANGE_TYPE_RESET, obj, emptyList(), emptyList())
            // Only a JSON boolean is accepted; a quoted "true" is a text node and is rejected with
            // its text.
            if (!obj[CHANGE_TYPE_RESET].isBoolean) {
                throw NPLMigrationException.InvalidResetValueException(obj[CHANGE_TYPE_RESET].asText())
            } else {
                return ChangeDefinition.Reset(obj.get(CHANGE_TYPE_RESET).asBoolean())
            }
        } else if (obj.has(CHANGE_TYPE_MIGRATE)) {
            checkProperties(
                CHANGE_TYPE_MIGRATE,
                obj,
                emptyList(),
                listOf(
                    CHANGE_ATTR_MIGRATE_DIR_LIST,
                    CHANGE_ATTR_MIGRATE_SCRIPTS,
                    CHANGE_ATTR_MIGRATE_RULES,
                    CHANGE_ATTR_RUN_ONLY,
                ),
            )

            val dirList = obj.stringList(CHANGE_ATTR_MIGRATE_DIR_LIST)
            // Example: scripts "a.kts, b.kts" becomes ["kotlin-script/a.kts",
            // "kotlin-script/b.kts"].
            val scripts = obj.stringList(CHANGE_ATTR_MIGRATE_SCRIPTS).map { DEFAULT_SCRIPT_LOCATION + it }
            val rulesPathString = obj[CHANGE_ATTR_MIGRATE_RULES]?.asText() ?: ""
            // At least one of the three sources of work must be present; a rules value of only
            // whitespace counts as absent.
            if (dirList.isEmpty() && scripts.isEmpty() && rulesPathString.isBlank()) {
                throw NPLMigrationException.InvalidChangeDefinitionException(
                    "$CHANGE_TYPE_MIGRATE requires dir-list, scripts  and/or rules property",
                )
            } else {
                return ChangeDefinition.Migrate(
                    dirList,
                    scripts,
                    rulesPathString,
                    obj.stringList(CHANGE_ATTR_RUN_ONLY),
                )
            }
        } else if (obj.has(CHANGE_TYPE_NPL_LOAD)) {
            // dir-list is required here, unlike migrate, where every attribute is optional.
            checkProperties(
                CHANGE_TYPE_NPL_LOAD,
                obj,
                listOf(CHANGE_ATTR_NPL_LOAD_DIR_LIST),
                listOf(CHANGE_ATTR_RUN_ONLY),
            )
            return ChangeDefinition.NplLoad(
                obj.stringList(CHANGE_ATTR_NPL_LOAD_DIR_LIST),
                obj.stringList(CHANGE_ATTR_RUN_ONLY),
            )
        } else if (obj.has(CHANGE_TYPE_NPL_RUN)) {
            checkProperties(
                CHANGE_TYPE_NPL_RUN,
                obj,
                listOf(CHANGE_ATTR_NPL_RUN_PROTOCOL, CHANGE_ATTR_NPL_RUN_ACTION),
                listOf(CHANGE_ATTR_RUN_ONLY, CHANGE_ATTR_NPL_RUN_ARGUMENTS),
            )

            val protocolType = obj[CHANGE_ATTR_NPL_RUN_PROTOCOL].asText()
            // The protocol is normalised to start with a slash: "Foo" becomes "/Foo", while "/Foo"
            // is kept.
            val protocol = if (protocolType.startsWith("/")) protocolType else "/$protocolType"
            val action = obj[CHANGE_ATTR_NPL_RUN_ACTION].asText()

            return ChangeDefinition.NplRun(
                protocolTypeId = protocol,
                action = action,
                arguments = obj.stringList(CHANGE_ATTR_NPL_RUN_ARGUMENTS),
                runOnly = obj.stringList(CHANGE_ATTR_RUN_ONLY),
            )
        } else if (obj.has(CHANGE_TYPE_MIGRATION_RUNNER)) {
            checkProperties(
                CHANGE_TYPE_MIGRATION_RUNNER,
                obj,
                listOf(CHANGE_ATTR_MIGRATION_RUNNER_MIGRATION),
                listOf(CHANGE_ATTR_RUN_ONLY),
            )
            val scripts = obj.stringList(CHANGE_ATTR_MIGRATION_RUNNER_MIGRATION).map { DEFAULT_SCRIPT_LOCATION + it }

            // Because the value is split on commas, "a.kts,b.kts" yields two scripts and is
            // rejected here.
            if (scripts.size != 1) {
                throw NPLMigrationException.InvalidChangeDefinitionException(
                    "$CHANGE_TYPE_MIGRATION_RUNNER requires exactly one migration script",
                )
            } else {
                return ChangeDefinition.MigrationRunner(
                    scripts[0],
                    obj.stringList(CHANGE_ATTR_RUN_ONLY),
                )
            }
        }

        // Reached only when the node is an object carrying none of the known type keys.
        throw NPLMigrationException.InvalidChangeDefinitionException("unknown change type: $obj")
    }

    /**
     * Enforces the attribute schema of one change kind: every required attribute must exist and be
     * a scalar value node, optional ones must be scalar when present, and any other field except
     * the type key itself is rejected. The type key's own value is not checked here.
     */
    private fun checkProperties(
        type: String,
        obj: ObjectNode,
        required: List<String>,
        optional: List<String>,
    ) {
        required.forEach {
            if (!obj.has(it)) {
                throw NPLMigrationException.InvalidChangeDefinitionException("$type requires $it")
            } else if (!obj[it].isValueNode) {
                throw NPLMigrationException.InvalidChangeDefinitionException("$type requires $it to be a simple property")
            }
        }

        optional.forEach {
            if (obj.has(it) && !obj[it].isValueNode) {
                throw NPLMigrationException.InvalidChangeDefinitionException("$type requires $it to be a simple property")
            }
        }

        obj.fieldNames().forEach {
            if (!required.contains(it) && !optional.contains(it) && it != type) {
                throw NPLMigrationException.InvalidChangeDefinitionException("$it is not a valid property for $type")
            }
        }
    }

    // List values are given as one comma-separated string.
    private fun ObjectNode.stringList(property: String): List<String> {
        return if (this.has(property)) {
            // The text of the value node is split and each piece trimmed: " x , y" gives ["x",
            // "y"]; an empty string gives one empty element rather than an empty list.
            this[property].asText().split(",").map { it.trim() }
        } else {
            emptyList()
        }
    }
}
