/*
 * Callback for dismissing a dialog and passing back one tag object.
 */
package co.prirovel.interfaces;

public interface IDialogDismissWithData {
    void dismissWithData(Object tag);
}
