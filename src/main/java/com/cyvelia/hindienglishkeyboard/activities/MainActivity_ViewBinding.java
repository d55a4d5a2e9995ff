/*
 * Connects MainActivity's view fields and click handling to the inflated layout. The constructor
 * looks up each view by id, casts the typed ones into the activity's fields, and attaches a
 * DebouncingOnClickListener to twelve of them that forwards to onViewClicked. The eight cards have
 * no activity fields and are referenced only here. unbind reverses all of this: it clears the
 * activity's twelve fields, detaches every listener and drops the stored views. It may run just
 * once.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.hindienglishkeyboard.R;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is how a second unbind is detected.
     */
    private MainActivity target;

    /**
     * Views that hold listeners are kept so unbind can detach them. For the cards, this is the
     * only reference.
     */
    private View ivInAppView;
    private View ivEndView;
    private View ivAppCenterView;
    private View ivInfoView;
    private View cvSpeakToTranslateView;
    private View cvSpeakToTranslateAdsFreeView;
    private View cvVoiceDictionaryView;
    private View cvVoiceDictionaryAdsFreeView;
    private View cvThemeView;
    private View cvThemeAdsFreeView;
    private View cvHistoryView;
    private View cvHistoryAdsFreeView;

    /**
     * source is the root that is searched. findRequiredView and findRequiredViewAsType throw when
     * an id is missing, and the description string names the field or method in that error.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        View view;
        // ivInApp is both a field and a click source. It is found once, cast with castView,
        // stored, and then given a listener.
        view = Utils.findRequiredView(source, R.id.ivInApp, "field 'ivInApp' and method 'onViewClicked'");
        target.ivInApp = Utils.castView(view, R.id.ivInApp, "field 'ivInApp'", AppCompatImageView.class);
        ivInAppView = view;
        // DebouncingOnClickListener drops clicks that arrive before the main thread has finished
        // with an earlier click from any such listener. It then calls doClick, which passes the
        // view on so onViewClicked can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views without click handling are looked up and cast in one call.
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
        target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
        ivEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.ivAppCenter, "field 'ivAppCenter' and method 'onViewClicked'");
        target.ivAppCenter = Utils.castView(view, R.id.ivAppCenter, "field 'ivAppCenter'", AppCompatImageView.class);
        ivAppCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);
        target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
        target.clMainAdsFree = Utils.findRequiredViewAsType(source, R.id.clMainAdsFree, "field 'clMainAdsFree'", ConstraintLayout.class);
        target.navView = Utils.findRequiredViewAsType(source, R.id.navView, "field 'navView'", NavigationView.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
        view = Utils.findRequiredView(source, R.id.ivInfo, "field 'ivInfo' and method 'onViewClicked'");
        target.ivInfo = Utils.castView(view, R.id.ivInfo, "field 'ivInfo'", AppCompatImageView.class);
        ivInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.clTop = Utils.findRequiredViewAsType(source, R.id.clTop, "field 'clTop'", ConstraintLayout.class);
        // The cards carry only the click binding, so no cast is needed and nothing is assigned on
        // the activity.
        view = Utils.findRequiredView(source, R.id.cvSpeakToTranslate, "method 'onViewClicked'");
        cvSpeakToTranslateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cvSpeakToTranslateAdsFree, "method 'onViewClicked'");
        cvSpeakToTranslateAdsFreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cvVoiceDictionary, "method 'onViewClicked'");
        cvVoiceDictionaryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cvVoiceDictionaryAdsFree, "method 'onViewClicked'");
        cvVoiceDictionaryAdsFreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cvTheme, "method 'onViewClicked'");
        cvThemeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cvThemeAdsFree, "method 'onViewClicked'");
        cvThemeAdsFreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cvHistory, "method 'onViewClicked'");
        cvHistoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cvHistoryAdsFree, "method 'onViewClicked'");
        cvHistoryAdsFreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity mainTarget = this.target;
        // A second call throws IllegalStateException, because the first call has already set
        // target to null.
        if (mainTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so any later call fails at the check above.
        this.target = null;

        // Nulling the activity's fields is why onComplete in MainActivity checks llMain for null
        // before using the views.
        mainTarget.ivInApp = null;
        mainTarget.tvToolbarTitle = null;
        mainTarget.ivEnd = null;
        mainTarget.tbMain = null;
        mainTarget.ivAppCenter = null;
        mainTarget.flNativeAd = null;
        mainTarget.llMain = null;
        mainTarget.clMainAdsFree = null;
        mainTarget.navView = null;
        mainTarget.drawerLayout = null;
        mainTarget.ivInfo = null;
        mainTarget.clTop = null;

        // Each listener is removed before its view reference is dropped, so the views no longer
        // call back into the activity.
        ivInAppView.setOnClickListener(null);
        this.ivInAppView = null;
        ivEndView.setOnClickListener(null);
        this.ivEndView = null;
        ivAppCenterView.setOnClickListener(null);
        this.ivAppCenterView = null;
        ivInfoView.setOnClickListener(null);
        this.ivInfoView = null;
        cvSpeakToTranslateView.setOnClickListener(null);
        this.cvSpeakToTranslateView = null;
        cvSpeakToTranslateAdsFreeView.setOnClickListener(null);
        this.cvSpeakToTranslateAdsFreeView = null;
        cvVoiceDictionaryView.setOnClickListener(null);
        this.cvVoiceDictionaryView = null;
        cvVoiceDictionaryAdsFreeView.setOnClickListener(null);
        this.cvVoiceDictionaryAdsFreeView = null;
        cvThemeView.setOnClickListener(null);
        this.cvThemeView = null;
        cvThemeAdsFreeView.setOnClickListener(null);
        this.cvThemeAdsFreeView = null;
        cvHistoryView.setOnClickListener(null);
        this.cvHistoryView = null;
        cvHistoryAdsFreeView.setOnClickListener(null);
        this.cvHistoryAdsFreeView = null;
    }
}
