/*
 * Callback through which EditImageView reports a tap on its close cross.
 */
package com.garbetix.app.widget;

/**
 * Told when the user closes the overlay image.
 */
public interface EditImageView$Listener {
	void onClose();
}
