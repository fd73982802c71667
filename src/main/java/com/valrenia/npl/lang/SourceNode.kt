/*
 * A base for nodes that carry source information, which is empty until assigned.
 */
package com.valrenia.npl.lang

open class SourceNode {
    open var source: SourceInfo =
        SourceInfo.EMPTY
}
