/*
 * Compile error that names an import, with its message from the unresolvedImport helper.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnresolvedImportErrorException(name: String, sourceInfo: SourceInfo) :
    CompileErrorException(62, Error.unresolvedImport(name), sourceInfo)
