/*
 * Lets BillingHelper report that purchase handling finished and the pro flag may have changed.
 */
package `in`.evvitor.leapshare

interface BillingHelperListener {
    fun billingCompleted()
}
