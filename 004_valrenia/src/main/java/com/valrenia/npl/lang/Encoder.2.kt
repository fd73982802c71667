package com.valrenia.npl.lang

/**
 * The leading dollar sign keeps these generated names apart from identifiers written in source.
 */
private const val name_for_statement_list = "\$_forStmtList"

private const val name_for_statement_idx = "\$_forStmtIdx"

private const val name_match_expression_bind = "\$_matchExpr"
