/*
 * Receives a title bar tap as a numeric action code plus the connection toggle's checked state.
 */
package app.equalizer.ui;

public interface TitleBarListener {
	void onTitleBarAction(int actionCode, boolean isChecked);
}
