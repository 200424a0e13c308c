package videoquality

/** The qualities a test video comes in, by the names the video config gives; value is shown. */
enum class VideoQuality(val value: String) {
    SD("SD 480p")
}
