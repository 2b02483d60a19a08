/*
 * Renders choice items as single lines of text that are cut to at most 100 characters. Rows are
 * recycled through a SingleChoiceViewHolder stored as the view's tag. Every bind sets the
 * typeface, so a recycled row never keeps the bold style of an earlier item; the only item shown
 * in bold is the one whose text equals the around_me string.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.ChoiceItem;

import java.util.List;

public class ChoiceItemSingleChoiceAdapter extends ArrayAdapter<ChoiceItem> {

    private Context ctx;
    private LayoutInflater inflater;

    private List<ChoiceItem> items;
    private int resourceId;

    private FragmentActivity act;

    /**
     * Longer texts are cut, not ellipsized; e.g. a 130-character text shows only its first 100
     * characters.
     */
    private static final int MAX_CHARS = 100;

    public ChoiceItemSingleChoiceAdapter(Context context, int resource, List<ChoiceItem> objects) {
        super(context, resource, objects);

        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
        this.resourceId = resource;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ChoiceItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SingleChoiceViewHolder singleChoiceHolder;

        if (convertView == null) {
            singleChoiceHolder = new SingleChoiceViewHolder();

            convertView = this.inflater.inflate(this.resourceId, parent, false);
            singleChoiceHolder.tvText = (TextView) convertView.findViewById(R.id.tv_text);

            convertView.setTag(singleChoiceHolder);
        } else {
            singleChoiceHolder = (SingleChoiceViewHolder) convertView.getTag();
        }

        // The row's id is reset to its position on every bind.
        convertView.setId(position);

        ChoiceItem choiceItem = this.items.get(position);
        if (choiceItem != null) {

            // The full text is set first and then replaced by the cut text when it is too long;
            // getText must not return null, because length() is called on it.
            singleChoiceHolder.tvText.setText(choiceItem.getText());
            if (choiceItem.getText().length() > MAX_CHARS)
                singleChoiceHolder.tvText.setText(
                        choiceItem.getText().substring(0, MAX_CHARS));

            // the "around me" entry is shown in bold
            if (choiceItem.getText().equals(ctx.getString(R.string.around_me))) {
                // Passing a null typeface with a style uses the default font family in that style.
                singleChoiceHolder.tvText.setTypeface(null, Typeface.BOLD);
            } else singleChoiceHolder.tvText.setTypeface(null, Typeface.NORMAL);

        }

        return convertView;
    }

    /**
     * An inner class, so each holder keeps a reference to the adapter that created it.
     */
    class SingleChoiceViewHolder {
        TextView tvText;
    }
}
