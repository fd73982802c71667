/*
 * Raises a compile error naming an import that could not be resolved.
 */
package com.valrenia.npl.lang

class UnresolvedImportErrorException(name: String, sourceInfo: SourceInfo) :
    CompileErrorException(62, Error.unresolvedImport(name), sourceInfo)
