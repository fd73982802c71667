/*
 * Code 54 error raised when a type name has no substitute.
 */
package com.valrenia.npl.lang.runtime

class TypeSubstitutionErrorException(name: String) : RuntimeErrorException(
    54,
    "Can't find substitute for `$name`; verify that the code structure/integrity is valid"
)
