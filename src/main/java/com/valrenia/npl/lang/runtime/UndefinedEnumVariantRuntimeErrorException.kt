/*
 * Code 51 error for an enum variant not found; arguments are variant first.
 */
package com.valrenia.npl.lang.runtime

class UndefinedEnumVariantRuntimeErrorException(variant: String, enum: String):
    RuntimeErrorException(51, "Variant '$variant' not found for '$enum'")
