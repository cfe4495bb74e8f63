/*
 * One constant for each kind of content the main window can display, from no view up to the
 * company panel.
 */
package examinations302;

/**
 * What the main window shows. The names are stored in the preferences, so they must not change.
 */
public enum Status {
    NOTHING,
    TABLE_REGISTER_EXAMINATION,
    TABLE_JOURNAL_EXAMINATION,
    PANEL_EXAMINATION,
    ACT_PANEL,
    PANEL_TOTAL_FORM,
    COMPANY_PANEL
}
