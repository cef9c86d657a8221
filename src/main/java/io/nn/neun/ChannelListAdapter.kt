/*
 * Shows a list of live channels, VOD items and series in a RecyclerView, drawing each row's name,
 * number, favourite icon and lock icon, and reporting focus and clicks to two callbacks as a
 * triple of position, id and item. Live and VOD rows report stream_id and series rows report
 * series_id. Rows whose id is null, or whose item is some other BaseModel type, report nothing. A
 * full bind draws the row and installs its listeners, while integer payloads sent with notify
 * calls drive partial updates such as selecting, focusing or firing a callback without redrawing.
 */
package io.nn.neun

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import java.util.ArrayList

/**
 * isMobileLayout is fixed for the adapter's lifetime and is applied on every bind. channelList is
 * read again on each bind and each event, so replacing or changing it needs a matching notify call
 * before rows follow it.
 */
class ChannelListAdapter(
    private val context: Context,
    var channelList: ArrayList<BaseModel>,
    private val isMobileLayout: Boolean,
    private val onViewFocus: (Int, String?, BaseModel) -> Unit,
    private val onViewClick: (Int, String?, BaseModel) -> Unit
) : RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>() {

    /**
     * Index of the row drawn as selected, where -1 matches no row. It is only read in this class,
     * so changing it redraws nothing until rows are rebound or receive payload 100 or 200.
     */
    var selectedPosition: Int = -1

    override fun getItemCount(): Int = channelList.size

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bindItem(position)

        // The listeners read absoluteAdapterPosition when the event fires instead of capturing
        // position, so they follow the row after inserts or moves that did not rebind it. A row
        // with no position (being removed or awaiting a rebind) reports nothing.
        holder.binding.layoutChannelItem.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                val pos = holder.absoluteAdapterPosition

                // A focused row is marked selected and enlarged by 5 percent, and then the focus
                // callback fires with the row's current item.
                if (hasFocus) {
                    holder.setSelectedState(true)
                    holder.binding.layoutChannelItem.applyScaleX(1.05f)
                    holder.binding.layoutChannelItem.applyScaleY(1.05f)
                    when (val item = channelList.getOrNull(pos)) {
                        is LiveChannelModel -> {
                            item.stream_id?.let { onViewFocus(pos, it, channelList[pos]) }
                        }

                        is VodModel -> {
                            item.stream_id?.let { onViewFocus(pos, it, channelList[pos]) }
                        }

                        is SeriesModel -> {
                            item.series_id?.let { onViewFocus(pos, it, channelList[pos]) }
                        }
                    }
                } else {
                    // On focus loss the highlight stays only on the row equal to selectedPosition.
                    // For example, with selectedPosition 3, leaving row 3 keeps it highlighted,
                    // while leaving row 4 clears the highlight and both rows return to scale 1.
                    holder.setSelectedState(pos == selectedPosition)
                    holder.binding.layoutChannelItem.applyScaleX(1f)
                    holder.binding.layoutChannelItem.applyScaleY(1f)
                }
            }

        // Clicks report the same position, id and item triple as focus does, but to onViewClick.
        holder.binding.layoutChannelItem.setOnClickListener {
            val pos = holder.absoluteAdapterPosition
            when (val item = channelList.getOrNull(pos)) {
                is LiveChannelModel -> {
                    item.stream_id?.let { onViewClick(pos, it, channelList[pos]) }
                }

                is VodModel -> {
                    item.stream_id?.let { onViewClick(pos, it, channelList[pos]) }
                }

                is SeriesModel -> {
                    item.series_id?.let { onViewClick(pos, it, channelList[pos]) }
                }
            }
        }

    }

    override fun onBindViewHolder(
        holder: ChannelViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        // With no payload, the base class falls through to the full bind above, which redraws the
        // row and reinstalls its listeners.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Partial updates, selected by the first payload code
            when (payloads[0]) {
                // Codes not listed here leave the row as it is, because no full bind runs in this
                // branch.
                100 -> holder.setSelectedState(true)
                200 -> holder.setSelectedState(false)
                300 -> holder.requestItemFocus()
                400 -> holder.playFirstItem()
                // Payloads 500 and 600 differ only in whether focus is requested before the row is
                // selected and reported to onViewClick.
                500 -> holder.handleSelectionPlay(position, true)
                600 -> holder.handleSelectionPlay(position, false)
                700 -> holder.updateFavoriteIcon(position)
                800 -> holder.onPlayItem(position)
                900 -> holder.onLiveChannelClick(position)
                1000 -> holder.notifyItemFocused(position)
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view to the parent itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChannelViewHolder =
        ChannelViewHolder(ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * This is an inner class so its helpers can read channelList and the adapter's callbacks.
     * Every helper that takes a position indexes channelList directly and throws if the position
     * is out of range.
     */
    inner class ChannelViewHolder(val binding: ItemChannelBinding) : RecyclerView.ViewHolder(binding.root) {
        // Payload 1000 focuses and selects the row, then reports it to onViewClick, but only when
        // the item is a live channel.
        fun notifyItemFocused(position: Int) {
            binding.layoutChannelItem.requestFocus()
            setSelectedState(true)
            val item = channelList[position]
            if (item is LiveChannelModel) {
                item.stream_id?.let {
                    onViewClick(
                        position,
                        it,
                        channelList[position]
                    )
                }
            }
        }

        // Payload 800 reports the row to onViewClick without changing focus or the highlight.
        fun onPlayItem(position: Int) {
            when (val item = channelList[position]) {
                is VodModel -> {
                    item.stream_id?.let { onViewClick(position, it, channelList[position]) }
                }

                is SeriesModel -> {
                    item.series_id?.let { onViewClick(position, it, channelList[position]) }
                }

                is LiveChannelModel -> {
                    item.stream_id?.let { onViewClick(position, it, channelList[position]) }
                }

            }
        }

        // The highlight is recomputed from selectedPosition on every bind, so a recycled view
        // never keeps another row's selected state.
        fun bindItem(position: Int) {
            if (isMobileLayout) showMobileLayout()
            setSelectedState(position == selectedPosition)

            when (val item = channelList[position]) {
                is LiveChannelModel -> {
                    binding.imgFavoriteInRow.isVisible = item.getFavourite()
                    binding.imgLockInRow.isVisible = item.getParental_control()
                    binding.txtChannelName.text = StringSanitizer.sanitize(item.getName())
                    binding.txtChannelNo.text = item.getNum().toString()
                }

                is VodModel -> {
                    binding.imgFavoriteInRow.isVisible = item.getFavourite()
                    binding.imgLockInRow.isVisible = item.getParental_control()
                    binding.txtChannelName.text = StringSanitizer.sanitize(item.getName())
                    binding.txtChannelNo.text = item.getNum().toString()
                }

                is SeriesModel -> {
                    binding.imgFavoriteInRow.isVisible = item.getFavourite()
                    binding.imgLockInRow.isVisible = item.getParental_control()
                    binding.txtChannelName.text = StringSanitizer.sanitize(item.getName())
                    binding.txtChannelNo.text = item.getNum().toString()
                }

            }
        }

        fun requestItemFocus() {
            binding.layoutChannelItem.requestFocus()
        }

        // Payloads 500 and 600 both use this. Unlike onPlayItem, it also marks the row as selected
        // before reporting it.
        fun handleSelectionPlay(position: Int, requestFocus: Boolean) {
            if (requestFocus) binding.layoutChannelItem.requestFocus()
            setSelectedState(true)
            when (val item = channelList[position]) {
                is VodModel -> {
                    item.stream_id?.let { onViewClick(position, it, channelList[position]) }
                }

                is SeriesModel -> {
                    item.series_id?.let { onViewClick(position, it, channelList[position]) }
                }

                is LiveChannelModel -> {
                    item.stream_id?.let { onViewClick(position, it, channelList[position]) }
                }

            }
        }

        // Payload 400 reports the item at index 0 to onViewFocus, whichever row received the
        // payload, so the list must not be empty.
        fun playFirstItem() {

            when(val item = channelList[0]){
                is LiveChannelModel -> {
                    item.stream_id?.let { onViewFocus(0, it, channelList[0]) }
                }

                is VodModel -> {
                    item.stream_id?.let { onViewFocus(0, it, channelList[0]) }
                }

                is SeriesModel -> {
                    item.series_id?.let { onViewFocus(0, it, channelList[0]) }
                }
            }
        }

        // Payload 700 reads the item's current favourite flag and updates only the favourite icon,
        // leaving the text and highlight as they are.
        fun updateFavoriteIcon(position: Int) {
            when(val item = channelList[position]){
                is LiveChannelModel -> {
                    binding.imgFavoriteInRow.isVisible = item.getFavourite()
                }
                is VodModel ->{
                    binding.imgFavoriteInRow.isVisible = item.getFavourite()
                }

                is SeriesModel ->{
                    binding.imgFavoriteInRow.isVisible = item.getFavourite()
                }
            }

        }

        // Shows the mobile background and sets both text views to size 12 through applyTextSize.
        fun showMobileLayout() {
            binding.viewBgChannelMobile.visibility = View.VISIBLE
            binding.txtChannelNo.applyTextSize(12)
            binding.txtChannelName.applyTextSize(12)
        }

        // Payload 900 selects the row and reports it to onViewFocus, not to onViewClick, for all
        // three item types.
        fun onLiveChannelClick(position: Int) {
            setSelectedState(true)
            when(val item = channelList[position]){
                is LiveChannelModel ->{
                    item.stream_id?.let { onViewFocus(position, it, channelList[position]) }
                }

                is VodModel ->{
                    item.stream_id?.let { onViewFocus(position, it, channelList[position]) }
                }

                is SeriesModel ->{
                    item.series_id?.let { onViewFocus(position, it, channelList[position]) }
                }
            }
        }

        // Focus changes, binds and payloads all set the highlight through this one method.
        fun setSelectedState(isSelected: Boolean) {
            binding.layoutChannelItem.isSelected = isSelected
        }
    }

}
