package com.valnelio.client;

import java.util.UUID;

/**
 * Tracks when the mouse enters a new hover target and filters the save results coming back to the
 * editor.
 */
final class CreationFeedback {
	enum Result { IGNORE, CONFIRM, ERROR }
	/**
	 * NaN never equals any value, so the first movement always counts as a change of position.
	 */
	private double mouseX = Double.NaN, mouseY = Double.NaN;
	private Object hovered;
	private boolean confirmed;

	void syncHover(double x, double y, Object target) { mouseX = x; mouseY = y; hovered = target; }

	boolean mouseMoved(double x, double y, Object target) {
		// True only when the mouse moved onto a target that is not null and differs from the last
		// one.
		boolean entered = (x != mouseX || y != mouseY) && target != null && target != hovered;
		syncHover(x, y, target);
		return entered;
	}

	Result result(UUID expected, UUID received, boolean success) {
		// After one success, every later result is ignored. A failure does not lock, so the player
		// can try again.
		if (confirmed || !expected.equals(received)) return Result.IGNORE;
		if (!success) return Result.ERROR;
		confirmed = true;
		return Result.CONFIRM;
	}
}
