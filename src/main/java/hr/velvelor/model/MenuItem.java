/*
 * Side menu entries pairing a numeric id with icon and text resource ids.
 */
package hr.velvelor.model;

import hr.velvelor.R;

public enum  MenuItem {
    RESULTS(0, R.drawable.ic_rezultati, R.string.sidemenu_results_title, R.string.sidemenu_results_subtitle),
    CHECK_STATUS(1, R.drawable.ic_dobitak, R.string.sidemenu_check_status_title, R.string.sidemenu_check_status_subtitle);

    /**
     * Unique per entry, so from finds at most one match.
     */
    public final int id;
    public final int icon;
    public final int title;
    public final int subtitle;

    private MenuItem(final int id, final int icon, final int title, final int subtitle) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Scans values() in declaration order; an unmatched id such as 2 returns null, so callers must
     * check.
     */
    public static MenuItem from(final int id) {
        for (final MenuItem menuItem : values())
            if (menuItem.id == id)
                return menuItem;
        return null;
    }
}
