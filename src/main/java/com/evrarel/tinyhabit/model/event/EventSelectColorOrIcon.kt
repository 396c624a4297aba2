/*
 * Carries three required integers: type, index and colorOrIconResValue.
 */
package com.evrarel.tinyhabit.model.event

data class EventSelectColorOrIcon(
    val type: Int,
    val index: Int,
    val colorOrIconResValue: Int
)
