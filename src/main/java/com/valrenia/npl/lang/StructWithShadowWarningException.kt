/*
 * Compile warning with code 1 that lists the names a struct with-expression implicitly shadows.
 */
package com.valrenia.npl.lang

class StructWithShadowWarningException(val names: List<String>, sourceInfo: SourceInfo) :
    CompileWarningException(1, "Struct with-expression references implicitly shadows ${format(names)}", sourceInfo)
