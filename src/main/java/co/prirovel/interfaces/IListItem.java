/*
 * Contract for list rows that report a view type and build their own view.
 */
package co.prirovel.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IListItem {
	public int getViewType();
	public View getView(Context context, int position, View child, ViewGroup parent);
}
