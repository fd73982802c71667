/*
 * Lookup of a member by its name; the result is nullable.
 */
package com.valrenia.npl.lang

interface HasMembers {
    fun findMember(name: String): Member?
}
