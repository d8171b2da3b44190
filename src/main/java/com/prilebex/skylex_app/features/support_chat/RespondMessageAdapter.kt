/*
 * Shows reply strings as clickable rows and reports the tapped string to a callback set by the
 * caller. setList fills the adapter's own list and redraws it, and onBindViewHolder writes each
 * string into its row and attaches a click listener that passes that string to onItemClicked.
 */
package com.prilebex.skylex_app.features.support_chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilebex.skylex_app.R

class RespondMessageAdapter : RecyclerView.Adapter<RespondMessageAdapter.RespondMessageViewHolder>() {
    private val respondMessages = mutableListOf<String>()
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    var onItemClicked: ((String) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RespondMessageViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_welcome_message_option, parent, false)
        return RespondMessageViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RespondMessageViewHolder, position: Int) {
        holder.bind(respondMessages[position])
        holder.setOnClick {
            // Reads the list again when the row is clicked, using the position captured when the
            // row was bound.
            onItemClicked?.invoke(respondMessages[position])
        }
    }

    /**
     * Replaces the items already held.
     */
    fun setList(messages: List<String>) {
        respondMessages.clear()
        respondMessages.addAll(messages)
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = respondMessages.size

    inner class RespondMessageViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(messageText: String) {
            itemView.findViewById<TextView>(R.id.text).text = messageText
        }

        fun setOnClick(onClick: () -> Unit) {
            itemView.setOnClickListener {
                onClick()
            }
        }
    }
}
