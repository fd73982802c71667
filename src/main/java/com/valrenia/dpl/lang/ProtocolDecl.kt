/*
 * Represents one protocol declaration as an AST node that groups every section of the protocol
 * under one identifier. Each section defaults to empty or null, so a section that is not set adds
 * nothing to the tree.
 */
package com.valrenia.dpl.lang

/** Protocol Declaration */
public data class ProtocolDecl(
    override val identifier: Identifier,
    override val annotations: List<AnnotationStmt> = emptyList(),
    public val parties: List<Identifier> = emptyList(),
    public val parameters: List<PropertyTypeDecl> = emptyList(),
    public val locals: List<PropertyDecl> = emptyList(),
    public val init: Expr? = null,
    public val guards: List<GuardStmt>? = null,
    public val actions: List<ActionDecl> = emptyList(),
    public val states: List<StateDecl> = emptyList(),
    public val functions: List<FunctionDecl> = emptyList(),
) : Declaration(), SupportsAnnotation {
    /**
     * Children follow a fixed section order, parties first and functions last. Annotations and the
     * identifier are left out, and init and guards pass through listOfOption because both may be
     * null.
     */
    override fun children(): List<ASTNode> {
        return parties + parameters + locals + listOfOption(init) + listOfOption(guards) + actions +
            states + functions
    }
}
