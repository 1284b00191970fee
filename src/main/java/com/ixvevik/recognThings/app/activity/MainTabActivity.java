/*
 * Builds a five-tab bottom navigation screen in which each tab hosts its own activity, launched
 * from an intent through the activity group's local activity manager. initTabs inflates one
 * indicator view per tab, keeps it in a field, and registers the tab under a string tag.
 * onTabChanged uses those same tags to decide which indicator gets the focus background and which
 * four get the normal one, so the tag strings in both methods must match exactly.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import appinit.core.loader.AppInitializer;

import com.ixvevik.recognThings.app.R;

/**
 * ActivityGroup supplies the LocalActivityManager that lets each tab embed a whole activity
 * instead of a plain view.
 */
public class MainTabActivity extends ActivityGroup implements OnTabChangeListener {

    private TabHost tabHost = null;

    /**
     * The five indicator views are kept as fields only so onTabChanged can recolor them; they stay
     * null until initTabs runs.
     */
    private View recognTab = null;
    private View plantTab = null;
    private View animalTab = null;
    private View questionTab = null;
    private View mineTab = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_tab);
        initTabs();
        setupPlaceholder();
    }

    private void initTabs () {
        tabHost = (TabHost) findViewById(R.id.main_tab_host);
        tabHost.setup();
        // This overload, taking the LocalActivityManager, is what allows setContent(Intent) to
        // start activities inside the tabs; tabs with intent content cannot be added without it.
        tabHost.setup(this.getLocalActivityManager());

        // Tab 1 [RECOGN_THINGS]
        final Intent recognIntent = new Intent(this, ImageRecognitionActivity.class);
        recognTab = LayoutInflater.from(this).inflate(R.layout.fragment_tab_rest, null);
        // The first tab gets the focus color here directly, because onTabChanged is not yet
        // registered when this tab becomes the current one.
        recognTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBgFocus));
        // The tag "RECOGN_THINGS" is the tabId that onTabChanged later compares against; the other
        // four tags work the same way.
        tabHost.addTab(tabHost.newTabSpec("RECOGN_THINGS").setIndicator(recognTab).setContent(recognIntent));

        // Tab 2 [植物识别]
        final Intent plantIntent = new Intent(this, PlantListsActivity.class);
        plantTab = LayoutInflater.from(this).inflate(R.layout.fragment_tab_newest, null);
        plantTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        tabHost.addTab(tabHost.newTabSpec("PLANT").setIndicator(plantTab).setContent(plantIntent));

        // Tab 3 [动物识别]
        final Intent animalIntent = new Intent(this, AnimalListsActivity.class);
        animalTab = LayoutInflater.from(this).inflate(R.layout.fragment_tab_hot, null);
        animalTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        tabHost.addTab(tabHost.newTabSpec("ANIMAL").setIndicator(animalTab).setContent(animalIntent));

        // Tab 4 [问答入口]
        final Intent questionIntent = new Intent(this, QuestionListsActivity.class);
        questionTab = LayoutInflater.from(this).inflate(R.layout.fragment_tab_qa, null);
        questionTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        tabHost.addTab(tabHost.newTabSpec("QUESTION").setIndicator(questionTab).setContent(questionIntent));

        // Tab 5 个人设置
        final Intent mineIntent = new Intent(this, PersonalCenterActivity.class);
        mineTab = LayoutInflater.from(this).inflate(R.layout.fragment_tab_mine, null);
        mineTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        tabHost.addTab(tabHost.newTabSpec("MINE").setIndicator(mineTab).setContent(mineIntent));

        tabHost.setCurrentTab(0);

        // Registered last so that adding tabs and selecting tab 0 do not reach onTabChanged; the
        // initial highlight already matches from the colors set above.
        tabHost.setOnTabChangedListener(this);
    }

    private void setupPlaceholder() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onTabChanged(String tabId) {
        Log.i("MainTabActivity", tabId);

        // Each branch sets exactly one indicator to the focus color and the other four to the
        // normal one; for example switching to "ANIMAL" gives animalTab the focus color and resets
        // recognTab, plantTab, questionTab and mineTab. A tabId matching none of the five tags
        // leaves every color as it was.
        if(tabId.equals("RECOGN_THINGS")) {
            recognTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBgFocus));
            plantTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            animalTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            questionTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            mineTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        } else if(tabId.equals("PLANT")) {
            recognTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            plantTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBgFocus));
            animalTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            questionTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            mineTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        } else if(tabId.equals("ANIMAL")) {
            recognTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            plantTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            animalTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBgFocus));
            questionTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            mineTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        } else if(tabId.equals("QUESTION")) {
            recognTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            plantTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            animalTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            questionTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBgFocus));
            mineTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
        } else if(tabId.equals("MINE")) {
            recognTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            plantTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            animalTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            questionTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBg));
            mineTab.setBackgroundColor(getResources().getColor(R.color.colorBottomNavBarBgFocus));
        }
    }
}
