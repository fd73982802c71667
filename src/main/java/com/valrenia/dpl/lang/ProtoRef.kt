/*
 * Names a type by its id, taken from a string or from another Type's typeId.
 */
package com.valrenia.dpl.lang

data class ProtoRef(val id: String) : Type(id) {
    constructor(type: Type) : this(type.typeId)
}
