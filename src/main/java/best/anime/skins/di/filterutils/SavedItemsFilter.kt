/*
 * Returns copies of the skins, each marked saved when its id is in savedIds; filterSavedItems
 * keeps only the marked copies.
 */
package best.anime.skins.di.filterutils

import best.anime.skins.filestorage.SkinDescription

object SavedItemsFilter {
    fun filterAllItems(savedIds: List<Int>, items: List<SkinDescription>) =
        items.map { it.copy(skinDescSaved = it.skinDescId in savedIds) }

    fun filterSavedItems(savedIds: List<Int>, items: List<SkinDescription>) =
        filterAllItems(savedIds, items).filter { it.skinDescSaved }
}
