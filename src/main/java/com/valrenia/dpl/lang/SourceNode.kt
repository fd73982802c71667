/*
 * Base for nodes carrying a mutable source position, defaulting to SourceInfo.EMPTY.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

abstract class SourceNode {
    var source: SourceInfo = SourceInfo.EMPTY
}
