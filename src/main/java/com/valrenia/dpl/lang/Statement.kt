/*
 * Sealed base for statement AST nodes, so every subclass must share this package and module.
 */
package com.valrenia.dpl.lang

sealed class Statement : ASTNode()
