/*
 * Runs as a deferred analysis step for one protocol declaration and checks its states, init block,
 * locals, requirements and constructor parameters against the constructor and child scopes. Locals
 * and requirement conditions are visited inline. The init block and the parameter checks are
 * queued through addThunk on the shared analyzer instead.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins

internal class ProtocolDeclAnalyzerComputeTypeClosure10(
    private val statesList: List<StateValue>,
    private val decl: ProtocolDecl,
    private val declAnalyzer: ProtocolDeclAnalyzer,
    private val protocolName: String,
    private val constructorScope: MutableScope,
    private val childScope: MutableScope,
) : () -> Unit {
    override fun invoke() {
        if (statesList.isNotEmpty()) {
            // Both zero and several INITIAL states fail, while a protocol with no states skips
            // this check.
            if (statesList.count { it.modifier == StateModifier.INITIAL } != 1) {
                throw InitialStateCardinalityErrorException(decl.source)
            }
        }
        decl.init?.let {
            declAnalyzer.analyzer.addThunk { declAnalyzer.visitInit(it, protocolName, constructorScope) }
        }
        decl.locals.forEach { property ->
            property.expr.resultIsConsumed = true
            declAnalyzer.visitLocal(property, decl, protocolName, constructorScope, childScope)
        }
        // Requirement messages are analyzed before the conditions themselves are visited.
        analyzeRequireMessages(decl.requirements)

        decl.requirements.forEach { (require) ->
            declAnalyzer.analyzer.visit(constructorScope, require)
            // The condition's type is only read after visiting it, so this check must follow the
            // visit.
            if (!BooleanType.accepts(require.type)) {
                throw ConditionNotBooleanErrorException(require.source, require.type.typeId)
            }
        }
        // Only protocols carrying the builtin api annotation reject functional types in
        // constructor parameters.
        if (decl.annotations.any { it.name == Builtins.DefinedAnnotation.api.name }) {
            decl.parameters.forEach { param ->
                declAnalyzer.analyzer.addThunk {
                    if (containsType(param.type, FunctionalTypeRef::class, FunctionType::class, decl.source)) {
                        throw PublicProtocolConstructorContainsFunctionalErrorException(
                            decl.identifier.name,
                            param.typedIdentifier.name,
                            param.source,
                        )
                    }
                }
            }
        }
        decl.parameters.forEach {
            declAnalyzer.analyzer.addThunk(
                ProtocolDeclAnalyzerComputeTypeClosure10x7x1(declAnalyzer, decl, it),
            )
        }
    }
}
