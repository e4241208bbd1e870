/*
 * Shows skin descriptions as grid cells. Each cell loads its thumbnail from the asset folder
 * archivate, sets a checkbox from the saved flag, and passes taps on the cell and on the box to
 * callbacks supplied from outside. The list and the callbacks are plain fields that the setters
 * replace. Nothing here calls notifyDataSetChanged, so whoever sets a new list must refresh the
 * adapter.
 */
package best.anime.skins

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import best.anime.skins.filestorage.SkinDescription
import com.bumptech.glide.Glide

class GridSkinsRecAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty and with no-op callbacks, so binding before any setter runs does nothing
     * harmful.
     */
    private var skinDescriptions = listOf<SkinDescription>()
    private var processItemClick: (SkinDescription) -> Unit = {}
    private var processCheckClick: (SkinDescription) -> Unit = {}

    fun setSkinDescriptions(list: List<SkinDescription>) { skinDescriptions = list }
    fun setProcessItemClick(action: (SkinDescription) -> Unit) { processItemClick = action }
    fun setProcessCheckClick(action: (SkinDescription) -> Unit) { processCheckClick = action }
    override fun getItemCount() = skinDescriptions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.skin_cell, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = with(holder.itemView) {
        val item = skinDescriptions[position]
        Glide.with(this).load("file:///android_asset/archivate/${item.skinDescArchivate}")
            .into(findViewById<ImageView>(R.id.skinPicture))
        with(findViewById<CheckBox>(R.id.skinSaved)) {
            isChecked = item.skinDescSaved
            // The box flips its own isChecked on click, but only the next bind, from
            // item.skinDescSaved, decides what it finally shows.
            setOnClickListener { processCheckClick(item) }
        }
        setOnClickListener { processItemClick(item) }
    }
}
