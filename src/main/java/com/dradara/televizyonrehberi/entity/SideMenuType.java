/*
 * Lists the kinds of side-menu entries whose clicks the drawer fragment dispatches on.
 */
package com.dradara.televizyonrehberi.entity;

public enum SideMenuType {
    CANLI_RADYO,
    ITEM_FINDER,
    FACEBOOK,
    RATE_US
}
