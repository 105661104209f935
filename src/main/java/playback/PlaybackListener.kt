package playback

/** What a MiniPlayer tells its screen: the chapter that the service moved to, and the sleep timer. */
interface PlaybackListener {
    /** The index of the chapter now loading. */
    fun onChapterChanged(index: Int)

    /** The seconds left on the sleep timer, 0 when none runs. */
    fun onTimerChanged(seconds: Int)
}
