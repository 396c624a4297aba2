/*
 * Shows the user's medals in four tiers. For each tier it gives the count and a colourful or grey
 * icon, and it shows the total of all four tiers. updateMedalCounts reads every tier from
 * MedalManager once, in onCreate. Tapping a tier icon opens MedalDetailActivity with
 * KEY_MEDAL_TYPE set to 1 through 4, from junior to master.
 */
package com.evrarel.tinyhabit.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.data.MedalManager
import com.evrarel.tinyhabit.util.ActivityUiHelper
import com.evrarel.tinyhabit.util.EventTracker
import kotlinx.android.synthetic.main.activity_medal.*

class MedalActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme and status-bar mode are applied before setContentView, so the layout is
        // inflated after them.
        ActivityUiHelper.applyTheme(this)
        ActivityUiHelper.setStatusBarMode(this, true)
        setContentView(R.layout.activity_medal)

        setupViews()
        updateMedalCounts()
    }

    private fun setupViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        iv_medal_junior.setOnClickListener(this)
        iv_medal_intermediate.setOnClickListener(this)
        iv_medal_senior.setOnClickListener(this)
        iv_medal_master.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun updateMedalCounts() {
        // The counts are read only here, so they do not refresh while this screen stays open.
        val medals = MedalManager.getMedal()

        val juniorMedal = medals.juniorMedal
        val intermediateMedal = medals.intermediateMedal
        val seniorMedal = medals.seniorMedal
        val masterMedal = medals.masterMedal

        var juniorMedalCount = 0
        // Each tier's entries are read as key/value pairs, and the medalCount of each value is
        // added to the total. For example, junior values with counts 2 and 1 give "x3", and an
        // empty tier gives 0.
        for ((_, medalItemInfo) in juniorMedal) {
            juniorMedalCount += medalItemInfo.medalCount
        }
        var intermediateMedalCount = 0
        for ((_, medalItemInfo) in intermediateMedal) {
            intermediateMedalCount += medalItemInfo.medalCount
        }
        var seniorMedalCount = 0
        for ((_, medalItemInfo) in seniorMedal) {
            seniorMedalCount += medalItemInfo.medalCount
        }
        var masterMedalCount = 0
        for ((_, medalItemInfo) in masterMedal) {
            masterMedalCount += medalItemInfo.medalCount
        }

        tv_junior_count.text = "x$juniorMedalCount"
        tv_intermediate_count.text = "x$intermediateMedalCount"
        tv_senior_count.text = "x$seniorMedalCount"
        tv_mastor_count.text = "x$masterMedalCount"
        // The headline figure is the sum of the four tier totals, for example 3 + 0 + 1 + 0 = 4.
        tv_medal_count.text = "${(juniorMedalCount + intermediateMedalCount + seniorMedalCount + masterMedalCount)}"

        // A tier's icon is colourful once it holds at least one medal and grey at zero, so an
        // empty tier shows grey.
        iv_medal_junior.setImageResource(if (juniorMedalCount > 0) R.drawable.pic_junior_colorful else R.drawable.pic_junior_gray)
        iv_medal_intermediate.setImageResource(if (intermediateMedalCount > 0) R.drawable.pic_intermediate_colorful else R.drawable.pic_intermediate_gray)
        iv_medal_senior.setImageResource(if (seniorMedalCount > 0) R.drawable.pic_senior_colorful else R.drawable.pic_senior_gray)
        iv_medal_master.setImageResource(if (masterMedalCount > 0) R.drawable.pic_master_colorful else R.drawable.pic_master_gray)
    }

    // One intent is built for every click, but only the four tier icons start it. The type extra
    // maps junior to 1, intermediate to 2, senior to 3 and master to 4, and any other view id does
    // nothing.
    override fun onClick(v: View?) {
        val intent = Intent(this, MedalDetailActivity::class.java)
        when(v?.id) {
            R.id.iv_medal_junior -> {
                EventTracker.logEvent(this, "my_medal_primary")
                intent.putExtra("KEY_MEDAL_TYPE", 1)
                startActivity(intent)
            }
            R.id.iv_medal_intermediate -> {
                intent.putExtra("KEY_MEDAL_TYPE", 2)
                EventTracker.logEvent(this, "my_medal_middle")
                startActivity(intent)
            }
            R.id.iv_medal_senior -> {
                intent.putExtra("KEY_MEDAL_TYPE", 3)
                EventTracker.logEvent(this, "my_medal_high")
                startActivity(intent)
            }
            R.id.iv_medal_master -> {
                intent.putExtra("KEY_MEDAL_TYPE", 4)
                EventTracker.logEvent(this, "my_medal_master")
                startActivity(intent)
            }
        }
    }
}
