package com.valrenia.npl.lang.runtime

/**
 * Reports compilation errors as string pairs under code 43, with a fixed description.
 */
class SourceRuntimeErrorException(val errors: List<Pair<String, String>>) : RuntimeErrorException(43, "Source compilation error")
