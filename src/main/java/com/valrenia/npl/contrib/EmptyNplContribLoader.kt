/*
 * Declares a singleton NplContribLoader with no members of its own.
 */
package com.valrenia.npl.contrib

data object EmptyNplContribLoader : NplContribLoader
