package app.text

/** Returns this string converted to upper case. */
fun String.toUpper(): String = (this as java.lang.String).toUpperCase()

/** Replaces every occurrence of [oldValue] with [newValue]. */
fun String.replaceText(oldValue: String, newValue: String, ignoreCase: Boolean = false): String =
    splitToSequence(oldValue, ignoreCase = ignoreCase).joinToString(separator = newValue)

/** Index of [str] searched forward from [startIndex]. */
fun String.indexOfFrom(str: String, startIndex: Int): Int =
    (this as java.lang.String).indexOf(str, startIndex)

/** Compares a region of this string with a region of [other]. */
fun String.regionMatchesAt(
    thisOffset: Int,
    other: String,
    otherOffset: Int,
    length: Int,
    ignoreCase: Boolean,
): Boolean =
    if (!ignoreCase) (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
    else (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)

/** Index of [str] searched backward from [startIndex]. */
fun String.lastIndexOfFrom(str: String, startIndex: Int): Int =
    (this as java.lang.String).lastIndexOf(str, startIndex)
