/*
 * Names the remote parameters; each key is looked up in the remoteParams map.
 */
package com.dradara.televizyonrehberi.entity

enum class RemoteParam(val key: String) {
    E_CANLI_TV_IZLE_BASE_URL("eCanliTvIzleBaseURL"),
    E_CANLI_TV_IZLE_SEARCH_BASE_URL("eCanliTvIzleSearchBaseURL"),
    E_CANLI_TV_IZLE_CONNECTOR_URL("eCanliTvIzleConnectorURL")
}
