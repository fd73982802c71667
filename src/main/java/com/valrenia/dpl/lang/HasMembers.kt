/*
 * Looks up a member by name, returning null when none matches.
 */
package com.valrenia.dpl.lang

interface HasMembers {
    fun findMember(name: String): Member?
}
