package com.valrenia.dpl.lang

/**
 * Indicates the elements are marked as deprecated or that they don't have information about the corresponding sources,
 * either because they didn't exist in the original DPL source, or because they were obtained before mapping information
 * began to be tracked. In any case, those elements should be considered "legacy".
 */
interface Legacy
