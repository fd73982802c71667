/*
 * Formats a matrix cell as the bound name of the variable at its index plus its flag, such as
 * "x:true".
 */
package com.valrenia.npl.lang

internal class UsageAnalyzerPassAssessCoDependencyMatrixRemovalsClosure(private val idxToVar: List<VariableDecl>) :
    (IndexedValue<Boolean>) -> CharSequence {
    override fun invoke(it: IndexedValue<Boolean>) = "${idxToVar[it.index].bind.name}:${it.value}"
}
