package best.anime.skins.userinterface.screens

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import best.anime.skins.GridSkinsRecAdapter
import best.anime.skins.R
import best.anime.skins.di.YaApp
import best.anime.skins.di.filterutils.SavedItemsFilter
import best.anime.skins.filestorage.SKIDao
import best.anime.skins.filestorage.SavedItem
import best.anime.skins.filestorage.SkinDescription
import best.anime.skins.userinterface.SkinFragmentDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows skins from the app assets in a three-column grid, lets the user save or unsave them in the
 * database, and opens a details fragment over the grid.
 */
class olen : AppCompatActivity() {
    /**
     * Rebuilt from assets by loadSkins on every resume and read by refreshList, so a refresh that
     * runs before loading finishes gets an empty payload.
     */
    var skinsPayload: List<SkinDescription> = emptyList()
    /**
     * Lazy, so the database is first touched on an IO coroutine rather than during onCreate.
     */
    val skinDao: SKIDao by lazy {
        (application as YaApp).database.loadDao()
    }
    lateinit var skinsAdapter: GridSkinsRecAdapter
    var listMode: Int = 0 //0 - all skins, 1 - saved skins, other - empty list
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<RecyclerView>(R.id.gridactivityview).layoutManager =
            GridLayoutManager(this, 3)
        // The adapter must exist before bindViewItems runs, because that method registers its
        // click handlers on it.
        skinsAdapter = GridSkinsRecAdapter()
        findViewById<RecyclerView>(R.id.gridactivityview).adapter = skinsAdapter
        bindViewItems()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume rebuilds the payload and then the list, so the grid picks up
        // the current saved ids from the database.
        loadSkins()
    }

    private fun loadSkins() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val chaotic = assets.list("chaotic")
                val archivate = assets.list("archivate")
                val list = mutableListOf<SkinDescription>()
                // Each name in archivate gets its position as the id and the name at the same
                // position in chaotic, or "" when chaotic is null; for example index 2 pairs
                // archivate[2] with chaotic[2]. The saved flag starts false here.
                archivate?.forEachIndexed { index, file ->
                    list.add(SkinDescription(index, file, chaotic?.get(index) ?: "", false))
                }
                // The payload is replaced before refreshList runs, so the refresh filters the new
                // list.
                skinsPayload = list
                refreshList()
            }
        }
    }

    private fun bindViewItems() {
        skinsAdapter.setProcessItemClick { dataItem ->
            navigateToDetails(dataItem)
        }
        skinsAdapter.setProcessCheckClick { dataItem ->
            processCheckboxClick(dataItem)
        }
        findViewById<LinearLayout>(R.id.btnshowall).setOnClickListener {
            listMode = 0
            refreshList()
            findViewById<TextView>(R.id.btnskinsTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btnfavetitle).visibility = View.GONE
            // Popping the back stack removes a details fragment added by navigateToDetails.
            supportFragmentManager.popBackStack()
        }
        findViewById<LinearLayout>(R.id.btnshowfave).setOnClickListener {
            listMode = 1
            findViewById<TextView>(R.id.btnfavetitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btnskinsTitle).visibility = View.GONE
            supportFragmentManager.popBackStack()
            refreshList()
        }
    }
    private fun navigateToDetails(dataItem: SkinDescription) {
        // Creates the fragment with the skin's data
        val fragment = SkinFragmentDetails(dataItem)
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .add(R.id.fragmentplaceholder, fragment)
            .commit()
    }

    private fun processCheckboxClick(dataItem: SkinDescription) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Saved skins are deleted and unsaved ones are put, and the refresh that follows
                // reads the database again.
                if(dataItem.skinDescSaved) {
                    skinDao.del(SavedItem(dataItem.skinDescId))
                } else {
                    skinDao.put(SavedItem(dataItem.skinDescId))
                }
                refreshList()
            }
        }
    }

    fun refreshList() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val items = when(listMode) {
                    // Both modes pass the current saved ids and the whole payload to
                    // SavedItemsFilter; only the filter function differs.
                    0 -> SavedItemsFilter.filterAllItems(skinDao.dataList().map {it.dataItemId}, skinsPayload)
                    1 -> SavedItemsFilter.filterSavedItems(skinDao.dataList().map {it.dataItemId}, skinsPayload)
                    else -> emptyList()
                }
                // The adapter is changed on the main thread because views may only be touched
                // there.
                withContext(Dispatchers.Main) {
                    skinsAdapter.setSkinDescriptions(items)
                    skinsAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
