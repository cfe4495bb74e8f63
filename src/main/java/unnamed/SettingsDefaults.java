package unnamed;

/**
 * Created by ExamConfigDialog before it maps the act types to their setting keys; the dialog
 * uses no member of it.
 */
public final class SettingsDefaults {
}
