/*
 * Defines the built-in core and collection types None, NotifyFailure, Some, Optional,
 * NotifySuccess, NotifyResult, Pair and IndexedElement, each under a fixed type id. Each generic
 * struct exists in two forms. The first is a prototype value whose fields refer to its own type
 * parameters, and the value builders create instances from it. The second is a function that puts
 * concrete types straight into the fields, and optionalType and notifyResultType build their
 * unions from these instantiated forms. Values are built by zipping the prototype's member names
 * with the arguments in declaration order.
 */
package com.valrenia.npl.stdlib

import com.valrenia.npl.lang.Creator
import com.valrenia.npl.lang.FieldMember
import com.valrenia.npl.lang.GenericTypeRef
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.TemplateParameter
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeParameter
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.UnionType
import com.valrenia.npl.lang.Value

/** std lib helpers **/
val noneType = StructType(typeId = TypeId.parse("/lang/core/None"), members = emptyList())
/**
 * None has no fields, so a single value is built once with an empty field map and no type
 * arguments, and then shared.
 */
val none = Creator.createStruct(StructProto(noneType), mapOf(), listOf())

val notifyFailureType =
    StructType(typeId = TypeId.parse("/lang/core/NotifyFailure"), members = emptyList())
val notifyFailure = Creator.createStruct(StructProto(notifyFailureType), mapOf(), listOf())

/**
 * The result field is a GenericTypeRef to the T parameter owned by Some, so each value built from
 * this prototype must supply a type argument.
 */
val someType: StructType = run {
    val typeParameterT = TypeParameter("/lang/core/Some", "T")
    StructType(
        TypeId.parse("/lang/core/Some"),
        listOf(FieldMember("result", GenericTypeRef(typeParameterT))),
        listOf(typeParameterT)
    )
}

/**
 * Zipping ["result"] with [result] gives {result=result}, and the value's own type becomes the
 * type argument for T.
 */
fun some(result: Value): StructValue =
    Creator.createStruct(StructProto(someType), someType.members.map { it.name }.zip(listOf(result)).toMap(), listOf(result.type))

/**
 * The field is typed directly by the given type, and optionalType uses this only as a union
 * member.
 */
private fun someType(underlying: TypeInstanceRef): StructType =
    StructType(
        TypeId.parse("/lang/core/Some"),
        listOf(FieldMember("result", underlying)),
        listOf(TypeParameter("/lang/core/Some", "T")),
        listOf(underlying)
    )

/**
 * The union lists None first and Some second, and records the underlying type as its single type
 * argument.
 */
fun optionalType(underlying: TypeInstanceRef): UnionType =
    UnionType(
        typeId = TypeId.parse("/lang/core/Optional"),
        types = listOf(noneType.typeInstanceRef(), someType(underlying).typeInstanceRef()),
        typeArguments = listOf(underlying)
    )

/**
 * Wraps the same union in a reference that declares one template parameter T and binds it to the
 * underlying type.
 */
fun optionalTypeRef(underlying: TypeInstanceRef): TypeInstanceRef {
    return TypeRef.typeRefOf(
        qualifiedName = "/lang/core/Optional",
        type = optionalType(underlying),
        templateParameters = listOf(TemplateParameter(name = "T")),
        typeArguments = listOf(underlying),
    )
}

val notifySuccessType: StructType = run {
    val typeParameterT = TypeParameter("/lang/core/NotifySuccess", "T")
    StructType(
        TypeId.parse("/lang/core/NotifySuccess"),
        listOf(FieldMember("result", GenericTypeRef(typeParameterT))),
        listOf(typeParameterT)
    )
}

fun notifySuccess(result: Value): StructValue =
    Creator.createStruct(StructProto(notifySuccessType), notifySuccessType.members.map { it.name }.zip(listOf(result)).toMap(), listOf(result.type))

/**
 * This builds the instantiated member for NotifyResult the same way, but passes no type-parameter
 * list.
 */
private fun notifySuccessType(underlying: TypeInstanceRef): StructType =
    StructType(
        TypeId.parse("/lang/core/NotifySuccess"),
        listOf(FieldMember("result", underlying)),
        typeArguments = listOf(underlying)
    )

fun notifyResultType(underlying: TypeInstanceRef): UnionType =
    UnionType(
        typeId = TypeId.parse("/lang/core/NotifyResult"),
        types = listOf(notifyFailureType.typeInstanceRef(), notifySuccessType(underlying).typeInstanceRef()),
        typeArguments = listOf(underlying)
    )

val pairType: StructType = run {
    val typeParameterS = TypeParameter("/lang/collection/Pair", "S")
    val typeParameterT = TypeParameter("/lang/collection/Pair", "T")
    StructType(
        TypeId.parse("/lang/collection/Pair"),
        listOf(
            FieldMember("first", GenericTypeRef(typeParameterS)),
            FieldMember("second", GenericTypeRef(typeParameterT))
        ),
        listOf(typeParameterS, typeParameterT)
    )
}

/**
 * The fields keep the prototype's order, so the first argument fills first and the second fills
 * second.
 */
fun pairType(underlying1: TypeInstanceRef, underlying2: TypeInstanceRef): StructType =
    StructType(
        TypeId.parse("/lang/collection/Pair"),
        listOf(
            FieldMember("first", underlying1),
            FieldMember("second", underlying2)
        ),
        typeArguments = listOf(underlying1, underlying2)
    )

/**
 * The zip gives {first=first, second=second}, and the two value types become the type arguments,
 * in the order S then T.
 */
fun pair(first: Value, second: Value): StructValue =
    Creator.createStruct(
        StructProto(pairType),
        pairType.members.map { it.name }.zip(listOf(first, second)).toMap(),
        listOf(first.type, second.type)
    )

/**
 * The index field always has the number type, so only element depends on T.
 */
val indexedElementType: StructType = run {
    val typeParameterT = TypeParameter("/lang/collection/IndexedElement", "T")
    StructType(
        TypeId.parse("/lang/collection/IndexedElement"),
        listOf(
            FieldMember("index", TypeRef.numberValue),
            FieldMember("element", GenericTypeRef(typeParameterT))
        ),
        listOf(typeParameterT)
    )
}

/**
 * Only element.type is passed as a type argument, because the index field is not generic.
 */
fun indexedElement(index: NumberValue, element: Value): StructValue =
    Creator.createStruct(
        StructProto(indexedElementType),
        indexedElementType.members.map { it.name }.zip(listOf(index, element)).toMap(),
        listOf(element.type)
    )

/**
 * This is the concrete counterpart of the prototype, with element typed by the given type and
 * index fixed to number.
 */
fun indexedElementType(underlying: TypeInstanceRef): StructType =
    StructType(
        TypeId.parse("/lang/collection/IndexedElement"),
        listOf(
            FieldMember("index", TypeRef.numberValue),
            FieldMember("element", underlying)
        ),
        typeArguments = listOf(underlying)
    )
