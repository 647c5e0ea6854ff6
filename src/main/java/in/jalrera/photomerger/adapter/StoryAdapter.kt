/*
 * Shows a list of StoryDetail items in a RecyclerView, one status_item row each, and passes taps
 * to an optional StoryClickListener. Thumbnails load through Glide with a placeholder, and video
 * items also show a duration label.
 */
package `in`.jalrera.photomerger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.pojo.StoryDetail
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.StoryClickListener
import kotlinx.android.synthetic.main.status_item.view.*

class StoryAdapter(
    var stories: ArrayList<StoryDetail>,
    var storyClickListener: StoryClickListener? = null
) :
    RecyclerView.Adapter<StoryAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.status_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val storyDetail = stories[position]
        Glide.with(holder.itemView.context).load(storyDetail.src)
            .apply(RequestOptions().placeholder(R.drawable.placeholder))
            .into(holder.itemView.imageView)
        // Rows are recycled, so both branches must set videoLayout visibility; otherwise a reused
        // video row would keep its overlay on an image.
        if (storyDetail.isImage) {
            holder.itemView.videoLayout.visibility = View.GONE
        } else {
            holder.itemView.videoLayout.visibility = View.VISIBLE
            holder.itemView.durationTextView.text =
                Interface.storyTimeFormat(storyDetail.duration)
        }

        // The listener is read on each click, so a listener assigned after binding still gets
        // taps; with none set, taps do nothing.
        holder.itemView.setOnClickListener {
            storyClickListener?.storyClicked(storyDetail)
        }

    }

    override fun getItemCount(): Int {
        return stories.size
    }
}
