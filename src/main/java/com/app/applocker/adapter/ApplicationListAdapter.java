/*
 * Backs a RecyclerView that lists apps with a lock switch per row, grouped under two category
 * header rows. The constructor starts LoaderClass. Its background step, loadApplicationsIntoList,
 * reconciles the ORMLite AppListInfo table with installed packages, inserts default-locked and new
 * launcher apps, and builds mLoadedItems. onPostExecute then copies that into mItems, sorts it,
 * keeps a snapshot in appInfos for filtering, and tells the listener. Flipping a switch updates
 * the islocked column for that package and restarts SecureApplicationService. filter rebuilds
 * mItems from the snapshot.
 */
package com.app.applocker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;
import com.app.applocker.service.SecureApplicationService;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/* This adapter generate view which shows installed application */
public class ApplicationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int APP_VIEW = 0;
    public static final int SEPERATOR_VIEW = 1;
    private Context mContext;
    private PackageManager packageManager;
    private LayoutInflater mInflater;
    private ArrayList<AppListInfo> appInfos = new ArrayList<>();
    private ArrayList<AppListInfo> mInitialItems;
    private ArrayList<AppListInfo> mItems ;
    private ArrayList<AppListInfo> mLoadedItems = new ArrayList<>();
    boolean isFilter;
    private OnEventListener mListener;
    private boolean mDirtyState;
    private ArrayList<AppListInfo> appCategories;

    private DatabaseHelper databaseHelper = null;
    Dao<AppListInfo, Integer> appInfoDao;

    public ApplicationListAdapter(Context context, OnEventListener listener, DatabaseHelper databaseHelper) {

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = context.getPackageManager();
        mInitialItems = new ArrayList<>();
        mItems = new ArrayList<>();
        appCategories = new ArrayList<>();

        this.databaseHelper = databaseHelper;
        // Header rows. Their priority is one above the apps they gather: header 6 collects
        // priority-5 apps, and header 2 collects priority-1 apps.
        appCategories.add(new AppListInfo(mContext.getString(R.string.systemlist_important), 6, false));
        appCategories.add(new AppListInfo(mContext.getString(R.string.systemlist_apps), 2, false));

        mListener = listener;
        // Initiate loading process
        new LoaderClass().execute();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == APP_VIEW) {
            View itemView = mInflater.inflate(R.layout.application_list_item, parent, false);
            holder = new AppViewHolder(itemView);
        } else if (viewType == SEPERATOR_VIEW) {
            View itemView = mInflater.inflate(R.layout.application_list_item_category, parent, false);
            holder = new CategoryViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // mItems stays empty until the loader has finished, so binding does nothing before then.
        if (mItems.size() > 0) {
            int type = getItemViewType(position);
            try {
                if (type == APP_VIEW) {

                    // getRealPosition returns its argument, so the adapter position indexes mItems
                    // directly.
                    final AppListInfo appInfo = mItems.get(getRealPosition(position));
                    final AppViewHolder appViewHolder = (AppViewHolder) holder;
                    appViewHolder.lockAppSwitch.setText(appInfo.getAppName());
                    if (mItems.get(getRealPosition(position)).isLocked)
                        appViewHolder.lockAppSwitch.setChecked(true);
                    else
                        appViewHolder.lockAppSwitch.setChecked(false);
                    appViewHolder.lockAppSwitch.setOnCheckedChangeListener(null);
                    ApplicationInfo app = packageManager.getApplicationInfo(appInfo.getPackageName(), 0);

                    Drawable bg = app.loadIcon(packageManager);
                    if (bg == null) {
                        appViewHolder.app_icon.setVisibility(View.GONE);
                    } else {
                        setBackgroundCompat(appViewHolder.app_icon, bg);
                    }
                    appViewHolder.lockAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // setChecked during binding runs before the old listener is cleared,
                            // so a recycled row's previous listener can fire. The isPressed check
                            // lets only a real tap write to the database.
                            if (buttonView.isPressed()) {

                                if (isChecked) {
                                    try {
                                        mItems.get(getRealPosition(position)).isLocked = true;
                                        UpdateBuilder<AppListInfo, Integer> updateBuilder = databaseHelper.getAppInfoDao().updateBuilder();
                                        // The update matches rows by package_name, so every stored
                                        // row for that package gets the new islocked value.
                                        updateBuilder.where().eq("package_name", mItems.get(getRealPosition(position)).getPackageName());
                                        updateBuilder.updateColumnValue("islocked", true);
                                        updateBuilder.update();
                                        Log.v("TAG", "Locked-->" + mItems.get(getRealPosition(position)).getPackageName());


                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                } else {


                                    mItems.get(getRealPosition(position)).isLocked = false;
                                    try {
                                        UpdateBuilder<AppListInfo, Integer> updateBuilder = databaseHelper.getAppInfoDao().updateBuilder();
                                        updateBuilder.where().eq("package_name", mItems.get(getRealPosition(position)).getPackageName());
                                        updateBuilder.updateColumnValue("islocked", false);
                                        updateBuilder.update();
                                        Log.v("TAG", "UnLocked-->" + mItems.get(getRealPosition(position)).getPackageName());
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                }


                                // Restart the background service so it picks up the changed lock state
                                SecureApplicationService.restart(mContext);

                            }
                        }
                    });
                } else if (type == SEPERATOR_VIEW) {

                    final AppListInfo categoryInfo = mItems.get(getRealPosition(position));
                    final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                    categoryViewHolder.listName.setText(categoryInfo.appName);

                }
            } catch (PackageManager.NameNotFoundException e) {
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }


    /* This method syncs stored application info with installed apps and builds the list */
    public void loadApplicationsIntoList() {

        try {
            appInfoDao = databaseHelper.getAppInfoDao();
            // Rows whose package is no longer installed are deleted one by one. The table is then
            // queried again, so mInitialItems holds only installed packages.
            mInitialItems = (ArrayList<AppListInfo>) appInfoDao.queryForAll();

            for (AppListInfo appInfo : mInitialItems) {
                if (!isAppInstalledOrNot(appInfo.getPackageName()))
                    try {
                        DeleteBuilder<AppListInfo, Integer> deleteBuilder = databaseHelper.getAppInfoDao().deleteBuilder();
                        deleteBuilder.where().eq("package_name", appInfo.getPackageName());

                        appInfoDao.delete(deleteBuilder.prepare());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }


            }
            mInitialItems = (ArrayList<AppListInfo>) appInfoDao.queryForAll();
            Log.v("TAG", "Size-->" + mInitialItems.size());
            // Adds the preset locked packages first, so their locked state is stored before
            // launcher apps are scanned.
            addImportantAndSystemApps(mInitialItems);

            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // Every activity that shows in the launcher is considered. Any package whose name
            // contains this app's own package name is skipped.
            List<ResolveInfo> ris = packageManager.queryIntentActivities(i, 0);
            PackageInfo packageInfo = null;
            String version = null;
            int code = 0;
            for (ResolveInfo ri : ris)
                if (!ri.activityInfo.packageName.contains(mContext.getPackageName())) {
                    try {
                        appInfoDao = databaseHelper.getAppInfoDao();
                        try {
                            packageInfo = mContext.getPackageManager().getPackageInfo(ri.activityInfo.packageName, 0);
                            code = packageInfo.versionCode;
                            version = packageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // New launcher apps start unlocked with priority 1, which places them
                        // under the second header.
                        AppListInfo appInfo = new AppListInfo(ri.activityInfo.packageName, ri.loadLabel(packageManager).toString(), false, String.valueOf(code), version, 1);


                        // Whether an app is already stored depends on AppListInfo.equals. Only
                        // apps not yet stored are inserted, so a user's saved lock choice is not
                        // overwritten.
                        if (!mInitialItems.contains(appInfo)) {
                            mInitialItems.add(appInfo);
                            appInfoDao.create(appInfo);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }




            // Built fresh as each header followed by the apps whose priority is one less. For
            // example, header priority 6 is followed by the priority-5 apps.
            mLoadedItems = new ArrayList<>();
            for (AppListInfo categoryInfo : appCategories) {
                mLoadedItems.add(categoryInfo);

                for (AppListInfo appInfo : mInitialItems) {
                    if (appInfo.getPriority() == (categoryInfo.getPriority() - 1)) {
                        mLoadedItems.add(appInfo);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A NameNotFoundException from the lookup is treated as "not installed", and the method
     * returns false.
     */
    private boolean isAppInstalledOrNot(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    // Package installers, locked by default.
    final List<String> installer = Arrays.asList("com.android.packageinstaller", "com.google.android.packageinstaller");

    // Important system applications, locked by default.
    final List<String> important = Arrays.asList("com.android.vending", "com.android.ic_setting",
            "com.android.settings", "com.android.dialer");

    // Common applications, locked by default.
    final List<String> normalApp = Arrays.asList("com.facebook.orca", "com.facebook.katana",
            "com.facebook.android", "com.google.android.gm", "com.whatsapp", "com.google.android.youtube",
            "com.instagram.android", "com.snapchat.android", "com.facebook.lite", "com.google.android.apps.plus",
            "com.android.chrome", "com.twitter.android");

    /**
     * Each installed package found in installer, important or normalApp becomes a locked entry.
     * Installers get a fixed label and priority 5, important apps get priority 5, and normalApp
     * entries get priority 1. If a package appears in two lists, the later check replaces the
     * earlier entry. apps is mInitialItems here, so the contains check and the add touch the same
     * list. Entries not yet stored are inserted into the table.
     */
    private void addImportantAndSystemApps(ArrayList<AppListInfo> apps) {
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        int code = 0;
        String version = null;
        PackageInfo packageInfo = null;
        AppListInfo appInfo = null;
        for (ApplicationInfo app : packages) {
            try {
                try {
                    packageInfo = mContext.getPackageManager().getPackageInfo(app.packageName, 0);
                    code = packageInfo.versionCode;
                    version = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (installer.contains(app.packageName)) {
                    appInfoDao = databaseHelper.getAppInfoDao();
                    appInfo = new AppListInfo(app.packageName, mContext.getString(R.string.applist_app_pkginstaller), true, String.valueOf(code), version, 5);
                }
                if (important.contains(app.packageName)) {
                    appInfoDao = databaseHelper.getAppInfoDao();
                    appInfo = new AppListInfo(app.packageName, app.loadLabel(packageManager).toString(), true, String.valueOf(code), version, 5);
                }
                if (normalApp.contains(app.packageName)) {
                    appInfoDao = databaseHelper.getAppInfoDao();
                    appInfo = new AppListInfo(app.packageName, app.loadLabel(packageManager).toString(), true, String.valueOf(code), version, 1);
                }

                if (appInfo != null) {
                    // Mark the application locked by default
                    if (mInitialItems.contains(appInfo)) {
                        mLoadedItems.add(appInfo);
                    } else {
                        apps.add(appInfo);
                        appInfoDao.create(appInfo);
                        mLoadedItems.add(appInfo);
                    }

                    // Reset so that a later package matching no list does not reuse this entry.
                    appInfo = null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private int getRealPosition(int position) {
        return position;
    }

    /**
     * Always rebuilds mItems from the appInfos snapshot. Empty text restores the full sorted list
     * and switches header rendering back on. Otherwise, matching is a case-insensitive substring
     * test on package or app name, and entries with either name null are skipped. For example,
     * "what" matches com.whatsapp.
     */
    public void filter(String text) {
        mItems.clear();

        if (text.isEmpty()) {
            mItems.addAll(appInfos);
            isFilter = false;
        } else {
            isFilter = true;
            text = text.toLowerCase();
            for (AppListInfo item : appInfos) {
                if (item.getPackageName() != null && item.getAppName() != null) {
                    if (item.getPackageName().toLowerCase().contains(text) || item.getAppName().toLowerCase().contains(text)) {
                        if (!mItems.contains(item)) {
                            mItems.add(item);
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // While a filter is active, every row is drawn as an app row. Otherwise AppListInfo.isApp
        // decides between app and header layouts.
        if (isFilter) {
            return APP_VIEW;
        } else {
            return mItems.get(getRealPosition(position)).isApp() ? APP_VIEW : SEPERATOR_VIEW;
        }
    }

    public class LoaderClass extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListener.startLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadApplicationsIntoList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The final order comes from AppListInfo's compareTo. appInfos is copied after
            // sorting, so clearing the filter restores the sorted order.
            mItems = new ArrayList<>(mLoadedItems);
            sort();
            appInfos = new ArrayList<>(mItems);
            if (mListener != null) {
                mListener.onLoadComplete();
            }
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat lockAppSwitch;
        ImageView app_icon;

        public AppViewHolder(View itemView) {
            super(itemView);
            lockAppSwitch = itemView.findViewById(R.id.lockAppSwitch);
            app_icon = itemView.findViewById(R.id.app_icon);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView listName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            listName = itemView.findViewById(R.id.listName);
        }
    }

    /**
     * The listener is notified only when the state actually changes, so calling this repeatedly
     * with the same value is a no-op.
     */
    private void notifyDirtyStateChanged(boolean dirty) {
        if (mDirtyState != dirty) {
            mDirtyState = dirty;
            if (mListener != null) {
                mListener.onDirtyStateChanged(dirty);
            }
        }
    }

    public void sort() {
        Collections.sort(mItems);
        notifyDataSetChanged();
        notifyDirtyStateChanged(false);
    }

    /**
     * The icon is set as the view's background. setBackgroundDrawable is used below API 16 because
     * setBackground first appeared in that level.
     */
    @SuppressLint("NewApi")
    private void setBackgroundCompat(View v, Drawable bg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            v.setBackgroundDrawable(bg);
        else
            v.setBackground(bg);
    }

    /**
     * Context.getDrawable(int) requires API 21, so older versions resolve the resource through
     * ContextCompat.
     */
    private void setBackgroundCompat(View v, int bg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            v.setBackground(mContext.getDrawable(bg));
        else
            v.setBackground(ContextCompat.getDrawable(mContext, bg));
    }
}
