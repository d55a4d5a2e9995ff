/*
 * Shows saved translations in two tabs, history and favourites, above a banner ad, and shows an
 * interstitial ad when the user leaves. onCreate runs init, which starts a background load of both
 * lists from DatabaseForKeyboard. When that load completes, setupViewPager builds the two pages
 * from the loaded lists, links the tabs to the pager, and reloads a page each time its tab is
 * selected. The subscription is held in a CompositeDisposable that onDestroy disposes. A single
 * Toast is kept, so a new message or leaving the screen cancels the one still showing.
 */
package com.cyvelia.hindienglishkeyboard.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import app.dictionary.adapter.HistoryPagerAdapter
import app.helper.AdsHelper
import app.helper.scheduler.DefaultSchedulerProvider
import app.helper.scheduler.SchedulerProvider
import app.history.HistoryFragment
import app.history.HistoryFragment2
import app.ui.contract.ActivityContract

import com.cyvelia.hindienglishkeyboard.R
import com.cyvelia.hindienglishkeyboard.datalayers.database.DatabaseForKeyboard
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_history.*

import java.util.ArrayList

class HistoryActivity : BaseActivity(), ActivityContract {

    private lateinit var historyPagerAdapter: HistoryPagerAdapter
    private lateinit var schedulerProvider: SchedulerProvider
    private lateinit var disposables: CompositeDisposable

    private lateinit var historyPage: HistoryFragment2
    private lateinit var favouritePage: HistoryFragment
    private var toast: Toast? = null
    private var historyList: ArrayList<TblSpeakTranslate> = ArrayList()
    private var favouriteList: ArrayList<TblSpeakTranslate> = ArrayList()

    override fun getActivityContract(): ActivityContract {
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    // Loads history and favourites off the main thread, then builds the pager
    private fun loadHistoryAsync(): Disposable {
        // Success and failure both end in onComplete, so the pager is built even when a read
        // throws; the lists then keep what they held. For example, if only the favourites read
        // fails, history is shown and favourites stay empty.
        val observable = Observable.create<String> { emitter ->
            try {
                historyList = DatabaseForKeyboard.getAllHistory() as ArrayList<TblSpeakTranslate>
                favouriteList = DatabaseForKeyboard.getAllFavouriteHistory() as ArrayList<TblSpeakTranslate>
                emitter.onNext(getString(R.string.done))
                emitter.onComplete()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                emitter.onComplete()
            }
        }

        // The reads run on a new thread, and completion is delivered on the ui scheduler because
        // setupViewPager works with views.
        return observable.observeOn(schedulerProvider.ui())
            .subscribeOn(Schedulers.newThread())
            .subscribeWith(object : DisposableObserver<String>() {
                override fun onComplete() {

                    setupViewPager()
                }

                // The emitted text is ignored; only completion drives the screen.
                override fun onNext(s: String) {

                }

                override fun onError(e: Throwable) {

                }
            })
    }

    private fun init() {
        setupTopPadding()
        setupAds()

        // schedulerProvider must be set before loadHistoryAsync, which reads it while subscribing.
        disposables = CompositeDisposable()
        schedulerProvider = DefaultSchedulerProvider()
        disposables.add(loadHistoryAsync())

        ivBack.setOnClickListener {

            onBackPressed()
        }
    }

    private fun setupAds() {
        AdsHelper.loadBannerAd(findViewById<RelativeLayout>(R.id.rlAds), this)
        AdsHelper.loadInterstitialAd(this)
    }

    private fun setupTopPadding() {
        setupStatusBar()
        findViewById<ConstraintLayout>(R.id.mainView)
            .setPadding(0, getStatusBarHeight(this), 0, 0)
    }

    private fun setupViewPager() {
        // After a recreation the system has restored both pages and the pager shows those, so
        // the reloads below go to them.
        historyPage = supportFragmentManager.findFragmentByTag("f0") as HistoryFragment2? ?: HistoryFragment2(this, historyList)
        favouritePage = supportFragmentManager.findFragmentByTag("f1") as HistoryFragment? ?: HistoryFragment(this, favouriteList)
        // Pages are added in tab order, with index 0 for history and 1 for favourites; the tab
        // titles and the reload callback below use the same indices.
        historyPagerAdapter = HistoryPagerAdapter(2, this)
        historyPagerAdapter.addFragment(historyPage)
        historyPagerAdapter.addFragment(favouritePage)
        vpHistory.adapter = historyPagerAdapter
        // Both pages exist from the start, so selecting a tab always finds its page to reload.
        vpHistory.offscreenPageLimit = 1

        TabLayoutMediator(tabLayoutMain, vpHistory,
            TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                if (position == 0) {
                    tab.text = getString(R.string.history)
                } else if (position == 1) {
                    tab.text = getString(R.string.favourite)
                }
            }).attach()

        vpHistory.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                if (position == 0) {
                    historyPage.reloadHistory()
                } else if (position == 1) {
                    favouritePage.reloadFavourites()
                }
            }
        })
    }

    override fun onComplete() {

    }

    /**
     * A load still running when the screen goes no longer builds the pager afterwards.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Cancelling first keeps a pending message from staying on screen after this screen
        // closes.
        if (toast != null) {
            toast!!.cancel()
        }

        // The interstitial is requested before the default back handling runs.
        AdsHelper.showInterstitialAd(this)
        super.onBackPressed()
    }

    /**
     * Replaces any visible toast instead of queueing behind it, and shows the new one centred.
     */
    fun showToast(message: String) {
        if (toast != null) {
            toast!!.cancel()
        }

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.show()
    }
}
