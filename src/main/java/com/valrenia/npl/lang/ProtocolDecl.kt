/*
 * Models a protocol declaration as an immutable syntax node whose children are its parties,
 * parameters, locals, optional initializer, requirements, actions, states and functions.
 */
package com.valrenia.npl.lang

data class ProtocolDecl(
    override val identifier: Identifier,
    override val annotations: List<AnnotationStmt> = emptyList(),
    val parties: List<Identifier> = emptyList(),
    val parameters: List<ConstructorParameterDecl> = emptyList(),
    val locals: List<PropertyDecl> = emptyList(),
    val init: Expr? = null,
    val requirements: List<RequireStmt> = emptyList(),
    val actions: List<ActionDecl> = emptyList(),
    val states: List<StateDecl> = emptyList(),
    val functions: List<FunctionDecl> = emptyList(),
) : Declaration(), SupportsAnnotation {
    /**
     * The identifier and annotations are left out of the children, which keep this fixed order
     * from parties to functions.
     */
    override fun children(): List<ASTNode> =
        parties +
            parameters +
            locals +
            listOfOption(init) +
            requirements +
            actions +
            states +
            functions
}
