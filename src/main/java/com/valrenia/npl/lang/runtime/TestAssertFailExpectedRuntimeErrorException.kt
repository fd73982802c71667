/*
 * Code 38 error for a test that expected an action to fail.
 */
package com.valrenia.npl.lang.runtime

class TestAssertFailExpectedRuntimeErrorException(
    userMessage: String? = null,
    expectedErrorCode: Int? = null,
    actualErrorCode: Int? = null
) : RuntimeErrorException(
    38,
    listOfNotNull(
        userMessage,
        listOfNotNull(
            "Expected action to fail",
            expectedErrorCode?.let { "with R$expectedErrorCode" },
            actualErrorCode?.let { "but failed with wrong code R$actualErrorCode" }
        ).joinToString(" ")
    ).joinToString(" ==> ")
)
