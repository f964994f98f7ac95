/* Stand-in for materialintro (co.mobiwise.materialintro.animation.MaterialIntroListener): told
 * when the user clicks the intro overlay away. */
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
