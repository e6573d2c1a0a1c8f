/*
 * Holds the last fetched LogicForStream in a process-wide singleton and answers header and URL
 * lookups from it, falling back to built-in values. Remote data counts only when
 * initialDataFromRemote is true. A null config or a false flag yields null headers and default
 * URLs.
 */
package com.dradara.televizyonrehberi.utils

import com.dradara.televizyonrehberi.entity.KeyValueParams
import com.dradara.televizyonrehberi.entity.LogicForStream
import com.dradara.televizyonrehberi.entity.RemoteParam

object LogicForStreamObject {

    /**
     * Null until it is set elsewhere. Every getter reads it on each call, so replacing it changes
     * later results.
     */
    var logicForStream: LogicForStream? = null

    fun getPlayerHeaders(): HashMap<String, ArrayList<KeyValueParams>>? {
        return if (logicForStream?.initialDataFromRemote == true) {
            logicForStream?.playerHeaders
        } else {
            null
        }
    }

    fun getSiteHeaders(): HashMap<String, ArrayList<KeyValueParams>>? {
        return if (logicForStream?.initialDataFromRemote == true) {
            logicForStream?.siteHeaders
        } else {
            null
        }
    }

    /**
     * Returns the constant, not the fetched preventBots field.
     */
    fun preventBots(): Boolean = IS_THIRD_PARTY_STORE

    fun getParam(remoteParam: RemoteParam): String {
        return when (remoteParam) {
            RemoteParam.E_CANLI_TV_IZLE_BASE_URL -> getRemoteParamValue("https://www.ecanlitvizle.live", RemoteParam.E_CANLI_TV_IZLE_BASE_URL)
            RemoteParam.E_CANLI_TV_IZLE_SEARCH_BASE_URL -> getRemoteParamValue("https://www.ecanlitvizle.live/page/", RemoteParam.E_CANLI_TV_IZLE_SEARCH_BASE_URL)
            RemoteParam.E_CANLI_TV_IZLE_CONNECTOR_URL -> getRemoteParamValue("https://www.ecanlitvizle.live/embed.php?kanal=", RemoteParam.E_CANLI_TV_IZLE_CONNECTOR_URL)
        }
    }

    /**
     * Example: if the flag is true and remoteParams maps eCanliTvIzleBaseURL to a URL, that URL is
     * returned. A missing key, a null value or a false flag gives defaultValue.
     */
    private fun getRemoteParamValue(defaultValue: String, remoteParam: RemoteParam): String {
        return if (logicForStream?.initialDataFromRemote == true && 
                logicForStream?.remoteParams?.containsKey(remoteParam.key) == true) {
            logicForStream?.remoteParams?.get(remoteParam.key) ?: defaultValue
        } else {
            defaultValue
        }
    }

    private const val IS_THIRD_PARTY_STORE = false
}
