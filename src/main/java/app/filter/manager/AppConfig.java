/*
 * Holds remote configuration values, with the field defaults in force until they are set.
 */
package app.filter.manager;

import com.garreza.photo.util.AppState;

/**
 * The app's remote configuration: the house-ad API address, how many items the home list looks at,
 * the shop's paging, and the launch state (0 normal, 1 update offered, 2 update forced).
 */
public class AppConfig {
    public String apiUrl;
    public int maxCount = 10;
    public int pageSize = 10;
    public int startPage = 0;
    public int launchState = 0;

    public String getApiUrl() {
        return apiUrl;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * These static getters read the shared AppState.config and fall back to page size 10 and start
     * page 0 while no config is loaded.
     */
    public static int getPageSize() {
        return AppState.config != null ? AppState.config.pageSize : 10;
    }

    public static int getStartPage() {
        return AppState.config != null ? AppState.config.startPage : 0;
    }
}
