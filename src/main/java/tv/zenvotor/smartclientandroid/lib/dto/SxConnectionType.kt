package tv.zenvotor.smartclientandroid.lib.dto

import android.content.Context
import android.net.ConnectivityManager

enum class SxConnectionType {
    WIFI,
    CELLULAR,
    ETHERNET,
    OFFLINE;

    companion object {
        /**
         * The type of the active network, OFFLINE without one, and null for a type not listed
         * here. NetworkInfo is used because it exists on every supported API level.
         */
        @Suppress("DEPRECATION")
        fun getConnectionType(context: Context): SxConnectionType? {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return null
            val info = manager.activeNetworkInfo ?: return OFFLINE
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> WIFI
                ConnectivityManager.TYPE_MOBILE -> CELLULAR
                ConnectivityManager.TYPE_ETHERNET -> ETHERNET
                else -> null
            }
        }
    }
}
