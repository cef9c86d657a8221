/*
 * Lists languages as text rows. The row whose code equals selectedCode is marked, and its index is
 * available for initial focus. selectedCode is fixed, so the mark never moves within one adapter;
 * a click only reports the item.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.models.LanguageModel

/** Language grid (onboarding and settings); marks the saved code and reports the clicked item. */
class LanguageAdapter(
    private val isOnboarding: Boolean,
    private val selectedCode: String,
    private val items: List<LanguageModel>,
    private val onClick: (LanguageModel) -> Unit,
) : RecyclerView.Adapter<LanguageAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * -1 when no language has the saved code.
     */
    fun getSelectedPosition(): Int = items.indexOfFirst { it.languageCode == selectedCode }

    fun selectedPosition(): Int = getSelectedPosition()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Shows the code when the name is null.
        holder.text.text = item.languageName ?: item.languageCode
        // Set on every bind, so a recycled row loses an old mark.
        holder.text.isSelected = item.languageCode == selectedCode
        holder.text.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
