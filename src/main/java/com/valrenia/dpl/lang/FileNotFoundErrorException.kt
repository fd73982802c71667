/*
 * Compile error with code 5 whose message quotes the URL that was not found.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo
import java.net.URL

class FileNotFoundErrorException(
    location: URL,
    sourceInfo: SourceInfo,
) : CompileErrorException(5, "No such file '$location'", sourceInfo)
