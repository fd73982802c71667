/*
 * Code 36 error; unlike code 51, the enum argument comes before the variant.
 */
package com.valrenia.npl.lang.runtime

class UnknownEnumVariantRuntimeErrorException(enum: String, variant: String):
    RuntimeErrorException(36, "Unknown variant '$variant' for enum '$enum'")
