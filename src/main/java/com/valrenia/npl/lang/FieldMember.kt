/*
 * Member whose type is a TypeInstanceRef; public unless stated otherwise.
 */
package com.valrenia.npl.lang

class FieldMember(name: String, override val type: TypeInstanceRef, `public`: Boolean = true) : Member(name, type, `public`)
