/*
 * Manages the single in-app product with Play Billing and keeps the pro flag in AppStat in step
 * with what the store reports. Both public entry points build a fresh client and connect, and a
 * successful setup queries owned purchases. A matching purchase is stored or acknowledged, an
 * empty result clears a previously set flag, and a user-started request with nothing owned opens
 * the purchase screen. Results of that screen come back through onPurchasesUpdated and take the
 * same path, and billingCompleted tells the listener the flag may have changed.
 */
package `in`.evvitor.leapshare

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The helper registers itself as purchase, connection and acknowledge listener, so every
 * asynchronous Play Billing callback lands in one of its overrides.
 */
class BillingHelper(private val context : Context, private val billingHelperListener: BillingHelperListener) :
    PurchasesUpdatedListener,
    BillingClientStateListener, AcknowledgePurchaseResponseListener
{

    // A new client replaces this one on every public call, and callbacks use whichever was built
    // last; touching it before either call throws UninitializedPropertyAccessException.
    private lateinit var billingClient : BillingClient
    // Product id to query, compared with the first product of each purchase.
    private val productName = "remove_ads"

    // Read only when the setup query finds no purchases: true leads to initiatePurchase, false
    // keeps the check silent.
    private var isPurchaseInitiatedByUser = false
    // The flag is set before connecting because it is only read later, in the asynchronous setup
    // callback.
    fun buyProVersion() {
        isPurchaseInitiatedByUser = true
        createBillingClient()
    }

    // Checks ownership only: with the flag false, an empty purchase query never opens the purchase
    // screen.
    fun checkProVersionPurchase() {
        isPurchaseInitiatedByUser = false
        createBillingClient()
    }
    /**
     * Builds a new billing client and connects it; the outcome is handled in onBillingSetupFinished.
     */
    private fun createBillingClient() {
        // With pending purchases enabled, a pending purchase arrives in a state other than
        // PURCHASED, and handlePurchase skips it.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // startConnection returns at once; the result arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection(this)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        // A null or empty update while the flag is set clears it and notifies the listener; if the
        // flag is already false, nothing happens.
        if (purchaseList.isNullOrEmpty() && AppStat.isProPurchased(context)) {
            AppStat.setIsProPurchased(context, false)
            billingHelperListener.billingCompleted()
            return
        }
        // A non-empty list goes through handlePurchase, which stores or acknowledges ownership and
        // then closes the connection.
        purchaseList?.let{
            if(purchaseList.isNotEmpty())
            handlePurchase(purchaseList)
        }
    }

    override fun onBillingServiceDisconnected() {
        // Only reports to Crashlytics; no reconnect is tried here, so another call to a public
        // method is needed to connect again.
        log (Exception("billingClientConnectionError"), "failed to connect to billing client")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            ) { queryPurchaseResult: BillingResult, purchases: MutableList<Purchase?> ->
                if (queryPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK ||
                    queryPurchaseResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    // With a successful query, any purchase goes to handlePurchase; none while the
                    // flag is set revokes pro; none on a user request starts the buy flow. Other
                    // response codes change nothing.
                    if (purchases.isNotEmpty()){
                        handlePurchase(purchases)
                    }
                    else if (AppStat.isProPurchased(context)){
                        AppStat.setIsProPurchased(context, false)
                        billingHelperListener.billingCompleted()
                        // No further callback needs this client in this branch, so the connection
                        // is closed here.
                        billingClient.endConnection()
                    }
                    else if (isPurchaseInitiatedByUser) {
                        initiatePurchase()
                    }
                }
            }
        }else{
            Log.d("myLog", "onBillingSetupFinished Not ok: " +
                    " response code ${billingResult.responseCode} message ${billingResult.debugMessage}")
        }
    }

    /**
     * This function will trigger the billing library purchase cycle
     */
    private fun initiatePurchase() {
        // The details of the single INAPP product are needed to build the flow parameters.
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .setProductId(productName)
                            .build()
                    )
                )
                .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult,
                                                                            productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val billingFlowParams = getBillingFlowParams(productDetailsList)
                // The context must be an Activity for this cast; the outcome of the purchase
                // screen comes back through onPurchasesUpdated.
                val responseCode = billingClient.launchBillingFlow(context as Activity, billingFlowParams)
                if (responseCode.responseCode != BillingClient.BillingResponseCode.OK){
                    Log.d("myLog", "initiatePurchase: ${responseCode.debugMessage}")
                }
            }
        }
    }

    /**
     * Marks or acknowledges purchased products, then closes the connection
     */
    private fun handlePurchase(purchaseList: List<Purchase?>) {
        // Only purchases whose first product is remove_ads and whose state is PURCHASED count;
        // other products and pending purchases are skipped.
        purchaseList.forEach{ purchase ->
            if (purchase!!.products[0] == productName && purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
                // An acknowledged purchase sets the flag directly; otherwise
                // onAcknowledgePurchaseResponse sets it from the acknowledgment result.
                if (purchase.isAcknowledged){
                    AppStat.setIsProPurchased(context, true)
                    Log.d("myLog", "handlePurchase: purchase is already acknowledged")
                }
                else{
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
                }
            }
        }
        // Runs whether or not any purchase matched. For an unacknowledged purchase, the listener
        // is called here and again from onAcknowledgePurchaseResponse.
        billingClient.endConnection()
        billingHelperListener.billingCompleted()
    }

    // Uses only the first entry of the list, so an empty list throws IndexOutOfBoundsException.
    private fun getBillingFlowParams(productDetails: MutableList<ProductDetails>): BillingFlowParams {
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(productDetails[0])
                    .build()
            )
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(
                productDetailsParamsList
            ).build()
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Log.d("myLog", "onAcknowledgePurchaseResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // OK and ITEM_ALREADY_OWNED both count as owned; any other code clears the flag.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK ||
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            AppStat.setIsProPurchased(context, true)
        }
        else{
            AppStat.setIsProPurchased(context, false)
        }

        billingHelperListener.billingCompleted()
    }
}
