package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Value

class VariableFrame(
    private val outer: Frame? = null,
    private val isLocal: Boolean = true,
) : Frame() {

    companion object {
        const val SELF_NAME = "this"
    }

    val slots = mutableMapOf<String, Value>()

    override fun load(name: String, recurse: Boolean): Value? = slots[name]
        ?: (if (recurse) outer?.load(name, recurse) else null)

    /**
     * Stores a value in the current frame, or redefine it in the containing scope if not defining it.
     * @param define By default just defines/updates it in the current scope, ignoring where it was defined
     * before. Set to `false` to check what scope declared the variable, and update the same value in the
     * same scope. It also errors if there isn't a single scope on the chain that matches.
     */
    fun store(name: String, value: Value, define: Boolean = true) {
        if (define || name in slots) { // define or update value in current scope
            slots[name] = value
        } else {
            check(outer is VariableFrame) { "Attempt to replace value $name outside of a variable scope" }
            outer.store(name, value, define)
        }
    }

    /*
    Returns outer view redefined by slots view.
     */
    private fun concat(outer: Map<String, Value>?): Map<String, Value> = when (outer) {
        null -> slots
        else -> outer + slots
    }

    override fun view(): Map<String, Value> = concat(outer?.view())

    /*
    If frame is local returns outer local view redefined by slots.
    Otherwise just slots.
     */
    override fun local(): Map<String, Value> = if (isLocal) {
        concat(outer?.local())
    } else {
        slots
    }
}
