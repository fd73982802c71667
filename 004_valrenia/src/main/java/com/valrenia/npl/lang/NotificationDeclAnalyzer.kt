package com.valrenia.npl.lang

class NotificationDeclAnalyzer(analyzer: Analyzer) :
    TypeDeclarationAnalyzer<NotificationDecl>(analyzer, null) {

    override fun computeType(scope: MutableScope, decl: NotificationDecl): Type {
        val name = decl.identifier.name
        val signature = analyzer.qualifiedName(scope, name)
        val parameters = decl.args.map {
            Parameter(name = it.name, type = scope.typeOf(it.typeExpr))
        }
        val returnType = scope.typeOf(decl.returnType)
        val annotations = decl.annotations.map { Annotation(name = it.name) }
        val functionType =
            FunctionType(
                signature = signature,
                parameterTypes = parameters,
                returnType = returnType,
                annotations = annotations,
            )
        // The checks run as deferred thunks, since the argument types may refer to declarations
        // not yet resolved at this point.
        decl.args.forEach {
            val typ = scope.typeOf(it.typeExpr)
            analyzer.addThunk {
                // A notification argument may contain neither a function type nor a party type,
                // even nested.
                if (typ.containsType(FunctionalTypeRef::class, FunctionType::class, atSource = decl.source)) {
                    throw NotificationFieldContainsFunctionalErrorException(name, it.name, at = it.typeExpr.source)
                }
                if (typ.containsType(classType = PartyType::class, atSource = decl.source)) {
                    throw FieldOrArgumentContainsPartyErrorException(it.name, at = it.typeExpr.source)
                }
            }
        }
        // Only the return type is checked for parties; functional return types are not rejected
        // here.
        analyzer.addThunk {
            if (returnType.containsType(classType = PartyType::class, atSource = decl.source)) {
                throw ReturnTypeContainsPartyErrorException(name, at = decl.source)
            }
        }

        return NotificationType(functionType)
    }
}
