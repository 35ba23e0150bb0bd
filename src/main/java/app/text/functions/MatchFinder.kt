package app.text.functions

/** Finds the next match in [input] from [startIndex]: its index and length, or null. */
fun interface MatchFinder {
    fun find(input: CharSequence, startIndex: Int): Pair<Int, Int>?
}
