/*
 * Image view that plays a short capsule-opening flip-book chosen at random from a fixed table of
 * drawable frames. startAnimation picks a capsule row, shows frame 0 and starts a chain of delayed
 * tasks posted through UiHandler; each task advances frameIndex, shows that frame and posts the
 * next one until index 8. The animating flag ties these together, so a start call made while a
 * chain is running is ignored, and the registered AnimEndListener, if any, is called once the last
 * frame is reached. frameIndex, capsuleIndex and animating are only touched from these posted
 * tasks and startAnimation.
 */
package org.garvivo.android.animallifenewmemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.common.UiHandler;
import org.garvivo.android.animallifenewmemo.common.WindowUtils;

/**
 * capsuleImageIds holds 22 capsules, each a row of 9 frame ids in which most images repeat, so the
 * playback rate stays fixed while each image stays on screen for two or three steps.
 */
public class GachaAnimImageView extends ImageView {

	// animation frames per capsule
	private final static int[][] capsuleImageIds = new int[][]{
			new int[]{R.drawable.img_capsule_01_01, R.drawable.img_capsule_01_01, R.drawable.img_capsule_01_02,
					R.drawable.img_capsule_01_02, R.drawable.img_capsule_01_03, R.drawable.img_capsule_01_03,
					R.drawable.img_capsule_01_04, R.drawable.img_capsule_01_04, R.drawable.img_capsule_01_04
					},
			new int[]{R.drawable.img_capsule_02_01, R.drawable.img_capsule_02_01, R.drawable.img_capsule_02_02,
					R.drawable.img_capsule_02_02, R.drawable.img_capsule_02_03, R.drawable.img_capsule_02_03,
					R.drawable.img_capsule_02_04, R.drawable.img_capsule_02_04, R.drawable.img_capsule_02_04,
					},
			new int[]{R.drawable.img_capsule_03_01, R.drawable.img_capsule_03_01, R.drawable.img_capsule_03_02,
					R.drawable.img_capsule_03_02, R.drawable.img_capsule_03_03, R.drawable.img_capsule_03_03,
					R.drawable.img_capsule_03_04, R.drawable.img_capsule_03_04, R.drawable.img_capsule_03_04
					},
			new int[]{R.drawable.img_capsule_04_01, R.drawable.img_capsule_04_01, R.drawable.img_capsule_04_02,
					R.drawable.img_capsule_04_02, R.drawable.img_capsule_04_03, R.drawable.img_capsule_04_03,
					R.drawable.img_capsule_04_04, R.drawable.img_capsule_04_04, R.drawable.img_capsule_04_04
					},

			new int[]{R.drawable.img_capsule_05_01, R.drawable.img_capsule_05_01, R.drawable.img_capsule_05_02,
					R.drawable.img_capsule_05_02, R.drawable.img_capsule_05_03, R.drawable.img_capsule_05_03,
					R.drawable.img_capsule_05_04, R.drawable.img_capsule_05_04, R.drawable.img_capsule_05_04
					},

			new int[]{R.drawable.img_capsule_06_01, R.drawable.img_capsule_06_01, R.drawable.img_capsule_06_02,
					R.drawable.img_capsule_06_02, R.drawable.img_capsule_06_03, R.drawable.img_capsule_06_03,
					R.drawable.img_capsule_06_04, R.drawable.img_capsule_06_04, R.drawable.img_capsule_06_04
					},

			new int[]{R.drawable.img_capsule_07_01, R.drawable.img_capsule_07_01, R.drawable.img_capsule_07_02,
					R.drawable.img_capsule_07_02, R.drawable.img_capsule_07_03, R.drawable.img_capsule_07_03,
					R.drawable.img_capsule_07_04, R.drawable.img_capsule_07_04, R.drawable.img_capsule_07_04
					},

			new int[]{R.drawable.img_capsule_08_01, R.drawable.img_capsule_08_01, R.drawable.img_capsule_08_02,
					R.drawable.img_capsule_08_02, R.drawable.img_capsule_08_03, R.drawable.img_capsule_08_03,
					R.drawable.img_capsule_08_04, R.drawable.img_capsule_08_04, R.drawable.img_capsule_08_04
					},

			new int[]{R.drawable.img_capsule_09_01, R.drawable.img_capsule_09_01, R.drawable.img_capsule_09_02,
					R.drawable.img_capsule_09_02, R.drawable.img_capsule_09_03, R.drawable.img_capsule_09_03,
					R.drawable.img_capsule_09_04, R.drawable.img_capsule_09_04, R.drawable.img_capsule_09_04
					},

			new int[]{R.drawable.img_capsule_10_01, R.drawable.img_capsule_10_01, R.drawable.img_capsule_10_02,
					R.drawable.img_capsule_10_02, R.drawable.img_capsule_10_03, R.drawable.img_capsule_10_03,
					R.drawable.img_capsule_10_04, R.drawable.img_capsule_10_04, R.drawable.img_capsule_10_04,
					},

			new int[]{R.drawable.img_capsule_11_01, R.drawable.img_capsule_11_01, R.drawable.img_capsule_11_02,
					R.drawable.img_capsule_11_02, R.drawable.img_capsule_11_03, R.drawable.img_capsule_11_03,
					R.drawable.img_capsule_11_04, R.drawable.img_capsule_11_04, R.drawable.img_capsule_11_04
					},

			new int[]{R.drawable.img_capsule_12_01, R.drawable.img_capsule_12_01, R.drawable.img_capsule_12_02,
					R.drawable.img_capsule_12_02, R.drawable.img_capsule_12_03, R.drawable.img_capsule_12_03,
					R.drawable.img_capsule_12_04, R.drawable.img_capsule_12_04, R.drawable.img_capsule_12_04
					},

			new int[]{R.drawable.img_capsule_13_01, R.drawable.img_capsule_13_01, R.drawable.img_capsule_13_02,
					R.drawable.img_capsule_13_02, R.drawable.img_capsule_13_03, R.drawable.img_capsule_13_03,
					R.drawable.img_capsule_13_04, R.drawable.img_capsule_13_04, R.drawable.img_capsule_13_04
					},

			new int[]{R.drawable.img_capsule_14_01, R.drawable.img_capsule_14_01, R.drawable.img_capsule_14_02,
					R.drawable.img_capsule_14_02, R.drawable.img_capsule_14_03, R.drawable.img_capsule_14_03,
					R.drawable.img_capsule_14_04, R.drawable.img_capsule_14_04, R.drawable.img_capsule_14_04
					},

			new int[]{R.drawable.img_capsule_15_01, R.drawable.img_capsule_15_01, R.drawable.img_capsule_15_02,
					R.drawable.img_capsule_15_02, R.drawable.img_capsule_15_03, R.drawable.img_capsule_15_03,
					R.drawable.img_capsule_15_04, R.drawable.img_capsule_15_04, R.drawable.img_capsule_15_04
					},

			new int[]{R.drawable.img_capsule_16_01, R.drawable.img_capsule_16_01, R.drawable.img_capsule_16_02,
					R.drawable.img_capsule_16_02, R.drawable.img_capsule_16_03, R.drawable.img_capsule_16_03,
					R.drawable.img_capsule_16_04, R.drawable.img_capsule_16_04, R.drawable.img_capsule_16_04
					},

			new int[]{R.drawable.img_capsule_17_01, R.drawable.img_capsule_17_01, R.drawable.img_capsule_17_02,
					R.drawable.img_capsule_17_02, R.drawable.img_capsule_17_03, R.drawable.img_capsule_17_03,
					R.drawable.img_capsule_17_04, R.drawable.img_capsule_17_04, R.drawable.img_capsule_17_04
					},

			new int[]{R.drawable.img_capsule_18_01, R.drawable.img_capsule_18_01, R.drawable.img_capsule_18_02,
					R.drawable.img_capsule_18_02, R.drawable.img_capsule_18_03, R.drawable.img_capsule_18_03,
					R.drawable.img_capsule_18_04, R.drawable.img_capsule_18_04, R.drawable.img_capsule_18_04
					},

			new int[]{R.drawable.img_capsule_19_01, R.drawable.img_capsule_19_01, R.drawable.img_capsule_19_02,
					R.drawable.img_capsule_19_02, R.drawable.img_capsule_19_03, R.drawable.img_capsule_19_03,
					R.drawable.img_capsule_19_04, R.drawable.img_capsule_19_04, R.drawable.img_capsule_19_04
					},

			new int[]{R.drawable.img_capsule_20_01, R.drawable.img_capsule_20_01, R.drawable.img_capsule_20_02,
					R.drawable.img_capsule_20_02, R.drawable.img_capsule_20_03, R.drawable.img_capsule_20_03,
					R.drawable.img_capsule_20_04, R.drawable.img_capsule_20_04, R.drawable.img_capsule_20_04
					},

			new int[]{R.drawable.img_capsule_21_01, R.drawable.img_capsule_21_01, R.drawable.img_capsule_21_02,
					R.drawable.img_capsule_21_02, R.drawable.img_capsule_21_03, R.drawable.img_capsule_21_03,
					R.drawable.img_capsule_21_04, R.drawable.img_capsule_21_04, R.drawable.img_capsule_21_04
					},

			new int[]{R.drawable.img_capsule_22_01, R.drawable.img_capsule_22_01, R.drawable.img_capsule_22_02,
					R.drawable.img_capsule_22_02, R.drawable.img_capsule_22_03, R.drawable.img_capsule_22_03,
					R.drawable.img_capsule_22_04, R.drawable.img_capsule_22_04, R.drawable.img_capsule_22_04
					}
	};

	/**
	 * Callback fired once per completed animation, after the final frame has been set.
	 */
	public interface AnimEndListener {
		void onAnimationEnd();
	}

	/**
	 * Position within the current capsule's row; it runs from 0 to 8 during one animation.
	 */
	private int frameIndex = 0;
	private int capsuleIndex = 0;
	/**
	 * Guards against overlapping chains: while true, startAnimation does nothing.
	 */
	private boolean animating = false;
	private AnimEndListener listener = null;

	/**
	 * Each call posts exactly one task with a delay of 300, and the task reschedules itself only
	 * while frames remain, so one animation makes eight posts in all.
	 */
	private void scheduleNextFrame() {
		UiHandler.postDelayed(new UiHandler.DelayedTask() {
			@Override
			public void run() {
				frameIndex++;
				setImageResource(capsuleImageIds[capsuleIndex][frameIndex]);

				// Row length is 9, so index 8 is the final frame; stopping here keeps frameIndex
				// from passing the end of the row. Trace: frame 0 is set at start, and after eight
				// steps of 300 the last image is on screen and the listener runs at a total delay
				// of 2400.
				if (frameIndex >= 8) {
					// Cleared before the listener is called, so the listener may call
					// startAnimation again and start a new animation at once.
					animating = false;
					if (listener != null) {
						listener.onAnimationEnd();
					}
				} else {
					setImageResource(capsuleImageIds[capsuleIndex][frameIndex]);
					scheduleNextFrame();
				}

			}
		}, 300);
	}

	/**
	 * Restarts from frame 0 with a new random capsule; the value from WindowUtils.randomInt is
	 * used directly as a row index, so it must fall within 0..21.
	 */
	public void startAnimation() {
		if (!animating) {
			frameIndex = 0;
			capsuleIndex = WindowUtils.randomInt(capsuleImageIds.length, -1);
			animating = true;
			// Frame 0 is shown immediately; the scheduled tasks only ever show frames 1 to 8.
			setImageResource(capsuleImageIds[capsuleIndex][frameIndex]);
			scheduleNextFrame();
		}
	}

	/**
	 * Only one listener is held; a later call replaces the previous one, and passing null stops
	 * end notifications.
	 */
	public void setOnListener(AnimEndListener listener) {
		this.listener = listener;
	}

	/**
	 * Two-argument constructor used when the view is inflated from an XML layout.
	 */
	public GachaAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
