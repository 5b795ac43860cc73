/*
 * Holds one OAuth provider's settings as raw strings that only this module can set, and parses the
 * URL strings into Uri objects on each call.
 */
package com.zenmebex.android.data.configuration

import android.net.Uri

class OAuthProvider {
    lateinit var name: String
        internal set

    fun getClientId(): String =
        client_id

    fun getAuthorizationUrl(): Uri =
        Uri.parse(authorization_url)

    /**
     * A null, empty or whitespace-only logo string yields null instead of a Uri.
     */
    fun getLogoUrl(): Uri? {
        return if (logo_url.isNullOrBlank()) {
            null
        } else {
            Uri.parse(logo_url)
        }
    }

    internal lateinit var client_id: String
    internal var authorization_url: String? = null
    internal var logo_url: String? = null
}
