/*
 * Names the two supported report formats: TAP and TeamCity service messages.
 */
package com.valrenia.npl.testing

enum class OutputFormat {
    TAP,
    TEAMCITY,
}
