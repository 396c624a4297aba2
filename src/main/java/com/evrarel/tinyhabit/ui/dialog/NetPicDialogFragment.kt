/*
 * Shows a picture for a habit in a dialog, next to a refresh icon and an author line. `bindViews`
 * reads the habit name from the arguments, gets the pic info from `ImageCache` or from the API,
 * and hands off to `refreshNetPic`. `refreshNetPic` either shows a cached bitmap and finds its
 * position in the results, or loads `results[currentIndex]` from the cache or through Glide while
 * the refresh icon spins. It then preloads the following result on an io thread and advances
 * `currentIndex`, so the next call shows the next picture. With no pic info, no activity or empty
 * results, it shows a random bundled drawable instead.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.data.ImageCache
import com.evrarel.tinyhabit.model.PicInfo
import com.evrarel.tinyhabit.modul.net.ApiClient
import com.evrarel.tinyhabit.util.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

open class NetPicDialogFragment : BaseDialogFragment() {

    var picInfo: PicInfo? = null // 图片对象
    var currentBitmap: Bitmap? = null // 当前加载的bitmap
    var picView: ImageView? = null
    var refreshView: ImageView? = null
    var descView: TextView? = null
    /**
     * Index into `results` of the picture to load next, wrapped to 0 when it runs past the end;
     * when defaults are shown it holds an index into `defaultPics` instead.
     */
    private var currentIndex = 0 // 当前加载的图片的index
    /**
     * Set true before a load and cleared in both Glide callbacks or at once on a cache hit;
     * `refreshNetPic` returns early while it is true.
     */
    var loading = false // 图片是否正在加载
    /**
     * Read from the `KEY_HABIT_NAME` argument; it is the key for this habit's pic info and cached
     * picture URL in `ImageCache`.
     */
    var habitName: String = ""
        protected set
    /**
     * Spins `refreshView` around its own center (0.5 of its width and height) while a picture
     * loads.
     */
    private val rotateAnimation: RotateAnimation = RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    private val defaultPics = arrayListOf(
            R.drawable.default_pic_01,
            R.drawable.default_pic_02,
            R.drawable.default_pic_03,
            R.drawable.default_pic_04,
            R.drawable.default_pic_05,
            R.drawable.default_pic_06,
            R.drawable.default_pic_07,
            R.drawable.default_pic_08,
            R.drawable.default_pic_09,
            R.drawable.default_pic_10)

    init {
        // One full turn every 1.5 s at constant speed, repeating until `clearAnimation` is called.
        rotateAnimation.duration = 1500
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.dialog_window_anim
    }

    fun bindViews(ivToLoadPic: ImageView, refreshIV: ImageView, tvUserInfo: TextView) {

        this.picView = ivToLoadPic
        this.refreshView = refreshIV
        this.descView = tvUserInfo
        val bundle = arguments
        if (bundle != null) {
            // An empty or missing name skips all loading, so not even a default picture is set.
            val name = bundle.getString("KEY_HABIT_NAME", "")
            if (name != null) {
                habitName = name
                if (habitName.isNotEmpty()) {
                    // The URL comes from what `preloadNext` stored for this habit, so this bitmap
                    // is the picture preloaded last time, or null.
                    val bitmap = ImageCache.getBitmap(ImageCache.getPicUrl(habitName))

                    // On a fetch error there is no pic info, so refreshNetPic shows a bundled
                    // default picture.
                    if (ImageCache.getPicInfo(habitName) == null) {
                        // fetch the pic info from the server

                        ApiClient.getService().getPic(habitName)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Runs on the main thread because of `observeOn`, so the views
                                    // can be touched directly.
                                    picInfo = it
                                    refreshNetPic(bitmap)
                                }, {
                                    Logger.e(it)
                                    refreshNetPic(bitmap)
                                })
                    } else {
                        picInfo = ImageCache.getPicInfo(habitName)
                        refreshNetPic(bitmap)
                    }
                }
            }
        }
    }

    /**
     * Each call shows one picture. Passing a bitmap shows it directly; passing null loads the
     * picture at `currentIndex`.
     */
    open fun refreshNetPic(bitmap: Bitmap? = null) {
        // 正在刷新图片
        if (loading) return

        var loadDefault = true
        picInfo?.also {

            it.results.also { results ->

                activity?.apply {
                    try {
                        if (results.isNotEmpty()) {
                            // Wraps around; for example, with 5 results an index of 5 becomes 0.
                            if (currentIndex >= results.size) {
                                currentIndex = 0
                            }

                            if (bitmap != null) {
                                picView?.setImageBitmap(bitmap)
                                currentBitmap = bitmap
                                // because the bitmap from the cache,so fetch currentIndex and descView from picInfo
                                val currentUrl = ImageCache.getPicUrl(habitName) ?: ""

                                for (bean in results) {
                                    // The suffix must match the one in `preloadNext` exactly, or
                                    // the stored URL never equals any result's URL.
                                    val url1 = bean.urls.raw + "&q=80&fm=jpg&crop=entropy&cs=tinysrgb&w=600&fit=max"
                                    // find the specified bitmap
                                    if (currentUrl == url1) {
                                        // If no result matches, `currentIndex` keeps its value and
                                        // the author line is left unchanged.
                                        currentIndex = results.indexOf(bean)
                                        bean.user.name?.apply {
                                            descView?.text = getString(R.string.net_pic_des, this)
                                            descView?.visibility = View.VISIBLE
                                        }
                                        break
                                    }
                                }
                            } else {
                                val resultsBean = results[currentIndex]
                                val url = resultsBean.urls.raw + "&q=80&fm=jpg&crop=entropy&cs=tinysrgb&w=600&fit=max"

                                if (!TextUtils.isEmpty(url)) {

                                    // The flag and the spin are both started before the load and
                                    // stopped again on success, on failure and on a cache hit.
                                    loading = true
                                    refreshView?.startAnimation(rotateAnimation)

                                    // check the cache first
                                    if (ImageCache.getBitmap(url) == null) {
                                        // `this` is the activity here, because the code runs
                                        // inside `activity?.apply`.
                                        Glide.with(this)
                                                .asBitmap()
                                                .load(url)
                                                .into(object : SimpleTarget<Bitmap>() {

                                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                        currentBitmap = resource
                                                        loading = false
                                                        picView?.setImageBitmap(resource)
                                                        // Cached under its URL, so a later call for the same
                                                        // index takes the cache branch.
                                                        ImageCache.putBitmap(url, resource)
                                                        refreshView?.clearAnimation()

                                                        resultsBean.user.name?.let {
                                                            descView?.text = getString(R.string.net_pic_des, it)
                                                            descView?.visibility = View.VISIBLE
                                                        }
                                                        Logger.d("=== onResourceReady ")
                                                    }

                                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                                        super.onLoadFailed(errorDrawable)
                                                        loading = false
                                                        refreshView?.clearAnimation()
                                                        Logger.d("=== onLoadFailed ")
                                                    }
                                                })
                                    } else {
                                        loading = false
                                        currentBitmap = ImageCache.getBitmap(url)
                                        picView?.setImageBitmap(ImageCache.getBitmap(url))
                                        refreshView?.clearAnimation()
                                        resultsBean.user.name?.let {
                                            descView?.text = getString(R.string.net_pic_des, it)
                                            descView?.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }

                            // With 3 results and `currentIndex` 2, this shows `results[2]`,
                            // preloads `results[0]` and sets `currentIndex` to 3, which the next
                            // call wraps to 0.
                            preloadNext(results, currentIndex)
                            currentIndex++
                            loadDefault = false
                        } else {
                            // Picks a random index from 0 to 9, seeded with the current time, and
                            // keeps it in `currentIndex`.
                            val index = Random(System.currentTimeMillis()).nextInt(defaultPics.size)
                            if (index != currentIndex) {
                                currentIndex = index
                            }
                            picView?.let { view ->
                                view.setImageResource(defaultPics[currentIndex])
                                // Cleared only when `picView` exists, so a null view falls through
                                // to the default load below.
                                loadDefault = false
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(e)
                        // After an exception nothing further is shown; the default is skipped too.
                        loadDefault = false
                    }

                }

            }
        }

        // Reached when `picInfo` or the activity is null, or when results are empty and `picView`
        // is null.
        if (loadDefault) {
            val index = Random(System.currentTimeMillis()).nextInt(defaultPics.size)
            if (index != currentIndex) {
                currentIndex = index
            }
            picView?.setImageResource(defaultPics[currentIndex])
        }
    }

    @SuppressLint("CheckResult")
    private fun preloadNext(list: List<PicInfo.ResultsBean>, index: Int) {
        val nextIndex = index + 1
        // Wraps to the first result, so preloading after the last index fetches `results[0]`.
        val i = if (nextIndex >= list.size) 0 else nextIndex
        val url = list[i].urls.raw + "&q=80&fm=jpg&crop=entropy&cs=tinysrgb&w=600&fit=max"

        // The block runs on an io thread and emits nothing; `get()` blocks that thread until Glide
        // has decoded the bitmap.
        Observable.create<Void> {

            val futureTarget = this.activity?.let {
                Glide.with(it)
                        .asBitmap()
                        .load(url)
                        .submit()
            }

            val bitmap = futureTarget?.get()
            bitmap?.let {
                // Stores the URL as this habit's picture, so the next `bindViews` hands this
                // cached bitmap to `refreshNetPic`.
                ImageCache.putPicUrl(habitName, url)
                ImageCache.putBitmap(url, it)
            }

        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe({}, { Logger.e(it) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
