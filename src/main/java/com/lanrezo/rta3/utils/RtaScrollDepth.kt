/*
 * Totals how long each 100-dp band stays visible. Each scroll change, background call or
 * buildScrollArray credits the time since the last update to every band of the previous range,
 * then records the new time; buildScrollArray returns a copy of the totals. appForeground restarts
 * the clock so background time is not credited.
 */
package com.lanrezo.rta3.utils

class RtaScrollDepth() {

    private var lastUpdate: Long = 0
    private var startIdx = -1
    private var endIdx = -1
    private val scrollTiming = mutableMapOf<Int, Long>()


    companion object {
        const val debounce = 50
    }

    fun scrollPositionChanged(yDpMin: Int, yDpMax: Int, time: Long = System.currentTimeMillis()) {
        val startIdx = yDpToIndex(yDpMin)
        val endIdx = yDpToIndex(yDpMax)
        updateIndices(startIdx, endIdx, time)
    }

    fun buildScrollArray(time: Long = System.currentTimeMillis()): Map<Int, Long> {
        updateTimings(time)
        return buildMap {
            putAll(scrollTiming)
        }
    }

    fun appForeground(time: Long = System.currentTimeMillis()) {
        lastUpdate = time
    }

    fun appBackground(time: Long = System.currentTimeMillis()) {
        updateTimings(time)
    }

    private fun updateIndices(startIdx: Int, endIdx: Int, time: Long) {
        updateTimings(time)

        this.startIdx = startIdx
        this.endIdx = endIdx
    }

    private fun updateTimings(time: Long) {
        val elapsedSinceUpdate = time - lastUpdate
        // Gaps of 50 ms or less, an unset range, or a range within one band (endIdx equal to
        // startIdx) add nothing, yet lastUpdate still moves forward.
        if (lastUpdate > 0 && elapsedSinceUpdate > debounce && startIdx >= 0 && endIdx > startIdx) {
            for (idx in startIdx..endIdx) {

                if (idx <= 500) {  // ignore scroll positions beyond index 500
                    scrollTiming[idx] = (scrollTiming[idx] ?: 0) + elapsedSinceUpdate
                }
            }
        }

        lastUpdate = time
    }

    private fun yDpToIndex(yDp: Int): Int {
        // Integer division: 0 to 99 dp is index 0, 250 dp is index 2.
        return (yDp / 100)
    }
}
