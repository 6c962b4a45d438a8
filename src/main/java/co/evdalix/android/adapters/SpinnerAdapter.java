/*
 * Shows each FolderObject's name and count in a Spinner. One layout and ViewHolder serve both the
 * closed spinner and its drop-down list, and refille swaps the folder data in place.
 */
package co.evdalix.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.evdalix.android.R;
import co.evdalix.android.utils.FolderObject;

import java.util.ArrayList;

// Define an adapter for Folders that need to be displayed in a Spinner
public class SpinnerAdapter extends ArrayAdapter<FolderObject> {

    protected Context mContext;
    protected ArrayList<FolderObject> userFolders;

    private static final boolean SPINNER_VIEW_TYPE = false;
    private static final boolean DROP_DOWN_VIEW_TYPE = true;

    public SpinnerAdapter(Context c, ArrayList<FolderObject> adapterData) {
        super(c, R.layout.spinner_item_layout, adapterData);
        mContext = c;
        userFolders = adapterData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createSpinnerItem(position, convertView, SPINNER_VIEW_TYPE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createSpinnerItem(position, convertView, DROP_DOWN_VIEW_TYPE);
    }

    /**
     * Reuses convertView when it has one and otherwise inflates a new row. The tag holds the
     * holder, so the two TextView lookups run once per created view.
     */
    private View createSpinnerItem(int position, View convertView, boolean type) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item_layout,
                    null);

            holder = new ViewHolder();
            holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
            holder.countBox = (TextView) convertView.findViewById(R.id.count_box);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.folderName.setText(userFolders.get(position).getName());
        // The count is shown as decimal text, so 7 shows as "7".
        holder.countBox.setText(Integer.toString(userFolders.get(position).getCount()));

        return convertView;
    }

    // This method replaces the folders data and refreshes the Spinner view
    public void refille(ArrayList<FolderObject> newFoldersData) {
        // The list is cleared before the copy, so newFoldersData must not be this same list, or
        // every folder is lost.
        userFolders.clear();
        userFolders.addAll(newFoldersData);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView folderName;
        TextView countBox;
    }

}
