/*
 * Binds a list of announcements to RecyclerView cards. Each card shows the title, the creation
 * time reformatted by DateTimeUtils and the image loaded by Glide, and a click hands the bound
 * item to onClick.
 */
package io.nn.neun

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvobex.purplesdk.sdkmodels.AppAnnounceModel

/** One card per announcement; a click reports the item. */
class AnnouncementAdapter(
    private val context: Context,
    private val items: ArrayList<AppAnnounceModel>,
    private val onClick: (AppAnnounceModel) -> Unit,
) : RecyclerView.Adapter<AnnouncementAdapter.Holder>() {
    /**
     * The adapter keeps a reference to the caller's list, so the caller must notify the adapter
     * after changing it.
     */
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAnnouncementBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.txtAnnouncementTitle.text = item.title
        holder.binding.txtAnnouncementDate.text =
            DateTimeUtils.formatDate(item.createdAt, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
        Glide.with(context).load(item.image).into(holder.binding.imgAnnouncementItem)
        // The listener is replaced on each bind, so a recycled holder reports its current item,
        // not the one it showed before.
        holder.binding.root.setOnClickListener { onClick(item) }
    }

    class Holder(val binding: ItemAnnouncementBinding) : RecyclerView.ViewHolder(binding.root)
}
