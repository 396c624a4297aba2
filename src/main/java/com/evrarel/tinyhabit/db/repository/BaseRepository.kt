package com.evrarel.tinyhabit.db.repository

import com.evrarel.tinyhabit.cardsync.Syncer

/**
 * Data repository for a data source.
  */
abstract class BaseRepository <T> : Syncer<T> {

}
