package com.valrenia.dpl.lang

/** Interface for a value that will give special handling when it is copied to storage */
public interface StorageCopyable<out T : StorageCopyable<T>> {
    /**
     * Each implementer decides whether to share itself or to return a fresh copy.
     */
    public fun storageCopy(): T
}
