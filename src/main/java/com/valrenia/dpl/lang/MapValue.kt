/*
 * Holds an insertion-ordered runtime map with its key and value types, and builds its Map type
 * from them.
 */
package com.valrenia.dpl.lang

class MapValue(
    val value: LinkedHashMap<out Value, out Value>,
    keyType: Type,
    valueType: Type,
) : Value(),
    GenericValue<MapValue> {
    val keyType = TypeUtils.writeType(keyType)
    val valueType = TypeUtils.writeType(valueType)
    override val type = MapType(keyType as TypeOrTypeRef, valueType as TypeOrTypeRef)

    /**
     * Entries go into a new LinkedHashMap, so insertion order is kept, and each key and value is
     * storage-copied.
     */
    override fun storageCopy(): MapValue =
        MapValue(
            value
                .entries
                .map { it.key.storageCopy() to it.value.storageCopy() }
                .toMap(LinkedHashMap()),
            keyType,
            valueType,
        )

    /**
     * Only the entries are compared; the key and value types play no part, and hashCode matches
     * this.
     */
    override fun equals(other: Any?) = other is MapValue && value == other.value

    override fun hashCode() = value.hashCode()

    /*
     * "typeId(key => value, key => value)"
     */
    override fun toString() = "${type.typeId}(" + value.entries.joinToString(", ") { "${it.key} => ${it.value}" } + ")"

    override fun matchTemplateParameters(type: Type): MapValue =
        when {
            // Retyping happens only when both the key and value types are AnyType; if only one of
            // them is AnyType, the map is returned unchanged.
            keyType == AnyType && valueType == AnyType -> {
                if (type !is MapType) throw IllegalStateException("Map value matched to non-Map type $type")
                MapValue(value, type.keyType(), type.valueType())
            }
            else -> this
        }
}
