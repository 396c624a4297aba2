package com.evrarel.tinyhabit.ui.fragment

import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * 可缓存View的fragment
 */
open class CachedViewFragment : RxFragment()
