/*
 * Turns a notification declaration into a NotificationType that wraps a function type built from
 * the qualified name, the argument types, the return type and the annotation names. The argument
 * and return type checks are handed to analyzer.addThunk instead of being run inline. Each
 * argument check rejects functional and party types, and the return type check rejects party
 * types.
 */
package com.valrenia.npl.lang

class NotificationDeclAnalyzer(analyzer: Analyzer) :
    TypeDeclarationAnalyzer<NotificationDecl>(analyzer) {

    override fun computeType(scope: MutableScope, decl: NotificationDecl): Type {
        val name = decl.identifier.name
        val signature = analyzer.qualifiedName(scope, name)
        val parameters = decl.args.map {
            Parameter(name = it.name, type = scope.typeOf(it.typeExpr).asTypeInstanceRef())
        }
        val returnType = scope.typeOf(decl.returnType)
        val annotations = decl.annotations.map { Annotation(annotation = it.name) }
        val functionType =
            FunctionType(
                name = signature,
                parameters = parameters,
                result = returnType.asTypeInstanceRef(),
                annotations = annotations,
            )
        // Each argument's type is resolved here so the thunk captures it. The functional check
        // comes first, so an argument containing both kinds reports the functional error.
        decl.args.forEach {
            val typ = scope.typeOf(it.typeExpr)
            analyzer.addThunk {
                if (containsType(typ, FunctionalTypeRef::class, FunctionType::class, sourceInfo = decl.source)) {
                    throw NotificationFieldContainsFunctionalErrorException(name, it.name, sourceInfo = it.typeExpr.source)
                }
                if (containsType(typ, containsType = PartyType::class, sourceInfo = decl.source)) {
                    throw FieldOrArgumentContainsPartyErrorException(it.name, sourceInfo = it.typeExpr.source)
                }
            }
        }
        analyzer.addThunk {
            if (containsType(returnType, containsType = PartyType::class, sourceInfo = decl.source)) {
                throw ReturnTypeContainsPartyErrorException(name, sourceInfo = decl.source)
            }
        }

        return NotificationType(functionType)
    }
}
