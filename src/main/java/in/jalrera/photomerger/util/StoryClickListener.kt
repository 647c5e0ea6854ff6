/*
 * Callback contract that receives the StoryDetail of a clicked story.
 */
package `in`.jalrera.photomerger.util

import `in`.jalrera.photomerger.pojo.StoryDetail

interface StoryClickListener {
    fun storyClicked(storyDetail: StoryDetail)
}
