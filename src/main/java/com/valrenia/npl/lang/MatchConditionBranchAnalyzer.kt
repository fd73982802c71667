/*
 * Checks the condition of a non-else match branch against the match context stored on the scope.
 * Type tests need a type match, while names and member accesses need a value match. Each accepted
 * case is validated and then recorded as matched, so later branches can detect duplicates.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TypeNameUtils

class MatchConditionBranchAnalyzer(analyzer: Analyzer) : MatchBranchAnalyzer<MatchConditionBranch>(analyzer) {
    override fun visitCondition(
        scope: MutableScope,
        expr: MatchConditionBranch,
    ) {
        val context1 = scope.context as MatchContext<*>
        val lhs = expr.condition
        when (lhs) {
            is IsExpr -> {
                if (context1 !is TypeMatchContext) {
                    throw IllegalMatchExpressionErrorException(lhs.source)
                }
                analyzer.visit(scope, lhs.typeExpr)
                val branchType = lhs.typeExpr.type
                context1.name?.let {
                    // When the matched subject has a name, this branch's flow treats it as the
                    // tested type.
                    scope.flow = scope.flow.withCast(it, branchType)
                }
                handleErrors(lhs, context1, branchType, branchType.typeId)
                context1.setMatched(branchType)
            }
            is Identifier -> {
                if (context1 !is ValueMatchContext) {
                    throw IllegalMatchExpressionErrorException(lhs.source)
                }
                // The identifier takes the matched value's type.
                lhs.type = context1.type
                handleErrors(lhs, context1, lhs.name, lhs.name)
                context1.setMatched(lhs.name)
            }
            is MemberExpr -> {
                if (context1 !is ValueMatchContext) {
                    throw IllegalMatchExpressionErrorException(lhs.source)
                }
                analyzer.visit(scope, lhs)
                // The member must come from the type being matched; otherwise its qualified text
                // is reported.
                if (lhs.receiver.type.typeId != context1.type.resolved.typeId) {
                    throw InvalidBranchErrorException(with(TypeNameUtils) { lhs.receiver.type.name.simpleName() } + "." + lhs.field.name, lhs.source)
                }
                handleErrors(lhs, context1, lhs.field.name, lhs.field.name)
                lhs.type = context1.type
                context1.setMatched(lhs.field.name)
            }
            else -> error("Unsupported expression $lhs in match.")
        }
    }

    private fun <T> handleErrors(
        lhs: Expr,
        context: MatchContext<T>,
        t: T,
        description: String,
    ) {
        // Checks run in order: an invalid case is reported before a branch after else, and both
        // before a duplicate.
        if (!context.isValid(t)) {
            throw InvalidBranchErrorException(description, lhs.source)
        }
        if (context.hasElse) {
            throw BranchAfterElseBranchErrorException(description, lhs.source)
        }
        if (context.isAlreadyMatched(t)) {
            throw DuplicateBranchErrorException(description, lhs.source)
        }
    }
}
