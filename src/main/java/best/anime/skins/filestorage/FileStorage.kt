/*
 * Holds the skin record and the Room store of saved skin ids, where each SavedItem row is just an
 * id.
 */
package best.anime.skins.filestorage

import androidx.room.*

data class SkinDescription(val skinDescId: Int, val skinDescArchivate: String, val skinDescChaotic: String, val skinDescSaved: Boolean)

@Entity
data class SavedItem(@PrimaryKey val dataItemId: Int)

@Dao
interface SKIDao {
    // REPLACE makes saving an id that is already stored succeed quietly, without adding a second
    // row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(item: SavedItem)

    // Room matches rows by primary key, so deleting an id that is not stored changes nothing.
    @Delete
    fun del(item: SavedItem)

    @Query("SELECT * FROM SavedItem")
    fun dataList(): List<SavedItem>
}

@Database(entities = [SavedItem::class], version = 1, exportSchema = false)
abstract class SkinsDatabase : RoomDatabase() {
    abstract fun loadDao(): SKIDao
}
