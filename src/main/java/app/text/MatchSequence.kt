package app.text

import app.text.functions.MatchFinder
import kotlin.TypeCastException as CastException
import kotlin.ranges.IntRange as IntSpan
import kotlin.sequences.Sequence as IterableSequence

/**
 * Sequence of the ranges of [input] between the matches that [getNextMatch] finds
 * from [startIndex] on; a positive [limit] caps the number of ranges.
 */
class MatchSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val getNextMatch: MatchFinder,
) : IterableSequence<IntSpan> {
    override fun iterator(): Iterator<IntSpan> = MatchIterator(this)

    /**
     * Iterator state: nextState is -1 when the next range is not computed yet, 0 when the sequence
     * is exhausted and 1 when nextItem holds a range.
     */
    class MatchIterator(private val owner: MatchSequence) : Iterator<IntSpan> {
        private var nextState: Int = -1
        private var nextItem: IntSpan? = null
        // The search start is clamped into 0..input.length, so a negative or too large startIndex
        // cannot make the first find call go out of bounds.
        private var nextSearchIndex: Int = owner.startIndex.coerceAtLeast(0).coerceAtMost(owner.input.length)
        private var nextStart: Int = nextSearchIndex
        private var counter: Int = 0

        private fun calcNext() {
            if (nextSearchIndex < 0) {
                nextState = 0 // No more valid split pieces
                nextItem = null
                return
            }

            // With a positive limit the last range is produced without searching, so a limit of 3
            // yields at most 3 ranges and the final one runs to the end of the input.
            val pair = if (owner.limit > 0 && ++counter >= owner.limit) null else {
                if (nextSearchIndex <= owner.input.length)
                    owner.getNextMatch.find(owner.input, nextSearchIndex)
                else
                    null
            }
            if (pair == null) {
                // The final range always ends at the last index; for an empty input this gives an
                // empty span from 0 to -1.
                nextItem = IntSpan(nextStart, owner.input.lastIndex)
                nextSearchIndex = -1
            } else {
                nextItem = IntSpan(nextStart, pair.first - 1)
                // Next range starts right after the match
                nextStart = pair.first + pair.second
                // Ensure we don't do empty matches twice in a row
                nextSearchIndex = nextStart + if (pair.second == 0) 1 else 0
            }
            nextState = 1
        }

        fun nextRange(): IntSpan {
            if (nextState == -1) calcNext()
            if (nextState == 0) throw NoSuchElementException()
            // Only reachable if nextState is 1 while nextItem is null, which calcNext never leaves
            // behind.
            val result = nextItem ?: throw CastException("null cannot be cast to non-null type kotlin.IntRange")
            // Clean next to avoid keeping reference on yielded instance
            nextItem = null
            nextState = -1
            return result
        }

        override fun next() = nextRange()
        override fun hasNext(): Boolean {
            if (nextState == -1) calcNext()
            return nextState == 1
        }
    }
}
