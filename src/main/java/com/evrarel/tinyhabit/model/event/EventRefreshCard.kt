/*
 * Pairs a required integer type with a CardInfo that may be null.
 */
package com.evrarel.tinyhabit.model.event

import com.evrarel.tinyhabit.model.CardInfo

data class EventRefreshCard(
    val type: Int,
    val cardInfo: CardInfo?
)
