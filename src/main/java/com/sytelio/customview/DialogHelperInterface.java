/*
 * Declares two no-argument callbacks, one for a positive action and one for a negative action.
 */
package com.sytelio.customview;

public interface DialogHelperInterface {
	public void positiveAction();
	public void negativeAction();
}
