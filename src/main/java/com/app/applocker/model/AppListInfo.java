/*
 * Serves two roles: a persisted row describing an installed app and whether it is locked, and an
 * in-memory heading row built with the three-argument constructor. Sorting with compareTo orders
 * by descending priority, then by name ignoring case, and equality depends only on the package
 * name.
 */
package com.app.applocker.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/* A row of the app table, or (isApp false, never stored) a category heading the list. */
@DatabaseTable(tableName = "app_list_info")
public class AppListInfo implements Comparable<AppListInfo> {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(columnName = "package_name")
    String packageName;
    @DatabaseField(columnName = "app_name")
    public String appName;
    @DatabaseField(columnName = "islocked")
    public boolean isLocked;
    @DatabaseField(columnName = "version_code")
    String versionCode;
    @DatabaseField(columnName = "version_name")
    String versionName;
    @DatabaseField
    int priority;
    /**
     * Not annotated, so it is not a column; rows loaded from the database come through the
     * no-argument constructor and keep this initial true.
     */
    boolean isApp = true;

    /**
     * Needed by ORMLite to build instances when reading rows.
     */
    AppListInfo() {
    }

    public AppListInfo(String name, int priority, boolean isApp) {
        this.appName = name;
        this.priority = priority;
        this.isApp = isApp;
    }

    public AppListInfo(String packageName, String appName, boolean locked, String versionCode, String versionName, int priority) {
        this.packageName = packageName;
        this.appName = appName;
        this.isLocked = locked;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.priority = priority;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isApp() {
        return isApp;
    }

    @Override
    public boolean equals(Object o) {
        // Only the package name counts, so two heading rows, whose package name is null, are equal
        // to each other, and an app with a different lock state or name still equals its stored
        // copy.
        return o instanceof AppListInfo && Objects.equals(packageName, ((AppListInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageName);
    }

    /* Highest priority first, then by name: a category (priority n + 1) heads its apps (n). */
    @Override
    public int compareTo(AppListInfo other) {
        if (priority != other.priority) {
            // Reversed arguments give descending order: with a heading at priority 3 and apps at
            // 2, the heading sorts first and the apps follow.
            return Integer.compare(other.priority, priority);
        }
        // String.valueOf turns a null name into the text "null", so comparing never fails on a
        // missing name.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(appName), String.valueOf(other.appName));
    }
}
