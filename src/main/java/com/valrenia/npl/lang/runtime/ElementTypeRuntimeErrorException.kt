/*
 * Three constructors build the same message for a name whose type is wrong. The first adds the
 * offending value's string form, and the last appends a cause in parentheses. For example, "x",
 * "Number" and "Text" give "x must be of type 'Number' but is of type 'Text'".
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Value

class ElementTypeRuntimeErrorException : RuntimeErrorException {
    constructor(expectedType: String, actualType: String, value: Value, name: String) : super(
        35,
        "${name} must be of type '$expectedType', but '$value' is of type '$actualType'"
    )

    constructor(expectedType: String, actualType: String, name: String) : super(
        35,
        "${name} must be of type '$expectedType' but is of type '$actualType'"
    )

    constructor(expectedType: String, actualType: String, name: String, cause: String) : super(
        35,
        "${name} must be of type '$expectedType' but is of type '$actualType' ($cause)"
    )
}
