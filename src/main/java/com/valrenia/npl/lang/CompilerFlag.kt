/*
 * Declares four named compiler flags; no behaviour is attached here.
 */
package com.valrenia.npl.lang

enum class CompilerFlag {
    PUBLIC_FIELDS,
    PUBLIC_METHODS,
    NO_PROTOBUF_LIB,
    COMPILER_OPTIMISATIONS,
}
