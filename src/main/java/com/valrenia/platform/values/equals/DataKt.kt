/*
 * Field-by-field equality for source locations and their optional git references.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.GitSourceReference
import com.valrenia.npl.lang.Location

fun eqGitSourceReference(l: GitSourceReference, r: GitSourceReference) = l === r || (
        eqString(l.path, r.path) && eqString(l.commit, r.commit)
        )

fun eqLocation(l: Location, r: Location): Boolean = l === r || (
        eqString(l.file, r.file) && eqInt(l.line, r.line) &&
        eqOpt(l.sourceRef, r.sourceRef, ::eqGitSourceReference)
        )
