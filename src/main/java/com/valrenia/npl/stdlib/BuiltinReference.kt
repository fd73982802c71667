/*
 * Defines the built-in standard library type names, their type ids and the ProtoId values parsed
 * from those ids. Non-generic types use the name itself as their id. Generic types add their
 * parameters through TypeIdUtils.buildTypeId.
 */
package com.valrenia.npl.stdlib

import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.naming.TypeIdUtils

// Type names
const val TYPE_NAME_OPTIONAL = "/lang/core/Optional"
const val TYPE_NAME_NONE = "/lang/core/None"
const val TYPE_NAME_SOME = "/lang/core/Some"
const val TYPE_NAME_PAIR = "/lang/collection/Pair"
const val TYPE_NAME_INDEXED_ELEMENT = "/lang/collection/IndexedElement"
const val TYPE_NAME_NOTIFY_RESULT = "/lang/core/NotifyResult"
const val TYPE_NAME_NOTIFY_FAILURE = "/lang/core/NotifyFailure"
const val TYPE_NAME_NOTIFY_SUCCESS = "/lang/core/NotifySuccess"

const val TYPE_NAME_TEMPORAL = "/lang/datetime/Temporal"
const val TYPE_NAME_DAY_OF_WEEK = "/lang/datetime/DayOfWeek"
const val TYPE_NAME_ZONE_ID = "/lang/datetime/ZoneId"

// Type ids
const val TYPE_ID_OPTIONAL = "/lang/core/Optional"
const val TYPE_ID_NONE = "/lang/core/None"
/**
 * Evaluates to "/lang/core/Some<T>", because "T" is non-blank and buildTypeId appends "<T>".
 */
val TYPE_ID_SOME =
    TypeIdUtils.buildTypeId(TYPE_NAME_SOME, listOf("T"))
/**
 * The two parameters are joined with ", ", giving "/lang/collection/Pair<S, T>".
 */
val TYPE_ID_PAIR =
    TypeIdUtils.buildTypeId(TYPE_NAME_PAIR, listOf("S", "T"))
val TYPE_ID_INDEXED_ELEMENT =
    TypeIdUtils.buildTypeId(TYPE_NAME_INDEXED_ELEMENT, listOf("T"))
const val TYPE_ID_NOTIFY_RESULT = "/lang/core/NotifyResult"
const val TYPE_ID_NOTIFY_FAILURE = "/lang/core/NotifyFailure"
val TYPE_ID_NOTIFY_SUCCESS =
    TypeIdUtils.buildTypeId(TYPE_NAME_NOTIFY_SUCCESS, listOf("T"))

const val TYPE_ID_TEMPORAL = "/lang/datetime/Temporal"
const val TYPE_ID_DAY_OF_WEEK = "/lang/datetime/DayOfWeek"
const val TYPE_ID_ZONE_ID = "/lang/datetime/ZoneId"

// Protocol and built-in compile time types IDs
val PROTO_ID_OPTIONAL = ProtoId.parse(TYPE_ID_OPTIONAL)
/**
 * Top-level vals in this file are initialised in declaration order, so every TYPE_ID value is
 * already set when parse reads it.
 */
val PROTO_ID_NONE = ProtoId.parse(TYPE_ID_NONE)
val PROTO_ID_SOME = ProtoId.parse(TYPE_ID_SOME)
val PROTO_ID_PAIR = ProtoId.parse(TYPE_ID_PAIR)
val PROTO_ID_INDEXED_ELEMENT = ProtoId.parse(TYPE_ID_INDEXED_ELEMENT)
val PROTO_ID_NOTIFY_RESULT = ProtoId.parse(TYPE_ID_NOTIFY_RESULT)
val PROTO_ID_NOTIFY_FAILURE = ProtoId.parse(TYPE_ID_NOTIFY_FAILURE)
val PROTO_ID_NOTIFY_SUCCESS = ProtoId.parse(TYPE_ID_NOTIFY_SUCCESS)

val PROTO_ID_TEMPORAL = ProtoId.parse(TYPE_ID_TEMPORAL)
val PROTO_ID_DAY_OF_WEEK = ProtoId.parse(TYPE_ID_DAY_OF_WEEK)
val PROTO_ID_ZONE_ID = ProtoId.parse(TYPE_ID_ZONE_ID)
