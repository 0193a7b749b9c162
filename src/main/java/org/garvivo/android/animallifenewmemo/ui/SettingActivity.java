/*
 * Settings screen that reads and writes the shared AppPreferences singleton: sound and vibration
 * toggles, a gacha notification toggle gated on two permissions, and two rows of colour swatches
 * whose index is stored as a preference. onCreate colours the status bar and then inflates the
 * layout, after which each init method looks up its views and attaches listeners. Every control is
 * first set from the stored preference and only then given its listener, so the initial state is
 * never written back.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.WindowUtils;
import org.garvivo.android.animallifenewmemo.PermissionHelper;

public class SettingActivity extends BaseActivity {

	/**
	 * View ids of the 20 background swatches; a swatch's position in this array is the value saved
	 * by setMainBack, so reordering the ids changes which stored index maps to which swatch.
	 */
	private final static int[] imageBgColorIds = new int[]{R.id.ImageBgColor01, R.id.ImageBgColor02, R.id.ImageBgColor03, R.id.ImageBgColor04, R.id.ImageBgColor05,
			R.id.ImageBgColor06, R.id.ImageBgColor07, R.id.ImageBgColor08, R.id.ImageBgColor09, R.id.ImageBgColor10,
			R.id.ImageBgColor11, R.id.ImageBgColor12, R.id.ImageBgColor13, R.id.ImageBgColor14, R.id.ImageBgColor15,
			R.id.ImageBgColor16, R.id.ImageBgColor17, R.id.ImageBgColor18, R.id.ImageBgColor19, R.id.ImageBgColor20};

	/**
	 * Highlights the selected swatch with a grey background and keeps the rest transparent; the
	 * stored preference is used directly as an index here, so it must lie within 0..19.
	 */
	private void initBgColorButtons() {
		final ImageView[] imageViews = new ImageView[imageBgColorIds.length];
		for (int i = 0; i < imageBgColorIds.length; i++) {
			imageViews[i] = findViewById(imageBgColorIds[i]);
			// The tag carries the loop index into the shared click listener, so one listener body
			// serves all swatches.
			imageViews[i].setTag(i);
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old highlight is cleared using the index still stored in preferences, so
					// this has to run before setMainBack overwrites it; clicking from 3 to 7
					// clears swatch 3, saves 7, then greys swatch 7.
					int prevIdx = AppPreferences.getInstance().getMainBack();
					imageViews[prevIdx].setBackgroundColor(Color.parseColor("#00000000"));
					int colorIdx = (int)v.getTag();
					AppPreferences.getInstance().setMainBack(colorIdx);
					imageViews[colorIdx].setBackgroundColor(Color.parseColor("#BBBBBB"));
				}
			});
		}
		// Marks the saved choice once at start-up; after this, only the click handler moves the
		// highlight.
		imageViews[AppPreferences.getInstance().getMainBack()].setBackgroundColor(Color.parseColor("#BBBBBB"));
	}

	private void initBackButton() {
		findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playClickSound();
				finish();
			}
		});
	}

	private void initCheckBoxes() {
		final CheckBox checkSound = findViewById(R.id.CheckSound);
		// Set before the listener is attached, so restoring the saved value does not fire a write.
		checkSound.setChecked(AppPreferences.getInstance().isSoundEnable());
		checkSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.getInstance().setSoundEnable(isChecked);
			}
		});

		final CheckBox checkVibration = findViewById(R.id.CheckVibration);
		checkVibration.setChecked(AppPreferences.getInstance().isVibration());
		checkVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.getInstance().setVibration(isChecked);
			}
		});

		final CheckBox checkGachaNotification = findViewById(R.id.CheckGachaNotification);
		boolean shouldCheck = PermissionHelper.canScheduleExactAlarms(this) && PermissionHelper.isNotificationEnabled(getApplicationContext());
		// The box shows checked only when the exact-alarm and notification checks both pass and
		// the preference is on; if either check fails it shows unchecked but the stored value is
		// left as it was.
		checkGachaNotification.setChecked(shouldCheck ? AppPreferences.getInstance().isGachaNotification() : false);
		checkGachaNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Notification permission is checked before exact alarms, so when both are missing
				// only dialog 1 appears.
				if (isChecked && !PermissionHelper.isNotificationEnabled(getApplicationContext())) {
					PermissionHelper.showPermissionDialog(SettingActivity.this, 1);
					// Unchecking here fires this listener again with isChecked false, which falls
					// to the else branch and stores false; a refused check therefore also clears
					// the saved preference.
					checkGachaNotification.setChecked(false);
				} else if (isChecked && !PermissionHelper.canScheduleExactAlarms(SettingActivity.this)) {
					PermissionHelper.showPermissionDialog(SettingActivity.this, 2);
					checkGachaNotification.setChecked(false);
				} else {
					AppPreferences.getInstance().setGachaNotification(isChecked);
				}
			}
		});
	}

	/**
	 * Same index-to-preference scheme as imageBgColorIds, but with 7 swatches stored through
	 * setMainMenuButtonBack.
	 */
	private final static int[] menuButtonBgColorIds = new int[]{R.id.ImageMenuButtonBgColor01, R.id.ImageMenuButtonBgColor02,
			R.id.ImageMenuButtonBgColor03, R.id.ImageMenuButtonBgColor04, R.id.ImageMenuButtonBgColor05,
			R.id.ImageMenuButtonBgColor06, R.id.ImageMenuButtonBgColor07};

	/**
	 * Mirrors initBgColorButtons for the menu-button colour; the stored index must lie within
	 * 0..6.
	 */
	private void initMenuButtonColors() {
		final ImageView[] imageViews = new ImageView[menuButtonBgColorIds.length];
		for (int i = 0; i < menuButtonBgColorIds.length; i++) {
			imageViews[i] = findViewById(menuButtonBgColorIds[i]);
			imageViews[i].setTag(i);
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int prevIdx = AppPreferences.getInstance().getMainMenuButtonBack();
					imageViews[prevIdx].setBackgroundColor(Color.parseColor("#00000000"));
					int colorIdx = (int)v.getTag();
					AppPreferences.getInstance().setMainMenuButtonBack(colorIdx);
					imageViews[colorIdx].setBackgroundColor(Color.parseColor("#BBBBBB"));
				}
			});
		}
		imageViews[AppPreferences.getInstance().getMainMenuButtonBack()].setBackgroundColor(Color.parseColor("#BBBBBB"));
	}

	private void initViews() {
		// The layout must be inflated before the init methods below, since each of them calls
		// findViewById.
		setContentView(R.layout.activity_setting);

		initBackButton();
		initCheckBoxes();
		initBgColorButtons();
		initMenuButtonColors();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowUtils.setStatusBarColor(this, R.color.black);
		initViews();
	}
}
