/*
 * Data class holding one mutable integer type, zero when not supplied.
 */
package com.evrarel.tinyhabit.model.event

data class EventAddCardBtnClick(var type: Int = 0)
