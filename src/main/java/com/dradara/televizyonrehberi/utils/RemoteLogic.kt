/*
 * Placeholder tokens that mark a header value as computed at play time.
 */
package com.dradara.televizyonrehberi.utils

enum class RemoteLogic(val logic: String) {
    LOGIC1("{LOGIC-1}"),
    LOGIC2("{LOGIC-2}"),
    NOW("{NOW}")
}
