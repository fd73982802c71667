/*
 * Gathers NPL's built-in vocabulary in one object: the annotation targets and which of them each
 * defined annotation may sit on, the intrinsic type table with its deprecation and experimental
 * flags, the standard library type names and the native function table. Function lookup checks the
 * native table built from the core, collection and test natives first, then the plugin registry,
 * wrapping each hit in a BuiltinValue, and throws UnknownFunctionRuntimeErrorException when
 * neither has the name.
 */
package com.valrenia.npl.lang.runtime.builtins

import com.valrenia.npl.contrib.NativeImplWithoutRuntimePlugin
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.runtime.UnknownFunctionRuntimeErrorException
import com.valrenia.npl.stdlib.TYPE_NAME_DAY_OF_WEEK
import com.valrenia.npl.stdlib.TYPE_NAME_INDEXED_ELEMENT
import com.valrenia.npl.stdlib.TYPE_NAME_NONE
import com.valrenia.npl.stdlib.TYPE_NAME_NOTIFY_FAILURE
import com.valrenia.npl.stdlib.TYPE_NAME_NOTIFY_RESULT
import com.valrenia.npl.stdlib.TYPE_NAME_NOTIFY_SUCCESS
import com.valrenia.npl.stdlib.TYPE_NAME_OPTIONAL
import com.valrenia.npl.stdlib.TYPE_NAME_PAIR
import com.valrenia.npl.stdlib.TYPE_NAME_SOME
import com.valrenia.npl.stdlib.TYPE_NAME_TEMPORAL
import com.valrenia.npl.stdlib.TYPE_NAME_ZONE_ID

/**
 * The built-in types, annotations and natively implemented functions of NPL.
 */
object Builtins {
    /**
     * Kinds of elements an annotation can be put on. Targets of one subclass are alternatives of
     * each other, so an annotation on the wrong one of them is reported with the ones it allows.
     */
    sealed class AnnotationTarget(val description: String) {
        /**
         * Action, Function and Declaration only group targets; the subclass a target belongs to is
         * what makes two targets alternatives of each other.
         */
        class Action(description: String) : AnnotationTarget(description)

        class Function(description: String) : AnnotationTarget(description)

        class Declaration(description: String) : AnnotationTarget(description)

        /**
         * Prints the description, so messages about misplaced annotations read as, for example,
         * "protocol function" rather than an object identity.
         */
        override fun toString(): String = description

        companion object {
            /**
             * Each target is a single instance compared by identity, since the subclasses do not
             * override equals; ProtocolAction is the only Action target.
             */
            val ProtocolAction: AnnotationTarget = Action("protocol action")
            val Protocol: AnnotationTarget = Declaration("protocol")
            /**
             * ProtocolFunction and TopLevelFunction share the Function subclass, so they are
             * alternatives of each other.
             */
            val ProtocolFunction: AnnotationTarget = Function("protocol function")
            val TopLevelFunction: AnnotationTarget = Function("top-level function")
            val TopLevelStruct: AnnotationTarget = Declaration("struct")
            val TopLevelUnion: AnnotationTarget = Declaration("union")
            val TopLevelEnum: AnnotationTarget = Declaration("enum")
            val TopLevelSymbol: AnnotationTarget = Declaration("symbol")
            val TopLevelIdentifier: AnnotationTarget = Declaration("identifier")
            val Notification: AnnotationTarget = Declaration("notification")

            /**
             * Holds all ten targets; deprecated and experimental take this list, so they may
             * appear on any element.
             */
            val all: List<AnnotationTarget> =
                listOf(
                    ProtocolAction, Protocol, ProtocolFunction, TopLevelFunction, TopLevelStruct, TopLevelUnion,
                    TopLevelEnum, TopLevelSymbol, TopLevelIdentifier, Notification,
                )
        }
    }

    /**
     * Entry names are lowercase, which the suppression keeps the naming inspection from flagging.
     */
    @Suppress("EnumEntryName")
    enum class DefinedAnnotation(val annotationTargets: Collection<AnnotationTarget>) {
        /**
         * api may go on protocol actions and protocols, auditable only on protocols.
         */
        api(listOf(AnnotationTarget.ProtocolAction, AnnotationTarget.Protocol)),
        auditable(listOf(AnnotationTarget.Protocol)),
        deprecated(AnnotationTarget.all),
        experimental(AnnotationTarget.all),
        /**
         * test is limited to top-level functions, so a test annotation on a protocol function sits
         * on the wrong alternative of the Function kind.
         */
        test(listOf(AnnotationTarget.TopLevelFunction)),
    }

    /**
     * Describes one intrinsic type; each message goes with its flag, and in the table below only
     * Option is marked, as deprecated with a pointer to Optional.
     */
    data class BuiltinType(
        val typeRef: TypeRef,
        val isDeprecated: Boolean = false,
        val isExperimental: Boolean = false,
        val deprecatedMessage: String? = null,
        val experimentalMessage: String? = null,
    )

    /**
     * The intrinsic types, by the name NPL code uses for them.
     */
    val types: Map<String, BuiltinType> =
        linkedMapOf(
            "Unit" to BuiltinType(TypeRef.unit),
            "Text" to BuiltinType(TypeRef.text),
            "Number" to BuiltinType(TypeRef.number),
            "Boolean" to BuiltinType(TypeRef.boolean),
            "Blob" to BuiltinType(TypeRef.blob),
            "DateTime" to BuiltinType(TypeRef.dateTime),
            "LocalDate" to BuiltinType(TypeRef.localDate),
            "Period" to BuiltinType(TypeRef.period),
            "Duration" to BuiltinType(TypeRef.duration),
            "Party" to BuiltinType(TypeRef.party),
            "Test" to BuiltinType(TypeRef.test),
            "Collection" to BuiltinType(TypeRef.collection),
            "List" to BuiltinType(TypeRef.list),
            "Set" to BuiltinType(TypeRef.set),
            "Map" to BuiltinType(TypeRef.map),
            "Symbol" to BuiltinType(TypeRef.symbol),
            "Option" to
                BuiltinType(TypeRef.legacyOption, isDeprecated = true, deprecatedMessage = "use Optional instead"),
        )

    /**
     * Same names and order as types with the flags dropped, for callers that only need the
     * TypeRef; mapValues keeps the linked map's order.
     */
    val builtinTypes: Map<String, TypeRef> = types.mapValues { it.value.typeRef }

    /**
     * Simple names of the types the standard library declares in NPL.
     */
    val stdlibTypes: Set<String> =
        listOf(
            TYPE_NAME_OPTIONAL, TYPE_NAME_SOME, TYPE_NAME_NONE, TYPE_NAME_PAIR, TYPE_NAME_INDEXED_ELEMENT,
            TYPE_NAME_NOTIFY_RESULT, TYPE_NAME_NOTIFY_SUCCESS, TYPE_NAME_NOTIFY_FAILURE,
            TYPE_NAME_TEMPORAL, TYPE_NAME_DAY_OF_WEEK, TYPE_NAME_ZONE_ID,
        ).map { it.substringAfterLast('/') }.toSet()

    /**
     * Intrinsic types that are not part of standard NPL.
     */
    val nonStandardIntrinsicTypes: Set<String> = setOf("Blob", "LocalDate", "Symbol")

    /**
     * Native function implementations keyed by the qualified function name a BuiltinReference carries.
     */
    val functions: Map<String, BuiltinValue> =
        (CoreNatives.functions + CollectionNatives.functions + TestNatives.functions)
            .mapValues { (name, impl) -> BuiltinValue(name, impl) }

    /**
     * Falls back to the natives contributed through NativeImplWithoutRuntimePlugin.
     */
    fun lookup(name: String): BuiltinValue =
        functions[name]
            ?: NativeImplWithoutRuntimePlugin.registry[name]?.let { BuiltinValue(name, it.toNativeImpl()) }
            ?: throw UnknownFunctionRuntimeErrorException(name)
}
