// Stand-in for com.afollestad.materialdialogs.DialogAction (material-dialogs, which can't load here):
// tells a SingleButtonCallback which button was tapped.
package com.afollestad.materialdialogs;

public enum DialogAction {
	POSITIVE, NEGATIVE
}
