package com.valrenia.npl.lang.runtime

/**
 * A migration test registered a protocol state under a key that is already taken in the test set.
 */
class MigrationTestKeyConflictException(message: String) : RuntimeException(message)
