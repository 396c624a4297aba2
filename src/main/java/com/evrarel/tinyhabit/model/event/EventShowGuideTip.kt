/*
 * Holds one flag, agreePrivacy, which is true unless set otherwise.
 */
package com.evrarel.tinyhabit.model.event

data class EventShowGuideTip(
    val agreePrivacy: Boolean = true
)
