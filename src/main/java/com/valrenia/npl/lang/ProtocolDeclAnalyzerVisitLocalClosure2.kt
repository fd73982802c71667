/*
 * Holds one protocol property's type checks in a callback that runs later. Invoking it throws on
 * the first check that fails, in this order: unresolved declared type, incompatible initialiser,
 * then functional content.
 */
package com.valrenia.npl.lang

// Checks a protocol property against its initialiser once all declarations have types.
internal class ProtocolDeclAnalyzerVisitLocalClosure2(
    private val declaredType: TypeRef,
    private val actualType: TypeRef,
    private val decl: ProtocolDecl,
    private val declAnalyzer: ProtocolDeclAnalyzer,
    @Suppress("UNUSED_PARAMETER") localScope: MutableScope,
    private val typedIdentifier: TypedIdentifier,
    private val propertyDecl: PropertyDecl,
) : () -> Unit {
    override fun invoke() {
        // An UnknownType declared type means no type could be inferred, so the error names the
        // property.
        if (isType(UnknownType::class, declaredType)) {
            throw TypeInferenceErrorException(typedIdentifier.name, propertyDecl.source)
        }
        // The initialiser's type must be assignable to the declared type, and a mismatch reports
        // both display strings.
        if (!declaredType.accepts(actualType)) {
            throw TypeCompatibilityErrorException(
                actualType.toDisplayString(),
                declaredType.toDisplayString(),
                propertyDecl.source,
            )
        }
        // Protocol properties are stored with the protocol, so they may not hold functional values.
        if (containsType(declaredType, FunctionalTypeRef::class, FunctionType::class, decl.source)) {
            throw ProtocolFieldContainsFunctionalErrorException(
                decl.identifier.name,
                typedIdentifier.name,
                typedIdentifier.typeExpr.source,
            )
        }
        // An AutoTypeRef declared type skips this update, and any other declared type is passed to
        // the analyzer together with the actual type.
        if (declaredType !is AutoTypeRef) {
            declAnalyzer.analyzer.updateFunctionalTypeProducesSideEffects(declaredType, actualType)
        }
    }
}
