// Stand-in for the viewSpecialEffects slide-transition library's OnActivityChangeListener, which
// no registry serves: told when a slide starts, moves and ends.
package viewSpecialEffects.Interface;

public interface OnActivityChangeListener {

	void scrollStart();

	void scrolling(float currX, float finalX);

	void scrollEnd(boolean isExit);
}
