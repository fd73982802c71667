/*
 * Builds the FunctionType for a function declaration in a child scope, where template parameters
 * and any generic names derived from the return type are defined as GenericTypeRefs before the
 * receiver, parameter and return types are resolved. It rejects misplaced optional or vararg
 * parameters, stores the outer scope on the declaration and registers a thunk with the analyzer
 * that carries the return type, child scope and result.
 */
package com.valrenia.npl.lang

internal class FunctionDeclAnalyzerComputeTypeClosure(
    private val decl: FunctionDecl,
    private val scope: MutableScope,
    private val declAnalyzer: FunctionDeclAnalyzer,
) : (MutableScope) -> FunctionType {
    override fun invoke(childScope: MutableScope): FunctionType {
        // Resolved first because the qualified name below depends on the receiver type; without
        // receiver syntax it stays null.
        val receiverTypeRef =
            if (decl.identifier.isReceiverSyntax) {
                // In receiver syntax the template parameters must be in scope so that the receiver type can refer to them.
                val receiverScope = MutableScope(TemplateContext, scope)
                decl.templateParameters.forEach {
                    receiverScope.define(it.name, DirectMetaTypeRef(it.name, UnknownType), it.source)
                }
                decl.receiver?.let { receiverScope.typeOf(it.typeExpr) }
            } else {
                null
            }

        val calleeName = decl.identifier.name
        val newQualifiedName =
            declAnalyzer.analyzer.qualifiedName(scope, calleeName, receiverTypeRef)

        decl.templateParameters.forEach { id ->
            val generic = "$newQualifiedName#${id.name}"
            childScope.define(id.name, GenericTypeRef(TypeParameter(generic)), id.source)
        }

        val receiverType =
            decl.receiver?.let { childScope.typeOf(it.typeExpr) }
                ?: scope.findEnclosingProtocolScope()?.context?.let { (it as? ProtocolContext)?.type }

        val parameterTypes =
            decl.parameters.map { Parameter(it.name, childScope.typeOf(it.typeExpr).asTypeInstanceRef(), it.hasOptional) }

        val returnTypeExpr = decl.returnType

        val typeParameters =
            if (receiverType is GenericTypeRef && returnTypeExpr != null) {
                // Derived names are defined before the return type is resolved, so the return type
                // can refer to them.
                declAnalyzer.findGenericDerivedTypeExpressions(receiverType, childScope, returnTypeExpr).onEach { id ->
                    val generic = "$newQualifiedName#$id"
                    childScope.define(id, GenericTypeRef(TypeParameter(generic)), returnTypeExpr.source)
                }
            } else {
                emptyList()
            }

        val returnType =
            returnTypeExpr?.let { childScope.typeOf(it) } ?: if (decl.isNative) TypeRef.unitValue else AutoTypeRef(calleeName, decl.source)

        val lastMandatoryParameter = parameterTypes.indexOfLast { !it.optional }
        val firstOptionalParameter = parameterTypes.indexOfFirst { it.optional }

        // Optional flags [false, true, false] give first optional 1 and last mandatory 2, so this
        // throws; with no optional parameters the index is -1 and the check is skipped.
        if (firstOptionalParameter != -1 && firstOptionalParameter < lastMandatoryParameter) {
            throw OptionalParametersNotTrailingErrorException(calleeName, decl.parameters[firstOptionalParameter].source)
        }

        decl.parameters.dropLast(1).find { it.hasVararg }?.let {
            throw VarargNotTheLastArgumentErrorException(calleeName, it.source)
        }

        decl.parameters.find { it.hasVararg && it.hasOptional }?.let {
            throw VarargOptionalExclusiveErrorException(it.source)
        }

        val resultType =
            FunctionType(
                name = newQualifiedName,
                typeParameters = (decl.templateParameters.map { it.name } + typeParameters).map { TypeParameter(newQualifiedName, it) },
                parameters = parameterTypes,
                result = returnType.asTypeInstanceRef(),
                receiver = receiverType?.asTypeInstanceRef(),
                annotations = decl.annotations(),
                isVararg = decl.isVararg,
            )

        decl.scope = scope

        declAnalyzer.analyzer.addThunk(FunctionDeclAnalyzerComputeTypeClosure1x6(declAnalyzer, returnType, childScope, decl, resultType))

        return resultType
    }
}
