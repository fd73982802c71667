/*
 * Enumerates the kinds of command, held as the type of each Command.
 */
package com.valrenia.npl.lang

enum class CommandType {
    Migrate,
    CreateProtocol,
    SelectAction,
    ExecuteTasks,
    ExternalOperation,
    Anonymize,
}
