package com.valrenia.npl.lang

fun createTypeInferenceErrorException(parameters: AutoTypeRefParameters? = null): TypeInferenceErrorException {
    return TypeInferenceErrorException(parameters?.name, parameters?.sourceInfo ?: SourceInfo.EMPTY)
}
