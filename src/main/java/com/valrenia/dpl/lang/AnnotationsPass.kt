/*
 * Checks each parsed source's annotations against the built-in annotation definitions and records
 * the first compile error per source. forUrl walks every top-level statement. Protocol
 * declarations are checked with the protocol mapping of node kind to target, and all other
 * statements with the top-level mapping. visitNode recurses through every descendant with that
 * same mapping. This means a function nested in a protocol is judged as a protocol function.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.builtins.Builtins
import java.net.URL

// This compiler pass checks whether annotations are being used on allowed elements (protocols, actions, top level functions, etc)
class AnnotationsPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
) : CompilerPass(context) {
    /**
     * Throws if the URL has no parsed entry. The first CompileErrorException stops checking the
     * remaining statements of this URL and is added to the context's error list.
     */
    override fun forUrl(url: URL) {
        val statements = parsedSources.getValue(url)

        try {
            statements.forEach(::visitStatement)
        } catch (e: CompileErrorException) {
            context.errors.add(e)
        }
    }

    companion object {
        /**
         * Holds the enum entry names, so valueOf on a name that passed this check cannot fail.
         */
        private val KNOWN_ANNOTATIONS = Builtins.DefinedAnnotation.entries.map { it.name }
    }

    private fun checkNoDuplicates(annotations: List<AnnotationStmt>) {
        annotations.groupBy { it.name }.filter { it.value.size > 1 }.forEach {
            throw DuplicateAnnotationErrorException(it.value.first().name, it.value.first().source)
        }
    }

    /**
     * Any other annotatable node inside a protocol raises IllegalStateException, which forUrl does
     * not catch.
     */
    private fun findProtocolAnnotationTarget(node: ASTNode) =
        when (node) {
            is ActionDecl -> Builtins.AnnotationTarget.ProtocolAction
            is ProtocolDecl -> Builtins.AnnotationTarget.Protocol
            is FunctionDecl -> Builtins.AnnotationTarget.ProtocolFunction
            else -> throw IllegalStateException("Unsupported element target '$node' for annotation")
        }

    private fun findTopLevelAnnotationTarget(node: ASTNode) =
        when (node) {
            is FunctionDecl -> Builtins.AnnotationTarget.TopLevelFunction
            else -> throw IllegalStateException("Unsupported element target '$node' for annotation")
        }

    /**
     * findTarget is only called for nodes that carry at least one annotation.
     */
    private fun visitNode(
        node: ASTNode,
        findTarget: (ASTNode) -> Builtins.AnnotationTarget,
    ) {
        if (node is SupportsAnnotation) {
            checkNoDuplicates(node.annotations)

            node.annotations.forEach { annotationStmt ->
                if (!KNOWN_ANNOTATIONS.contains(annotationStmt.name)) {
                    throw UnknownAnnotationErrorException(annotationStmt.name, annotationStmt.source)
                }

                val definedAnnotation = Builtins.DefinedAnnotation.valueOf(annotationStmt.name)
                val target = findTarget(node)
                // Keeps the annotation's allowed targets whose runtime class matches the element's
                // target class.
                val targetClass = definedAnnotation.annotationTargets.filterIsInstance(target::class.java)

                when {
                    // None of that class means the annotation cannot go on this kind of element at
                    // all.
                    targetClass.isEmpty() -> throw AnnotationNotSupportedOnElementErrorException(
                        annotationStmt.name,
                        target.description,
                        annotationStmt.source,
                    )

                    // Some of that class are allowed but not this exact target, so the error lists
                    // the allowed ones.
                    target !in definedAnnotation.annotationTargets ->
                        throw AnnotationOnlyAllowedOnErrorException(
                            annotationStmt.name,
                            targetClass.map { it.description },
                            annotationStmt.source,
                        )

                    else -> Unit
                }
            }
        }

        node.children().forEach { visitNode(it, findTarget) }
    }

    private fun visitStatement(statement: Statement) {
        if (statement is ProtocolDecl) {
            visitNode(statement, ::findProtocolAnnotationTarget)
        } else {
            visitNode(statement, ::findTopLevelAnnotationTarget)
        }
    }
}
