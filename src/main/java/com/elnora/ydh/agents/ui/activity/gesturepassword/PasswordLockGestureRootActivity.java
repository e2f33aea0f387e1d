package com.elnora.ydh.agents.ui.activity.gesturepassword;

import android.app.Activity;
import android.widget.Checkable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.activity.BaseTitleMainActivity;
import com.elnora.ydh.agents.utils.simple.LogUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;

import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternUtils;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * 创建解锁手势密码
 * 
 */
public abstract class PasswordLockGestureRootActivity extends BaseTitleMainActivity implements LockPatternView.OnPatternListener {
	protected LockPatternView mLockPatternView;
	/**
	 * Smallest number of cells a drawing must connect; subclasses compare the drawn list size
	 * against it.
	 */
	protected int mMinWiredDots;

	/**
	 * Stores a single pattern in string form and draws it on the thumbnail table; the table is
	 * looked up once when the holder is built, so it must exist in the activity's layout by then.
	 */
	public class PattenHolder {
		public String patternString;
		private TableLayout tlThumbnail;

		public PattenHolder(Activity activity) {
			tlThumbnail = (TableLayout) activity.findViewById(R.id.tlThumbnail);
		}

		/**
		 * 之前是否存在图案
		 * 
		 * @return
		 */
		public boolean hasPattern() {
			// An empty or null string counts as no pattern, which is the state before the first
			// drawing is kept.
			return StringUtils.hasText(patternString);
		}

		public void setPattern(List<LockPatternView.Cell> pattern) {
			setPattern(pattern, true);
		}

		public void showPattern() {
			List<LockPatternView.Cell> pattern = LockPatternUtils.stringToPattern(patternString);
			showPattern(pattern);
		}

		/**
		 * Unchecks every cell of every TableRow first, then checks one cell per pattern entry by
		 * row and column index; for example a cell at row 1, column 2 checks the third child of
		 * the second row. Each row child must be a TableRow and each of its children Checkable.
		 */
		public void showPattern(List<LockPatternView.Cell> pattern) {
			// 先清空图形信息
			int rowCount = tlThumbnail.getChildCount();
			for (int i = 0; i < rowCount; i++) {
				TableRow tableRow = (TableRow) tlThumbnail.getChildAt(i);
				int columnCount = tableRow.getChildCount();
				for (int j = 0; j < columnCount; j++) {
					Checkable tableColumn = (Checkable) tableRow.getChildAt(j);
					tableColumn.setChecked(false);
				}
			}

			for (LockPatternView.Cell cell : pattern) {
				int row = cell.getRow();
				int column = cell.getColumn();

				LogUtils.e("row:");
				LogUtils.e("column:");

				TableRow tableRow = (TableRow) tlThumbnail.getChildAt(row);
				Checkable tableColumn = (Checkable) tableRow.getChildAt(column);
				tableColumn.setChecked(true);
			}

		}

		/**
		 * Always overwrites the stored string; showPattern false updates only the string and
		 * leaves the thumbnail as it was.
		 */
		public void setPattern(List<LockPatternView.Cell> pattern, boolean showPattern) {
			this.patternString = LockPatternUtils.patternToString(pattern);
			if (showPattern) {
				showPattern(pattern);
			}
		}

		public boolean isPatternEquals(List<LockPatternView.Cell> pattern) {
			String patternStringOut = LockPatternUtils.patternToString(pattern);
			// Compares string forms, so two drawings match only if they visit the same cells in
			// the same order; patternString must be non-null, which callers ensure through
			// hasPattern.
			return this.patternString.equals(patternStringOut);
		}

		public String getPatternString() {
			return patternString;
		}

	}

	protected PattenHolder pattenHolder;
	protected TextView tvMessage;

	@Override
	protected int initLayout() {
		return R.layout.activity_password_lock_create_gesture;
	}

	@Override
	protected void initView() {
		super.initView();
		mMinWiredDots = DisplayPrefs.getMinWiredDots(this);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		// The wrong-path colour is set from resources so DisplayMode.Wrong draws in the app's own
		// colour.
		mLockPatternView = (LockPatternView) findViewById(R.id.alp_view_lock_pattern);
		mLockPatternView.setAplColorPatternPathForWrong(getResources().getColor(R.color.apl_color_pattern_path_for_wrong));
		mLockPatternView.setOnPatternListener(this);

		// Created last because its constructor looks up tlThumbnail, which needs the layout
		// already set.
		pattenHolder = new PattenHolder(getActivity());// new Object, not null
	}

	@Override
	public void onPatternStart() {
		LogUtils.d("onPatternStart");
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		LogUtils.d("onPatternDetected");
	}

	@Override
	public void onPatternCleared() {
		LogUtils.d("onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		LogUtils.d("onPatternCellAdded");
	}

}
