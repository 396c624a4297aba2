package com.evrarel.tinyhabit.model.event

/**
 * Posted once the first-run guide has been shown: the main screen's "more" tab may be used from
 * then on. It carries nothing.
 */
class EventEnableSwitchMainPage
