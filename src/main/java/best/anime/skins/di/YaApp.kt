/*
 * Application that owns the Room database and the one billing connection, and publishes
 * subscription state through static LiveData. onCreate builds the client with a purchase listener
 * and connects. Once setup finishes, it posts whether any subscription exists and fetches the
 * weekly product's details into bambi.skuDetails and skuDetailsData. The LiveData sit in the
 * companion object, so their last values outlive any screen observing them.
 */
package best.anime.skins.di

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import best.anime.skins.filestorage.SkinsDatabase
import best.anime.skins.userinterface.screens.bambi
import com.android.billingclient.api.*

class YaApp : Application(), BillingClientStateListener {
    // Lazy, so the skins.db file is opened on first use and not at app start.
    val database by lazy { Room.databaseBuilder(this, SkinsDatabase::class.java, "skins.db").build() }

    override fun onCreate() {
        super.onCreate()
        // Posts true only for a non-empty purchase list; a cancel or an empty result posts nothing
        // and leaves the last value standing.
        billingClient = BillingClient.newBuilder(this).setListener { _, purchases ->
            if (!purchases.isNullOrEmpty()) mutableLiveData.postValue(true)
        }.enablePendingPurchases().build()
        // Must run after billingClient is assigned, because the setup callback uses it.
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
            mutableLiveData.postValue(purchases.isNotEmpty())
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(WEEKLY_SKU)).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(params.build()) { _, skuDetailsList ->
            bambi.skuDetails = skuDetailsList?.firstOrNull() ?: return@querySkuDetailsAsync
            skuDetailsData.postValue(bambi.skuDetails)
        }
    }

    companion object {
        const val WEEKLY_SKU = "best.anime.skins.weekly"
        val skuDetailsData = MutableLiveData<SkuDetails>()
        val mutableLiveData = MutableLiveData<Boolean>()
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var billingClient: BillingClient
    }
}
