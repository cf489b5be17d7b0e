/*
 * Handles the SMS Retriever broadcast. When the status is success and the message holds six
 * consecutive digits, it sends the first such run to the module as an onOtpReceived event. It then
 * unregisters itself and clears the module's reference to it.
 */
package expo.modules.digiraksha

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * BroadcastReceiver for the SMS Retriever API.
 * Receives the SMS_RETRIEVED intent, extracts OTP, sends event, cleans up.
 */
internal class SmsRetrieverReceiver(
    private val module: DigiRakshaAppsModule
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras ?: return
        // A missing extra or a non-Status value ends handling silently.
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return

        if (status.statusCode == CommonStatusCodes.SUCCESS) {
            val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
            // Extract 6-digit OTP
            val match = Regex("\\d{6}").find(message)
            // For example, "Code 1234567" yields "123456". A message without six digits leaves the
            // receiver registered.
            val otp = match?.value ?: return
            module.sendEvent("onOtpReceived", mapOf("otp" to otp))
            // Clean up
            try {
                module.context.unregisterReceiver(this)
            } catch (e: Exception) {
            }
            module.smsRetrieverReceiver = null
        }
    }
}
