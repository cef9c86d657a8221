/*
 * Binds a caller-owned list of connections to playlist rows. Edits happen in place:
 * updateConnection swaps in a newer copy matched by uid, and the private remove drops a row by
 * object equality, so the ArrayList passed in shrinks too. Compact mode hides the URL line, and
 * the deleted list hides the delete button.
 */
package io.nn.neun

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

/**
 * Saved (or, with isDeleted, soft-deleted) playlists. A click on a deleted one restores it and a
 * delete click removes it; both drop the row before calling back.
 */
class PlaylistAdapter(
    private val context: Activity,
    private val isDeleted: Boolean,
    private val isCompact: Boolean,
    private val items: ArrayList<ConnectionInfoModel>,
    private val onItemClick: (ConnectionInfoModel) -> Unit,
    private val onDelete: (ConnectionInfoModel) -> Unit,
) : RecyclerView.Adapter<PlaylistAdapter.Holder>() {

    class Holder(val binding: RowPlaylistBinding) : RecyclerView.ViewHolder(binding.root)

    /** Puts the given connection's current values back into its row. */
    fun updateConnection(connection: ConnectionInfoModel?) {
        /**
         * A null connection compares against null uids here, but the check below then rejects it.
         */
        val index = items.indexOfFirst { it.uid == connection?.uid }
        if (connection != null && index >= 0) {
            items[index] = connection
            notifyItemChanged(index)
        }
    }

    private fun remove(item: ConnectionInfoModel) {
        // The index is looked up at click time because earlier removals shift positions after
        // binding.
        val index = items.indexOf(item)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowPlaylistBinding.inflate(context.layoutInflater, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The name falls back to the username, then to the domain URL, when the earlier values are
        // null.
        holder.binding.txtPlaylistName.text = item.playlistName ?: item.username ?: item.domainUrl
        holder.binding.txtPlaylistUrl.text = item.domainUrl
        holder.binding.txtPlaylistUrl.visibility = if (isCompact) View.GONE else View.VISIBLE
        holder.binding.btnDelete.visibility = if (isDeleted) View.GONE else View.VISIBLE
        holder.binding.root.setOnClickListener {
            // In the saved list, a row click only calls back and keeps the row.
            if (isDeleted) remove(item)
            onItemClick(item)
        }
        holder.binding.btnDelete.setOnClickListener {
            remove(item)
            onDelete(item)
        }
    }

    override fun getItemCount() = items.size
}
