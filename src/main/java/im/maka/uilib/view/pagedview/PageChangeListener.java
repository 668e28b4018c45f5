/*
 * Callbacks for page scrolls and selections, each giving destination and source pages.
 */
package im.maka.uilib.view.pagedview;

public interface PageChangeListener {
    void onPageScrolled(int toPage, int fromPage);

    void onPageSelected(int toPage, int fromPage);
}
