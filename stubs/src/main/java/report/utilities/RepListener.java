/*
 * Stand-in for the registration library's RepListener, part of the maker's library that can't be
 * had. Written from this program's callers: StartReport.start calls it once when its check is done.
 */
package report.utilities;

public interface RepListener {

    void action(Object o);
}
