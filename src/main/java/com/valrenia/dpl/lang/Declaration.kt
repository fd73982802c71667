package com.valrenia.dpl.lang

/**
 * ASTNode for the various structures that can be declared at the file level.
 */
abstract class Declaration : Statement() {
    abstract val identifier: Identifier
    /** The TypeOrTypeRef for this declaration */
    open var type: TypeOrTypeRef = UnknownType
        /**
         * Only code in this module may assign the resolved type.
         */
        internal set
}
