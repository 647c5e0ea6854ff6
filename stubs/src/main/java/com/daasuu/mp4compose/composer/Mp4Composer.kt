// Stand-in for the Mp4Composer library (not served by any registry here): a small working replacement
// that trims an MP4 with org.mp4parser, on a background thread.
package com.daasuu.mp4compose.composer

import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.ClippedTrack
import java.io.FileOutputStream

class Mp4Composer(private val srcPath: String, private val destPath: String) {
    private var trimStartMs = 0L
    private var trimEndMs = Long.MAX_VALUE
    private var listener: Listener? = null

    fun trim(trimStartMs: Long, trimEndMs: Long) = apply {
        this.trimStartMs = trimStartMs
        this.trimEndMs = trimEndMs
    }

    fun listener(listener: Listener) = apply { this.listener = listener }

    fun start() = apply {
        Thread {
            try {
                compose()
                // Progress is reported only once, as 1.0 after the whole file is written, whereas
                // Mp4Composer reports it step by step while encoding; onCanceled is never called
                // here.
                listener?.onProgress(1.0)
                listener?.onCompleted()
            } catch (e: Exception) {
                listener?.onFailed(e)
            }
        }.start()
    }

    private fun compose() {
        val movie = MovieCreator.build(srcPath)
        var start = trimStartMs / 1000.0
        var end = trimEndMs / 1000.0
        // A video part has to begin on a key frame: both ends move back to one, so that parts cut
        // at consecutive times still join up; an end at or past the movie's end stays.
        movie.tracks.firstOrNull { it.syncSamples?.isNotEmpty() == true }?.let { video ->
            val times = sampleTimes(video)
            start = syncTimeBefore(video, times, start)
            if (end < times.last() - EPSILON) end = syncTimeBefore(video, times, end)
        }
        val part = Movie()
        movie.tracks.forEach { track ->
            val times = sampleTimes(track)
            val from = times.indexOfFirst { it >= start - EPSILON }
            val to = times.indexOfFirst { it >= end - EPSILON }.takeIf { it >= 0 } ?: (times.size - 1)
            part.addTrack(ClippedTrack(track, from.toLong(), to.toLong()))
        }
        FileOutputStream(destPath).use { DefaultMp4Builder().build(part).writeContainer(it.channel) }
    }

    /** The start of each sample in seconds, and the track's end as the last entry. */
    private fun sampleTimes(track: Track): DoubleArray {
        val times = DoubleArray(track.sampleDurations.size + 1)
        track.sampleDurations.forEachIndexed { i, duration ->
            times[i + 1] = times[i] + duration.toDouble() / track.trackMetaData.timescale
        }
        return times
    }

    private fun syncTimeBefore(track: Track, times: DoubleArray, time: Double) =
        track.syncSamples.map { times[(it - 1).toInt()] }.filter { it <= time + EPSILON }.maxOrNull() ?: 0.0

    interface Listener {
        fun onProgress(progress: Double)
        fun onCompleted()
        fun onCanceled()
        fun onFailed(exception: Exception)
    }

    private companion object {
        const val EPSILON = 1e-6
    }
}
