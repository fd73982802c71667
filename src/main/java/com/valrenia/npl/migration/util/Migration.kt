/*
 * Builds the prototype id mapping for the running migration: it reads the thread's migration
 * context, maps prototypes in each path derived from the first migrate or npl-load change of the
 * target change set, then lets caller-supplied pairs replace built-in ones. Protocols are handled
 * before enums in each mapping because overriding or dropping a protocol also decides its derived
 * enum pairs. Pairs with an empty id on either side are removed at the end. Must be called inside
 * MigrationContext.use.
 */
package com.valrenia.npl.migration.util

import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.migration.definition.ChangeDefinition
import com.valrenia.npl.migration.exceptions.NPLMigrationException
import com.valrenia.npl.naming.Tag
import com.valrenia.platform.migration.dsl.IdPair
import com.valrenia.platform.migration.dsl.PrototypeIdPairs
import com.valrenia.platform.migration.dsl.mapPrototypes
import java.nio.file.Path

/**
 * Depending on the overrides given, returns a [PrototypeIdPairs].
 *
 * The prototypes are read from the directories of the first `migrate` or `npl-load`
 * change in the target change set.
 *
 * Parameters are a list of IdPairs that, if given, will always override what is listed in the migrator.
 * The pairs are assumed to be unique. The first match between the listed IdPair in the parameter and in-built
 * mapping will be used.
 */
public fun mapPrototypesInMigration(
    overrideCurrentTag: String? = null,
    overrideTargetTag: String? = null,
    overrideEnums: List<IdPair> = listOf(),
    overrideStructs: List<IdPair> = listOf(),
    overrideProtocols: List<IdPair> = listOf(),
    overrideIdentifiers: List<IdPair> = listOf(),
): PrototypeIdPairs {
    Tag.parseForProvisioning(overrideCurrentTag)
    Tag.parseForProvisioning(overrideTargetTag)

    // Fails with an error if no migration context is set on this thread.
    val context = MigrationContext.instance()
    val currentChangeset: ChangeDefinition.ChangeSet? = context.currentChangeSet
    val targetChangeset: ChangeDefinition.ChangeSet = context.targetChangeSet

    // Only the first matching change counts, and a set with neither change aborts with
    // MigrationException.
    val change =
        targetChangeset.changes.firstOrNull {
            it is ChangeDefinition.Migrate || it is ChangeDefinition.NplLoad
        } ?: throw NPLMigrationException.MigrationException("Target changeSet does not contain 'npl-load' or 'migrate'")

    // The else branch cannot be reached after the filter above, but the when expression needs it.
    val directoryList =
        when (change) {
            is ChangeDefinition.Migrate -> change.dirList
            is ChangeDefinition.NplLoad -> change.dirList
            else -> emptyList()
        }

    val paths =
        NPLMigrationFiles.derivePaths(
            context.bundle,
            targetChangeset,
            directoryList,
            context.definition.schema,
        )

    // Without a current change set, both tags come from the target change set unless overridden.
    val currentTag =
        overrideCurrentTag
            ?: if (currentChangeset != null) {
                context
                    .definition
                    .tag(currentChangeset)
                    .toString()
            } else {
                context
                    .definition
                    .tag(targetChangeset)
                    .toString()
            }

    val targetTag = overrideTargetTag ?: context.definition.tag(targetChangeset).toString()

    val enumsIdPairs = mutableListOf<IdPair>()
    val identifiersIdPairs = mutableListOf<IdPair>()
    val structsIdPairs = mutableListOf<IdPair>()
    val protocolsIdPairs = mutableListOf<IdPair>()

    // an override matches a mapped pair when either its current or its target id is equal
    val hasMatch = { mappedIds: IdPair ->
        { overrideIds: IdPair -> overrideIds.current == mappedIds.current || overrideIds.target == mappedIds.target }
    }

    // An override with an empty current id and the mapped protocol's target id drops that
    // protocol.
    fun shouldSkip(mappedPP: IdPair): Boolean = overrideProtocols.any { it.current == "" && it.target == mappedPP.target }

    // Keeps an empty id empty, so an override that clears one side also clears that side of every
    // derived enum pair.
    fun derivedType(
        base: String,
        derivedTypeId: ProtocolType.DerivedTypeId,
    ): String = if (base == "") base else derivedTypeId.derivedFrom(base)

    val mappedList = paths.map { mapPrototypes(Path.of(it), currentTag, targetTag) }
    // For each prototype mapping in the migrations, we override the result with
    // the given method arguments. We try to match prototype in the following order:
    // 1. match a prototype in the parameter that matches on current or target.
    //    if matched, return the prototype given.
    // 2. otherwise keep the prototype from the in-built translation mapping.
    // Treat enums different. Enums are handled in context of protocols.
    // Otherwise, do the same as above, and add the built-in enums
    // that are derived from the protocol mapping.
    for (mapping in mappedList) {
        // Example: mapped (A, B) with override (A, C) gives (A, C); override (X, B) gives (X, B);
        // with no matching override (A, B) is kept.
        structsIdPairs +=
            mapping.structs.map { mappedIds ->
                overrideStructs.find(hasMatch(mappedIds)) ?: mappedIds
            }
        identifiersIdPairs +=
            mapping.identifiers.map { mappedIds ->
                overrideIdentifiers.find(hasMatch(mappedIds)) ?: mappedIds
            }

        // Reset for each mapping, so derived enum pairs from one path never apply to enums of
        // another.
        val derivedOverriddenEnums = mutableListOf<IdPair>()
        for (mappedIds in mapping.protocols) {
            // an override with an empty current id for this target drops the protocol
            // and its derived enums.
            if (shouldSkip(mappedIds)) {
                // Adds an empty-current pair for each derived enum of the dropped protocol; it
                // replaces the matching enum mapping and is removed at the end.
                ProtocolType.DerivedTypeId.entries.forEach {
                    derivedOverriddenEnums.add(
                        IdPair("", it.derivedFrom(mappedIds.target)),
                    )
                }
                continue
            }

            val protocolMatch = overrideProtocols.find(hasMatch(mappedIds))
            if (protocolMatch == null) {
                protocolsIdPairs += mappedIds
            } else {
                // if we're in the override case, we need to add the derived enums
                // but only for anything override not set anywhere previously.
                protocolsIdPairs += protocolMatch
                ProtocolType.DerivedTypeId.entries.forEach { derivedTypeId: ProtocolType.DerivedTypeId ->
                    val derivedIdPair =
                        IdPair(
                            derivedType(protocolMatch.current, derivedTypeId),
                            derivedType(protocolMatch.target, derivedTypeId),
                        )
                    // The derived pair is added only while no derived or explicit enum override
                    // already matches the derived pair.
                    if ((derivedOverriddenEnums + overrideEnums).none(hasMatch(derivedIdPair))) {
                        derivedOverriddenEnums.add(derivedIdPair)
                    }
                }
            }
        }

        // Derived pairs are searched before overrideEnums, so an explicit enum override wins only
        // where no protocol-derived pair matches.
        enumsIdPairs +=
            mapping.enums.map { mappedIds ->
                (derivedOverriddenEnums + overrideEnums).find(hasMatch(mappedIds)) ?: mappedIds
            }
    }
    // Filtering after all mappings lets empty-id pairs act as markers during matching without
    // reaching the result.
    enumsIdPairs.removeIf { it.current == "" || it.target == "" }
    structsIdPairs.removeIf { it.current == "" || it.target == "" }
    identifiersIdPairs.removeIf { it.current == "" || it.target == "" }
    protocolsIdPairs.removeIf { it.current == "" || it.target == "" }

    return PrototypeIdPairs(
        enumsIdPairs,
        structsIdPairs,
        identifiersIdPairs,
        protocolsIdPairs,
        currentTag,
        targetTag,
    )
}
