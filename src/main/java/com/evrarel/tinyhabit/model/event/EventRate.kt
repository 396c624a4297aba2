/*
 * Immutable data class with one integer type that defaults to zero.
 */
package com.evrarel.tinyhabit.model.event

data class EventRate (
    val type: Int = 0
)
