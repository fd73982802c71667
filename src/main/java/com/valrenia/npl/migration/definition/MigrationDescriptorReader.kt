/*
 * Reads a migration.yml into a ChangeDefinition. The "$schema" value picks how each change is read:
 * ChangeDeserializerV2 for the nested V2 format, ChangeDeserializer for V1, the default. The
 * deserializers' NPLMigrationExceptions pass through as they are; YAML that cannot be read or mapped
 * becomes a YamlParseException.
 */
package com.valrenia.npl.migration.definition

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.valrenia.npl.migration.exceptions.NPLMigrationException

object MigrationDescriptorReader {
    private val mappers: Map<MigrationSchema, ObjectMapper> =
        MigrationSchema.entries.associateWith { schema ->
            when (schema) {
                MigrationSchema.V1 -> mapper(ChangeDeserializer())
                MigrationSchema.V2 -> mapper(ChangeDeserializerV2())
            }
        }

    private fun mapper(changeDeserializer: JsonDeserializer<ChangeDefinition.Change>): ObjectMapper =
        ObjectMapper(YAMLFactory())
            .registerKotlinModule()
            .registerModule(SimpleModule().addDeserializer(ChangeDefinition.Change::class.java, changeDeserializer))
            .disable(DeserializationFeature.WRAP_EXCEPTIONS)

    fun read(yaml: String): ChangeDefinition =
        try {
            val node = mappers.getValue(MigrationSchema.V1).readTree(yaml)
            val schema = MigrationSchema.fromValue(node.get("\$schema")?.asText())
            mappers.getValue(schema).treeToValue(node, ChangeDefinition::class.java)
        } catch (e: JsonProcessingException) {
            throw NPLMigrationException.YamlParseException(e)
        }
}
