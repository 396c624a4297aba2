/*
 * Data class wrapping one mutable integer type, with no default value.
 */
package com.evrarel.tinyhabit.model.event

data class EventLogIn(var type: Int)
