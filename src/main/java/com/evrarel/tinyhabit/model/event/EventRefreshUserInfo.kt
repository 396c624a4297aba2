package com.evrarel.tinyhabit.model.event

/**
 * Posted when the signed-in user's stored info has changed, so screens showing it read it again
 * from LoginManager. It carries nothing.
 */
class EventRefreshUserInfo
