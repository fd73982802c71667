/*
 * Plain runtime exception, outside the numbered hierarchy, naming the requested tag and the
 * current tag.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.naming.Tag

/**
 * The constructor is private, so instances can only be created from inside this class.
 */
class TagMismatchException private constructor(
    requestedTag: Tag,
    currentTag: Tag
) : RuntimeException("Requested tag is '$requestedTag' but current tag is '$currentTag'")
