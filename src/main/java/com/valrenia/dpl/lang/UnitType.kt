/*
 * Singleton type named "Unit", with one instance shared by every use.
 */
package com.valrenia.dpl.lang

object UnitType : Type("Unit")
