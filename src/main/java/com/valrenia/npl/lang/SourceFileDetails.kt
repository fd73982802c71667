/*
 * Bundles a source file with its UUID and a command id.
 */
package com.valrenia.npl.lang

import java.util.UUID

data class SourceFileDetails(
    val sourceFile: SourceFile,
    val sourceFileId: UUID,
    val commandId: CommandId,
)
