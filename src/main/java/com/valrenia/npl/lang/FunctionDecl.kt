/*
 * Holds one function declaration's parts (optional receiver, body and return type, plus
 * requirements and flags) and lists its child nodes.
 */
package com.valrenia.npl.lang

data class FunctionDecl(
    override val identifier: Identifier,
    val receiver: TypedIdentifier?,
    val parameters: List<TypedIdentifier>,
    val body: Expr?,
    val returnType: TypeExpr?,
    val requirements: List<RequireStmt> = emptyList(),
    override val annotations: List<AnnotationStmt>,
    override val templateParameters: List<Identifier> = emptyList(),
    val isNative: Boolean = false,
    val isVararg: Boolean = false,
    override val doc: String? = null,
) : Declaration(),
    SupportsAnnotation,
    SupportsDocComment {
    /**
     * Children come back as identifier, body, return type, then every requirement, then every
     * parameter.
     */
    override fun children(): List<ASTNode> {
        // listOfNotNull drops a null body or return type, so a declaration with neither starts
        // with its identifier alone.
        val others = listOfNotNull(identifier, body, returnType)
        return others + requirements + parameters
    }
}
