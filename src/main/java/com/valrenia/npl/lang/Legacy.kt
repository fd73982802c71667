package com.valrenia.npl.lang

// Marker interface.
interface Legacy
