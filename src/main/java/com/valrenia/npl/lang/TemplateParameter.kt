/*
 * Checks a template parameter name when it is built, and require() throws IllegalArgumentException
 * for names that are blank or contain separators.
 */
package com.valrenia.npl.lang

data class TemplateParameter(internal val name: String) {
    init {
        check(name)
    }

    override fun toString(): String {
        return name
    }

    private fun check(text: String) {
        require(text.isNotBlank()) {
            "Template parameter '$text' must not be empty or blank"
        }

        listOf("#", "<", ">", "::", ".").forEach { specialCharacter ->
            require(!text.contains(specialCharacter)) {
                "Template parameter '$text' must not contain '$specialCharacter'"
            }
        }

        if (text.contains("$")) {
            // A '$' is allowed only when the text after the last '$' is the simple name of a
            // DerivedTypeId entry.
            require(ProtocolType.DerivedTypeId.entries.any { it.simpleName == text.substringAfterLast("$") }) {
                "Template parameter '$text' must not contain '$'"
            }
        }

        // Without a '$', only Protocol, Notification and Predicate may be longer than one
        // character: "T" passes, while "TT" fails.
        if (!text.contains("$") && text != "Protocol" && text != "Notification" && text != "Predicate") {
            require(text.length == 1) {
                "Template parameter '$text' must be of length 1"
            }
        }
    }
}
