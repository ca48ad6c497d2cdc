// Stand-in for the viewSpecialEffects slide-transition library's SlideFactory, which no registry
// serves: keeps the chained settings.
package viewSpecialEffects.factory;

/**
 * Each setter stores its value in the matching field and returns this, so calls can be chained.
 */
public class SlideFactory {

	private int duration;
	private float ALPHA_MAX;
	private boolean IS_DRAG_LEFT;
	private boolean IS_DRAG_RIGHT;
	private int MOVE_MODE;
	private int BG_MODE;
	private int VELOCITY_COE;
	private int SLIDE_COE;

	public SlideFactory setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public SlideFactory setALPHA_MAX(float alphaMax) {
		ALPHA_MAX = alphaMax;
		return this;
	}

	public SlideFactory setIS_DRAG_LEFT(boolean dragLeft) {
		IS_DRAG_LEFT = dragLeft;
		return this;
	}

	public SlideFactory setIS_DRAG_RIGHT(boolean dragRight) {
		IS_DRAG_RIGHT = dragRight;
		return this;
	}

	public SlideFactory setMOVE_MODE(int moveMode) {
		MOVE_MODE = moveMode;
		return this;
	}

	public SlideFactory setBG_MODE(int bgMode) {
		BG_MODE = bgMode;
		return this;
	}

	public SlideFactory setVELOCITY_COE(int velocityCoe) {
		VELOCITY_COE = velocityCoe;
		return this;
	}

	public SlideFactory setSLIDE_COE(int slideCoe) {
		SLIDE_COE = slideCoe;
		return this;
	}
}
