/*
 * Data class wrapping one mutable integer type, required at construction.
 */
package com.evrarel.tinyhabit.model.event

data class EventLogOut(var type: Int)
