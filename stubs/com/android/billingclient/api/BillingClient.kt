// Stand-in for Google Play's billing library (billing 4), whose service can't be had here: the members the app
// calls, under the library's names; the client and parameter objects are their own builders.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

object PlayStore {
    val products = mutableMapOf("best.anime.skins.weekly" to "\$1.99")
    val purchases = mutableListOf<Purchase>()
}

class BillingResult(val responseCode: Int = 0)
class SkuDetails(val sku: String, val price: String)
class Purchase(val skus: List<String>)
fun interface BillingClientStateListener { fun onBillingSetupFinished(billingResult: BillingResult) }

class SkuDetailsParams(var skusList: List<String> = listOf()) {
    fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }
    fun setType(type: String) = this
    fun build() = this
    companion object { fun newBuilder() = SkuDetailsParams() }
}

class BillingFlowParams(var skuDetails: SkuDetails? = null) {
    fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
    fun build() = this
    companion object { fun newBuilder() = BillingFlowParams() }
}

class BillingClient(var listener: (BillingResult, List<Purchase>?) -> Unit = { _, _ -> }) {
    object SkuType { const val SUBS = "subs" }
    companion object { fun newBuilder(context: Context) = BillingClient() }
    fun setListener(listener: (BillingResult, List<Purchase>?) -> Unit) = apply { this.listener = listener }
    fun enablePendingPurchases() = this
    fun build() = this

    // Reports setup finished at once, on the caller's thread and always with code 0, unlike the
    // real library, which connects to Play in the background.
    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(BillingResult())
    fun queryPurchasesAsync(skuType: String, listener: (BillingResult, List<Purchase>) -> Unit) =
        listener(BillingResult(), PlayStore.purchases.toList())
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: (BillingResult, List<SkuDetails>?) -> Unit) =
        listener(BillingResult(), params.skusList.mapNotNull { sku -> PlayStore.products[sku]?.let { SkuDetails(sku, it) } })

    // Completes only with a purchase held for that product; else the buyer cancels (code 1).
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val bought = PlayStore.purchases.filter { params.skuDetails?.sku in it.skus }
        // Calls the purchases listener before returning, unlike the library, which reports only
        // after the Play screen closes.
        listener(BillingResult(if (bought.isEmpty()) 1 else 0), bought)
        return BillingResult()
    }
}
