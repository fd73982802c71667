package com.valrenia.npl.party.assignment.parsing

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.networknt.schema.JsonSchema
import com.networknt.schema.JsonSchemaFactory
import com.networknt.schema.SchemaValidatorsConfig
import com.networknt.schema.SpecVersion
import com.valrenia.npl.party.assignment.models.PartyAssignmentsYaml
import java.io.FileNotFoundException
import kotlin.io.readBytes
import org.intellij.lang.annotations.Language

/**
 * Parses and validates party assignment rule input configuration.
 */
object PartyAssignmentRulesParser {

    private const val JSON_SCHEMA_FILENAME = "/party-assignment-schema-v1.json"

    private val jsonSchemaFactory = JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V202012)
    private val schemaValidatorsConfig = SchemaValidatorsConfig.builder().failFast(true).build()
    private val jsonSchema = jsonSchemaFactory.getSchema(getSchemaText(), schemaValidatorsConfig)

    private val mapper =
        ObjectMapper(YAMLFactory())
            .registerModule(
                SimpleModule()
                    .addDeserializer(
                        PartyAssignmentsYaml::class.java,
                        PartyAssignmentRulesYamlDeserializer()
                    )
            )

    /**
     * Parses and validates a YAML string against the party assignment schema.
     *
     * @param rulesYaml The YAML string to parse
     * @return The parsed and validated party assignments
     */
    fun parseYamlString(@Language("yaml") rulesYaml: String): PartyAssignmentsYaml =
        if (rulesYaml.isNotBlank()) {
            parseOrThrow(mapper, rulesYaml)
        } else {
            PartyAssignmentsYaml()
        }

    /**
     * Retrieves the JSON schema text for party assignments.
     */
    private fun getSchemaText(): String =
        javaClass
            .getResource(JSON_SCHEMA_FILENAME)
            ?.readBytes()
            ?.toString(Charsets.UTF_8)
            ?: throw FileNotFoundException(
                "Resource file ($JSON_SCHEMA_FILENAME) not found."
            )

    /**
     * Parses a YAML string into party assignments and validates against schema.
     */
    private fun parseOrThrow(
        mapper: ObjectMapper,
        data: String
    ): PartyAssignmentsYaml {
        val node = mapper.readTree(data)
        validateOrThrow(jsonSchema, node)
        return mapper.treeToValue(node, PartyAssignmentsYaml::class.java)
    }

    /**
     * Validates JSON data against the schema.
     */
    private fun validateOrThrow(
        jsonSchema: JsonSchema,
        json: JsonNode
    ) {
        jsonSchema
            .validate(json)
            .firstOrNull()
            ?.let {
                throw SchemaViolationException(
                    it.error
                )
            }
    }
}
