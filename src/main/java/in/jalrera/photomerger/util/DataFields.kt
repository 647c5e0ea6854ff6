/*
 * Groups shared constants in a companion object so callers read them as DataFields.X without an
 * instance. They are two string keys whose values equal their names, a provider authority string,
 * an integer request code and the display names of the app's tools.
 */
package `in`.jalrera.photomerger.util

class DataFields {
    companion object {
        const val LaunchCount = "LaunchCount"
        const val StoragePath = "StoragePath"
        const val FileProvider = "com.example.photomerger.provider"
        const val FolderSelectionRequestCode = 1805
        const val WhatsAppStatusSaver = "WhatsApp Status Saver"
        const val FBInstaPostSaver = "FB Insta Post Saver"
        const val PhotoEditor = "Photo Editor"
        const val PhotoCollage = "Photo Collage"
        const val PhotoMerger = "Photo Merger"
        const val WhatsAppStories = "WhatsApp Stories"
        const val PhotoJoiner = "Photo Joiner"
        const val SplitVideo = "Split Video"
    }
}
