/*
 * Tracks activities in one static list ordered from oldest at index 0 to newest, which push
 * appends to and peek reads from the end. Lookups compare either class names or instance identity.
 * The finish methods walk the list, removing each chosen entry and calling finish on it so the
 * list and the screens stay in step. The list is a plain ArrayList shared by all callers, with no
 * locking.
 */
package com.renrelin.frame.components;

import android.app.Activity;
import android.text.TextUtils;

import com.renrelin.frame.utils.LogUtil;

import java.util.ArrayList;

public class ActivityHistory
{
	public static final ArrayList<Activity> activityStack = new ArrayList<Activity>();

	public static void push(Activity activity) {
		// Finishes the first earlier activity with the same class name before appending, so
		// reopening a screen closes its previous instance.
		finishDuplicate(activity);
		activityStack.add(activity);
	}

	private static void finishDuplicate(Activity activity) {
		for (Activity act : activityStack) {
			if (TextUtils.equals(act.getClass().getName(), activity.getClass().getName())) {
				act.finish();
				return;
			}
		}
	}

	public static boolean containsSameClass(Activity activity) {
		for (Activity act : activityStack) {
			if (TextUtils.equals(act.getClass().getName(), activity.getClass().getName()))
				return true;
		}
		return false;
	}

	public static boolean hasActivityNamed(String activityName) {
		for (Activity act : activityStack) {
			if (TextUtils.equals(act.getClass().getName(), activityName))
				return true;
		}
		return false;
	}

	public static Activity getActivity(int index) {
		// An index at or past the end gives null instead of an exception.
		if (activityStack == null || activityStack.size() <= index) {
			return null;
		}

		return activityStack.get(index);
	}

	public static int indexOf(Activity activity) {
		int index = -1;
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				// Compares references, so only this exact instance is found, not another of the
				// same class.
				if (activityStack.get(i) == activity) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public static Activity peek() {
		return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
	}

	public static boolean removeAt(int index) {
		if (activityStack.size() <= index)
			return false;
		activityStack.remove(index);
		return true;
	}

	public static boolean remove(Activity activity) {
		return activityStack.remove(activity);
	}

	public static void finishAllExcept(Activity activity) {
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				Activity act = activityStack.get(i);
				if (act != activity) {
					// Removing shifts later entries down, so i-- makes the loop look at the same
					// index again for the next entry.
					activityStack.remove(i);
					act.finish();
					i--;
				}
			}
		}
	}

	public static void finishAllExceptClass(Class<?> activityClass) {
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				Activity act = activityStack.get(i);
				// Compares Class objects exactly, so instances of subclasses of activityClass are
				// finished too.
				if (act.getClass() != activityClass) {
					activityStack.remove(i);
					act.finish();
					i--;
				}
			}
		}
	}

	public static void finishFromClass(Class<?> activityClass) {
		boolean shouldFinish = false;
		for (int i = 0; i < activityStack.size(); i++) {
			Activity act = activityStack.get(i);
			// Once the first activity of the class is found the flag stays set, so it and every
			// later entry are finished; e.g. [A, B, C, D] with B finishes B, C and D and keeps A.
			shouldFinish = (shouldFinish) || (activityClass.getName().equals(act.getClass().getName()));
			if (shouldFinish) {
				try {
					activityStack.remove(i);
					act.finish();
					i--;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static void finishAfterClass(Class<?> activityClass) {
		boolean shouldFinish = false;
		for (int i = 0; i < activityStack.size(); i++) {
			Activity act = activityStack.get(i);
			// The first match only sets the flag and is kept itself; with [A, B, C, D] and B, only
			// C and D are finished.
			if (shouldFinish) {
				try {
					activityStack.remove(i);
					act.finish();
					i--;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else
				shouldFinish = activityClass.getName().equals(act.getClass().getName());
		}
	}

	public static void finishAllOfClass(Class<?> activityClass) {
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				Activity act = activityStack.get(i);
				if (TextUtils.equals(act.getClass().getName(), activityClass.getName())) {
					activityStack.remove(i);
					act.finish();
					i--;
				}
			}
		}
	}

	public static void finishAll() {
		if (activityStack != null) {
			// Walks from newest to oldest, skipping activities already finishing, then empties the
			// list in one step.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity act = activityStack.get(i);
				if (act != null && !act.isFinishing()) {
					LogUtil.debug("HCDebug_touch", "---History---removeAll()--[" + i + "]:" + act.getClass().getSimpleName());
					act.finish();
				}
			}
			activityStack.clear();
		}
	}
}
