package com.valrenia.npl.lang

/**
 * Marks all types defined by the NPL user.
 */
interface UserDefinedType
